/*
 * Runs the main screen and lesson-list jobs end to end against the in-process Backend. Each test
 * signs in its own phone, adds server lessons with serverLesson or local drafts with localLesson,
 * opens MainActivity and waits for the adapter to reach a known size before acting. Server answers
 * are handled on the main looper, so tests wait on conditions with waitFor instead of counting
 * idle calls. Where it matters, a test checks three places: the adapter rows, the backend store
 * and the VideoDbManager database.
 */
package com.seldato.book.list;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.MainActivity;
import com.seldato.book.act.VideoSearchActivity;
import com.seldato.book.adpt.VideoAdapter;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.fgm.AppCenterFragment;
import com.seldato.book.fgm.VideoListFragment;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.ui.layout.CustomTabLayout;
import com.seldato.book.video.rec.RecActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static com.seldato.book.Steps.*;
import static com.seldato.book.list.ListSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and lesson-list jobs, each from where a signed-in user starts it. */
@RunWith(RobolectricTestRunner.class)
public class LessonListJobsTest {

    @Test
    public void mainScreenHasBothTabsAndTheMiddleTabStartsANewNote() throws Exception {
        freshSignIn("13900000001");
        MainActivity a = openMain();
        idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // The pager has two pages but the tab layout has three children: the middle tab has no
        // page.
        assertEquals(2, pager.getAdapter().getCount());
        java.util.List<android.support.v4.app.Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof VideoListFragment && pages.get(0).getView() != null);
        assertTrue(pages.get(1) instanceof AppCenterFragment && pages.get(1).getView() != null);
        CustomTabLayout tabs = (CustomTabLayout) a.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getChildCount());

        // Child 2 selects page 1 and child 0 page 0; child 1 leaves the pager alone and starts
        // RecActivity.
        tabs.getChildAt(2).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(RecActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsLocalUnsyncedLessonsThenServerPagesAndLoadsTheNextPage() throws Exception {
        String phone = "13900000002";
        Backend b = freshSignIn(phone);
        // Twelve server lessons, ids 201 to 212, whose update times differ by one second each, so
        // a higher id is newer.
        for (int i = 1; i <= 12; i++) serverLesson(b, phone, 200 + i, "Server " + i, String.format("2029-01-01 10:00:%02d", i));
        localLesson("Draft", "2030-01-01 09:00:00", false);
        MainActivity a = openMain();
        // 11 rows = the local draft + a first server page of 10 lessons.
        waitFor(() -> adapter(a).getData().size() == 11);
        VideoAdapter adapter = adapter(a);
        assertEquals("Draft", adapter.getData().get(0).getTitle());
        // After the draft, server rows run newest first: 12, 11, 10.
        assertEquals(Arrays.asList("Server 12", "Server 11", "Server 10"), titles(adapter).subList(1, 4));
        assertEquals(View.VISIBLE, list(a).getVisibility());

        // Scrolling to the last row loads the next page; the remaining 2 lessons bring the count
        // to 13, ending with Server 2 and Server 1.
        list(a).scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 13);
        assertEquals(Arrays.asList("Server 2", "Server 1"), titles(adapter).subList(11, 13));
        // Lesson 201 arrived only on the second page, so its database row shows that loaded pages
        // are stored as well as shown.
        assertTrue("server rows are kept in the db", VideoDbManager.getInstance().findByKey("201") != null);
    }

    @Test
    public void pullToRefreshShowsNewLessonsAndDropsThoseDeletedElsewhere() throws Exception {
        String phone = "13900000003";
        Backend b = freshSignIn(phone);
        Map<String, Object> old = serverLesson(b, phone, 301, "Old", "2029-02-01 10:00:00");
        serverLesson(b, phone, 302, "Kept", "2029-02-01 11:00:00");
        MainActivity a = openMain();
        waitFor(() -> adapter(a).getData().size() == 2);

        // Setting deleted_at on the server record makes the lesson count as deleted on the next
        // refresh.
        old.put("deleted_at", System.currentTimeMillis());
        serverLesson(b, phone, 303, "New", "2029-02-02 10:00:00");
        View refresh = a.findViewById(R.id.refresh_layout);
        // Down, a 300-pixel downward move and up on the refresh layout make a pull gesture that
        // starts the refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> titles(adapter(a)).contains("New"));
        // After the refresh: New (the newest) then Kept, and Old is gone.
        assertEquals(Arrays.asList("New", "Kept"), titles(adapter(a)));
        assertNull("deleted on the server, so gone from the db", VideoDbManager.getInstance().findByKey("301"));
    }

    @Test
    public void renameAndDeleteFromTheItemMenuReachServerAndDatabase() throws Exception {
        String phone = "13900000004";
        Backend b = freshSignIn(phone);
        serverLesson(b, phone, 401, "Draft title", "2029-03-01 10:00:00");
        serverLesson(b, phone, 402, "To delete", "2029-03-01 09:00:00");
        MainActivity a = openMain();
        waitFor(() -> adapter(a).getData().size() == 2);

        menu(a, "Draft title", R.string.video_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput)).setText("Final title");
        // right_tv confirms the rename dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        // The test waits on both the backend and the adapter, since the server update and the list
        // redraw finish separately.
        waitFor(() -> "Final title".equals(b.store.lessons.get(401L).get("title"))
                && titles(adapter(a)).contains("Final title"));
        assertEquals("Final title", VideoDbManager.getInstance().findByKey("401").getTitle());

        menu(a, "To delete", R.string.video_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        waitFor(() -> !titles(adapter(a)).contains("To delete"));
        // Deleting marks the server record with deleted_at instead of removing it, while the local
        // row is removed.
        assertTrue(b.store.lessons.get(402L).containsKey("deleted_at"));
        assertNull(VideoDbManager.getInstance().findByKey("402"));
        assertEquals(Arrays.asList("Final title"), titles(adapter(a)));
    }

    @Test
    public void anUnsyncedLessonUploadsWithItsFilesAndThenListsOnce() throws Exception {
        String phone = "13900000005";
        Backend b = freshSignIn(phone);
        VideoBean draft = localLesson("Geometry draft", "2030-04-01 10:00:00", true);
        MainActivity a = openMain();
        // Until it has a server id, the draft is found by its creation time; the wait ends when
        // its needUpload flag drops to 0, with no user action after the screen opens.
        waitFor(() -> VideoDbManager.getInstance().findByKey("2030-04-01 10:00:00").getNeedUpload() == 0);
        java.util.List<Map<String, Object>> mine = new java.util.ArrayList<>();
        // Only this phone's lessons are counted, and exactly one must exist.
        for (Map<String, Object> l : b.store.lessons.values()) if (phone.equals(l.get("owner"))) mine.add(l);
        assertEquals(1, mine.size());
        Map<String, Object> saved = mine.get(0);
        assertEquals("Geometry draft", saved.get("title"));
        assertEquals("{\"head\":{\"page\":1}}", saved.get("data"));
        // res maps a resource name to a key in lessonFiles; the bytes stored for img1 read back as
        // the text image.
        assertEquals("image", new String(b.store.lessonFiles.get(((Map<?, ?>) saved.get("res")).get("img1"))));
        assertTrue(b.store.lessonFiles.containsKey((String) saved.get("cover_path")));
        // After upload, the row is found under its new server id and keeps the draft's save
        // folder.
        VideoBean row = VideoDbManager.getInstance().findByKey(String.valueOf(saved.get("id")));
        assertEquals(0, row.getNeedUpload());
        assertEquals(draft.getSaveFolder(), row.getSaveFolder());

        ((com.scwang.smartrefresh.layout.api.RefreshLayout) a.findViewById(R.id.refresh_layout)).autoRefresh();
        // An id above 0 shows that the single listed row is the synced lesson and not a second
        // copy of the draft.
        waitFor(() -> adapter(a).getData().size() == 1 && adapter(a).getData().get(0).getId() > 0);
        assertEquals(Arrays.asList("Geometry draft"), titles(adapter(a)));
    }

    /** Lays the list out now, as its next frame would, without running the main looper (where server answers wait). */
    private static void layOut(RecyclerView rv) {
        // Measuring with EXACTLY at the current size and laying out at the current bounds redoes a
        // layout pass with unchanged geometry, binding the visible rows again.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    }

    @Test
    public void aLessonRedrawnWhileUploadingIsUploadedOnce() throws Exception {
        String phone = "13900000007";
        Backend b = freshSignIn(phone);
        String key = "2030-06-01 10:00:00";
        localLesson("Upload once", key, false);
        MainActivity a = openMain();
        waitFor(() -> titles(adapter(a)).contains("Upload once"));
        // The user saves an edit of the lesson, so its upload starts; the list is redrawn again before the server answers.
        VideoBean edited = VideoDbManager.getInstance().findByKey(key);
        edited.setNeedUpload(1);
        VideoDbManager.getInstance().updateVideo(edited);
        // The update event makes the list handle the edited lesson, which starts its upload.
        EventBus.getDefault().post(new NamedValue("eventbus_note_update", key));
        // Layout, a data change, then layout again redraw the row twice before the server has
        // answered.
        layOut(list(a));
        adapter(a).notifyDataSetChanged();
        layOut(list(a));
        waitFor(() -> VideoDbManager.getInstance().findByKey(key).getNeedUpload() == 0);
        // After the flag clears, 25 rounds of a 20 ms sleep and idle, about half a second, give
        // any second upload time to reach the server before counting.
        for (int i = 0; i < 25; i++) { // time for a second upload to reach the server
            Thread.sleep(20);
            idle();
        }
        // Exactly one lesson for this owner exists on the server.
        assertEquals(1, b.store.lessons.values().stream().filter(l -> phone.equals(l.get("owner"))).count());
    }

    @Test
    public void searchFromTheListHeaderFindsLessonsByAWordOfTheirName() throws Exception {
        String phone = "13900000006";
        Backend b = freshSignIn(phone);
        serverLesson(b, phone, 601, "Algebra basics", "2029-05-01 10:00:00");
        serverLesson(b, phone, 602, "Poems", "2029-05-01 11:00:00");
        serverLesson(b, phone, 603, "More algebra", "2029-05-01 12:00:00");
        MainActivity a = openMain();
        waitFor(() -> adapter(a).getData().size() == 3);
        // Adapter position 0 is a header view, not a lesson; its first child opens search.
        LinearLayout header = (LinearLayout) list(a).findViewHolderForAdapterPosition(0).itemView;
        header.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoSearchActivity.class.getName(), next.getComponent().getClassName());

        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, next).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_et);
        input.setText("algebra");
        // Enter on the search field runs the search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        VideoAdapter results = (VideoAdapter) ((android.support.v7.widget.RecyclerView) search.findViewById(R.id.video_rv)).getAdapter();
        waitFor(() -> results.getData().size() == 2);
        // The lowercase word finds Algebra basics, so matching ignores case; Poems is left out,
        // and results run newest first.
        assertEquals(Arrays.asList("More algebra", "Algebra basics"), titles(results));
    }
}
