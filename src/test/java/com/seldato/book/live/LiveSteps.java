package com.seldato.book.live;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldato.backend.Backend;
import com.seldato.book.Steps;
import com.seldato.book.bean.live.LiveBean;
import com.seldato.book.mgr.LiveTalkManager;
import com.seldato.book.video.note.NoteOperator;
import com.seldato.book.video.rec.RecActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up and steps of the live tests: the backend stand-in and a fresh LiveTalkManager for
 * each test, users on the stand-in, a broker client.
 */
public abstract class LiveSteps {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Signs a user in on the stand-in and in the app; its token is "t-" + id. */
    static void signIn(String id, String nickname) throws Exception {
        // The phone is "1390000" plus the id, so "h1" gives "1390000h1", and its token is "t-h1".
        Map<String, Object> user = Steps.user(id, "1390000" + id, nickname);
        user.put("head_img", "upload/head/" + id);
        Steps.signIn(user, "t-" + id);
    }

    /** A host's live started on the stand-in (live/start, as LiveControlPresenter asks); the app is left signed out of it. */
    static Map<String, Object> hostLive(String hostId) throws Exception {
        signIn(hostId, "Host");
        // setDoOutput makes this a POST whose form body is the host's token. Reading the input
        // stream sends it and waits for the reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + Backend.get().port() + "/" + Backend.API + "live/start").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=t-" + hostId).getBytes(StandardCharsets.UTF_8));
        JSONObject reply = JSON.parseObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
        // The reply's data.id is the key in store.lives. The returned map is the store's own, so
        // later status changes show in it.
        return Backend.get().store.lives.get(reply.getJSONObject("data").getString("id"));
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop reads until end of stream and reuses the 4096-byte buffer on each pass.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** LiveTalkManager is one per process: each test starts with a fresh one, as a new app run does. */
    @Before
    public void freshTalk() {
        // The static field named instance is cleared, so a channelId left from an earlier test
        // cannot satisfy the waits at once.
        ReflectionHelpers.setStaticField(LiveTalkManager.class, "instance", null);
    }

    /** A signed-in user's RecActivity in the live (RecActivity.joinLive), its MQTT service connected. */
    static final class Room {
        final ActivityController<RecActivity> activity;

        Room(String userId, Map<String, Object> live) throws Exception {
            signIn(userId, "User " + userId);
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The live map is serialised and parsed again, so its keys fill LiveBean's fields by
            // name.
            RecActivity.joinLive(from, JSON.parseObject(JSON.toJSONString(live), LiveBean.class));
            activity = Robolectric.buildActivity(RecActivity.class, shadowOf(from).getNextStartedActivity()).setup();
            // The constructor returns only once the room's channel is set.
            waitFor(() -> LiveTalkManager.getInstance().channelId != null);
        }

        NoteOperator op() {
            return activity.get().getOperateMgr();
        }

        int strokes(String userId) {
            return LiveSteps.strokes(op(), userId);
        }

        void close() {
            activity.destroy();
        }
    }

    /** The strokes and image steps applied for a user (NoteOperator's undo stack of that user). */
    static int strokes(NoteOperator op, String userId) {
        // getUndoStack is called by reflection with a String parameter. Every stroke and image
        // step on that user's stack counts.
        List<?> stack = ReflectionHelpers.callInstanceMethod(op, "getUndoStack",
                ReflectionHelpers.ClassParameter.from(String.class, userId));
        return stack.size();
    }

    /** The text of the showing AppDialog (RecPresenter.showLiveStatus), or null. */
    static String statusDialog() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only a showing dialog that has a content_tv counts. The first such dialog in shown
            // order wins.
            android.widget.TextView content = d.isShowing() ? d.findViewById(com.seldato.book.R.id.content_tv) : null;
            if (content != null) return content.getText().toString();
        }
        return null;
    }

    /** Waits as Steps.waitFor does, running only what is due on the main looper: its clock stays still. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 5000 ms, running due main-looper tasks between checks.
        Steps.waitFor(5000, ShadowLooper::idleMainLooper, condition);
    }

    /** Another user's connection to the broker on a live's topic: what it receives, and what it sends. */
    static final class Peer {
        final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
        private final MqttClient client;
        private final String topic;

        Peer(String alias) throws MqttException {
            // The topic is "/note/live/" plus the alias; for example, alias "a1" gives
            // "/note/live/a1".
            topic = "/note/live/" + alias;
            // nanoTime keeps client ids apart. An MQTT broker drops an older connection when a new
            // one uses the same id.
            client = new MqttClient("tcp://127.0.0.1:1883", "peer-" + System.nanoTime(), new MemoryPersistence());
            client.connect();
            // The callback runs on the client's thread, hence the synchronized list. Being
            // subscribed to its own topic, the peer also records what it sends.
            client.subscribe(topic, 0, (t, m) -> received.add(JSON.parseObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
        }

        void send(String json) throws MqttException {
            // QoS 0 and not retained, so only clients subscribed at that moment get the message.
            client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 0, false);
        }

        List<JSONObject> ofType(String type) {
            List<JSONObject> out = new ArrayList<>();
            // Iterating a synchronized list requires holding its lock. A copy is returned so
            // callers can read it without locking.
            synchronized (received) {
                for (JSONObject m : received) if (type.equals(m.getString("type"))) out.add(m);
            }
            return out;
        }

        void close() throws MqttException {
            // Disconnects first, then frees the client.
            client.disconnect();
            client.close();
        }
    }
}
