package com.log.util;

import android.util.Log;

/**
 * Stand-in for the unserved logging library that the app and its bundled SDKs call under several
 * names; every caller's import points here. Writes to android.util.Log while enabled.
 */
public final class LogUtils {
    private static boolean enabled = true;
    private static String tag = "LogUtils";

    private LogUtils() {
    }

    /** The first argument is the original's "is release" flag: logging is off in a release. */
    public static void init(boolean release, String logTag) {
        enabled = !release;
        tag = logTag;
    }

    public static void verbose(Object msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        d(msg);
    }

    public static void print(Object msg) {
        d(msg);
    }

    public static void info(Object msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(Object msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(Object msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
