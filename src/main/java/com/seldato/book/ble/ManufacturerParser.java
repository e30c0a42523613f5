/*
 * Wraps the raw manufacturer bytes of an advertisement and reads fields from them on demand. A
 * null array becomes an empty one, so getVerMajor then gives 0 and getMac gives null. The version
 * is taken from the first byte only when at least seven bytes exist, while the MAC always comes
 * from the last six. For example, 7 bytes yield version data[0] and the MAC from data[1..6].
 */
package com.seldato.book.ble;

import java.util.Arrays;

/**
 * Reads a pen's manufacturer-specific advertising data: a version byte then the pen's 6-byte MAC.
 */
public class ManufacturerParser {
    private final byte[] data;

    private ManufacturerParser(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public static ManufacturerParser parse(byte[] data) {
        return new ManufacturerParser(data);
    }

    public int getVerMajor() {
        return data.length > 6 ? data[0] & 0xff : 0;
    }

    /**
     * The last six bytes as "AA:BB:CC:DD:EE:FF", or null when there are fewer.
     */
    public String getMac() {
        if (data.length < 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = data.length - 6; i < data.length; i++) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(ByteUtils.byteToHex(data[i]));
        }
        return sb.toString();
    }

    /**
     * Arrays.copyOf returns a new array, so callers cannot change the parsed data through the
     * result.
     */
    public byte[] toBytes() {
        return Arrays.copyOf(data, data.length);
    }
}
