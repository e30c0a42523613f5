package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the YouMe voice engine (com.youme.voiceengine.api): no audio is carried (the audio
 * settings do nothing); it reports init, channel joins and leaves to the callback on the main
 * thread, as the engine does (0 init ok, 2 joined, 5 left all channels).
 */
public class api {
    private static YouMeCallBackInterface callback;
    private static String appKey;
    private static String region;
    private static String channel;

    public static int init(String key, String secret, int regionId, String regionName) {
        appKey = key;
        region = regionName;
        report(0, "", null);
        return 0;
    }

    public static void SetCallback(YouMeCallBackInterface cb) {
        callback = cb;
    }

    public static String getSdkInfo() {
        return "voice engine stand-in, app " + appKey + ", region " + region + ", channel " + channel;
    }

    public static int joinChannelSingleMode(String userId, String channelId, int role) {
        channel = channelId;
        report(2, channelId, userId);
        return 0;
    }

    public static int leaveChannelAll() {
        channel = null;
        report(5, "", null);
        return 0;
    }

    public static void setMicrophoneMute(boolean mute) {
    }

    public static void setSpeakerMute(boolean mute) {
    }

    public static void setVolume(int v) {
    }

    public static void setBackgroundMusicVolume(int v) {
    }

    public static int stopBackgroundMusic() {
        return 0;
    }

    public static void setHeadsetMonitorOn(boolean on) {
    }

    public static void setUseMobileNetworkEnabled(boolean on) {
    }

    public static int setVadCallbackEnabled(boolean on) {
        return 0;
    }

    /**
     * Every event carries error code 0, so the callback never sees a failure here as it can from
     * the real engine.
     */
    private static void report(final int event, final String ch, final Object param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEvent(event, 0, ch, param);
                }
            }
        });
    }
}
