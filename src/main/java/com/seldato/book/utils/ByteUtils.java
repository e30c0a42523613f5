/*
 * Static conversions for the byte buffers the pen drivers use: big-endian unsigned 16-bit values
 * and fixed-width UTF-8 text fields.
 */
package com.seldato.book.utils;

/**
 * Byte helpers for the pen drivers.
 */
public class ByteUtils {

    /**
     * Unsigned 16-bit value from a high and a low byte.
     */
    public static int bytesToInt(byte high, byte low) {
        // The & 0xff masks are needed because Java bytes are signed, and a byte such as 0xFD would
        // otherwise sign-extend into a negative int. For example, (0x12, 0x34) gives 0x1234, which
        // is 4660.
        return (high & 0xff) << 8 | (low & 0xff);
    }

    /**
     * Unsigned 16-bit value, first byte high: (0xFD, 0xFD) gives 65021.
     */
    public static int toUnsignedShort(byte high, byte low) {
        return bytesToInt(high, low);
    }

    /**
     * The UTF-8 bytes of the text, cut or zero-padded to length.
     */
    public static byte[] toFixedLengthBytes(String text, int length) {
        byte[] out = new byte[length];
        if (text != null) {
            byte[] src = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // Null text gives all zeros. Text longer than length is cut at a byte boundary, which
            // can split a multi-byte UTF-8 character.
            System.arraycopy(src, 0, out, 0, Math.min(src.length, length));
        }
        return out;
    }
}
