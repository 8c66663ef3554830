/*
 * Drives the analytics SDK's batch path end to end under Robolectric, with a local BackendServer
 * recording every request the app posts. Each test reads the tool map and tool names, clears the
 * SDK's static state with MynacoTestState.reset, and then calls initialize to start the SDK again
 * with those same configurators. Events enter through MynacoEventTracker and wait in the
 * persistent batch queue, read back through queue(false), until ten are held; the batch is then
 * posted gzipped and shows up in the server's "analytics" records. runUntil lets the worker
 * threads run and advances the main looper's clock, so retry backoffs of many minutes pass in a
 * short run. Batches whose retries give up land in the failed queue, read through queue(true).
 */
package com.jalrafen.mynaco;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.GATracker;
import com.jalrafen.mynaco.config.MAToolConfigurator;
import com.jalrafen.mynaco.utils.MynACoUtility;
import com.jalrafen.mynaco.utils.queue.PersistentObjectQueue;
import com.sun.net.httpserver.HttpServer;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.view.activity.SplashActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.stub.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.jalrafen.mynaco.MynacoTestState.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics jobs, with the tools the Application class configures: app events reach the
 * collector in gzipped batches; failed batches are retried, or kept once the retries give up.
 */
@RunWith(RobolectricTestRunner.class)
public class MynacoTrackJobTest {
    /**
     * Static, so one server and one growing record list serve every test; each test counts the
     * records first ("sent") and reads its own batch at that index, never at zero.
     */
    private static final BackendServer server = new BackendServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These configurator objects are reused by initialize, so changing one, as the retry test does
     * with the MA endpoint, changes where the SDK sends.
     */
    private Map<String, AToolConfigurator> tools;
    private List<String> toolNames;

