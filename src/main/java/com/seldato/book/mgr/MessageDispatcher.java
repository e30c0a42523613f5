/*
 * Turns progress and toast requests into ParamHolder events on the default EventBus, keyed by
 * fixed strings for subscribers to act on. The resource-id overloads resolve text through UbApp's
 * context before posting. The boolean sent is false for progress and short toasts and true for
 * long toasts.
 */
package com.seldato.book.mgr;

import com.seldato.book.holder.ParamHolder;

import org.greenrobot.eventbus.EventBus;

public class MessageDispatcher {

    public static void hideProgress() {
        EventBus.getDefault().post(new ParamHolder("eventbus_closeProgress"));
    }

    /**
     * The prompt is resolved when called, so resId must be a valid string resource or getString
     * throws.
     */
    public static void showProgress(int resId) {
        String prompt = UbApp.getContext().getString(resId);
        EventBus.getDefault().post(new ParamHolder("eventbus_showProgress", prompt, false));
    }

    public static void showToast(String msg) {
        EventBus.getDefault().post(new ParamHolder("eventbus_toast_message", msg, false));
    }

    public static void showToast(int resId) {
        showToast(UbApp.getContext().getString(resId));
    }

    public static void showLongToast(String msg) {
        EventBus.getDefault().post(new ParamHolder("eventbus_toast_message", msg, true));
    }

    public static void showLongToast(int resId) {
        showLongToast(UbApp.getContext().getString(resId));
    }
}
