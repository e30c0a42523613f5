/*
 * Holds what every sign-in test shares: one backend, started once per test class and kept in a
 * static field, a fresh event bus before each test, and helpers that tap, type, open activities
 * and wait. Waiting goes through Steps.waitFor with a limit of 5000 and
 * ShadowLooper::idleMainLooper as the step run between checks, so posted main-thread work keeps
 * moving while a test waits. Helpers that read results, such as nextStarted, are built on that
 * same wait.
 */
package com.seldato.book.signin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.seldato.backend.Backend;
import com.seldato.book.Steps;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the sign-in tests: the backend stand-in, a fresh event bus, waiting, typing. */
public abstract class SignInTestBase {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    /** Activities of earlier tests must not receive this test's events. */
    @Before
    public void freshEventBus() {
        Steps.freshEventBus();
    }

    /** The toasts the app asks for (MessageDispatcher's "eventbus_toast_message" events). */
    public static class Toasts {
        public final java.util.List<String> texts = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(com.seldato.book.holder.ParamHolder ph) {
            if ("eventbus_toast_message".equals(ph.key)) texts.add((String) ph.value);
        }
    }

    /**
     * Registers on EventBus.getDefault() at the moment of the call, so toasts posted before the
     * call are not recorded.
     */
    static Toasts toasts() {
        Toasts t = new Toasts();
        EventBus.getDefault().register(t);
        return t;
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Waits as Steps.waitFor does, running only what is due on the main looper: its clock stays still. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        Steps.waitFor(5000, ShadowLooper::idleMainLooper, done);
    }

    /** Waits for the next activity the app starts. */
    static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the start off the list, so two calls return two different
        // starts. The array lets the lambda hand back the one it took.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a view; ButterKnife's click listeners take the next tap only once the main looper ran. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void addUser(String phone, String password) {
        // The user id is "u" plus the phone, e.g. u13800000001, which the phone login test expects
        // to find in UserManager.
        backend.store.usersByPhone.put(phone, Steps.user("u" + phone, phone, "User " + phone));
        backend.store.passwords.put(phone, password);
    }
}
