/*
 * Stateless helpers, each working only from its arguments or the system clock.
 */
package com.seldato.book.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting: dates by pattern, durations as clock text, ffmpeg's "HH:MM:SS.xx" back to ms.
 */
public class TimeUtils {

    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat is made on every call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A duration as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatClockTime(long millis) {
        // Negative input clamps to zero. For example, 3725000 ms gives 1:02:05, and 59000 ms gives
        // 00:59.
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getCurrentTimeMillisString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** "01:02:03.50" (hours and minutes may be left out) to milliseconds; 0 when unreadable. */
    public static long parseTimeToMillis(String time) {
        try {
            String[] parts = time.trim().split(":");
            double seconds = 0;
            for (String part : parts) {
                // Each earlier part is multiplied by 60 before the next is added: "01:02:03.50"
                // goes 1, then 62, then 3723.5 seconds, which gives 3723500 ms.
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
