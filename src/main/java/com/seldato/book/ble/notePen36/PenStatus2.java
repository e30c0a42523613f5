/*
 * Decoded from a 0x11 frame: battery is the unsigned second byte, and any non-zero third byte
 * means charging.
 */
package com.seldato.book.ble.notePen36;

/**
 * A notepad pen status report.
 */
public class PenStatus2 {
    public final int battery;
    public final boolean charging;

    public PenStatus2(int battery, boolean charging) {
        this.battery = battery;
        this.charging = charging;
    }
}
