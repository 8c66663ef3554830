/*
 * Runs the push jobs end to end against a local BackendServer started for each test, with the
 * app's server host pointed at it, and reads posted notifications back through Robolectric
 * shadows. deliver() hands a payload built by PushRulesTest to PushNotificationManager and then
 * polls with await(), which advances the main looper and sleeps until a condition holds, because
 * image downloads and job runs finish off the test thread. The tests cover the notification posted
 * for each payload style, tap and dismiss handling through the saved pending intents and tracker
 * hits, two overlapping big-picture pushes, the installation beacon with its scheduled job and
 * token refresh, and the push image loader's per-request callbacks.
 */
package com.valvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.util.AppHelper;
import com.valvavo.beacon.InstallationManager;
import com.valvavo.stub.BackendServer;
import com.valvavo.stub.Store;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.PreferenceStore;

/** The push jobs: each style posted, tap and dismiss, token refresh, beacon sync and schedule. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private BackendServer server;
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the server pick a free port; baseUrl() then gives the host that the app
        // and the test's image URLs use.
        server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, so each test's records and port are its own.
        server.stop();
    }

    /**
     * Polls up to 200 times, each time moving the main looper's clock 600 ms and then sleeping 25
     * ms of real time so other threads can post back; after about 5 s real and 2 min of looper
     * time the final assert fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the active notification with the given id, or null while none is up, so callers can
     * poll on it.
     */
    private Notification posted(int id) {
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    /**
     * Counts the tracker's recorded hits whose "&ea" field equals the action; the tap and dismiss
     * checks expect exactly one each.
     */
    private int hits(String action) {
        int count = 0;
        for (Map<String, String> hit : Valvavo.getTracker().getHits()) {
            if (action.equals(hit.get("&ea"))) count++;
        }
        return count;
    }

    /** Delivers a message and waits till its notification is up (the image loader serves one at a time). */
    private void deliver(String id, String notificationObj) throws InterruptedException {
        // Counting from the current total makes each delivery wait for one more notification; a
        // delivery posted under an id already showing would replace it and never raise the count.
        int before = manager.getActiveNotifications().length;
        String payload = PushRulesTest.payload(id, notificationObj);
        PushNotificationManager.getInstance().handleMessage(app, PushRulesTest.message(payload));
        await(() -> manager.getActiveNotifications().length == before + 1);
    }

    @Test
    public void eachStyleIsPostedTapOpensItsLinkAndDismissIsTracked() throws Exception {
        // Every image URL points at the stub server's /img/ path, so the picture, carousel,
        // product and gif styles fetch from it.
        String img = server.baseUrl() + "/img/";
        deliver("d1", "{\"title\":\"Hello\",\"message\":\"Plain\",\"query\":\"valvavo://in/cart\",\"notificationClass\":\"engagement\"}");
        deliver("t1", "{\"title\":\"Big\",\"message\":\"Long text\",\"subText\":\"summary\",\"notificationClass\":\"marketing\"}");
        deliver("p1", "{\"title\":\"Pic\",\"message\":\"m\",\"subText\":\"s\",\"imageURL\":\"" + img + "a.png\",\"notificationClass\":\"sales\"}");
        deliver("c1", "{\"title\":\"Carousel\",\"message\":\"Pick one\",\"notificationClass\":\"remarketing\",\"carouselItems\":["
                + "{\"title\":\"A\",\"image\":\"" + img + "c1.png\",\"url\":\"valvavo://in/p/1\"},"
                + "{\"title\":\"B\",\"image\":\"" + img + "c2.png\",\"url\":\"valvavo://in/p/2\"},"
                + "{\"title\":\"C\",\"image\":\"" + img + "c3.png\",\"url\":\"valvavo://in/p/3\"}]}");
        deliver("r1", "{\"title\":\"Product\",\"message\":\"m\",\"notificationClass\":\"transactional\",\"productInfo\":"
                + "{\"label\":\"" + img + "prod.png\",\"message\":\"Brand\",\"price\":\"999\",\"url\":\"valvavo://in/p/9\"}}");
        deliver("g1", "{\"message\":\"Gif\",\"notificationClass\":\"gif\",\"delay\":100,"
                + "\"gifItems\":[{\"image\":\"" + img + "g1.png\"},{\"image\":\"" + img + "g2.png\"}]}");
        // The notification id is the category's ordinal: engagement 0 ... transactional 4, gif 6.
        assertEquals("Hello", shadowOf(posted(0)).getContentTitle().toString());
        // Each style is checked through what it sets: the big text, the big picture bitmap, or a
        // custom content view for carousel, product and gif.
        assertEquals("Long text", shadowOf(posted(1)).getBigText().toString());
        assertNotNull(shadowOf(posted(2)).getBigPicture());
        assertNotNull(posted(3).contentView);
        assertNotNull(posted(4).contentView);
        assertNotNull(posted(6).contentView);

        // Tapping the plain one: the receiver tracks the open and opens its link in the app.
        Intent tap = shadowOf(posted(0).contentIntent).getSavedIntent();
        // Sending the content pending intent's saved intent as a broadcast stands in for a tap;
        // idling the main looper lets the receiver run before the started activity is read.
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("valvavo://in/cart", opened.getDataString());
        // The opened intent is limited to the app's own package, so the deep link resolves only
        // within the app.
        assertEquals(app.getPackageName(), opened.getPackage());
        assertEquals(1, hits("Open"));

        // Dismissing one is tracked.
        PendingIntent delete = posted(1).deleteIntent;
        // The delete intent follows the same path, and its hit is counted under "Dismissed".
        app.sendBroadcast(shadowOf(delete).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hits("Dismissed"));
    }

    @Test
    public void twoBigPicturePushesArrivingTogetherAreEachPostedWithTheirOwnTitle() throws Exception {
        String img = server.baseUrl() + "/img/";
        PushNotificationManager push = PushNotificationManager.getInstance();
        // Both messages are handed over back to back without waiting, so their image downloads
        // overlap; sales and marketing post under ids 2 and 1, and each must keep its own title.
        push.handleMessage(app, PushRulesTest.message(PushRulesTest.payload("bp1",
                "{\"title\":\"Shirts\",\"message\":\"m\",\"subText\":\"s\",\"imageURL\":\"" + img + "shirts.png\",\"notificationClass\":\"sales\"}")));
        push.handleMessage(app, PushRulesTest.message(PushRulesTest.payload("bp2",
                "{\"title\":\"Shoes\",\"message\":\"m\",\"subText\":\"s\",\"imageURL\":\"" + img + "shoes.png\",\"notificationClass\":\"marketing\"}")));
        await(() -> posted(2) != null && posted(1) != null);
        assertEquals("Shirts", shadowOf(posted(2)).getContentTitle().toString());
        assertEquals("Shoes", shadowOf(posted(1)).getContentTitle().toString());
    }

    @Test
    public void theBeaconSyncsTheInstallationAndSchedulesWhatItFetches() throws Exception {
        // A guest session with one item in its cart gives the server a cart for the reminder the
        // job fetches.
        Store store = server.store();
        Store.Session session = store.newSession(null);
        store.addToCart(session.guestCart, store.skus.keySet().iterator().next(), 1);

        // The beacon's first prompt (Valvavo.onPromptReady) starts it: the installation record and
        // the daily job; signing in saves the beacon config with the new token; the job runs once
        // its window (end of day plus jitter) opens.
        PushRulesTest.freshJobDispatcher();
        // The dispatcher was reset just before, so the daily job this start schedules is bound to
        // this test's application.
        InstallationManager.start(AppHelper.buildBeaconConfig(app), app);
        TokenStore.getInstance().setAccessToken(session.at);
        // Twenty-nine hours of looper time carry the clock past the job's window with no real
        // waiting; await then polls until both records reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(29));
        await(() -> server.records("installation").size() == 1 && !server.records("beacon").isEmpty());
        // The first installation record must carry the app's user token as installationId and
        // "fcm" as push type.
        JSONObject device = new JSONObject(server.records("installation").get(0).body);
        assertEquals(AppHelper.getUserToken(app), device.getString("installationId"));
        assertEquals("fcm", device.getString("pushType"));
        // The fetched reminder is scheduled once, under its notification id.
        await(() -> PreferenceStore.getInstance(app).getBoolean("bag-" + session.guestCart.id, false));

        // A new token is stored and the installation is sent again with it.
        PushNotificationManager.getInstance().updateToken(app, "token-2");
        // The new token is read back at once, while its resend to the server is polled for, since
        // it arrives later.
        assertEquals("token-2", PushNotificationManager.getInstance().getPushToken(app));
        await(() -> server.records("installation").stream().anyMatch(r -> r.body.contains("\"deviceToken\":\"token-2\"")));
    }

    /** Two images asked of the push's own image loader before the first arrives: each reaches the listener that asked for it. */
    @Test
    public void twoImagesAskedTogetherEachReachTheListenerThatAskedForIt() throws Exception {
        String img = server.baseUrl() + "/img/";
        // Records the id on success and on error alike, so a result sent to the wrong listener
        // shows up as a URL in the other list even if a download fails.
        class Kept implements com.valvavo.callback.ResultCallback2 {
            final java.util.List<String> urls = new java.util.ArrayList<>();
            @Override public void onSuccess(String id, Object result) { urls.add(id); }
            @Override public void onError(String id, Object error, String message) { urls.add(id); }
        }
        Kept first = new Kept(), second = new Kept();
        com.valvavo.image.ImageLoader2 loader = new com.valvavo.image.ImageLoader2();
        // Both loads are issued before either finishes, the case the test covers.
        loader.load(img + "first.png", first);
        loader.load(img + "second.png", second);
        // Waits for two callbacks in total, then checks each list holds only its own URL.
        await(() -> first.urls.size() + second.urls.size() == 2);
        assertEquals(java.util.Arrays.asList(img + "first.png"), first.urls);
        assertEquals(java.util.Arrays.asList(img + "second.png"), second.urls);
    }
}
