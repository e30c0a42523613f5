package com.seldato.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

/**
 * The backend stand-in's sign-in endpoints: phone and WeChat log-in, SMS codes, registration, phone
 * binding and password reset. A user's WeChat data is its "wechatInfo" (see ProfileRoutes); the
 * stand-in can't ask WeChat, so an auth code stands for the WeChat account "wx-" + code.
 */
final class AccountRoutes {
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(final Backend b) {
        final Backend.Store store = b.store;
        b.route(Backend.API + "user/login/2/2", req -> {
            String phone = req.param("account_or_phone_or_email");
            if (!store.usersByPhone.containsKey(phone)) return Backend.Reply.fail(30004, "account not found");
            if (!Objects.equals(req.param("password"), store.passwords.get(phone))) return Backend.Reply.fail(30005, "wrong password");
            return Backend.Reply.ok(session(store, phone));
        });
        b.route(Backend.API + "user/login/3/2", req -> {
            String unionid = "wx-" + req.param("code");
            for (Map.Entry<String, Map<String, Object>> e : store.usersByPhone.entrySet()) {
                Object w = e.getValue().get("wechatInfo");
                if (w instanceof Map && unionid.equals(((Map<?, ?>) w).get("unionid"))) {
                    return Backend.Reply.ok(session(store, e.getKey()));
                }
            }
            // No account has this WeChat yet: a token that can only bind a phone.
            String token = UUID.randomUUID().toString();
            store.wechatByToken.put(token, unionid);
            Map<String, Object> data = new HashMap<>();
            data.put("token", token);
            return Backend.Reply.result(20007, "bind a phone", data);
        });
        b.route(Backend.API + "sms/", req -> {
            String[] t = req.tail(Backend.API + "sms/");
            String phone = t[0];
            boolean exists = store.usersByPhone.containsKey(phone);
            if ("2".equals(t[1]) && !exists) return Backend.Reply.fail(20008, "phone not registered");
            // No text message goes out, unlike a real SMS service: the code, five digits
            // zero-padded (e.g. 42 gives 00042), is only stored for checkCode to take.
            store.smsCodes.put(phone, String.format("%05d", RANDOM.nextInt(100000)));
            if (!"5".equals(t[1])) return Backend.Reply.ok(null);
            Map<String, Object> data = new HashMap<>();
            data.put("is_exists", exists ? 1 : 0);
            return Backend.Reply.ok(data);
        });
        b.route(Backend.API + "user/reg/1/2", req -> {
            String phone = req.param("phone_number");
            if (!checkCode(store, req)) return Backend.Reply.fail(30013, "wrong code");
            if (store.usersByPhone.containsKey(phone)) return Backend.Reply.fail(20009, "phone already registered");
            newUser(store, phone, req.param("password"));
            return Backend.Reply.ok(session(store, phone));
        });
        b.route(Backend.API + "user/bind_phone/2", req -> {
            String unionid = store.wechatByToken.get(String.valueOf(req.param("token")));
            if (unionid == null) return Backend.Reply.fail(20001, "token invalid");
            String phone = req.param("phone_number");
            if (!checkCode(store, req)) return Backend.Reply.fail(30013, "wrong code");
            Map<String, Object> user = store.usersByPhone.get(phone);
            if (user == null) {
                if (req.param("password") == null) return Backend.Reply.fail(30010, "password not set");
                user = newUser(store, phone, req.param("password"));
            }
            Map<String, Object> wechat = new HashMap<>();
            wechat.put("unionid", unionid);
            user.put("wechatInfo", wechat);
            store.wechatByToken.remove(req.param("token"));
            return Backend.Reply.ok(session(store, phone));
        });
        b.route(Backend.API + "user/password/set/1", req -> {
            String phone = req.param("phone_number");
            if (!store.usersByPhone.containsKey(phone)) return Backend.Reply.fail(20008, "phone not registered");
            if (!checkCode(store, req)) return Backend.Reply.fail(30013, "wrong code");
            store.passwords.put(phone, req.param("new_password"));
            return Backend.Reply.ok(null);
        });
    }

    /** The SMS code sent to the request's phone; it is used up once it matches. */
    private static boolean checkCode(Backend.Store store, Backend.Request req) {
        String phone = req.param("phone_number");
        String code = req.param("phone_verify_code");
        return code != null && phone != null && store.smsCodes.remove(phone, code);
    }

    private static Map<String, Object> newUser(Backend.Store store, String phone, String password) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", UUID.randomUUID().toString().replace("-", ""));
        user.put("phone_number", phone);
        user.put("account", phone);
        user.put("nickname", "");
        user.put("gender", "");
        user.put("pens", new ArrayList<>());
        user.put("wechatInfo", new HashMap<>());
        store.usersByPhone.put(phone, user);
        store.passwords.put(phone, password);
        return user;
    }

    /** A new token for the phone's user, in TokenBean's shape. */
    private static Map<String, Object> session(Backend.Store store, String phone) {
        String token = UUID.randomUUID().toString();
        store.phoneByToken.put(token, phone);
        Map<String, Object> user = store.usersByPhone.get(phone);
        Map<String, Object> info = new HashMap<>();
        info.put("user", user);
        info.put("wechat", user.get("wechatInfo"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("create_time", System.currentTimeMillis() / 1000);
        data.put("expire", 7 * 24 * 3600);
        data.put("user_info", info);
        return data;
    }
}
