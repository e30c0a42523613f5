/*
 * Small string helpers for URLs, TextViews, Base64 and number parsing.
 */
package com.seldato.book.utils;

import android.util.Base64;
import android.widget.TextView;

public class StringUtil {

    public static String getFileName(String url) {
        if (url == null)
            return null;
        // "a/b/c.mp4" gives "c.mp4"; with no slash lastIndexOf is -1, so the whole string comes
        // back.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    public static String getTrimmedText(TextView tv) {
        return tv != null ? tv.getText().toString().trim() : "";
    }

    public static String decodeBase64(String raw) {
        return new String(Base64.decode(raw.getBytes(), Base64.DEFAULT));
    }

    public static long parseLongOrZero(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            // Also covers null input, which Long.parseLong rejects with this same exception.
            return 0;
        }
    }
}
