/*
 * Exercises the host side of a live lesson against the local Backend and the MQTT broker. Each
 * test signs in as h1, opens RecActivity through openLive for a note id, and waits until
 * LiveTalkManager holds a channel. The first test uses a Peer on the live's alias for two jobs:
 * playing a joined user and recording what the host publishes. Touches on the note path and on an
 * image must come out as canvas messages, and ending through the live pop and its confirm prompt
 * must set status 2. The other tests check that ending saves a lesson, and that ending in private
 * mode still ends the live.
 */
package com.seldato.book.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.d.VideoDbManager;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.ui.layout.RecCrowdLayout;
import com.seldato.book.ui.layout.RecHorizontalLayout;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.rec.RecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host job: a note opened as a live lesson, what its host sends to the room, and the end. */
@RunWith(RobolectricTestRunner.class)
public class LiveHostJobTest extends LiveSteps {

    @Test
    public void hostOpensLiveSendsToTheRoomAndEndsIt() throws Exception {
        // The host's identity is h1, which every message the host sends must carry as its sender.
        LiveSteps.signIn("h1", "Host");
        VideoBean note = new VideoBean();
        note.setId(77);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecActivity.openLive(from, note);
        // openLive only starts an activity. The intent is taken from the shadow and used to build
        // the real RecActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<RecActivity> host = Robolectric.buildActivity(RecActivity.class, intent).setup();

        // live/start with the note's id opens the room; its alias is the voice channel and MQTT topic.
        LiveSteps.waitFor(() -> LiveTalkManager.getInstance().channelId != null);
        // The live is kept under the note's id as a string, "77". Status 1 here is checked against
        // 2 after the end below.
        Map<String, Object> live = Backend.get().store.lives.get("77");
        assertEquals(1, live.get("status"));
        String alias = (String) live.get("alias");
        assertEquals(alias, LiveTalkManager.getInstance().channelId);
        // The peer subscribes to the room's topic, so it records everything the host publishes
        // from here on.
        LiveSteps.Peer joined = new LiveSteps.Peer(alias);

        // A joined user announces itself (as LiveTalkManager.sendSelfStatus words it): the crowd shows it.
        joined.send("{\"type\":\"user\",\"sender\":\"j1\",\"data\":{\"user\":{\"user_id\":\"j1\",\"nickname\":\"Joiner\",\"state\":1}}}");
        RecCrowdLayout crowd = host.get().findViewById(R.id.recCrowdLayout);
        LiveSteps.waitFor(() -> crowd.getVisibility() == View.VISIBLE);
        // One joined user, j1, so the crowd count reads the one-person label.
        assertEquals("1人", ((TextView) crowd.findViewById(R.id.tv_crowd_num)).getText().toString());

        // The host writes a stroke and drags an image: each step reaches the room through the broker.
        NoteOperator op = host.get().getOperateMgr();
        touch(op.notePath(), MotionEvent.ACTION_DOWN, 100, 200);
        touch(op.notePath(), MotionEvent.ACTION_MOVE, 150, 240);
        touch(op.notePath(), MotionEvent.ACTION_UP, 150, 240);
        op.addImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "/tmp/pic.jpg", "pic1");
        // The image just added is the note group's last child, so the drag below targets it.
        View image = op.getNoteGroup().getChildAt(op.getNoteGroup().getChildCount() - 1);
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 40, 50);
        touch(image, MotionEvent.ACTION_UP, 40, 50);
        // At least six canvas messages are awaited. The stroke gives down, move and up, and the
        // image's insert and drag give the rest.
        LiveSteps.waitFor(() -> joined.ofType("canvas").size() >= 6);
        List<JSONObject> canvas = joined.ofType("canvas");
        JSONObject down = canvas.get(0).getJSONObject("data").getJSONObject("canvas");
        assertEquals("h1", canvas.get(0).getString("sender"));
        assertEquals("write", down.getString("c"));
        assertEquals("down", down.getString("type"));
        // Coordinates go out in device units. The expected x is toDeviceUnitX(100), not the 100
        // pixels touched, within 0.01.
        assertEquals(ViewUtil.toDeviceUnitX(100), down.getFloatValue("x"), 0.01f);
        assertEquals(ViewUtil.toDeviceUnitY(200), down.getFloatValue("y"), 0.01f);
        assertEquals("move", canvas.get(1).getJSONObject("data").getJSONObject("canvas").getString("type"));
        assertEquals("up", canvas.get(2).getJSONObject("data").getJSONObject("canvas").getString("type"));
        JSONObject moved = null;
        // The loop keeps the last imgAdjust move. If no such message came, moved stays null and
        // the id check throws.
        for (JSONObject m : canvas) {
            JSONObject c = m.getJSONObject("data").getJSONObject("canvas");
            if ("imgAdjust".equals(c.getString("c")) && "move".equals(c.getString("type"))) moved = c;
        }
        assertEquals("pic1", moved.getString("id"));

        // Ending: the live button, then "end" in the live pop and its confirmation.
        ((RecHorizontalLayout) host.get().findViewById(R.id.share_live)).getLeftButton().performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the pop shows (its clicks are debounced)
        // The pop is taken only after idling, once it is showing.
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(R.id.tv_start).performClick();
        // right_tv of the latest alert dialog is the confirmation opened by the pop's tv_start.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.right_tv).performClick();
        LiveSteps.waitFor(() -> !joined.ofType("liveInfo").isEmpty());
        // The room is told of the end by a liveInfo message with status 2.
        assertEquals(2, joined.ofType("liveInfo").get(0).getJSONObject("data").getJSONObject("liveInfo").getIntValue("status"));
        // The live map is the store's own object, so the server's change to status 2 shows without
        // reading it again.
        assertEquals(2, live.get("status"));
        // The host announces no user state of its own (only joined users do).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time give any periodic user-state sends a chance to go out. Every
        // user message must still come from j1.
        for (JSONObject m : joined.ofType("user")) assertEquals("j1", m.getString("sender"));
        // The peer disconnects before the activity is destroyed.
        joined.close();
        host.destroy();
    }

    @Test
    public void hostEndsALiveWithAnEmptyHistoryAndTheLessonIsSaved() throws Exception {
        // The host opens a fresh live (no room history), writes a stroke and ends the live: the lesson is saved.
        ActivityController<RecActivity> host = openLiveAsHost(78);
        NoteOperator op = host.get().getOperateMgr();
        touch(op.notePath(), MotionEvent.ACTION_DOWN, 100, 200);
        touch(op.notePath(), MotionEvent.ACTION_MOVE, 150, 240);
        // The one stroke is what the saved lesson is expected to hold.
        touch(op.notePath(), MotionEvent.ACTION_UP, 150, 240);
        ((RecHorizontalLayout) host.get().findViewById(R.id.share_live)).getLeftButton().performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the pop shows (its clicks are debounced)
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.right_tv).performClick();
        // The db is checked only after the activity is finishing, which follows the confirmed end.
        LiveSteps.waitFor(() -> host.get().isFinishing());
        boolean saved = false;
        // The loop scans the lessons from searchByTitle for one whose old id is the live's id, 78.
        // The |= keeps saved true once any row matches.
        for (VideoBean v : VideoDbManager.getInstance().searchByTitle("")) saved |= v.getOldId() == 78;
        assertTrue("no lesson saved for live 78", saved);
        host.destroy();
    }

    @Test
    public void hostConfirmsPrivateModeAndTheLiveEnds() throws Exception {
        // The host picks private mode in the live pop, taps "done" and confirms the stop prompt: the live ends.
        ActivityController<RecActivity> host = openLiveAsHost(79);
        Map<String, Object> live = Backend.get().store.lives.get("79");
        // The peer subscribes only after the live has started, so it sees only what is sent from
        // here on.
        LiveSteps.Peer joined = new LiveSteps.Peer((String) live.get("alias"));
        ((RecHorizontalLayout) host.get().findViewById(R.id.share_live)).getLeftButton().performClick();
        // The pop is taken before idling here; the idle below lets it finish showing before the
        // clicks.
        Dialog pop = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle(); // the pop shows (its clicks are debounced)
        // rl_private picks private mode. The idle that follows lets the pop take the choice before
        // tv_start is tapped.
        pop.findViewById(R.id.rl_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pop.findViewById(R.id.tv_start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.right_tv).performClick();
        LiveSteps.waitFor(() -> !joined.ofType("liveInfo").isEmpty());
        // Private mode changes nothing about the end: the room still gets status 2 and the store
        // records it.
        assertEquals(2, joined.ofType("liveInfo").get(0).getJSONObject("data").getJSONObject("liveInfo").getIntValue("status"));
        assertEquals(2, live.get("status"));
        joined.close();
        host.destroy();
    }

    /** The host's RecActivity for a note opened as a live (RecActivity.openLive), in its room. */
    private static ActivityController<RecActivity> openLiveAsHost(long noteId) throws Exception {
        // The host is signed in as h1 each time, the same user as in the first test.
        LiveSteps.signIn("h1", "Host");
        VideoBean note = new VideoBean();
        note.setId(noteId);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecActivity.openLive(from, note);
        // The same two-step launch as the first test: openLive's started intent is built into a
        // live RecActivity.
        ActivityController<RecActivity> host = Robolectric.buildActivity(RecActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Returns only once LiveTalkManager holds the channel, so callers can look up the live and
        // its alias in the store.
        LiveSteps.waitFor(() -> LiveTalkManager.getInstance().channelId != null);
        return host;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0. The event is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
