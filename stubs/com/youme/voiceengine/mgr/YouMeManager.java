package com.youme.voiceengine.mgr;

import android.content.Context;

/** Stand-in for the YouMe voice engine's YouMeManager: Init keeps the application context for the engine. */
public class YouMeManager {
    private static Context context;

    public static void Init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
