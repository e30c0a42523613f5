/*
 * Checks how a room member applies the messages that arrive on a live's topic. Before each test,
 * host h5 starts a live and a Peer connects on its alias. Each test opens a Room for its own user,
 * and after each test both are closed. Strokes are counted from each user's undo stack, the crowd
 * is read from RecCrowdLayout, and status from the AppDialog text.
 */
package com.seldato.book.live;

import android.view.View;
import android.widget.TextView;

import com.seldato.backend.Backend;
import com.seldato.book.R;
import com.seldato.book.ui.layout.RecCrowdLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The live messages' rules on the receiving side (RecPresenter.listenMessages / dispatchMessage). */
@RunWith(RobolectricTestRunner.class)
public class LiveMessageRulesTest extends LiveSteps {
    /**
     * A down step at (10,10); the tests follow it with an up at the same point to finish the
     * stroke.
     */
    private static final String STROKE = "{c:'write',type:'down',x:10,y:10,p:100}";

    private Map<String, Object> live;
    private LiveSteps.Peer host;
    /**
     * Stays null until a test creates it, which the teardown checks.
     */
    private LiveSteps.Room room;

    @Before
    public void hostLive() throws Exception {
        live = LiveSteps.hostLive("h5");
        host = new LiveSteps.Peer((String) live.get("alias"));
    }

    @After
    public void close() throws Exception {
        host.close();
        if (room != null) room.close();
    }

    @Test
    public void ownEchoesAreDroppedOthersApplied() throws Exception {
        room = new LiveSteps.Room("j5", live);
        // The sender is the room's own user, j5, so this is its own echo and must leave its undo
        // stack untouched.
        host.send("{type:'canvas',sender:'j5',data:{canvas:" + STROKE + "}}");
        host.send("{type:'canvas',sender:'h5',data:{canvas:" + STROKE + "}}");
        host.send("{type:'canvas',sender:'h5',data:{canvas:{c:'write',type:'up',x:10,y:10,p:100}}}");
        LiveSteps.waitFor(() -> room.strokes("h5") > 0);
        // A down and an up for h5 add up to exactly one step on h5's stack.
        assertEquals(1, room.strokes("h5"));
        assertEquals(0, room.strokes("j5"));
    }

    @Test
    public void userStatesKeepTheCrowd() throws Exception {
        room = new LiveSteps.Room("j6", live);
        RecCrowdLayout crowd = room.activity.get().findViewById(R.id.recCrowdLayout);
        host.send("{type:'user',sender:'k1',data:{user:{user_id:'k1',nickname:'K',state:2}}}");
        LiveSteps.waitFor(() -> crowd.getVisibility() == View.VISIBLE);
        // A mic state of 2 shows the mic icon on the user's row.
        crowd.measure(0, 0);
        crowd.layout(0, 0, 400, 800);
        assertEquals(View.VISIBLE, crowd.findViewById(R.id.iv_mic).getVisibility());
        // State 0 is a user who left: the crowd empties and hides.
        host.send("{type:'user',sender:'k1',data:{user:{user_id:'k1',state:0}}}");
        LiveSteps.waitFor(() -> crowd.getVisibility() == View.GONE);
        // Once k1 leaves, the count falls back to the zero label.
        assertEquals("0人", ((TextView) crowd.findViewById(R.id.tv_crowd_num)).getText().toString());
    }

    @Test
    public void pauseIsShownToTheRoom() throws Exception {
        room = new LiveSteps.Room("j7", live);
        host.send("{type:'liveInfo',sender:'h5',data:{liveInfo:{status:3}}}");
        LiveSteps.waitFor(() -> LiveSteps.statusDialog() != null);
        // Status 3 shows the paused text in the status dialog.
        assertEquals("直播暂停", LiveSteps.statusDialog());
    }

    @Test
    public void historyReplaysStrokesButNotStatusOrUsers() throws Exception {
        // All four are sent before any room exists, so the joiner sees them only through the
        // stored history.
        host.send("{type:'liveInfo',sender:'h5',data:{liveInfo:{status:3}}}");
        host.send("{type:'user',sender:'k2',data:{user:{user_id:'k2',state:1}}}");
        host.send("{type:'canvas',sender:'h5',data:{canvas:" + STROKE + "}}");
        host.send("{type:'canvas',sender:'h5',data:{canvas:{c:'write',type:'up',x:10,y:10,p:100}}}");
        LiveSteps.waitFor(() -> Backend.get().store.liveHistory.get(live.get("id")).size() == 4);
        // The room opens only after the server holds all four messages.
        room = new LiveSteps.Room("j8", live);
        LiveSteps.waitFor(() -> room.strokes("h5") > 0);
        assertEquals(1, room.strokes("h5"));
        // The status and user messages in history change nothing: no dialog shows, and the crowd
        // stays hidden.
        assertNull(LiveSteps.statusDialog());
        assertEquals(View.GONE, room.activity.get().findViewById(R.id.recCrowdLayout).getVisibility());
    }
}
