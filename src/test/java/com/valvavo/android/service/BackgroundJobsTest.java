/*
 * Robolectric tests that drive the app's background work the way the system would and check the
 * results on a local BackendServer, in the app's preferences and in the posted notifications. Each
 * test starts the server and points the app's host at it in setUp, then stops it in tearDown. Work
 * is triggered through intents, broadcasts, alarms or direct service calls. The await helper then
 * repeatedly advances the main looper, runs the jobs queued with SystemServices and sleeps
 * briefly, until an expected state appears. Requests the app made are read back through
 * server.records by endpoint name.
 */
package com.valvavo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.bigdata.service.BigDataService;
import com.valvavo.android.bigdata.storage.BigDataDatabase;
import com.valvavo.android.bigdata.storage.BigDataPreferences;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.DeepLinkActivity;
import com.valvavo.android.view.activity.NotificationActivity;
import com.valvavo.android.view.activity.PushkarInboxActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.start.SystemServices;
import com.valvavo.stub.BackendServer;
import com.valvavo.stub.Store;
import com.valvavo.testsupport.JobsTestSupport;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's background jobs as the system drives them: a push delivered to the manifest's messaging
 * service, the inbox and its offers fallback, the app service's job, the clickstream queue with its
 * backoff and the Wi-Fi receiver, a recommendation answer retried by its alarm, the install referrer
 * and its link opened on the first launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemServices.JobQueue.class)
public class BackgroundJobsTest {

    /**
     * Local HTTP server for the current test; a new one is started for each test, and its records
     * and store are per-instance.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The app's server host is set to this server's base URL, so the requests the app makes
        // during a test land here and can be inspected.
        server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the app run (main looper, services it starts, background answers) until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds; each advances the main looper by 200 ms of simulated time, runs queued
        // jobs, then sleeps 25 ms of real time so background threads can answer. At worst that is
        // about 40 s simulated and 5 s real before the assertion below fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            SystemServices.run(app);
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A message as FCM hands it to the app: an intent to the manifest's messaging service. */
    private void deliver(Intent push) {
        // The service is looked up through the package manager rather than named, so the test
        // follows whichever class the manifest registers for MESSAGING_EVENT.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // The push keeps its own action (message or new token) and only gets the resolved
        // component, so the service sees it as a system delivery would.
        app.startService(push.setClassName(app, service));
    }

    /**
     * Returns null when no active notification has that id, which lets callers use it both as an
     * await condition and as an absence check.
     */
    private Notification posted(int id) {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    @Test
    public void aPushToTheMessagingServiceIsPostedItsTapOpensTheLinkAndANewTokenIsKept() throws Exception {
        // Message m1 carries isValvavoNotification, so it should become notification 7 with the
        // given title, big text and link.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m1")
                .putExtra("isValvavoNotification", "true").putExtra("jnotificationId", "7")
                .putExtra("jtitle", "Sale on").putExtra("jcontent", "Shirts").putExtra("jlargecontent", "All shirts 40% off")
                .putExtra("jlink", "valvavo://in/cart"));
        // A message that is not the app's own is no notification of this path.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("jnotificationId", "8").putExtra("jtitle", "x"));
        await(() -> posted(7) != null);
        Notification note = posted(7);
        assertEquals("Sale on", shadowOf(note).getContentTitle().toString());
        assertEquals("All shirts 40% off", shadowOf(note).getBigText().toString());
        // Notification 8 is checked only after 7 is posted; both were delivered in order, so the
        // app has handled the one without the flag by then.
        assertNull(posted(8));

        // The first saved intent of the content PendingIntent is what a tap would launch.
        Intent tap = shadowOf(note.contentIntent).getSavedIntents()[0];
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        // The link is not passed through unchanged: a utm_source=push query is appended to it, so
        // only the prefix is compared.
        assertTrue(tap.getDataString().startsWith("valvavo://in/cart?utm_source=push"));
        assertTrue(tap.getBooleanExtra("isFN", false));
        assertEquals("m1", tap.getStringExtra("msgId"));

        // A NEW_TOKEN delivery should end with the token stored under the preference key "dpt".
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-9"));
        await(() -> "tok-9".equals(AppPreferences.getInstance(app).getString("dpt")));
    }