    /** Before the Application class is created, so that it points the MA tool at the collector. */
    @BeforeClass
    public static void startCollector() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl then carries that port.
        server.start(0);
        AppConstants.setServerHost(server.baseUrl());
    }

    @AfterClass
    public static void stopCollector() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Read before reset clears the SDK's static fields; reset also quits the dispatcher's
        // handler looper.
        tools = Valvavo.getMynACo(app).getToolConfiguratorMap();
        toolNames = Valvavo.getMynACo(app).getTools();
        MynacoTestState.reset();
        // as on a first start, before the event spec has been read
        MynACoUtility.saveConfigFetchStatus(false, app);
    }

    /** What the Application class does at its start, again for this test's Application. */
    private void initialize() {
        // Needed in each test because reset dropped what the Application's start had built; the
        // same tools and names are handed in every time.
        Valvavo.getMynACo(app).initialize(app, tools, toolNames);
    }

    /**
     * Adds one ScreenLoad event, whose "_t" is read back by names(); the counts in each test rely
     * on one queued event per call.
     */
    private void send(String screen) {
        MynacoEventTracker.sendEvent(MynacoEventBuilder.with().screenName(screen).type("ScreenLoad")
                .add("eventName", "ScreenLoad").add("screen", screen).build(), app);
    }

    /**
     * The server's records under "analytics", in arrival order, from every test in the class.
     */
    private List<BackendServer.Record> batches() {
        return server.records("analytics");
    }

    /**
     * Reads each event's "_t" type, e.g. "appLaunch", "ScreenLoad" or "addToCart"; an event
     * without "_t" makes get(...) return null and the call throws.
     */
    private static List<String> names(JsonArray events) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : events) names.add(e.getAsJsonObject().get("_t").getAsString());
        return names;
    }

    @Test
    public void launchScreenAndAddToBagEventsReachTheCollectorInAGzippedBatchOfTen() throws Exception {
        int sent = batches().size();
        MynacoEventTracker.sendAppLaunchEvent();          // the splash's, before the spec is read: queued
        initialize();
        // Screens 1 to 8 are eight events; together with the queued launch event that makes nine,
        // one short of a batch.
        for (int i = 1; i < 9; i++) send("Screen " + i);
        // Up to 300 steps of one simulated second each.
        runUntil(() -> queue(false).size() == 9, 300, 1);
        assertEquals("nothing is sent before the batch holds ten", sent, batches().size());

        Product2 product = new Product2();
        product.setId("100101");
        product.setModel("Shirt");
        // The tenth event fills the batch, so a post follows without any more screens.
        MynacoEventTracker.sendAddToCart(product, new Screen("pdp", "Product", "/100101"), app, "100101-M");
        runUntil(() -> batches().size() > sent, 300, 1);
        assertEquals(0, queue(false).size());
        // Index "sent" is the first record this test produced.
        BackendServer.Record batch = batches().get(sent);
        assertEquals("/mynaco/track", batch.path);
        assertEquals("gzip", batch.headers.get("content-encoding"));
        JsonArray events = batch.json().getAsJsonArray();
        assertEquals(10, events.size());
        assertEquals(1, Collections.frequency(names(events), "appLaunch"));
        assertEquals(8, Collections.frequency(names(events), "ScreenLoad"));
        assertEquals(1, Collections.frequency(names(events), "addToCart"));
        // indexOf picks the first ScreenLoad event in the batch.
        JsonObject screen = events.get(names(events).indexOf("ScreenLoad")).getAsJsonObject();
        assertEquals(AppConstants.analyticsAppId, screen.get("client_id").getAsString());
        assertTrue("login data attached by the tracker", screen.getAsJsonObject("_ev").has("isLoggedIn"));
        // The GA tool is a separate channel; the add-to-cart call must reach it as well as the
        // batch.
        Tracker ga = GATracker.getTracker(app, GATracker.TrackerName.APP_TRACKER, GoogleAnalytics.getInstance(app));
        // Looks for a hit whose "&pa" product-action parameter is "add".
        assertTrue("the GA tool got the add-to-bag action", ga.getHits().stream().anyMatch(hit -> "add".equals(hit.get("&pa"))));
    }

    @Test
    public void aWishlistRemovalNamesTheRemovedProductInItsEvent() throws Exception {
        initialize();
        int sent = batches().size();
        // Nine screens plus the removal below make ten, so exactly one batch is sent.
        for (int i = 0; i < 9; i++) send("Wishlist " + i);
        // a wishlist card's entry, as the wishlist's product list makes it
        MenuEntry entry = new MenuEntry();
        entry.setId("2001");
        entry.setSku("2001");
        entry.setName("Kestrel");
        entry.setPrice("1199");
        MynacoEventTracker.sendRemoveFromCollection(entry, new Screen("wishlist", "Wishlist", "/w"), app, "wishlist");
        runUntil(() -> batches().size() > sent, 300, 1);
        JsonArray events = batches().get(sent).json().getAsJsonArray();
        // indexOf returns -1 if no removal event is in the batch, and get(-1) then throws;
        // toString gives the event's JSON text for the check below.
        String removal = events.get(names(events).indexOf("removeFromCollection")).toString();
        // The removed entry's id, "2001", must appear as entity_id.
        assertTrue(removal, removal.contains("\"entity_id\":\"2001\""));
    }

    @Test
    public void aFailedBatchIsRetriedAndOneThatGivesUpGoesToTheFailedQueue() throws Exception {
        // Counted on the HTTP server's own thread, hence atomic.
        AtomicInteger attempts = new AtomicInteger();
        // Loopback only, free port; a backlog of 0 uses the system default.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            attempts.incrementAndGet();
            // 503 with length -1 sends no body, so every request here fails.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        try {
            MAToolConfigurator maTool = (MAToolConfigurator) tools.get("MA");
            String collectorUrl = maTool.getApiEndPoint();
            // Keeps the "/mynaco/" path shape of the collector, with only host and port changed.
            String downUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/mynaco/";
            // Set on the shared configurator before initialize so the SDK starts out pointing at
            // the failing server.
            maTool.apiEndPoint(downUrl);
            initialize();
            int sent = batches().size();
            for (int i = 0; i < 10; i++) send("Retried " + i);
            // The first attempt has failed with 503.
            runUntil(() -> attempts.get() == 1, 300, 1);
            // the collector is back before the first retry (30 s later)
            maTool.apiEndPoint(collectorUrl);
            // 40 one-second steps cover the 30-second first retry, which now reaches the
            // collector.
            runUntil(() -> batches().size() > sent, 40, 1);
            assertEquals(10, batches().get(sent).json().getAsJsonArray().size());

            // Failing again, for a fresh batch of ten.
            maTool.apiEndPoint(downUrl);
            for (int i = 0; i < 10; i++) send("Lost " + i);
            // retries after 30, 60, 120 ... 1920 s; the next backoff passes the 3600 s cap: given up
            runUntil(() -> queue(true).size() == 10, 400, 15);
            // One failed attempt for the first batch, plus the second batch's first try and its
            // seven retries at 30, 60, 120, 240, 480, 960 and 1920 s: 1 + 8 = 9.
            assertEquals(1 + 8, attempts.get());
            assertEquals("ScreenLoad", ((MAEventResultSet) queue(true).peek()).type);
        } finally {
            // Stops the failing server at once, even when an assertion above failed.
            down.stop(0);
        }
    }


    @Test
    public void theAppsStartSendsItsLaunchAndHomeScreenEventsToTheCollector() throws Exception {
        initialize();                                     // the Application class's start
        int sent = batches().size();
        // The splash runs create, start and resume and queues its launch event.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            runUntil(() -> true, 1, 1);
            // Takes the next intent the app started, or null while none has been.
            home = shadowOf(app).getNextStartedActivity();
        }
        // The home activity is started with the intent the splash sent.
        Robolectric.buildActivity(ValvavoMainActivity.class, home).setup();
        runUntil(() -> queue(false).size() == 3, 300, 1);  // the splash's launch event, the home page's screen loads
        // Seven more make the three queued events up to ten, one full batch.
        for (int i = 0; i < 7; i++) send("Segment " + i);
        runUntil(() -> batches().size() > sent, 300, 1);
        List<String> names = names(batches().get(sent).json().getAsJsonArray());
        // The launch event, queued first, comes first in the batch.
        assertEquals("appLaunch", names.get(0));
        // Two home-page screen loads plus seven segments give nine.
        assertEquals(9, Collections.frequency(names, "ScreenLoad"));
    }

    /**
     * The TypeToken carries the generic List<MAEventResultSet> type to the queue, which a plain
     * class literal could not; "failed" picks the failed queue over the batch queue.
     */
    private PersistentObjectQueue queue(boolean failed) {
        java.lang.reflect.Type type = new TypeToken<List<MAEventResultSet>>() {
        }.getType();
        return failed ? PersistentObjectQueue.getFailedEventsQueue(app, type) : PersistentObjectQueue.getBatchEventsQueue(app, type);
    }
}
