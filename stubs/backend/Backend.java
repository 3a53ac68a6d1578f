// Stand-in for the app's REST server (app.service-host.example and api.voiceroom.example): a JDK HTTP server on loopback, reached through the JVM's proxy settings, with its state in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start()} (returns the port) and point the app at it with
 * http.proxyHost=127.0.0.1 and http.proxyPort=port. Every answer is {"code":..,"desc":..,"data":{..}};
 * a failed call answers HTTP 200 with a non-200 code, a missing or bad token on a call that needs
 * one answers HTTP 401.
 */
public final class Backend {

    /** Base of the URLs under which the stand-in serves its files (seed images, uploads). */
    static final String FILES = "http://api.voiceroom.example/files/";

    /** Lifetime of an issued token; tests may shorten it to see expiry and refresh. */
    public static volatile long tokenTtlMs = 2 * 60 * 60 * 1000L;

    static volatile Store store;
    private static HttpServer server;
    private static ExecutorService pool;
    private static ScheduledExecutorService clock;
    private static final Map<String, Handler> ROUTES = new HashMap<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    private Backend() {
    }

    /** Starts the stand-in with a fresh state from seed.json; returns its port on 127.0.0.1. */
    public static synchronized int start() {
        if (server != null) {
            return port();
        }
        try {
            store = Store.load();
            if (ROUTES.isEmpty()) {
                AuthApi.register();
                UserApi.register();
                TradeApi.register();
                RoomApi.register();
                IndexApi.register();
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", Backend::serve);
            server.start();
            clock = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "backend-clock");
                t.setDaemon(true);
                return t;
            });
            clock.scheduleWithFixedDelay(() -> {
                Im.begin();
                try {
                    synchronized (store) {
                        RoomApi.closeRooms();
                    }
                } finally {
                    Im.flush();
                }
            }, 10, 10, TimeUnit.SECONDS);
            log("listening on 127.0.0.1:" + port());
            return port();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to a fresh state from seed.json (sessions, codes, orders forgotten) and the default token lifetime. */
    public static synchronized void reset() {
        try {
            store = Store.load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokenTtlMs = 2 * 60 * 60 * 1000L;
    }

    /** The seed data the stand-in answers from (version, auditVersions, banners...): tests may change it. */
    public static JSONObject seed() {
        return store.seed;
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The last SMS code sent to this mobile (also written to the log), or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (store) {
            Store.Sms s = store.sms.get(mobile);
            return s == null ? null : s.code;
        }
    }

    /** The back office's review: approves a vactor application (the user becomes a vactor). */
    public static void approveVactor(long uid) {
        synchronized (store) {
            UserApi.approveVactor(store.user(uid));
        }
    }

    /** The back office's review: approves a real-name verification. */
    public static void approveRealAuth(long uid) {
        synchronized (store) {
            Store.User u = store.user(uid);
            if (u.realAuth != null) {
                u.realAuth.verifyStatus = 1;
            }
        }
    }

    /** A user's state as the stand-in holds it (profile, vactor, balances, album, menus). */
    public static JSONObject user(long uid) {
        synchronized (store) {
            return (JSONObject) JSON.toJSON(store.user(uid));
        }
    }

    /** The reports users sent ({uid, vactorId, content, time}), oldest first. */
    public static JSONArray reports() {
        synchronized (store) {
            return (JSONArray) JSON.toJSON(store.reports);
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject body = new JSONObject(true);
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
        try {
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            Handler h = ROUTES.get(path);
            Req r = new Req(ex);
            if (h == null) {
                body.put("code", 404);
                body.put("desc", "no such endpoint: " + path);
                body.put("data", new JSONObject());
            } else {
                Object data;
                Im.begin();
                try {
                    synchronized (store) {
                        data = h.handle(r);
                    }
                } catch (Exception | LinkageError e) {
                    Im.drop();
                    throw e;
                }
                Im.flush();
                String desc = "ok";
                if (data instanceof Reply) {
                    desc = ((Reply) data).desc;
                    data = ((Reply) data).data;
                }
                body.put("code", 200);
                body.put("desc", desc);
                body.put("data", data == null ? new JSONObject() : data);
            }
        } catch (Api e) {
            status = e.code == 401 ? 401 : 200;
            body.put("code", e.code);
            body.put("desc", e.getMessage());
            body.put("data", new JSONObject());
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            body.put("code", 500);
            body.put("desc", "server error: " + e);
            body.put("data", new JSONObject());
        }
        log(ex.getRequestMethod() + " " + path + " -> " + body.get("code") + " " + body.get("desc"));
        send(ex, status, "application/json;charset=utf-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = store.files.get(name);
        if (bytes == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, Store.mime(name), bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** An error answer: its code goes to the body ("desc" says why); 401 also sets the HTTP status. */
    static final class Api extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Api(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** A success answer with its own "desc". */
    static final class Reply {
        final String desc;
        final Object data;

        Reply(String desc, Object data) {
            this.desc = desc;
            this.data = data;
        }
    }

    /** One request: its fields (query, form or multipart), uploaded files and token. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        final String token;

        Req(HttpExchange ex) throws IOException {
            String t = ex.getRequestHeaders().getFirst("Authorization");
            token = t == null ? "" : t.trim();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        /** A field the call needs (it may be empty). */
        String str(String k) throws Api {
            String v = params.get(k);
            if (v == null) {
                throw new Api(400, "missing field: " + k);
            }
            return v;
        }

        /** A field the call needs, not blank. */
        String text(String k) throws Api {
            String v = str(k).trim();
            if (v.isEmpty()) {
                throw new Api(400, "empty field: " + k);
            }
            return v;
        }

        String opt(String k, String def) {
            String v = params.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        long num(String k) throws Api {
            try {
                return Long.parseLong(text(k));
            } catch (NumberFormatException e) {
                throw new Api(400, "not a number: " + k);
            }
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(opt("pageNo", "1")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        Upload file(String k) throws Api {
            Upload u = files.get(k);
            if (u == null || u.bytes.length == 0) {
                throw new Api(400, "missing file: " + k);
            }
            return u;
        }

        /** The signed-in user; 401 without a valid token. */
        Store.User me() throws Api {
            Store.User u = meOrNull();
            if (u == null) {
                throw new Api(401, "not signed in or token expired");
            }
            return u;
        }

        /** The signed-in user, or null for a guest (never 401). */
        Store.User meOrNull() {
            Store.Session s = AuthApi.session(token, false);
            return s == null ? null : store.users.get(s.uid);
        }
    }

    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** Reads multipart/form-data: plain parts to fields, parts with a filename to files. */
    static final class Multipart {
        static void parse(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
            String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (name != null && filename != null) {
                    files.put(name, new Upload(filename, data));
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Builds an ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
