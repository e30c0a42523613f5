package com.seldato.backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The backend stand-in's pen endpoints: bind, unbind and refresh_version. A user's pens are its
 * "pens" list of {mac, uban_name, device_name, version}; a pen (by mac) belongs to one user at a time.
 */
final class PenRoutes {
    private PenRoutes() {
    }

    static void register(Backend b) {
        final Backend.Store store = b.store;
        b.route(Backend.API + "pen/bind", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            String mac = req.param("mac");
            if (mac == null || mac.isEmpty()) return Backend.Reply.fail(50004, "pen has no mac");
            if (req.param("uban_name") == null || req.param("uban_name").isEmpty()) return Backend.Reply.fail(50006, "unknown pen model");
            for (Map<String, Object> other : store.usersByPhone.values()) {
                if (other != user && find(other, mac) != null) return Backend.Reply.fail(50005, "pen bound to another account");
            }
            Map<String, Object> pen = find(user, mac);
            if (pen == null) {
                pen = new HashMap<>();
                pens(user).add(pen);
            }
            pen.put("mac", mac);
            pen.put("uban_name", req.param("uban_name"));
            pen.put("device_name", req.param("device_name"));
            return Backend.Reply.ok(pen);
        });
        b.route(Backend.API + "pen/unbind", req -> {
            if (store.user(req) == null) return Backend.Reply.fail(20001, "token invalid");
            String mac = req.param("mac");
            for (Map<String, Object> u : store.usersByPhone.values()) {
                pens(u).remove(find(u, mac));
            }
            return Backend.Reply.ok(null);
        });
        b.route(Backend.API + "pen/refresh_version", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            Map<String, Object> pen = find(user, req.param("mac"));
            if (pen == null) return Backend.Reply.fail(50007, "pen not bound");
            pen.put("version", req.param("version"));
            return Backend.Reply.ok(pen);
        });
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> pens(Map<String, Object> user) {
        return (List<Map<String, Object>>) user.get("pens");
    }

    static Map<String, Object> find(Map<String, Object> user, String mac) {
        for (Map<String, Object> pen : pens(user)) {
            if (Objects.equals(pen.get("mac"), mac)) return pen;
        }
        return null;
    }
}
