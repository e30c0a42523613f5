/*
 * Covers joining a live by its room id. First, a host's live is started on the Backend, and a Peer
 * publishes seven canvas messages on its topic, which the server keeps as history. Then j3 signs
 * in and goes from NewVideoPop to LiveJoinActivity. There an empty id is refused, and the typed
 * alias leads to RecActivity with a LiveBean. The room must replay the host's stroke and image
 * moves, announce j3 to the host peer with state 1, and show the ended text once the host peer
 * sends status 2.
 */
package com.seldato.book.live;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.act.LiveJoinActivity;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.ui.pop.NewVideoPop;
import com.seldato.book.utils.ViewUtil;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.rec.RecActivity;
import com.seldato.book.video.ui.NoteImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join job: the room id typed on the join screen opens the live, with what its host sent. */
@RunWith(RobolectricTestRunner.class)
public class LiveJoinJobTest extends LiveSteps {

    @Test
    public void joinsByRoomIdAndAppliesTheHostsLesson() throws Exception {
        // The host's live, with a stroke and a moved image sent on its topic (kept by the server).
        Map<String, Object> live = LiveSteps.hostLive("h2");
        String alias = (String) live.get("alias");
        LiveSteps.Peer hostPeer = new LiveSteps.Peer(alias);
        // Seven steps: a stroke as down, move and up, then img9 inserted at (50,60) and dragged
        // from there to (400,500).
        for (String c : new String[]{"{c:'write',type:'down',x:100,y:100,p:100}", "{c:'write',type:'move',x:300,y:200,p:100}",
                "{c:'write',type:'up',x:300,y:200,p:100}", "{c:'imgInsert',id:'img9',x:50,y:60,w:200,h:100}",
                "{c:'imgAdjust',type:'down',id:'img9',x:50,y:60,w:200,h:100}", "{c:'imgAdjust',type:'move',id:'img9',x:400,y:500,w:200,h:100}",
                "{c:'imgAdjust',type:'up',id:'img9',x:400,y:500,w:200,h:100}"}) {
            hostPeer.send("{type:'canvas',sender:'h2',data:{canvas:" + c + "}}");
        }
        // The joiner gets these only from the stored history, so all seven must be kept before
        // anyone joins.
        LiveSteps.waitFor(() -> Backend.get().store.liveHistory.get(live.get("id")).size() == 7);

        // Signing in as j3 replaces h2 in the app, so the room is entered as a joiner rather than
        // the host.
        LiveSteps.signIn("j3", "Joiner");
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new NewVideoPop(main).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_join).performClick();
        Intent toJoin = shadowOf(main).getNextStartedActivity();
        // The join screen is built from the intent NewVideoPop's join entry started.
        LiveJoinActivity join = Robolectric.buildActivity(LiveJoinActivity.class, toJoin).setup().get();

        // An empty room id is refused on the screen; nothing is asked of the server.
        join.findViewById(R.id.tv_right).performClick();
        assertEquals(join.getString(R.string.live_room_empty), ShadowToast.getTextOfLatestToast());
        // No activity was started, so an empty id never leaves the screen.
        assertNull(shadowOf(join).getNextStartedActivity());

        ((EditText) join.findViewById(R.id.et_roomId)).setText(alias);
        join.findViewById(R.id.tv_right).performClick();
        LiveSteps.waitFor(() -> join.isFinishing());
        Intent toRoom = shadowOf(join).getNextStartedActivity();
        assertEquals(RecActivity.class.getName(), toRoom.getComponent().getClassName());
        // The room intent carries a LiveBean under "bean" whose alias is the one typed.
        assertEquals(alias, ((LiveBean) toRoom.getSerializableExtra("bean")).alias);

        // The room: the history is applied as the host drew it, and the joiner announces itself.
        ActivityController<RecActivity> room = Robolectric.buildActivity(RecActivity.class, toRoom).setup();
        LiveSteps.waitFor(() -> LiveTalkManager.getInstance().channelId != null);
        NoteOperator op = room.get().getOperateMgr();
        // The count is h2's undo stack on this device. At least the three stroke steps must have
        // been replayed from history.
        LiveSteps.waitFor(() -> LiveSteps.strokes(op, "h2") >= 3);
        assertTrue(LiveSteps.strokes(op, "h2") >= 3);
        NoteImage image = null;
        // The loop keeps the last NoteImage among the group's children, which is the one inserted
        // from history.
        for (int i = 0; i < op.getNoteGroup().getChildCount(); i++) {
            if (op.getNoteGroup().getChildAt(i) instanceof NoteImage) image = (NoteImage) op.getNoteGroup().getChildAt(i);
        }
        assertEquals("img9", image.getMid());
        // Positions arrive in device units. The image's left must match fromDeviceUnitX(400), the
        // last move's x, within 1.
        assertEquals(ViewUtil.fromDeviceUnitX(400), image.left, 1f);
        // Two seconds of looper time let the joiner's self-announcement go out before the host
        // peer's messages are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LiveSteps.waitFor(() -> !hostPeer.ofType("user").isEmpty());
        JSONObject user = hostPeer.ofType("user").get(0).getJSONObject("data").getJSONObject("user");
        assertEquals("j3", user.getString("user_id"));
        // State 1 is the state a joiner announces on entry.
        assertEquals(1, user.getIntValue("state"));

        // The host ends the live: the joiner is told so.
        hostPeer.send("{type:'liveInfo',sender:'h2',data:{liveInfo:{status:2}}}");
        LiveSteps.waitFor(() -> LiveSteps.statusDialog() != null);
        // The dialog must show the ended text once liveInfo with status 2 arrives.
        assertEquals("直播结束", LiveSteps.statusDialog());
        hostPeer.close();
        room.destroy();
    }
}
