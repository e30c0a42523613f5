package com.seldato.backend;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's live endpoints: start (a new live, or a paused one again by its id), end,
 * status edit, join and leave by room id (alias), and the history sync. Like the real server it
 * listens on each live's MQTT topic (the broker of R.string.live_broker_url) and keeps what is
 * sent there, which live/syncData gives to a user who joins later.
 */
final class LiveRoutes {
    static final String BROKER = "tcp://127.0.0.1:1883";
    private static final Random RANDOM = new Random();
    private static final AtomicLong NEXT_ID = new AtomicLong(9000);
    private static final Map<String, MqttClient> RECORDERS = new ConcurrentHashMap<>();

    private LiveRoutes() {
    }

    static void register(final Backend b) {
        final Backend.Store store = b.store;
        b.route(Backend.API + "live/start", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            String id = req.param("id") != null ? req.param("id") : String.valueOf(NEXT_ID.incrementAndGet());
            Map<String, Object> live = store.lives.get(id);
            if (live == null) {
                live = new LinkedHashMap<>();
                live.put("id", id);
                live.put("note_id", req.param("id"));
                live.put("alias", newAlias(store));
                live.put("user_id", user.get("id"));
                live.put("title", "");
                List<Map<String, Object>> users = Collections.synchronizedList(new ArrayList<>());
                users.add(member(user));
                live.put("user", users);
                store.lives.put(id, live);
                store.liveHistory.put(id, Collections.synchronizedList(new ArrayList<>()));
            }
            live.put("status", 1);
            if (!RECORDERS.containsKey(id)) record(store, id, (String) live.get("alias"));
            return Backend.Reply.ok(live);
        });
        b.route(Backend.API + "live/end", req -> {
            Map<String, Object> live = store.lives.get(String.valueOf(req.param("id")));
            if (store.user(req) == null) return Backend.Reply.fail(20001, "token invalid");
            if (live == null) return Backend.Reply.fail(80404, "no such live");
            live.put("status", 2);
            MqttClient recorder = RECORDERS.remove(live.get("id"));
            if (recorder != null) {
                recorder.disconnect();
                recorder.close();
            }
            return Backend.Reply.ok(null);
        });
        b.route(Backend.API + "live/editor", req -> {
            Map<String, Object> live = store.lives.get(String.valueOf(req.param("id")));
            if (store.user(req) == null) return Backend.Reply.fail(20001, "token invalid");
            if (live == null) return Backend.Reply.fail(80404, "no such live");
            live.put("status", Integer.parseInt(req.param("status")));
            return Backend.Reply.ok(null);
        });
        b.route(Backend.API + "live/join", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            Map<String, Object> live = byAlias(store, req.param("alias"));
            if (live == null || Integer.valueOf(2).equals(live.get("status"))) return Backend.Reply.fail(80404, "no such room");
            List<Map<String, Object>> users = users(live);
            users.removeIf(u -> u.get("user_id").equals(user.get("id")));
            users.add(member(user));
            return Backend.Reply.ok(live);
        });
        b.route(Backend.API + "live/leave", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            Map<String, Object> live = byAlias(store, req.param("alias"));
            if (live == null) return Backend.Reply.fail(80404, "no such room");
            users(live).removeIf(u -> u.get("user_id").equals(user.get("id")));
            return Backend.Reply.ok(null);
        });
        b.route(Backend.API + "live/syncData", req -> {
            if (store.user(req) == null) return Backend.Reply.fail(20001, "token invalid");
            Map<String, Object> live = byAlias(store, req.param("alias"));
            if (live == null) return Backend.Reply.fail(80404, "no such room");
            return Backend.Reply.ok(new ArrayList<>(store.liveHistory.get(live.get("id"))));
        });
    }

    /** Keeps every message sent on the live's topic, as the real server does for latecomers. */
    private static void record(Backend.Store store, String id, String alias) throws MqttException {
        MqttClient client = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        final List<String> history = store.liveHistory.get(id);
        client.subscribe("/note/live/" + alias, 0, (topic, m) -> history.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        RECORDERS.put(id, client);
    }

    private static String newAlias(Backend.Store store) {
        String alias;
        do {
            alias = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (byAlias(store, alias) != null);
        return alias;
    }

    private static Map<String, Object> byAlias(Backend.Store store, String alias) {
        for (Map<String, Object> live : store.lives.values()) {
            if (live.get("alias").equals(alias)) return live;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> users(Map<String, Object> live) {
        return (List<Map<String, Object>>) live.get("user");
    }

    /** A user of the room, in LiveUserInfo's shape; state 1 is present. */
    private static Map<String, Object> member(Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", user.get("id"));
        m.put("nickname", user.get("nickname"));
        m.put("head_img", user.get("head_img"));
        m.put("state", 1);
        return m;
    }
}
