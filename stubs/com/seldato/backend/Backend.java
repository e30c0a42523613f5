package com.seldato.backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a small in-memory HTTP server on loopback
 * (127.0.0.1, port 18080 or the system property "backend.port"), at the address R.array.baseUrl
 * names. Replies take the shape bean/Result reads: {"code": 0, "msg": "...", "data": ...}.
 * Each area of the app registers its endpoints from its own *Routes class.
 */
public final class Backend {

    /** One request: the path below the server root, its query and form fields, and its file parts. */
    public static final class Request {
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        /** The path's segments after the route's prefix, e.g. "sms/123/4" under "sms/" gives [123, 4]. */
        public String[] tail(String prefix) {
            String rest = path.substring(Math.min(prefix.length(), path.length()));
            return rest.isEmpty() ? new String[0] : rest.split("/");
        }
    }

    /** A reply: a status, a content type and a body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply ok(Object data) {
            return result(0, "success", data);
        }

        public static Reply fail(int code, String msg) {
            return result(code, msg, null);
        }

        public static Reply result(int code, String msg, Object data) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("msg", msg);
            m.put("data", data);
            return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(m).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply raw(String type, byte[] body) {
            return new Reply(200, type, body);
        }
    }

    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    public static final String API = "api/v1/";
    private static Backend instance;

    private final Map<String, Handler> routes = new TreeMap<>();
    /** Shared state of the areas' routes, kept in memory while the server runs. */
    public final Store store = new Store();
    private HttpServer server;
    private int port;

    private Backend() {
        AccountRoutes.register(this);
        NoteRoutes.register(this);
        PlayRoutes.register(this);
        LiveRoutes.register(this);
        PenRoutes.register(this);
        ProfileRoutes.register(this);
    }

    /**
     * Starts the server once and returns it; later calls return the running one. Each Robolectric
     * sandbox (class loader) of a test JVM has its own Backend: the one JVM-wide server serves the
     * Backend whose sandbox called start last.
     */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            Backend b = new Backend();
            Object running = System.getProperties().get("backend.server");
            if (running instanceof HttpServer) {
                b.server = (HttpServer) running;
            } else {
                int port = Integer.parseInt(System.getProperty("backend.port", "18080"));
                b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                b.server.setExecutor(Executors.newCachedThreadPool());
                b.server.start();
                System.getProperties().put("backend.server", b.server);
            }
            b.port = b.server.getAddress().getPort();
            instance = b;
        }
        if (System.getProperties().get("backend.owner") != instance) {
            if (System.getProperties().containsKey("backend.owner")) {
                instance.server.removeContext("/");
            }
            instance.server.createContext("/", instance::serve);
            System.getProperties().put("backend.owner", instance);
        }
        return instance;
    }

    public static synchronized Backend get() {
        return instance;
    }

    public int port() {
        return port;
    }

    /** Serves every path that starts with prefix (below the server root, e.g. API + "user/login/"). */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = parse(ex);
            Handler handler = null;
            String best = null;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                    best = e.getKey();
                    handler = e.getValue();
                }
            }
            reply = handler == null ? new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : handler.handle(req);
        } catch (Exception e) {
            reply = Reply.result(500, String.valueOf(e), null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        String raw = ex.getRequestURI().getRawPath();
        req.path = URLDecoder.decode(raw.startsWith("/") ? raw.substring(1) : raw, "UTF-8");
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                req.files.put(name, content);
                req.fileNames.put(name, file);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** In-memory data shared by the routes: users by phone, tokens, SMS codes; areas add their own maps. */
    public static final class Store {
        public final Map<String, Map<String, Object>> usersByPhone = new ConcurrentHashMap<>();
        public final Map<String, String> phoneByToken = new ConcurrentHashMap<>();
        public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
        /** Sign-in passwords by phone, kept out of the user data the routes send. */
        public final Map<String, String> passwords = new ConcurrentHashMap<>();
        /** WeChat union ids of sign-ins (user/login/3/2) that still wait for a phone, by token. */
        public final Map<String, String> wechatByToken = new ConcurrentHashMap<>();
        /** Avatar images uploaded with upload/img/head, by media id. */
        public final Map<String, byte[]> headImages = new ConcurrentHashMap<>();
        /** Live lessons by id (LiveBean's shape), and each one's messages seen on its MQTT topic. */
        public final Map<String, Map<String, Object>> lives = new ConcurrentHashMap<>();
        public final Map<String, java.util.List<String>> liveHistory = new ConcurrentHashMap<>();
        /** app/update/check offers this version code when it is above the app's; 0 offers none. */
        public volatile int latestVersion;
        /**
         * Lessons by server id (NoteRoutes): the list fields of VideoBean plus "owner" (phone), "data"
         * (command JSON), "res" (resource id to file path) and, once deleted, "deleted_at" (ms); and
         * the uploaded lesson files by their path below the server root ("storage/uploads/notes/...").
         */
        public final Map<Long, Map<String, Object>> lessons = new ConcurrentHashMap<>();
        public final Map<String, byte[]> lessonFiles = new ConcurrentHashMap<>();

        /** The user whose token the request carries, or null. */
        public Map<String, Object> user(Request req) {
            String phone = req.param("token") == null ? null : phoneByToken.get(req.param("token"));
            return phone == null ? null : usersByPhone.get(phone);
        }
    }
}
