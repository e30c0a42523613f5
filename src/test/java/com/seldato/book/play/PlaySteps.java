package com.seldato.book.play;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.d.DbManager;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.utils.PreferenceUtil;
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

/** Shared steps of the play tests: a signed-in user, a lesson saved by the record job, waiting. */
final class PlaySteps {
    private PlaySteps() {
    }

    /** A fresh event bus and database, and a user signed in on the stand-in and in the app. */
    static Backend signIn(String phone) throws Exception {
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
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The microphone delivers PCM in real time (Robolectric's default source returns at once).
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
        return b;
    }

    /**
     * A lesson saved by the record job: the record screen, one pen stroke on each page (a new page
     * from the page bar), the voice on while writing when voice is set, then back saves it.
     */
    static VideoBean recordLesson(int pages, boolean voice) throws Exception {
        PreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "REV_SAVE_HINT", false);
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        idle();
        if (voice) tap(((RecHorizontalLayout) rec.findViewById(R.id.mic_rec)).getRightButton());
        for (int p = 0; p < pages; p++) {
            if (p > 0) tap(((RecHorizontalLayout) rec.findViewById(R.id.page_layout)).getRightButton());
            float[][] points = {{60, 80 + 100 * p}, {120, 120 + 100 * p}, {200, 100 + 100 * p}};
            for (float[] pt : points) {
                rec.pointChange(pt[0], pt[1], 80, true);
                idle();
                Thread.sleep(voice ? 500 : 5);
            }
            rec.pointChange(200, 100 + 100 * p, 0, false);
            idle();
        }
        if (voice) tap(((RecHorizontalLayout) rec.findViewById(R.id.mic_rec)).getRightButton());
        String folder = rec.getOperateMgr().getRecorder().getSaveFolder();
        tap(rec.findViewById(R.id.rb_back).findViewById(R.id.rb));
        waitFor(rec::isFinishing);
        for (VideoBean v : VideoDbManager.getInstance().searchByTitle("")) {
            if (folder.equals(v.getSaveFolder())) return v;
        }
        throw new AssertionError("not saved");
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds (replies and loads come on other threads), at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = condition.call()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", ok);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
