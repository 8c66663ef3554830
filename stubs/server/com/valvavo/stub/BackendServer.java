/*
 * Stand-in for the app's servers, which cannot be had here: the shop API (cms, catalog, search,
 * product, bag, coupons, wishlist, addresses, orders, returns, exchanges, login, OTP, profile,
 * gift cards), the remote-config switch feeds (mobileapps, promotional-messages, versioncontrol),
 * the inbox, the beacon ("magasin") service, the clickstream collector (events/bulk) and the
 * analytics collector (track). Not part of it: the payment gateway and the sign-in services.
 *
 * One small local HTTP server (JDK com.sun.net.httpserver, gson). Every path is served from the
 * root, so each host setting of the app (base URL, secure base URL, switch feed, gateway host,
 * clickstream, analytics endpoint, beacon base) is "http://127.0.0.1:<port>". Requests are routed
 * by path only, since the methods the app sends are unreliable. Tokens travel in the At/Rt
 * headers; errors are {code,httpCode,message}. Each answer is computed from the request and the
 * store (stubs/data), and what analytics, clickstream and beacon calls send is kept in records.
 */
package com.valvavo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class BackendServer {

    /** One call as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final String body;
        public final JsonElement json;
        final HttpExchange exchange;
        final Map<String, String> outHeaders = new LinkedHashMap<>();
        String[] groups = new String[0];

        Call(HttpExchange ex, String path, String body) {
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.body = body;
            parseQuery(ex.getRequestURI().getRawQuery(), query);
            JsonElement parsed = null;
            String trimmed = body.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    parsed = new JsonParser().parse(trimmed);
                } catch (RuntimeException ignored) {
                    parsed = null;
                }
            } else if (trimmed.contains("=")) {
                parseQuery(trimmed, form);
            }
            this.json = parsed;
        }

        /** A path group of the route's pattern. */
        public String group(int i) {
            return i < groups.length ? groups[i] : null;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A value from the JSON body, the form body, the query or the headers, in that order. */
        public String param(String name) {
            if (json != null && json.isJsonObject()) {
                JsonElement e = json.getAsJsonObject().get(name);
                if (e != null && !e.isJsonNull()) {
                    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
            }
            if (form.containsKey(name)) return form.get(name);
            if (query.containsKey(name)) return query.get(name);
            return header(name);
        }

        public JsonObject bodyObject() {
            if (json != null && json.isJsonObject()) return json.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : form.entrySet()) o.addProperty(e.getKey(), e.getValue());
            return o;
        }

        /** The scheme and host the caller used, so URLs in answers lead back here. */
        public String base() {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        public void setHeader(String name, String value) {
            outHeaders.put(name, value);
        }
    }

    /** A failed call, answered as {code,httpCode,message}. */
    public static final class ApiError extends RuntimeException {
        public final int httpCode;
        public final int code;

        public ApiError(int httpCode, int code, String message) {
            super(message);
            this.httpCode = httpCode;
            this.code = code;
        }
    }

    /** A handler's answer when it is not a JSON object with status 200. */
    public static final class Reply {
        final int status;
        final byte[] bytes;
        final String type;
        /** Bytes a second the body goes out at, as over a slow link; 0 sends it at once. */
        int rate;

        public Reply(int status, byte[] bytes, String type) {
            this.status = status;
            this.bytes = bytes;
            this.type = type;
        }

        public Reply(int status, byte[] bytes, String type, int rate) {
            this(status, bytes, type);
            this.rate = rate;
        }

        public static Reply json(int status, JsonElement e) {
            return new Reply(status, e.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** What a sender posted to one of the collectors. */
    public static final class Record {
        public final String kind;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Record(String kind, String path, Map<String, String> headers, String body) {
            this.kind = kind;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public JsonElement json() {
            return new JsonParser().parse(body);
        }

        @Override
        public String toString() {
            return kind + " " + path + " " + body;
        }
    }

    private static final class Route {
        final Pattern pattern;
        final Handler handler;

        Route(String regex, Handler handler) {
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    static final Gson GSON = new Gson();
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final List<Record> records = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private volatile String paymentGateway;
    private volatile String facebookGraph;

    public BackendServer() {
        this(Store.load());
    }

    public BackendServer(Store store) {
        this.store = store;
        new ShopRoutes(this, store).register();
        new FeedRoutes(this, store).register();
    }

    /** Adds a route; the pattern must match the whole path, its groups go to Call.group. */
    void route(String regex, Handler handler) {
        routes.add(new Route(regex, handler));
    }

    void keep(String kind, Call call, String body) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : call.exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), String.join(",", e.getValue()));
        }
        records.add(new Record(kind, call.path, headers, body));
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The payment gateway stand-in's base URL, where the shop asks whether a wallet transaction was
     * paid (server to server); unset, no wallet payment counts as paid.
     */
    public BackendServer setPaymentGateway(String baseUrl) {
        this.paymentGateway = baseUrl;
        return this;
    }

    String paymentGateway() {
        return paymentGateway;
    }

    /** Facebook's Graph API stand-in, which the shop asks whose a Facebook token is; unset, no Facebook login is known. */
    public BackendServer setFacebookGraph(String baseUrl) {
        this.facebookGraph = baseUrl;
        return this;
    }

    String facebookGraph() {
        return facebookGraph;
    }

    public Store store() {
        return store;
    }

    /** Everything kept so far (kinds: analytics, clickstream, beacon, installation, markasread, recommendation). */
    public List<Record> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public List<Record> records(String kind) {
        List<Record> out = new ArrayList<>();
        for (Record r : records()) if (r.kind.equals(kind)) out.add(r);
        return out;
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(decode(raw, ex.getRequestHeaders().getFirst("Content-Encoding")), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            Call call = new Call(ex, path, body);
            Reply reply;
            try {
                // One call at a time works on the store, so a handler's reads and writes stay together.
                synchronized (store) {
                    reply = dispatch(call);
                }
            } catch (ApiError e) {
                reply = Reply.json(e.httpCode, error(e.code, e.httpCode, e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.json(500, error(500, 500, "Server error: " + e));
            }
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Date", fmt.format(new Date()));
            for (Map.Entry<String, String> h : call.outHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean noBody = reply.status == 303 || reply.status == 302 || reply.status == 304 || reply.status == 204
                    || "HEAD".equals(call.method);
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.bytes.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    int chunk = reply.rate > 0 ? Math.max(1, reply.rate / 10) : reply.bytes.length;
                    for (int off = 0; off < reply.bytes.length; off += chunk) {
                        out.write(reply.bytes, off, Math.min(chunk, reply.bytes.length - off));
                        out.flush();
                        if (reply.rate > 0) sleep(100);
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Call call) throws Exception {
        if (Boolean.getBoolean("stub.trace")) System.out.println("REQ " + call.path + " " + call.query + " " + call.json);
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(call.path);
            if (m.matches()) {
                String[] g = new String[m.groupCount() + 1];
                for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
                call.groups = g;
                Object out = r.handler.handle(call);
                if (out instanceof Reply) return (Reply) out;
                if (out == null) return Reply.json(200, new JsonObject());
                return Reply.json(200, (JsonElement) out);
            }
        }
        throw new ApiError(404, 404, "No such endpoint: " + call.path);
    }

    static JsonObject error(int code, int httpCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("httpCode", httpCode);
        o.addProperty("message", message);
        return o;
    }

    /** Undoes a gzip body (Content-Encoding: gzip, or gzip bytes, or base64 of gzip bytes). */
    static byte[] decode(byte[] raw, String encoding) {
        try {
            if (raw.length > 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) return gunzip(raw);
            if (encoding != null && encoding.contains("gzip")) return gunzip(raw);
            String s = new String(raw, StandardCharsets.US_ASCII).trim();
            if (s.startsWith("H4sI")) return gunzip(Base64.getMimeDecoder().decode(s));
        } catch (IOException | IllegalArgumentException ignored) {
            // not gzip after all: kept as sent
        }
        return raw;
    }

    private static byte[] gunzip(byte[] raw) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    // Small builders for the answers.

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object it : items) a.add(el(it));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object it : (List<?>) v) a.add(el(it));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Starts the server on the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = new BackendServer().start(port);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
