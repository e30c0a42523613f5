package com.umeng.analytics;

import android.content.Context;

import com.log.util.LogUtils;
import com.umeng.commonsdk.UMConfigure;

/** Stand-in for Umeng's MobclickAgent (page analytics): logs page sessions once UMConfigure.init has run. */
public class MobclickAgent {

    public static void onResume(Context context) {
        if (UMConfigure.isInit()) LogUtils.debug("page start " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (UMConfigure.isInit()) LogUtils.debug("page end " + context.getClass().getSimpleName());
    }
}
