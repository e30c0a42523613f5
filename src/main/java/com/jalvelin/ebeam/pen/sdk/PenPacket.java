/*
 * Wraps one received frame; the array is kept by reference, not copied.
 */
package com.jalvelin.ebeam.pen.sdk;

/**
 * One received frame.
 */
class PenPacket {
    final byte[] data;

    PenPacket(byte[] data) {
        this.data = data;
    }
}
