/*
 * Small byte helpers for the frame handlers: zero-terminated UTF-8 text and unsigned big-endian
 * integers.
 */
package cn.valnolor.pen.utils;

import java.nio.charset.StandardCharsets;

/**
 * Byte conversions of the pen SDK.
 */
public class BytesHelper {

    /** UTF-8 text of the bytes, up to the first 0. */
    public String bytes2Str(byte[] data) {
        int end = 0;
        // With no 0 byte the whole array is decoded.
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /** The bytes as an unsigned big-endian integer (at most the last four count). */
    public int bytesToInteger(byte... bytes) {
        int v = 0;
        for (byte b : bytes) {
            // Each byte shifts the total up 8 bits, so {0x01, 0x02} gives 258; a fifth byte pushes
            // the first one out.
            v = v << 8 | (b & 0xff);
        }
        return v;
    }
}
