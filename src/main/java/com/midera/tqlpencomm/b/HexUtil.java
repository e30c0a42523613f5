/*
 * Byte-array helpers for debugging and packet checks. They render bytes as uppercase hex, with or
 * without spaces, copy a sub-range, and test whether a buffer ends in a run of 0xFF bytes.
 * isFFPadding builds on bytesToHex and copyRange.
 */
package com.midera.tqlpencomm.b;

import java.util.Locale;

public class HexUtil {
    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();


    /**
     * Each byte becomes two uppercase digits, with single spaces between bytes, e.g. {0x0A, 0xFF}
     * gives "0A FF". Null or empty input returns null.
     */
    public static String bytesToSpacedHex(byte[] result) {
        StringBuilder result1 = new StringBuilder("");
        if (result != null && result.length > 0) {
            for (int i = 0; i < result.length; i++) {

                String hex = Integer.toHexString(result[i] & 0xFF);
                if (hex.length() < 2) {
                    result1.append(0);
                }
                if (i == result.length - 1) {
                    result1.append(hex.toUpperCase(Locale.US));
                } else {
                    result1.append(hex.toUpperCase(Locale.US));
                    result1.append(" ");
                }
            }
            return result1.toString();
        }

        return null;
    }


    public static byte[] copyRange(byte[] original, int from, int to) {

        // Returns null when to is past the end or is 0. A request for the full range returns the
        // same array, not a copy.
        if (original.length < to || to == 0) {
            return null;
        } else if (original.length == to && from == 0) {
            return original;
        }

        byte[] range = new byte[to - from];

        for (int i = 0; i < range.length; i++) {
            range[i] = original[from];
            from++;
        }

        return range;
    }

    public static String bytesToHex(byte[] bytes) {
        byte[] hex = new byte[2 * bytes.length];

        for (int j = 0; j < bytes.length; j++) {
            // Masking after the shift keeps negative bytes in range: 0xFF >> 4 is -1, and & 0x0F
            // gives 15, which is 'F'.
            hex[j * 2] = HEX_DIGITS[(bytes[j] >> 4) & 0x0F];
            hex[j * 2 + 1] = HEX_DIGITS[bytes[j] & 0x0F];
        }

        return new String(hex);
    }

    public static boolean isFFPadding(byte[] value) {
        boolean isFFPadding = false;
        String v = bytesToHex(value);
        //判断是否含有FF
        if (v.contains("FF") || v.contains("ff")) {

            // Turns the character index of the first "FF" into a byte index. For hex "12FFFF" the
            // index is 2 and (2+1)/2 is 1, and bytes 1..end are all FF, so the result is true.
            int f = (v.indexOf("FF") + 1) / 2;
            byte[] result = copyRange(value, f, value.length);
            if (bytesToHex(result).replace("FF", "").equals("")) {
                isFFPadding = true;
            }
        }

        return isFFPadding;
    }


}
