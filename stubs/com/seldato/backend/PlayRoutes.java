package com.seldato.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in's play endpoints: a saved lesson with its commands and the server paths of
 * its files (video/info/<id>; the files are served by NoteRoutes), marking it read
 * (video/setRead/<id>), and a short form of a share link (api/Link.php, "link" in).
 */
final class PlayRoutes {
    private PlayRoutes() {
    }

    static void register(Backend b) {
        final Backend.Store store = b.store;
        b.route(Backend.API + "video/info/", req -> {
            Map<String, Object> lesson = lesson(store, req, Backend.API + "video/info/");
            if (lesson == null) return Backend.Reply.fail(10002, "lesson not found");
            Map<String, Object> info = new LinkedHashMap<>(lesson);
            info.remove("owner");
            info.remove("res");
            JSONObject data = JSON.parseObject((String) lesson.get("data"));
            if (data != null) {
                if (data.getJSONObject("head") == null) data.put("head", new JSONObject());
                data.getJSONObject("head").put("res", lesson.get("res"));
            }
            info.put("data", data);
            return Backend.Reply.ok(info);
        });
        b.route(Backend.API + "video/setRead/", req -> {
            Map<String, Object> lesson = lesson(store, req, Backend.API + "video/setRead/");
            if (lesson == null) return Backend.Reply.fail(10002, "lesson not found");
            lesson.put("read", 1);
            return Backend.Reply.ok(null);
        });
        b.route("api/Link.php", req -> {
            String link = req.param("link");
            if (link == null) return Backend.Reply.fail(10001, "no link");
            String code = (req.param("prefixes") == null ? "" : req.param("prefixes")) + Integer.toHexString(link.hashCode());
            return Backend.Reply.ok("http://127.0.0.1:" + b.port() + "/s/" + code);
        });
    }

    /** The token's user's lesson whose id ends the path, unless deleted. */
    private static Map<String, Object> lesson(Backend.Store store, Backend.Request req, String prefix) {
        String phone = req.param("token") == null ? null : store.phoneByToken.get(req.param("token"));
        Map<String, Object> lesson = store.lessons.get(Long.parseLong(req.tail(prefix)[0]));
        return lesson != null && phone != null && phone.equals(lesson.get("owner")) && !lesson.containsKey("deleted_at")
                ? lesson : null;
    }
}
