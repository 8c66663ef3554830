package com.valvavo.start;

import com.facebook.stub.GraphStub;
import com.valdano.stub.GatewayStub;
import com.valvavo.android.config.AppConstants;
import com.valvavo.stub.BackendServer;

/** Starts the stand-in servers of stubs/ for the start command and points the app's hosts at them. */
final class StartServers {

    private static BackendServer backend;
    private static GatewayStub gateway;
    private static GraphStub graph;

    private StartServers() {
    }

    static void startAndPointAppAtThem() throws Exception {
        backend = new BackendServer().start(0);
        System.setProperty("valvavo.host", backend.baseUrl());
        AppConstants.setServerHost(backend.baseUrl());
        System.out.println("SERVERS: backend stand-in at " + backend.baseUrl() + "; the app's hosts point at it");
        gateway = new GatewayStub().start(0);
        gateway.pointSdk();
        backend.setPaymentGateway(gateway.baseUrl());
        System.out.println("SERVERS: payment gateway stand-in at " + gateway.baseUrl() + "; the payment SDK points at it");
        graph = new GraphStub().start(0);
        backend.setFacebookGraph(graph.baseUrl());
        System.out.println("SERVERS: Facebook graph stand-in at " + graph.baseUrl() + "; the shop asks it whose a Facebook token is");
    }

    /** Facebook's Graph API stand-in. */
    static GraphStub graph() {
        return graph;
    }

    /** The code the stand-in last texted to that phone (what its owner reads off the SMS). */
    static String sms(String phone) {
        return backend.store().otps.get(phone);
    }

    /** What the collectors kept (analytics, clickstream, beacon). */
    static void report() {
        for (BackendServer.Record r : backend.records()) {
            String body = r.body == null ? "" : r.body;
            if (r.kind.equals("analytics") && r.json().isJsonArray()) {
                // a batch of the analytics collector: the events it holds, by name
                StringBuilder names = new StringBuilder();
                for (com.google.gson.JsonElement e : r.json().getAsJsonArray()) {
                    names.append(names.length() == 0 ? "" : ", ").append(e.getAsJsonObject().get("_t").getAsString());
                }
                body = r.json().getAsJsonArray().size() + " events (" + r.headers.get("content-encoding") + "): " + names;
            }
            System.out.println("KEPT: " + r.kind + " " + r.path + " " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        }
        for (String events : graph.events()) {
            System.out.println("KEPT: facebook app events " + (events.length() > 300 ? events.substring(0, 300) + "..." : events));
        }
        backend.stop();
        gateway.stop();
        graph.stop();
    }
}
