/*
 * STAND-IN for the payment gateway of the bundled payment SDK (com.valdano), which cannot be had
 * here. A small local HTTP server (JDK com.sun.net.httpserver, gson) answering the calls the SDK
 * makes:
 *   POST /v3/debit (or the request's own path)  debit or link request -> redirect to the pay page
 *   GET  /pay/<transactionId>                   the pay page; its completion body carries the status
 *   GET  /pay/<transactionId>/end               the page the payment returns to
 *   GET  /v3/transaction/<transactionId>/status what the merchant side asks: paid or not
 *   GET  /v3/<mobileNumber>                     user details (linked accounts)
 *   GET  /app/asset-stats                       the page assets to pre-cache
 *   POST /apis/v1/sdk/event                     SDK events, kept
 * A payment is never paid here: every transaction reports PAYMENT_PENDING, unless a test marks it
 * paid with setPaid. Requests need the X-VERIFY checksum (sha256(data + path + salt key) + "###" +
 * salt index) and the SDK's channel header.
 */
package com.valdano.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GatewayStub {

    /** The salt key and index the merchant side shares with this gateway. */
    public static final String SALT_KEY = "stub-salt-key";
    public static final int SALT_INDEX = 1;

    /** One debit or link request as it came in. */
    public static final class Txn {
        public final String id;
        public final String path;
        public final long amount;
        public final String mobileNumber;
        public final Map<String, String> headers;
        public final JsonObject body;
        volatile boolean paid;

        Txn(String id, String path, long amount, String mobileNumber, Map<String, String> headers, JsonObject body) {
            this.id = id;
            this.path = path;
            this.amount = amount;
            this.mobileNumber = mobileNumber;
            this.headers = headers;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Txn> txns = Collections.synchronizedMap(new LinkedHashMap<String, Txn>());
    private final Map<String, String> linkedUsers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<JsonElement> events = Collections.synchronizedList(new ArrayList<JsonElement>());
    private HttpServer server;

    public GatewayStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the SDK's gateway and page hosts (its settings) at this stand-in: the LOCAL
     * environment with this server as its host. Call it before the SDK's first request.
     */
    public void pointSdk() {
        com.valdano.android.sdk.data.rest.NetworkConstants.useServer("LOCAL", baseUrl());
    }

    /** The X-VERIFY value the merchant side sends for data posted to path. */
    public static String checksum(String data, String path) {
        return sha256Hex(SALT_KEY + data + path) + "###" + SALT_INDEX;
    }

    /** For tests only: the gateway takes the payment of this transaction. */
    public void setPaid(String transactionId) {
        txns.get(transactionId).paid = true;
    }

    public boolean isPaid(String transactionId) {
        Txn t = txns.get(transactionId);
        return t != null && t.paid;
    }

    public List<Txn> transactions() {
        synchronized (txns) {
            return new ArrayList<>(txns.values());
        }
    }

    public List<JsonElement> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        int status = 200;
        String type = "application/json";
        String out;
        try {
            if (path.equals("/apis/v1/sdk/event")) {
                events.add(new JsonParser().parse(body));
                out = "{\"message\":\"OK\"}";
            } else if (path.equals("/app/asset-stats")) {
                String asset = baseUrl() + "/pay/assets/pay.js";
                out = "{\"hash\":\"" + sha256Hex(asset) + "\",\"assetUrlList\":[\"" + asset + "\"]}";
            } else if (path.equals("/pay/assets/pay.js")) {
                type = "application/javascript";
                out = "function complete(body){NativeNPCI.onTransactionComplete(body);}";
            } else if (path.matches("/pay/[^/]+/end")) {
                type = "text/html";
                out = "<html><body><p>" + statusOf(txns.get(path.split("/")[2])).get("status").getAsString() + "</p></body></html>";
            } else if (path.startsWith("/pay/")) {
                type = "text/html";
                out = page(txns.get(path.substring("/pay/".length())));
            } else if (path.matches("/v3/transaction/[^/]+/status")) {
                out = gson.toJson(statusOf(txns.get(path.split("/")[3])));
            } else if (!body.isEmpty()) {
                out = request(ex, path, body);
            } else if (path.matches("/v3/[^/]+")) {
                out = userDetails(path.substring("/v3/".length()));
            } else {
                throw new IllegalArgumentException("NOT_FOUND");
            }
        } catch (IllegalArgumentException e) {
            status = e.getMessage().equals("NOT_FOUND") ? 404 : 400;
            out = "{\"success\":false,\"code\":\"" + e.getMessage() + "\",\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A debit (or link) request: checked, recorded, and answered with the redirect to its page. */
    private String request(HttpExchange ex, String path, String body) {
        if (!"phonepe_android_sdk".equals(ex.getRequestHeaders().getFirst("X-CHANNEL-ID"))) {
            throw new IllegalArgumentException("UNKNOWN_CHANNEL");
        }
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        String data = json.has("request") ? json.get("request").getAsString() : null;
        String verify = ex.getRequestHeaders().getFirst("X-VERIFY");
        if (data == null || verify == null || !verify.equals(checksum(data, path))) {
            throw new IllegalArgumentException("BAD_REQUEST");
        }
        JsonObject order = decode(data);
        String id = order.has("transactionId") ? order.get("transactionId").getAsString() : UUID.randomUUID().toString();
        long amount = order.has("amount") ? order.get("amount").getAsLong() : 0;
        String mobile = order.has("mobileNumber") ? order.get("mobileNumber").getAsString() : null;
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toUpperCase(), String.join(",", h.getValue()));
        }
        txns.put(id, new Txn(id, path, amount, mobile, headers, json));
        if (!path.contains("debit") && mobile != null) {
            linkedUsers.put(mobile, order.has("name") ? order.get("name").getAsString() : mobile);
        }
        String token = sha256Hex(id + SALT_KEY).substring(0, 24);
        return "{\"redirectURL\":\"/pay/" + id + "\",\"endUrl\":\"/pay/" + id + "/end\",\"gatewayURL\":\"/pay/" + id
                + "\",\"params\":[{\"key\":\"token\",\"value\":\"" + token + "\"},{\"key\":\"amount\",\"value\":\"" + amount + "\"}]}";
    }

    /** The request data: base64 of the order's JSON, or anything else (then without details). */
    private JsonObject decode(String data) {
        try {
            JsonElement e = new JsonParser().parse(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not an encoded order
        }
        return new JsonObject();
    }

    private JsonObject statusOf(Txn t) {
        if (t == null) {
            throw new IllegalArgumentException("TRANSACTION_NOT_FOUND");
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", t.paid ? "SUCCESS" : "PAYMENT_PENDING");
        o.addProperty("code", t.paid ? "PAYMENT_SUCCESS" : "PAYMENT_PENDING");
        o.addProperty("transactionId", t.id);
        o.addProperty("amount", t.amount);
        return o;
    }

    /**
     * The pay page: its "Done" calls the SDK's bridge with the transaction's status, which sits in
     * the element with id "result" (a test, acting as the page, reads it there).
     */
    private String page(Txn t) {
        String result = gson.toJson(statusOf(t));
        return "<html><head><script src=\"/pay/assets/pay.js\"></script></head><body>"
                + "<p>Pay " + t.amount / 100 + "." + String.format("%02d", t.amount % 100) + "</p>"
                + "<script id=\"result\" type=\"application/json\">" + result + "</script>"
                + "<button onclick=\"complete(document.getElementById('result').textContent)\">Done</button>"
                + "</body></html>";
    }

    private String userDetails(String mobileNumber) {
        String name = linkedUsers.get(mobileNumber);
        if (name == null) {
            return "{\"success\":false,\"code\":\"MERCHANT_USER_NOT_FOUND\"}";
        }
        return "{\"success\":true,\"code\":\"SUCCESS\",\"data\":{\"userName\":" + gson.toJson(name) + "}}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String sha256Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        GatewayStub stub = new GatewayStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("payment gateway stand-in at " + stub.baseUrl());
    }
}
