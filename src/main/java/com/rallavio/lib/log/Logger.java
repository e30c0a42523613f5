/*
 * Static wrappers with no state and no filtering; trace, debug and info map to the verbose, debug
 * and info priorities of android.util.Log.
 */
package com.rallavio.lib.log;

import android.util.Log;

/**
 * The SDK's log: each call writes one line to android.util.Log under the caller's tag.
 */
public class Logger {

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
