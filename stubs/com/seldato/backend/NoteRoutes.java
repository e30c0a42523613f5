package com.seldato.backend;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's lesson endpoints, per user (the token's phone): pages of the list
 * (video/lists/<size>/desc, newest first, with the ids deleted since last_refresh_time), search by a
 * word of the title (search/note_video/<size>/desc/<page>), save with its files (video/save, a new
 * lesson or the one named by "id"), rename and delete (video/rename|del/<id>); uploaded files are
 * served back under storage/uploads/.
 */
final class NoteRoutes {
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final String[] LIST_FIELDS = {"id", "created_at", "updated_at", "title", "page_count", "time",
            "cover_path", "screen_put", "read", "type", "is_live"};

    private NoteRoutes() {
    }

    static void register(Backend b) {
        final Backend.Store store = b.store;
        b.route(Backend.API + "video/lists/", req -> {
            String phone = phone(store, req);
            if (phone == null) return expired();
            String[] tail = req.tail(Backend.API + "video/lists/");
            Map<String, Object> page = page(mine(store, phone, null), Integer.parseInt(tail[0]), intParam(req, "page"));
            page.put("deleted_ids", deletedSince(store, phone, req.param("last_refresh_time")));
            return Backend.Reply.ok(page);
        });
        b.route(Backend.API + "search/note_video/", req -> {
            String phone = phone(store, req);
            if (phone == null) return expired();
            String[] tail = req.tail(Backend.API + "search/note_video/");
            String word = req.param("keyword") == null ? "" : req.param("keyword");
            return Backend.Reply.ok(page(mine(store, phone, word), Integer.parseInt(tail[0]), Integer.parseInt(tail[2])));
        });
        b.route(Backend.API + "video/save", req -> {
            String phone = phone(store, req);
            if (phone == null) return expired();
            long id = req.param("id") == null ? 0 : Long.parseLong(req.param("id"));
            Map<String, Object> lesson = id > 0 ? owned(store, phone, id) : null;
            if (lesson == null) {
                id = IDS.incrementAndGet();
                lesson = new LinkedHashMap<>();
                lesson.put("id", id);
                lesson.put("owner", phone);
                lesson.put("read", 1);
                lesson.put("is_live", 0);
                lesson.put("page_count", 0);
            }
            for (String key : new String[]{"created_at", "updated_at", "title", "data"}) lesson.put(key, req.param(key));
            for (String key : new String[]{"screen_put", "time", "type"}) lesson.put(key, Long.parseLong(req.param(key)));
            Map<String, String> res = new LinkedHashMap<>();
            for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                String path = "storage/uploads/notes/" + id + "/" + req.fileNames.get(file.getKey());
                store.lessonFiles.put(path, file.getValue());
                if ("cover".equals(file.getKey())) lesson.put("cover_path", path);
                else res.put(file.getKey(), path);
            }
            lesson.put("res", res);
            store.lessons.put(id, lesson);
            Map<String, Object> ids = new LinkedHashMap<>();
            ids.put("video_id", id);
            ids.put("note_id", id);
            ids.put("media_id", "");
            return Backend.Reply.ok(ids);
        });
        b.route(Backend.API + "video/rename/", req -> {
            String phone = phone(store, req);
            if (phone == null) return expired();
            Map<String, Object> lesson = owned(store, phone, Long.parseLong(req.tail(Backend.API + "video/rename/")[0]));
            if (lesson == null) return Backend.Reply.fail(10002, "lesson not found");
            lesson.put("title", req.param("title"));
            lesson.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis()));
            return Backend.Reply.ok(null);
        });
        b.route(Backend.API + "video/del/", req -> {
            String phone = phone(store, req);
            if (phone == null) return expired();
            Map<String, Object> lesson = owned(store, phone, Long.parseLong(req.tail(Backend.API + "video/del/")[0]));
            if (lesson == null) return Backend.Reply.fail(10002, "lesson not found");
            lesson.put("deleted_at", System.currentTimeMillis());
            return Backend.Reply.ok(null);
        });
        b.route("storage/uploads/", req -> {
            byte[] body = store.lessonFiles.get(req.path);
            return body == null ? new Backend.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : Backend.Reply.raw("application/octet-stream", body);
        });
    }

    private static Backend.Reply expired() {
        return Backend.Reply.fail(20001, "token expired");
    }

    private static String phone(Backend.Store store, Backend.Request req) {
        return req.param("token") == null ? null : store.phoneByToken.get(req.param("token"));
    }

    private static int intParam(Backend.Request req, String name) {
        return req.param(name) == null ? 1 : Integer.parseInt(req.param(name));
    }

    /** The user's lesson with this id, unless deleted. */
    private static Map<String, Object> owned(Backend.Store store, String phone, long id) {
        Map<String, Object> lesson = store.lessons.get(id);
        return lesson != null && phone.equals(lesson.get("owner")) && !lesson.containsKey("deleted_at") ? lesson : null;
    }

    /** The user's lessons (whose title holds word, when given), newest first, in the list's shape. */
    private static List<Map<String, Object>> mine(Backend.Store store, String phone, String word) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> lesson : store.lessons.values()) {
            if (!phone.equals(lesson.get("owner")) || lesson.containsKey("deleted_at")) continue;
            String title = String.valueOf(lesson.get("title"));
            if (word != null && !title.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            for (String f : LIST_FIELDS) item.put(f, lesson.get(f));
            out.add(item);
        }
        out.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("created_at")))
                .thenComparing(m -> (Long) m.get("id")).reversed());
        return out;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int size, int page) {
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        m.put("per_page", String.valueOf(size));
        m.put("current_page", page);
        m.put("last_page", Math.max(1, (all.size() + size - 1) / size));
        m.put("data", new ArrayList<>(all.subList(from, to)));
        return m;
    }

    /** Ids of the user's lessons deleted at or after the time ("yyyy-MM-dd HH:mm:ss"; all when unreadable). */
    private static List<Long> deletedSince(Backend.Store store, String phone, String time) {
        long since = 0;
        try {
            if (time != null) since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException ignored) {
        }
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> lesson : store.lessons.values()) {
            Object at = lesson.get("deleted_at");
            if (at != null && phone.equals(lesson.get("owner")) && (Long) at >= since) ids.add((Long) lesson.get("id"));
        }
        return ids;
    }
}
