/*
 * STAND-IN for Facebook's servers (the Graph API host the Facebook SDK calls), which cannot be had
 * here. A small local HTTP server (JDK com.sun.net.httpserver, gson) answering what Facebook sign-in
 * asks of it:
 *   GET  /<version>/me?access_token=T         the profile of the person the token was issued to
 *   GET  /<version>/<appId>                   the application's settings (its id: no extra features)
 *   POST /<version>/<appId>/activities        app events the SDK uploads, kept
 * A token is issued when a person logs in on Facebook's login page (logIn, what the host's
 * sign-in step does); any other token is refused as Graph refuses it (OAuthException 190).
 */
package com.facebook.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GraphStub {

    private final Map<String, JsonObject> people = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public GraphStub start(int port) throws IOException {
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

    /** A person logs in on Facebook's login page with this email: the access token Facebook issues. */
    public String logIn(String email) {
        String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String first = local.isEmpty() ? "" : Character.toUpperCase(local.charAt(0)) + local.substring(1);
        JsonObject person = new JsonObject();
        person.addProperty("id", String.valueOf(100000 + (email.hashCode() & 0xffff)));
        person.addProperty("name", first + " Facebook");
        person.addProperty("first_name", first);
        person.addProperty("last_name", "Facebook");
        person.addProperty("email", email);
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        people.put(token, person);
        return token;
    }

    /** The id of the person a token belongs to (null: Facebook never issued it). */
    public String userId(String token) {
        JsonObject person = people.get(token);
        return person == null ? null : person.get("id").getAsString();
    }

    /** App events uploaded, as their request bodies. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        params.putAll(query(body.contains("=") && !body.startsWith("--") ? body : null));
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        // the path starts with the Graph API version (v3.2)
        String node = path.length > 1 ? path[1] : "";
        if (path.length > 2 && path[2].equals("activities")) {
            events.add(body);
            answer(ex, 200, "{\"success\":true}");
        } else if (node.equals("me")) {
            JsonObject person = people.get(params.get("access_token"));
            if (person == null) {
                answer(ex, 400, error("Invalid OAuth access token.", 190));
            } else {
                answer(ex, 200, person.toString());
            }
        } else if (path.length == 2 && !node.isEmpty()) {
            // an application's settings: this one has none of the optional features
            JsonObject app = new JsonObject();
            app.addProperty("id", node);
            answer(ex, 200, app.toString());
        } else {
            answer(ex, 400, error("Unknown path components: " + ex.getRequestURI().getPath(), 2500));
        }
    }

    private static String error(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
