/*
 * Lazily built, double-checked singleton that throttles toasts using one lastShowTime shared by
 * both methods. A short toast is dropped within 2000 ms of the last shown toast and a long one
 * within 3500 ms.
 */
package com.seldato.book.mgr;

import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
    private static volatile ToastHelper instance;

    private long lastShowTime;

    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }

        return instance;
    }

    public void showShortToast(String msg) {
        // Null or empty text is skipped without touching lastShowTime.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        long currTime = System.currentTimeMillis();
        // For example, a toast at 0 ms and another at 1500 ms: the second is dropped, and
        // lastShowTime stays 0.
        if ((currTime - lastShowTime) > 2000) {
            lastShowTime = currTime;
            Toast toast = Toast.makeText(UbApp.getContext(), msg, Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.show();
        }
    }

    public void showLongToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        long currTime = System.currentTimeMillis();
        // A long toast uses the wider window; one at 3000 ms after any toast is still dropped.
        if ((currTime - lastShowTime) > 3500) {
            lastShowTime = currTime;
            Toast toast = Toast.makeText(UbApp.getContext(), msg, Toast.LENGTH_LONG);
            toast.setText(msg);
            toast.show();
        }
    }
}