    @Test
    public void twoPushesArrivingTogetherAreBothPosted() throws Exception {
        // Each icon URL points at the local server, so each notification needs its own image
        // download before it can be posted, and the two downloads overlap.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("isValvavoNotification", "true")
                .putExtra("jnotificationId", "21").putExtra("jtitle", "Shirts").putExtra("jcontent", "40% off")
                .putExtra("jicon", server.baseUrl() + "/img/shirts.png"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("isValvavoNotification", "true")
                .putExtra("jnotificationId", "22").putExtra("jtitle", "Shoes").putExtra("jcontent", "New in")
                .putExtra("jicon", server.baseUrl() + "/img/shoes.png"));
        // The ids differ (21 and 22), so both can be active at once; the test waits for both.
        await(() -> posted(21) != null && posted(22) != null);
        assertEquals("Shirts", shadowOf(posted(21)).getContentTitle().toString());
        assertEquals("Shoes", shadowOf(posted(22)).getContentTitle().toString());
    }

    @Test
    public void theInboxListsTheStandInsMessagesWithTheUnreadCountAndMarksOneRead() throws Exception {
        // The inbox screen is built up to visible, and its list is filled from the server's inbox
        // answer.
        PushkarInboxActivity inbox = Robolectric.buildActivity(PushkarInboxActivity.class).setup().visible().get();
        RecyclerView list = inbox.findViewById(R.id.pushkarInboxList);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, Valvavo.getUnreadCount());
        // the bottom bar's inbox tab shows the count, and drops it once read
        View bar = inbox.findViewById(R.id.render_bottombar);
        assertNotNull(JobsTestSupport.byText(bar, R.id.notification_count, "1"));
        // A RecyclerView creates no child views until it is measured and laid out; without these
        // two calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Welcome!", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.performClick();
        // The tap must both post to markasread and bring the app's unread count from 1 to 0.
        await(() -> server.records("markasread").size() == 1 && Valvavo.getUnreadCount() == 0);
        assertEquals("welcome", new JSONObject(server.records("markasread").get(0).body).getString("notificationId"));
        // Once the message is read, the bottom bar shows no count view with the text "1".
        assertNull(JobsTestSupport.byText(bar, R.id.notification_count, "1"));
    }

    @Test
    public void theOffersServiceKeepsTheFeedAndTheEmptyInboxShowsItsOffers() throws Exception {
        // The offers download is started by its action string; success is seen as a stored feed
        // plus a positive last-updated time.
        app.startService(new Intent(app, OfferDataUpdateService.class).setAction("com.valvavo.android.action.ACTION_DOWNLOAD_OFFERS_DATA"));
        await(() -> AppPreferences.getInstance(app).getString("_PREF_OFFERS_DATA") != null);
        assertTrue(AppPreferences.getInstance(app).getLong("_PREF_OFFERS_LAST_UPDATED_AT") > 0);

        // The Accengage inbox is empty here, so the screen falls back to the kept offers.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().visible().get();
        // The banner view only appears once the screen has fallen back to the stored offers, so
        // its presence is the wait condition.
        await(() -> screen.findViewById(R.id.offer_banner_title) != null);
        assertEquals(View.GONE, screen.findViewById(R.id.empty_layout_no_offer).getVisibility());
        assertEquals("FIRST10", ((TextView) screen.findViewById(R.id.offer_banner_title)).getText().toString());
    }

    @Test
    public void theAppServiceJobKeepsTheBagCountOfTheSignedInUser() throws Exception {
        // A signed-in user is made in the server's store: the cart is cleared first so that adding
        // 2 of the first SKU gives a count of exactly 2.
        Store store = server.store();
        Store.Session session = store.newSession("u-1001");
        store.users.get("u-1001").cart.lines.clear();
        store.addToCart(store.users.get("u-1001").cart, store.skus.keySet().iterator().next(), 2);
        // The session's access token and saved login details make the app treat u-1001 as the
        // signed-in user for the job's requests.
        TokenStore.getInstance().setAccessToken(session.at);
        CheckoutDetails profile = new CheckoutDetails();
        profile.setTitle("u-1001");
        AppHelper.saveLoginDetails(profile, 4, "", app, false);

        AppHelper.startServiceTask(app, 2);
        // The job has done its work once the stored cart count matches the server cart's 2 units.
        await(() -> AppPreferences.getInstance(app).getInt(AppConstants.cartCountKey) == 2);
    }

    @Test
    public void clickstreamEventsQueueBackOffOnFailureAndGoInBulkWhenWifiComesBack() throws Exception {
        // Clickstream state is reset so that earlier runs leave nothing behind: the time index is
        // reset, the timestamp is set to 0, and every event is deleted, since Long.MAX_VALUE is
        // past any stored time.
        BigDataPreferences.getInstance(app).resetTimeIndex();
        BigDataPreferences.getInstance(app).saveTimestamp(0);
        BigDataDatabase.getInstance(app).deleteEventsBefore(Long.MAX_VALUE);
        String collector = AppConstants.clickstreamUrl;
        // The collector URL is sent to a path the server does not serve, so the first upload
        // fails; the real URL is kept in collector and restored below.
        AppConstants.clickstreamUrl = server.baseUrl() + "/no-collector";
        BigDataEvents.sendJuiceSubscribe(app, "1");
        // After one failure the time index reaches 2 and the event stays queued (count 1).
        await(() -> BigDataPreferences.getInstance(app).getTimeIndex() == 2);
        assertEquals(1, BigDataDatabase.getInstance(app).getCount());

        // Within the backoff nothing is sent, however many events come.
        AppConstants.clickstreamUrl = collector;
        for (int i = 0; i < 6; i++) {
            BigDataEvents.sendJuiceSubscribe(app, "0");
        }
        // The count reaches 7, the one failed event plus six new ones, with none removed, since no
        // upload happens.
        await(() -> BigDataDatabase.getInstance(app).getCount() == 7);
        // One more pass of the queued jobs confirms that nothing reaches the collector while the
        // backoff lasts.
        SystemServices.run(app);
        assertTrue(server.records("clickstream").isEmpty());

        // Past the backoff (4 s after one failure), the network comes back on Wi-Fi: all go in one post.
        Thread.sleep(4100);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is set to connected Wi-Fi before the broadcast, so the receiver sees
        // Wi-Fi both in the extra and in ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        await(() -> server.records("clickstream").size() == 1 && BigDataDatabase.getInstance(app).getCount() == 0);
        // All 7 queued events go in a single post under data.events, and after that success the
        // time index is back at 1.
        assertEquals(7, new JSONObject(server.records("clickstream").get(0).body).getJSONObject("data").getJSONArray("events").length());
        assertEquals(1, BigDataPreferences.getInstance(app).getTimeIndex());
    }

    /** The collector's answer handled before the upload's thread waits for it (a quick answer): the upload still ends. */
    @Test
    public void aClickstreamAnswerHandledBeforeTheUploadWaitsStillEndsTheUpload() throws Exception {
        BigDataPreferences.getInstance(app).resetTimeIndex();
        BigDataPreferences.getInstance(app).saveTimestamp(0);
        BigDataDatabase.getInstance(app).deleteEventsBefore(Long.MAX_VALUE);
        // A single queued event gives the upload something to send.
        BigDataDatabase.getInstance(app).insertEvent("{\"pt\":\"JuiceSubscribe\"}");
        // The static LOCK field of BigDataService is read by reflection, so the test can hold the
        // same monitor the upload uses.
        java.lang.reflect.Field field = BigDataService.class.getDeclaredField("LOCK");
        field.setAccessible(true);
        Object lock = field.get(null);
        BigDataService service;
        // Holding the lock keeps the upload's thread short of its wait until the answer is handled.
        synchronized (lock) {
            // The service is created and started inside the synchronized block, and the test waits
            // there for the post and the emptied queue. The answer is therefore handled while the
            // lock is still held.
            service = Robolectric.buildService(BigDataService.class, new Intent(app, BigDataService.class)).create().startCommand(0, 1).get();
            await(() -> server.records("clickstream").size() == 1 && BigDataDatabase.getInstance(app).getCount() == 0);
        }
        try {
            // The test passes only if the service stops itself after the lock is released.
            await(() -> shadowOf(service).isStoppedBySelf());
        } finally {
            synchronized (lock) {
                // This wakes any thread still waiting on the lock, even if the assertion above
                // failed, so that no thread is left blocked after the test.
                lock.notifyAll();
            }
        }
    }

    @Test
    public void recommendationAnswersMadeOfflineWaitForTheirAlarmsAndAreThenSent() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored; setting null makes the app see
        // itself as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both answers share RequestId r1 and differ by Sku, so each must get an alarm of its own
        // rather than replacing the other.
        app.startService(new Intent(app, SendRecommendationService.class).putExtra("RequestId", "r1")
                .putExtra("Sku", "101").putExtra("A4pId", "a4p").putExtra("Response", "yes"));
        app.startService(new Intent(app, SendRecommendationService.class).putExtra("RequestId", "r1")
                .putExtra("Sku", "102").putExtra("A4pId", "a4p").putExtra("Response", "no"));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Each answer keeps its own alarm.
        await(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).peekNextScheduledAlarm();
        // The retry is due 10 minutes (600000 ms) after now on the elapsed-realtime clock.
        assertEquals(10 * 60 * 1000L, retry.getTriggerAtMs() - SystemClock.elapsedRealtime());
        assertTrue(server.records("recommendation").isEmpty());

        // The network is back when the alarms go off: the system starts the service with each answer.
        shadowOf(cm).setActiveNetworkInfo(online);
        // The list is copied first, because firing an alarm can change the scheduled set while it
        // is being iterated.
        for (ShadowAlarmManager.ScheduledAlarm each : new java.util.ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            // Sending the alarm's PendingIntent starts the service with that answer, as the alarm
            // would when it goes off.
            each.operation.send();
        }
        await(() -> server.records("recommendation").size() == 2);
        // The answers are matched by Sku rather than by post order, because the two services may
        // post in either order.
        java.util.Map<String, String> answers = new java.util.HashMap<>();
        for (int i = 0; i < 2; i++) {
            JSONObject sent = new JSONObject(server.records("recommendation").get(i).body);
            assertEquals("r1", sent.getString("RequestId"));
            answers.put(sent.getString("Sku"), sent.getString("Response"));
        }
        assertEquals("yes", answers.get("101"));
        assertEquals("no", answers.get("102"));
    }

    @Test
    public void anInstallReferrersAppLinkIsKeptAndOpenedOnTheFirstLaunch() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dmail%26x%3D1");
        app.sendBroadcast(referrer.setPackage(app.getPackageName()));
        // Idling the main looper runs the broadcast receiver before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppPreferences.getInstance(app).getString("deferred_deeplink"));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "valvavo%3A%2F%2Fin%2Fnc"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver URL-decodes the referrer and keeps the app link.
        assertEquals("valvavo://in/nc", AppPreferences.getInstance(app).getString("deferred_deeplink"));

        Robolectric.buildActivity(ValvavoMainActivity.class).setup();
        boolean opened = false;
        // Every started activity is drained; the test passes if any of them is the inbox screen,
        // which the stored link leads to on the first launch.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            opened |= i.getComponent() != null && i.getComponent().getClassName().equals(PushkarInboxActivity.class.getName());
        }
        assertTrue(opened);
    }

    /** Runs the installation job as the dispatcher starts it; true once it told the dispatcher it finished. */
    private boolean runInstallationJob() throws Exception {
        // The job service is constructed directly, and the dispatcher's private start method is
        // invoked by reflection with a driver and a job tagged "magasin", as the dispatcher would
        // do.
        com.valvavo.beacon.MagasinJobScheduler service = new com.valvavo.beacon.MagasinJobScheduler();
        com.firebase.jobdispatcher.GooglePlayDriver driver = new com.firebase.jobdispatcher.GooglePlayDriver(app);
        com.firebase.jobdispatcher.Job job = new com.firebase.jobdispatcher.FirebaseJobDispatcher(driver).newJobBuilder()
                .setService(com.valvavo.beacon.MagasinJobScheduler.class).setTag("magasin").build();
        java.lang.reflect.Method start = com.firebase.jobdispatcher.JobService.class.getDeclaredMethod("start",
                android.content.Context.class, com.firebase.jobdispatcher.GooglePlayDriver.class, com.firebase.jobdispatcher.Job.class);
        start.setAccessible(true);
        start.invoke(service, app, driver, job);
        // The private finished flag of JobService is polled to tell whether the job reported that
        // it was done.
        java.lang.reflect.Field finished = com.firebase.jobdispatcher.JobService.class.getDeclaredField("finished");
        finished.setAccessible(true);
        JobsTestSupport.idleUntil(() -> {
            try {
                return finished.getBoolean(service);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 40, 100, 50);
        return finished.getBoolean(service);
    }

    /** The installation job finishes when it sends the installation, when nothing changed since, and when the beacon is off. */
    @Test
    public void theInstallationJobFinishesWhetherItSendsOrHasNothingToSend() throws Exception {
        // With a saved, enabled beacon config, the first run must send one installation.
        com.valvavo.beacon.InstallationManager.saveConfig(AppHelper.buildBeaconConfig(app), app);
        assertTrue("sent", runInstallationJob());
        assertEquals(1, server.records("installation").size());
        // A second run with nothing changed must still finish, but without a new installation
        // record.
        assertTrue("nothing changed", runInstallationJob());
        assertEquals(1, server.records("installation").size());
        com.valvavo.beacon.BeaconConfig off = AppHelper.buildBeaconConfig(app);
        // With the beacon disabled, the job still finishes, and the record count stays at 1.
        off.setEnabled(false);
        com.valvavo.beacon.InstallationManager.saveConfig(off, app);
        assertTrue("beacon off", runInstallationJob());
        assertEquals(1, server.records("installation").size());
    }
}
