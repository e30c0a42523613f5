package com.seldato.book.list;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.MainActivity;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.bean.UserBean;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.d.DbManager;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the lesson-list tests: a signed-in user, lessons on the stand-in and in the db, waiting, taps. */
final class ListSteps {
    private ListSteps() {
    }

    /** A fresh event bus and database for this test, and a user signed in on the stand-in and in the app. */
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
        return b;
    }

    /** A lesson on the server, as NoteRoutes keeps it. */
    static Map<String, Object> serverLesson(Backend b, String phone, long id, String title, String createdAt) {
        Map<String, Object> lesson = new LinkedHashMap<>();
        lesson.put("id", id);
        lesson.put("owner", phone);
        lesson.put("title", title);
        lesson.put("created_at", createdAt);
        lesson.put("updated_at", createdAt);
        lesson.put("cover_path", "storage/uploads/notes/" + id + "/cover.jpg");
        lesson.put("type", 1L);
        lesson.put("screen_put", 1L);
        lesson.put("time", 0L);
        lesson.put("page_count", 1);
        lesson.put("read", 1);
        lesson.put("is_live", 0);
        b.store.lessons.put(id, lesson);
        return lesson;
    }

    /** A lesson kept here that the server has not got (pending: due for upload), with its cover, one image and its commands. */
    static VideoBean localLesson(String title, String createdAt, boolean pending) {
        VideoBean v = new VideoBean();
        v.setTitle(title);
        v.setCreated_at(createdAt);
        v.setUpdated_at(createdAt);
        v.setType(VideoBean.TP_N);
        v.setScreen_put(VideoBean.SP_P);
        v.setPage_count(1);
        v.setNeedUpload(pending ? 1 : 0);
        v.setSaveFolder("f" + createdAt.replaceAll("\\D", ""));
        v.setCover_path("cover.jpg");
        v.setIdMappingNamePath("{\"img1\":\"img1.jpg\"}");
        String folder = StoragePaths.getNotesRoot() + v.getSaveFolder() + "/";
        FileUtils.writeText("cover", folder + "cover.jpg");
        FileUtils.writeText("image", folder + "img1.jpg");
        v.setData("{\"head\":{\"page\":1}}");
        v.getCmdJson();
        VideoDbManager.getInstance().insertIfAbsent(v);
        return v;
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(MainActivity a) {
        return (RecyclerView) a.findViewById(R.id.video_rv);
    }

    static VideoAdapter adapter(MainActivity a) {
        return (VideoAdapter) list(a).getAdapter();
    }

    static java.util.List<String> titles(VideoAdapter adapter) {
        java.util.List<String> out = new ArrayList<>();
        for (VideoBean v : adapter.getData()) out.add(v.getTitle());
        return out;
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads), at most 5 s. */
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

    /** Runs what is due on the main looper, frames (layout) included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps the item menu of the list row holding this title, then the menu entry. */
    static void menu(MainActivity a, String title, int entry) throws Exception {
        Thread.sleep(600); // RequestLimiter drops taps within 500 ms of the last one
        RecyclerView rv = list(a);
        int position = titles(adapter(a)).indexOf(title) + adapter(a).getHeaderLayoutCount();
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.operate_ib).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = a.getString(entry);
        waitFor(() -> find(dialog.getWindow().getDecorView(), text) != null);
        View v = find(dialog.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
