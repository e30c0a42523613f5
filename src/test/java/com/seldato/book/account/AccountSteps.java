package com.seldato.book.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.bean.UserBean;
import com.seldato.book.mgr.ToastHelper;
import com.seldato.book.mgr.UserManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the account tests: a signed-in user known to the backend stand-in, waiting, clicks. */
final class AccountSteps {
    static final String PHONE = "13800000009";
    static final String TOKEN = "t-account";

    private AccountSteps() {
    }

    /** Signs in a user (optionally with one UB101 pen) on the stand-in and in the app; returns the server's record. */
    static Map<String, Object> signIn(String nickname, boolean withPen) throws Exception {
        // EventBus.getDefault() outlives a test in the shared sandbox: a fresh bus keeps earlier
        // tests' activities from answering this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Backend b = Backend.start();
        Map<String, Object> wechat = new HashMap<>();
        wechat.put("unionid", "");
        wechat.put("nickname", "");
        List<Map<String, Object>> pens = new ArrayList<>();
        if (withPen) {
            Map<String, Object> pen = new HashMap<>();
            pen.put("uban_name", "UB101");
            pen.put("mac", "AA:BB:CC:DD:EE:01");
            pens.add(pen);
        }
        Map<String, Object> user = new HashMap<>();
        user.put("id", "u9");
        user.put("nickname", nickname);
        user.put("gender", "0");
        user.put("phone_number", PHONE);
        user.put("wechatInfo", wechat);
        user.put("pens", pens);
        b.store.usersByPhone.put(PHONE, user);
        b.store.phoneByToken.put(TOKEN, PHONE);
        UserManager.getInstance().saveSession(JSON.parseObject(JSON.toJSONString(user), UserBean.class), TOKEN);
        return user;
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads), at most 5 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Runs what is due on the main looper, frames (layout) included. */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Clicks a view and returns the activity intent it started, if any. */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** ToastHelper drops a toast shown within 2 s of the last one; tests expecting one start afresh. */
    static void allowToast() {
        ReflectionHelpers.setField(ToastHelper.getInstance(), "lastShowTime", 0L);
    }

    /** The view showing the given text in a dialog, or null. */
    static View findText(Dialog d, String text) {
        return findText(d.getWindow().getDecorView(), text);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
