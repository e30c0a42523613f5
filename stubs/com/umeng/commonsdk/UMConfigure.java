package com.umeng.commonsdk;

import android.content.Context;

import com.log.util.LogUtils;

/** Stand-in for Umeng's UMConfigure (analytics service set-up): keeps the app key and channel it is given. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean initialized;
    private static boolean logEnabled;

    public static void preInit(Context context, String key, String chan) {
        appKey = key;
        channel = chan;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Ignores context, deviceType and pushSecret and contacts no server, unlike Umeng's init,
     * which starts the SDK's reporting.
     */
    public static void init(Context context, String key, String chan, int deviceType, String pushSecret) {
        appKey = key;
        channel = chan;
        initialized = true;
        if (logEnabled) LogUtils.debug("UMConfigure init " + appKey + " channel " + channel);
    }

    public static boolean isInit() {
        return initialized;
    }
}
