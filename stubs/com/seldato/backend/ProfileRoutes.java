package com.seldato.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's profile endpoints: profile update, avatar upload, WeChat bind and unbind,
 * user info, the update check with its APK download, and the help, feedback, agreement and
 * privacy pages that WebActivity opens (base URL + path + "?lang=").
 */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(final Backend b) {
        final Backend.Store store = b.store;
        b.route(Backend.API + "user/update", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            user.put("gender", req.param("gender"));
            user.put("nickname", req.param("nickname"));
            String head = req.param("head_img_id");
            if (head != null) {
                // head_img_id is the upload's media_id: its download url, base64 encoded
                String url = new String(Base64.getDecoder().decode(head), StandardCharsets.UTF_8);
                head = url.substring(url.lastIndexOf('/') + 1);
                if (!store.headImages.containsKey(head)) return Backend.Reply.fail(60001, "no such image");
                user.put("head_img", "upload/head/" + head);
            }
            return Backend.Reply.ok(user);
        });
        b.route(Backend.API + "upload/img/head", req -> {
            if (store.user(req) == null) return Backend.Reply.fail(20001, "token invalid");
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) return Backend.Reply.fail(60001, "no file");
            String id = UUID.randomUUID().toString().replace("-", "");
            store.headImages.put(id, file);
            Map<String, Object> data = new HashMap<>();
            String url = "http://127.0.0.1:" + b.port() + "/upload/head/" + id;
            data.put("media_id", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
            return Backend.Reply.ok(data);
        });
        b.route("upload/head/", req -> {
            byte[] img = store.headImages.get(req.tail("upload/head/")[0]);
            return img == null ? new Backend.Reply(404, "text/plain", new byte[0]) : Backend.Reply.raw("image/jpeg", img);
        });
        b.route(Backend.API + "user/bind_wechat/2", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            // The real server trades the code with WeChat for the account's union id.
            wechat(user).put("unionid", "wx-" + req.param("code"));
            String token = UUID.randomUUID().toString();
            store.phoneByToken.put(token, store.phoneByToken.remove(req.param("token")));
            Map<String, Object> data = new HashMap<>();
            data.put("token", token);
            return Backend.Reply.ok(data);
        });
        b.route(Backend.API + "user/unbind_wechat/2", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            wechat(user).put("unionid", "");
            return Backend.Reply.ok(null);
        });
        b.route(Backend.API + "user/info", req -> {
            Map<String, Object> user = store.user(req);
            if (user == null) return Backend.Reply.fail(20001, "token invalid");
            Map<String, Object> data = new HashMap<>();
            data.put("user", user);
            data.put("wechat", wechat(user));
            return Backend.Reply.ok(data);
        });
        b.route(Backend.API + "app/update/check", req -> {
            Map<String, Object> data = new LinkedHashMap<>();
            int version = Integer.parseInt(req.param("version"));
            int latest = store.latestVersion;
            data.put("have_new", latest > version ? 1 : 0);
            data.put("version", Math.max(latest, version));
            if (latest > version) {
                data.put("call", "1." + latest);
                data.put("url", "http://127.0.0.1:" + b.port() + "/app/download/" + latest + ".apk");
                data.put("synopsis", "Version 1." + latest);
            }
            return Backend.Reply.ok(data);
        });
        // Unlike a real update download, which serves the package file, the body here is only the
        // text "apk " followed by the request path, so anything that tries to install it as a
        // package will fail to read it.
        b.route("app/download/", req -> Backend.Reply.raw("application/vnd.android.package-archive",
                ("apk " + req.path).getBytes(StandardCharsets.UTF_8)));
        for (final String page : new String[]{"helper", "agreement", "privacy"}) {
            // Each page is a placeholder whose title and heading are just the request path, with "
            // (中文)" added when lang is "zh". None of the content a real help, agreement or privacy
            // page would carry is imitated.
            b.route(page, req -> {
                String zh = "zh".equals(req.param("lang")) ? " (中文)" : "";
                String html = "<html><head><meta charset=\"utf-8\"><title>" + req.path + zh + "</title></head><body><h1>"
                        + req.path + zh + "</h1></body></html>";
                return Backend.Reply.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    /** The user's WeChat data (UserWechat.wechat), made empty on first use. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> wechat(Map<String, Object> user) {
        Object w = user.get("wechatInfo");
        if (!(w instanceof Map)) {
            w = new HashMap<String, Object>();
            user.put("wechatInfo", w);
        }
        return (Map<String, Object>) w;
    }
}
