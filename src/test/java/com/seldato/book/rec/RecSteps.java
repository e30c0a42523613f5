package com.seldato.book.rec;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.MainActivity;
import com.seldato.book.bean.UserBean;
import com.seldato.book.d.DbManager;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.layout.CustomTabLayout;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.video.rec.RecActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the record tests: a signed-in user, the record screen opened from the middle tab, pen points, taps. */
final class RecSteps {
    private RecSteps() {
    }

    /** A fresh event bus and database, and a user signed in on the stand-in and in the app. */
    static void signIn(String phone) throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DbManager.class, "instance", new DbManager());
        ReflectionHelpers.setStaticField(VideoDbManager.class, "instance", null);
        Backend b = Backend.start();
        Map<String, Object> user = new HashMap<>();
        user.put("id", "u" + phone);
        user.put("nickname", "User " + phone);
        user.put("phone_number", phone);
        user.put("pens", new ArrayList<>());
        user.put("wechatInfo", new HashMap<>());
        b.store.usersByPhone.put(phone, user);
        b.store.phoneByToken.put("t" + phone, phone);
        UserManager.getInstance().saveSession(JSON.parseObject(JSON.toJSONString(user), UserBean.class), "t" + phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The microphone delivers PCM in real time (Robolectric's default source returns at once). */
    static void realTimeMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i * 7);
                return size;
            }
        });
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The middle tab of the main screen starts the record screen; it is built from the intent it sends. */
    static RecActivity openRecFromMiddleTab(MainActivity main) {
        CustomTabLayout tabs = (CustomTabLayout) main.findViewById(R.id.tabLayout);
        tabs.getChildAt(1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        RecActivity rec = Robolectric.buildActivity(RecActivity.class, started).setup().get();
        idle();
        return rec;
    }

    static RecActivity openRec() {
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        idle();
        return rec;
    }

    /** One pen stroke as a BLE pen reports it: down points, then a pen-up. */
    static void stroke(RecActivity rec, float[][] points) throws InterruptedException {
        for (float[] p : points) {
            rec.pointChange(p[0], p[1], 80, true);
            idle();
            Thread.sleep(5);
        }
        float[] last = points[points.length - 1];
        rec.pointChange(last[0], last[1], 0, false);
        idle();
    }

    static RecHorizontalLayout bar(RecActivity rec, int id) {
        return (RecHorizontalLayout) rec.findViewById(id);
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    /** The content of a popup a field of the given object holds. */
    static View popupContent(Object owner, String field) {
        return ((android.widget.PopupWindow) ReflectionHelpers.getField(owner, field)).getContentView();
    }

    static View child(View parent, int id) {
        return ((ViewGroup) parent).findViewById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it), at most 5 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        boolean ok;
        while (!(ok = condition.call()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", ok);
    }
}
