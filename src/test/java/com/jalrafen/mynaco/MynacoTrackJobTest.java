package com.jalrafen.mynaco;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.MAToolConfigurator;
import com.jalrafen.mynaco.utils.queue.PersistentObjectQueue;
import com.sun.net.httpserver.HttpServer;
import com.valvavo.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static com.jalrafen.mynaco.MynacoTestState.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The analytics jobs: app events reach the collector in gzipped batches; failed batches are retried or kept. */
@RunWith(RobolectricTestRunner.class)
public class MynacoTrackJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = new BackendServer();
    private MAToolConfigurator maTool;

    @Before
    public void setUp() throws Exception {
        MynacoTestState.reset();
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initialize(String endpoint) {
        maTool = MAToolConfigurator.instance().apiEndPoint(endpoint).setClientId("valvavo-test");
        Map<String, AToolConfigurator> tools = new HashMap<>();
        tools.put("MA", maTool);
        MynACo.instance().initialize(app, tools, Collections.singletonList("MA"));
    }

    private void send(String screen) {
        MynACo.instance().sendEvent(app, MynacoEventBuilder.with().screenName(screen).type("ScreenLoad")
                .add("eventName", "ScreenLoad").add("screen", screen).build());
    }

    private static Set<String> screens(JsonArray events) {
        Set<String> names = new HashSet<>();
        for (JsonElement e : events) names.add(e.getAsJsonObject().getAsJsonObject("_ev").get("screen").getAsString());
        return names;
    }

    @Test
    public void eventsReachTheCollectorInGzippedBatchesOfTen() throws Exception {
        send("Splash");                                   // before the spec is read: queued
        initialize(server.baseUrl() + "/mynaco/");
        for (int i = 1; i < 9; i++) send("Screen " + i);
        runUntil(() -> queue(false).size() == 9, 300, 1);
        assertTrue("nothing is sent before the batch holds ten", server.records("analytics").isEmpty());

        send("Screen 9");
        runUntil(() -> !server.records("analytics").isEmpty(), 300, 1);
        assertEquals(0, queue(false).size());
        BackendServer.Record batch = server.records("analytics").get(0);
        assertEquals("/mynaco/track", batch.path);
        assertEquals("gzip", batch.headers.get("content-encoding"));
        JsonArray events = batch.json().getAsJsonArray();
        assertEquals(10, events.size());
        assertTrue(screens(events).contains("Splash"));
        assertTrue(screens(events).contains("Screen 9"));
        assertEquals("valvavo-test", events.get(0).getAsJsonObject().get("client_id").getAsString());
        assertEquals("ScreenLoad", events.get(0).getAsJsonObject().get("_t").getAsString());
    }

    @Test
    public void aFailedBatchIsRetriedAndOneThatGivesUpGoesToTheFailedQueue() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            attempts.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            String downUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/mynaco/";
            initialize(downUrl);
            for (int i = 0; i < 10; i++) send("Retried " + i);
            runUntil(() -> attempts.get() == 1, 300, 1);
            // the collector is back before the first retry (30 s later)
            maTool.apiEndPoint(server.baseUrl() + "/mynaco/");
            runUntil(() -> !server.records("analytics").isEmpty(), 40, 1);
            assertEquals(10, server.records("analytics").get(0).json().getAsJsonArray().size());

            maTool.apiEndPoint(downUrl);
            for (int i = 0; i < 10; i++) send("Lost " + i);
            // retries after 30, 60, 120 ... 1920 s; the next backoff passes the 3600 s cap: given up
            runUntil(() -> queue(true).size() == 10, 400, 15);
            assertEquals(1 + 8, attempts.get());
            assertEquals("ScreenLoad", ((MAEventResultSet) queue(true).peek()).type);
        } finally {
            down.stop(0);
        }
    }

    private PersistentObjectQueue queue(boolean failed) {
        java.lang.reflect.Type type = new TypeToken<List<MAEventResultSet>>() {
        }.getType();
        return failed ? PersistentObjectQueue.getFailedEventsQueue(app, type) : PersistentObjectQueue.getBatchEventsQueue(app, type);
    }
}
