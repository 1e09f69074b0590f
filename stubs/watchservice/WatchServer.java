/*
 * Stand-in for the watch service (every http(s)://<host>/v1/... URL the app names): a plain HTTP server on
 * 127.0.0.1 with its state in memory. The app reaches it through the system property "watch.server", which the
 * HttpUtils replacement uses as the base of every request. The watches are devices: they are held as data read
 * from a small JSON file (stubs/watches.json, or the file named by the system property "watch.devices").
 * Each area's paths are registered by its *Routes class.
 */
package watchservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WatchServer {

    /** What a route answers: an HTTP status and a body (JSON, or a plain error text). */
    public static class Reply {
        public final int status;
        public final byte[] body;

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by a route to answer with an error status and a plain text body. */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    public interface Route {
        Reply handle(Map<String, String> form) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();

    /** Accounts by phone: userid, phone, pwd, userName, headImage. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    /** Watches by serial (watchId), as read from the data file, plus what the app sets on them. */
    public final Map<String, Map<String, Object>> watches = new LinkedHashMap<String, Map<String, Object>>();
    /** The app's current version, its description and the package it names. */
    public int version = 1;
    public String versionContent = "手表助手 v1.0";
    public byte[] apk = "stand-in package".getBytes();
    /** Chat groups: groupId, ownerid, ctphone, cttype, ctime, ctnikname, membercount, members. */
    public final List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
    /** Reset-password codes given out, by phone. */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** The feedback texts received. */
    public final List<String> feedback = new ArrayList<String>();

    private int nextId = 1;

    public WatchServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        loadWatches();
        AccountRoutes.register(this);
        WatchRoutes.register(this);
        ContactRoutes.register(this);
        LocationRoutes.register(this);
        ChatRoutes.register(this);
        ScheduleRoutes.register(this);
    }

    public static void main(String[] args) throws Exception {
        WatchServer server = new WatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        server.start();
        System.out.println("watch service stand-in on " + server.baseUrl());
    }

    public WatchServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    @SuppressWarnings("unchecked")
    private void loadWatches() throws Exception {
        InputStream in = new FileInputStream(System.getProperty("watch.devices", "stubs/watches.json"));
        try {
            for (Map<String, Object> watch : (List<Map<String, Object>>) JSON.decode(in, List.class)) {
                watches.put(String.valueOf(watch.get("watchId")), new LinkedHashMap<String, Object>(watch));
            }
        } finally {
            in.close();
        }
    }

    private void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Map<String, String> form = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), form);
            parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), form);
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                throw new Failure(404, "Not Found");
            }
            synchronized (this) {
                reply = route.handle(form);
            }
        } catch (Failure f) {
            reply = new Reply(f.status, f.getMessage().getBytes());
        } catch (Exception e) {
            reply = new Reply(500, ("Unknown " + e).getBytes());
        }
        try {
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void parse(String text, Map<String, String> form) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- helpers for the routes ----

    public static Reply json(Object value) {
        try {
            return new Reply(200, JSON.encode(value).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply ok() {
        return json(new HashMap<String, Object>());
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    public static String need(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "Error Params");
        }
        return value;
    }

    /** The account with this userid, or a 500 "User Not EXIST". */
    public Map<String, Object> user(String userid) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("userid").equals(userid)) {
                return user;
            }
        }
        throw new Failure(500, "User Not EXIST");
    }

    /** The watch with this serial, or a 500 "Watch not exist". */
    public Map<String, Object> watch(String watchId) {
        Map<String, Object> watch = watches.get(watchId);
        if (watch == null) {
            throw new Failure(500, "Watch not exist");
        }
        return watch;
    }

    /** The userids bound to a watch, kept on the watch as "binders". */
    public List<String> binders(Map<String, Object> watch) {
        return list(watch, "binders");
    }

    /** The list kept under this key, empty until something is added. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> list(Map<String, Object> owner, String key) {
        List<T> list = (List<T>) owner.get(key);
        if (list == null) {
            list = new ArrayList<T>();
            owner.put(key, list);
        }
        return list;
    }
}
