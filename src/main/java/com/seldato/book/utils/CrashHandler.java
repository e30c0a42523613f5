/*
 * Process-wide handler for uncaught exceptions, kept as a single shared instance. init must run
 * before it catches anything. It records the handler installed at that moment, and
 * uncaughtException hands each crash on to it after logging and reporting, so the process still
 * ends the way that handler decides.
 */
package com.seldato.book.utils;

import android.content.Context;

import com.log.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Catches uncaught exceptions: logs them, reports them to Bugly, then hands them to the previous
 * handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Captured before the replacement so the chain can continue. Call init only once, since a
        // second call would record this instance itself as the previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.error("crash in " + t.getName() + ": " + e);
        // Reported through Bugly's CrashReport as a caught exception, before the previous handler
        // gets it.
        CrashReport.postCatchedException(e);
        // Null when nothing was installed earlier; the exception then stops here after logging and
        // reporting.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
