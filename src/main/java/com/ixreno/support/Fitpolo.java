/*
 * Entry point that initialises the BleManager singleton with an Android Context.
 */
package com.ixreno.support;

import android.content.Context;

import com.ixreno.support.c.BleManager;

public class Fitpolo {
    public static void init(Context context) {
        BleManager.getInstance().init(context);
    }
}
