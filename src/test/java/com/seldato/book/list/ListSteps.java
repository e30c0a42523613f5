/*
 * Builds lesson fixtures for the list tests and drives the lesson list of MainActivity.
 * serverLesson puts a lesson map straight into the Backend store, keyed by its id. localLesson
 * writes a lesson's cover and image files under the notes root and stores the bean in the local
 * db. list and adapter fetch the RecyclerView and its VideoAdapter. menu uses them to find a row
 * by title, open that row's item menu and click one entry of the dialog it shows.
 */
package com.seldato.book.list;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.MainActivity;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.utils.FileUtils;

import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.seldato.book.Steps.*;

/** Shared steps of the lesson-list tests: lessons on the stand-in and in the db, the list, its item menu. */
final class ListSteps {
    private ListSteps() {
    }

    /** A lesson on the server, as NoteRoutes keeps it. */
    static Map<String, Object> serverLesson(Backend b, String phone, long id, String title, String createdAt) {
        Map<String, Object> lesson = new LinkedHashMap<>();
        lesson.put("id", id);
        lesson.put("owner", phone);
        lesson.put("title", title);
        lesson.put("created_at", createdAt);
        lesson.put("updated_at", createdAt);
        // The cover path comes from the id, so id 5 gives "storage/uploads/notes/5/cover.jpg". A
        // second call with the same id replaces the earlier entry in the store.
        lesson.put("cover_path", "storage/uploads/notes/" + id + "/cover.jpg");
        lesson.put("type", 1L);
        lesson.put("screen_put", 1L);
        lesson.put("time", 0L);
        lesson.put("page_count", 1);
        lesson.put("read", 1);
        lesson.put("is_live", 0);
        // The map held by the store is the one returned, so a test can still change its fields
        // afterwards.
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
        // The folder is "f" plus the digits of createdAt, so "2020-01-02 03:04:05" gives
        // "f20200102030405". Two lessons with the same timestamp share one folder.
        v.setSaveFolder("f" + createdAt.replaceAll("\\D", ""));
        v.setCover_path("cover.jpg");
        v.setIdMappingNamePath("{\"img1\":\"img1.jpg\"}");
        // The files are written before the insert, so the cover and the image named in the id
        // mapping already exist in the lesson's folder.
        String folder = StoragePaths.getNotesRoot() + v.getSaveFolder() + "/";
        FileUtils.writeText("cover", folder + "cover.jpg");
        FileUtils.writeText("image", folder + "img1.jpg");
        v.setData("{\"head\":{\"page\":1}}");
        // The return value is dropped; the bean is stored with whatever this call has set on it.
        v.getCmdJson();
        VideoDbManager.getInstance().insertOrReplace(v);
        return v;
    }

    static RecyclerView list(MainActivity a) {
        return (RecyclerView) a.findViewById(R.id.video_rv);
    }

    static VideoAdapter adapter(MainActivity a) {
        return (VideoAdapter) list(a).getAdapter();
    }

    /** Taps the item menu of the list row holding this title, then the menu entry. */
    static void menu(MainActivity a, String title, int entry) throws Exception {
        Thread.sleep(600); // RequestLimiter drops taps within 500 ms of the last one
        RecyclerView rv = list(a);
        // The adapter position is the title's index plus the header rows. For example, the third
        // title with one header gives 2 + 1 = 3.
        int position = titles(adapter(a)).indexOf(title) + adapter(a).getHeaderLayoutCount();
        rv.scrollToPosition(position);
        // Scrolling only asks for a layout, so the row's holder may not exist yet; waitFor polls
        // until it does.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.operate_ib).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = a.getString(entry);
        // The dialog is captured once, so the wait is only for its entry text to appear.
        waitFor(() -> findText(dialog, text) != null);
        // The text view may not carry the click listener itself. The loop climbs its parents to
        // the first view that has one.
        View v = findText(dialog, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Lets the work posted by the entry's click run before the caller checks its outcome.
        idle();
    }
}
