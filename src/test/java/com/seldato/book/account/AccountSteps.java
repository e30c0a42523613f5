/*
 * Helpers shared by the account tests. signIn builds a user record with a fixed phone and token,
 * gender zero, an empty wechat block and zero or one pen, then hands it to Steps.signIn and
 * returns the same map so tests can change it or read it later. click taps a view and returns the
 * next activity intent recorded by the Robolectric shadow, or null if none was started. allowToast
 * resets the toast throttle so the next toast is not dropped.
 */
package com.seldato.book.account;

import android.app.Activity;
import android.content.Intent;

import com.seldato.book.Steps;
import com.seldato.book.mgr.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the account tests: a signed-in user known to the backend stand-in, clicks, toasts. */
final class AccountSteps {
    static final String PHONE = "13800000009";
    static final String TOKEN = "t-account";

    private AccountSteps() {
    }

    /** Signs in a user (optionally with one UB101 pen) on the stand-in and in the app; returns the server's record. */
    static Map<String, Object> signIn(String nickname, boolean withPen) throws Exception {
        // Starts each sign-in with a fresh event bus, so subscribers left by an earlier test do
        // not receive this test's events.
        Steps.freshEventBus();
        Map<String, Object> wechat = new HashMap<>();
        // An empty unionid is the unbound state; ProfileJobTest sets a value to start from bound
        // and waits for it to become empty again after unbinding.
        wechat.put("unionid", "");
        wechat.put("nickname", "");
        List<Map<String, Object>> pens = new ArrayList<>();
        if (withPen) {
            Map<String, Object> pen = new HashMap<>();
            pen.put("uban_name", "UB101");
            pen.put("mac", "AA:BB:CC:DD:EE:01");
            pens.add(pen);
        }
        Map<String, Object> user = Steps.user("u9", PHONE, nickname);
        user.put("gender", "0");
        user.put("wechatInfo", wechat);
        user.put("pens", pens);
        Steps.signIn(user, TOKEN);
        return user;
    }

    /** Clicks a view and returns the activity intent it started, if any. */
    static Intent click(Activity a, int id) {
        Steps.tap(a.findViewById(id));
        // getNextStartedActivity also removes the intent it returns, so each click sees only the
        // intent it started itself.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** ToastHelper drops a toast shown within 2 s of the last one; tests expecting one start afresh. */
    static void allowToast() {
        // With zero as the last show time, the time since the last toast is far beyond the window,
        // so the next toast is shown.
        ReflectionHelpers.setField(ToastHelper.getInstance(), "lastShowTime", 0L);
    }
}
