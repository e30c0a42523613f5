/*
 * Pins down two VideoDbManager rules the lesson list relies on. When insertAll gets a server row
 * whose id is already stored, it takes the server title but keeps the local folder, command json
 * and edit flag. insertOrReplace instead overwrites the whole row and leaves data null.
 * queryVideosRange with a type filter and id zero returns only the signed-in user's lessons that
 * have no server id, newest creation time first. Each test signs in its own phone with
 * freshSignIn.
 */
package com.seldato.book.list;

import com.seldato.book.bean.VideoBean;
import com.seldato.book.bean.VideoBeanDao;
import com.seldato.book.d.VideoDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static com.seldato.book.Steps.freshSignIn;
import static com.seldato.book.list.ListSteps.localLesson;
import static org.junit.Assert.assertEquals;

/** The database rules the list's merge rests on. */
@RunWith(RobolectricTestRunner.class)
public class LessonDbRulesTest {

    /**
     * Fills only fields a server page carries; save folder and data stay unset, so anything kept
     * after a merge must come from the local row.
     */
    private static VideoBean fromServer(long id, String title, String updatedAt) {
        VideoBean v = new VideoBean();
        v.setId(id);
        v.setTitle(title);
        v.setType(VideoBean.TP_N);
        v.setCreated_at("2029-06-01 10:00:00");
        v.setUpdated_at(updatedAt);
        v.setCover_path("storage/uploads/notes/" + id + "/cover.jpg");
        return v;
    }

    @Test
    public void aServerPageKeepsTheLocalFilesOfKnownLessonsWhileARenameReplacesTheRow() throws Exception {
        freshSignIn("13900000101");
        VideoBean uploaded = localLesson("Mine", "2029-06-01 10:00:00", false);
        // Server id 701 makes the local lesson a known one for the server page inserted below.
        uploaded.setId(701);
        VideoDbManager.getInstance().updateVideo(uploaded);

        VideoDbManager.getInstance().insertAll(Collections.singletonList(fromServer(701, "Renamed elsewhere", "2029-06-02 08:00:00")));
        VideoBean merged = VideoDbManager.getInstance().findByKey("701");
        assertEquals("Renamed elsewhere", merged.getTitle());
        assertEquals(uploaded.getSaveFolder(), merged.getSaveFolder());
        // The command json written by localLesson survives insertAll, even though the server row
        // carries none.
        assertEquals("{\"head\":{\"page\":1}}", merged.getCmdJson());
        // fromServer never sets is_edit_other, so its value 1 after the merge does not come from
        // the server row.
        assertEquals(1, merged.getIs_edit_other());

        VideoBean renamed = fromServer(701, "Replaced", "2029-06-02 08:00:00");
        VideoDbManager.getInstance().insertOrReplace(renamed);
        VideoBean row = VideoDbManager.getInstance().findByKey("701");
        assertEquals("Replaced", row.getTitle());
        // insertOrReplace keeps nothing of the old row: data comes back null.
        assertEquals(null, row.getData());
    }

    @Test
    public void theListTakesOnlyThisUsersLessonsWithoutServerIdNewestFirst() throws Exception {
        freshSignIn("13900000102");
        localLesson("Older draft", "2029-07-01 10:00:00", true);
        localLesson("Newer draft", "2029-07-02 10:00:00", true);
        VideoBean synced = localLesson("Synced", "2029-07-03 10:00:00", false);
        synced.setId(801);
        VideoDbManager.getInstance().updateVideo(synced);
        VideoBean someoneElse = localLesson("Other user", "2029-07-04 10:00:00", true);
        // An unsynced draft of another user; the query below passes no user condition, yet it must
        // still leave this row out.
        someoneElse.setUser_id("u-other");
        VideoDbManager.getInstance().updateVideo(someoneElse);

        List<VideoBean> rows = VideoDbManager.getInstance().queryVideosRange(
                VideoBeanDao.Properties.Type.notEq(0), VideoBeanDao.Properties.Id.eq(0));
        assertEquals(2, rows.size());
        // Newest creation first: Newer draft, then Older draft.
        assertEquals("Newer draft", rows.get(0).getTitle());
        assertEquals("Older draft", rows.get(1).getTitle());
    }
}
