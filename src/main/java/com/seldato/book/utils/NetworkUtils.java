/*
 * Reads the active network's NetworkInfo from the ConnectivityManager. A missing manager or no
 * active network makes every check false.
 */
package com.seldato.book.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager.
 */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the system returns no ConnectivityManager, and then both public checks return
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when there is an active network that is available. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Checks isAvailable, which is not the same as isConnected: a network can be available
        // while it is not yet connected.
        return info != null && info.isAvailable();
    }
}
