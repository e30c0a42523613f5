/*
 * Static helpers the test classes call. The sign-in helpers reset the static singletons the
 * sandbox shares between tests, then register a user with the Backend and save the same user as
 * the app's session. The looper helpers run posted work, so a test that taps or waits sees the UI
 * after that work. The recording helpers feed RecActivity pen points and microphone data at a
 * real-time pace.
 */
package com.seldato.book;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.act.MainActivity;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.d.DbManager;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.video.rec.RecActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests of every area share: a signed-in user, waiting on the main looper, taps, views by text, recording. */
public final class Steps {
    private Steps() {
    }

    /** A user as the backend stand-in keeps it: no pen bound, no WeChat linked. */
    public static Map<String, Object> user(String id, String phone, String nickname) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("nickname", nickname);
        user.put("phone_number", phone);
        // Empty collections, so the user JSON has these keys present with no items in them.
        user.put("pens", new ArrayList<>());
        user.put("wechatInfo", new HashMap<>());
        return user;
    }

    /** Signs the user in: known to the backend stand-in by its phone and this token, and saved as the app's session. */
    public static Backend signIn(Map<String, Object> user, String token) throws Exception {
        Backend b = Backend.start();
        String phone = (String) user.get("phone_number");
        // Both maps are filled, so a request carrying the token resolves to this user record.
        b.store.usersByPhone.put(phone, user);
        b.store.phoneByToken.put(token, phone);
        // The user map goes through a JSON round trip, which yields a UserBean with the same
        // fields the Backend will send.
        UserManager.getInstance().saveSession(JSON.parseObject(JSON.toJSONString(user), UserBean.class), token);
        return b;
    }

    /** A fresh event bus and database, and user "u" + phone signed in with token "t" + phone. */
    public static Backend freshSignIn(String phone) throws Exception {
        freshEventBus();
        // DbManager gets a new instance, while VideoDbManager's singleton is only cleared.
        ReflectionHelpers.setStaticField(DbManager.class, "instance", new DbManager());
        ReflectionHelpers.setStaticField(VideoDbManager.class, "instance", null);
        // For example, phone "123" signs in user "u123" with nickname "User 123" and token "t123".
        return signIn(user("u" + phone, phone, "User " + phone), "t" + phone);
    }

    /**
     * EventBus.getDefault() outlives a test in the shared sandbox: a fresh bus keeps earlier tests'
     * activities from answering this test's events.
     */
    public static void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs what is due on the main looper, 20 ms of its clock (frames, layout) included. */
    public static void idle() {
        // idleFor moves the looper clock forward 20 ms and runs every task due within that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it), at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(5000, Steps::idle, condition);
    }

    /** Runs idle until the condition holds, at most the given milliseconds of real time; fails the test if it never does. */
    public static void waitFor(long millis, Runnable idle, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        boolean ok;
        // The condition is checked before each round, so one that already holds costs no idling.
        // The loop otherwise stops at the real-time deadline.
        while (!(ok = condition.call()) && System.currentTimeMillis() < end) {
            idle.run();
            Thread.sleep(20);
        }
        // A final idle runs even after success, letting work queued by the last round settle. The
        // assertion uses the last check made before that idle.
        idle.run();
        assertTrue("timed out", ok);
    }

    public static void tap(View v) {
        v.performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing the given text in a dialog, or null. */
    public static View findText(Dialog d, String text) {
        return findText(d.getWindow().getDecorView(), text);
    }

    /** The visible view showing the given text (or, not a TextView, that word), or null. */
    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        // The match is exact, not a substring. Views that are not TextViews are matched by their
        // content description.
        if (shown != null && text.contentEquals(shown)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth-first in child order, and the first match wins.
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The titles of the lessons a list shows, in order. */
    public static List<String> titles(VideoAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (VideoBean v : adapter.getData()) out.add(v.getTitle());
        return out;
    }

    public static RecActivity openRec() {
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        // An idle after setup lets work the screen posted while starting run before the test
        // continues.
        idle();
        return rec;
    }

    /** One pen stroke as a BLE pen reports it: down points, then a pen-up. */
    public static void stroke(RecActivity rec, float[][] points) throws InterruptedException {
        stroke(rec, points, 5);
    }

    /** The same with the given pause after each down point (voice recorded meanwhile). */
    public static void stroke(RecActivity rec, float[][] points, long pauseMillis) throws InterruptedException {
        for (float[] p : points) {
            // Each down point is sent with pressure 80 and then idled, so the screen handles it
            // before the next point.
            rec.pointChange(p[0], p[1], 80, true);
            idle();
            Thread.sleep(pauseMillis);
        }
        // The pen-up repeats the last point with pressure 0, so points must hold at least one
        // point.
        float[] last = points[points.length - 1];
        rec.pointChange(last[0], last[1], 0, false);
        idle();
    }

    /** The lesson the database keeps for this save folder, or null. */
    public static VideoBean savedLesson(String saveFolder) {
        // The first lesson in the returned list whose save folder matches is taken.
        for (VideoBean v : VideoDbManager.getInstance().searchByTitle("")) {
            if (saveFolder.equals(v.getSaveFolder())) return v;
        }
        return null;
    }

    /** The microphone delivers PCM in real time (Robolectric's default source returns at once). */
    public static void realTimeMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The sleep lasts as long as size bytes take at 44100 two-byte samples a
                    // second: 4410 bytes sleep 50 ms. Integer division means fewer than 89 bytes
                    // sleep 0 ms.
                    Thread.sleep(size * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    // When interrupted, the read reports 0 bytes.
                    return 0;
                }
                // The buffer gets a repeating, non-silent pattern; i * 7 wraps within a byte.
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i * 7);
                return size;
            }
        });
    }
}
