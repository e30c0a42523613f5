/*
 * Prefixes the bytes with one length byte, e.g. {a,b,c} becomes {3,a,b,c}. Only the low 8 bits of
 * a length above 255 are kept.
 */
package com.seldato.book.ble.notePen36;

/**
 * Encodes advertised data for the SDK: the bytes prefixed with their length.
 */
public class ByteEncoder {
    public static byte[] encode(byte[] data) {
        byte[] out = new byte[data.length + 1];
        out[0] = (byte) data.length;
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
