/*
 * Checks the rules behind push handling without a server: which notification class a payload maps
 * to, which messages belong to the push SDK, the per-id and daily display limits, and how
 * scheduled items run against their start and expiry. setUp installs a Tracker2 client callback
 * that records each event as "category/action", so tests can assert what was tracked even when
 * nothing is shown. The static helpers payload(), message() and freshJobDispatcher() build data
 * messages and reset the job dispatcher, and PushJobsTest uses them as well.
 */
package com.valvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.valvavo.callback.Tracker2;
import com.valvavo.data.AnalyticsEvent;
import com.valvavo.push.BigPictureNotification;
import com.valvavo.push.BigTextNotification;
import com.valvavo.push.CarouselNotification;
import com.valvavo.push.DefaultNotification;
import com.valvavo.push.GifNotification;
import com.valvavo.push.ProductNotification;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.NotificationLimiter;

/** The rules the push jobs rest on: style choice, display limits, schedule window and expiry. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    private Application app;
    private NotificationManager manager;
    /**
     * One list per test instance; track and trackOnce record alike, so a repeated trackOnce event
     * would appear twice here.
     */
    private final List<String> tracked = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The callback is set on the shared singleton before every test, replacing the previous
        // test's recorder.
        PushNotificationManager.getInstance().setClientCallback(new Tracker2() {
            public void setScreen(String name) { }
            public void track(AnalyticsEvent e) { tracked.add(e.getCategory() + "/" + e.getAction()); }
            public void trackOnce(AnalyticsEvent e) { tracked.add(e.getCategory() + "/" + e.getAction()); }
        });
    }

    /**
     * The job dispatcher is a process-wide static that keeps the first test's application; each
     * test that runs jobs starts with one bound to its own application, as a fresh process would.
     */
    static void freshJobDispatcher() throws Exception {
        // Reflection clears the private static field so the next job run builds a new dispatcher;
        // if the field is renamed, getDeclaredField throws NoSuchFieldException and the calling
        // test fails.
        java.lang.reflect.Field field = com.jalrafen.job.scheduler.JobScheduler.class.getDeclaredField("firebaseJobDispatcher");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Wraps a notification object with the pushkarKey and the id the limits key on;
     * notificationObj is spliced in as raw JSON, not quoted.
     */
    static String payload(String id, String notificationObj) {
        return "{\"pushkarKey\":\"k\",\"notificationId\":\"" + id + "\",\"notificationObj\":" + notificationObj + "}";
    }

    /**
     * The JSON string goes under the "data" extra with a fixed message id, the shape
     * isPushkarMessage inspects.
     */
    static RemoteMessage message(String payload) {
        Bundle extras = new Bundle();
        extras.putString("data", payload);
        extras.putString("google.message_id", "m1");
        return new RemoteMessage(extras);
    }

    @Test
    public void styleFollowsThePayloadKeysInTheirPrecedence() throws Exception {
        // From here down each line drops the key that won above: carousel beats product, product
        // beats gif, and imageURL turns big text into big picture.
        assertEquals(CarouselNotification.class, style("{\"carouselItems\":[],\"productInfo\":{},\"message\":\"m\"}"));
        assertEquals(ProductNotification.class, style("{\"productInfo\":{},\"gifItems\":[]}"));
        assertEquals(GifNotification.class, style("{\"gifItems\":[]}"));
        assertEquals(BigPictureNotification.class, style("{\"message\":\"m\",\"subText\":\"s\",\"imageURL\":\"u\"}"));
        assertEquals(BigTextNotification.class, style("{\"message\":\"m\",\"subText\":\"s\"}"));
        assertEquals(DefaultNotification.class, style("{\"message\":\"m\"}"));
        // An object with no notificationObj at all still yields the default style rather than
        // failing.
        assertEquals(DefaultNotification.class, NotificationFactory.createNotification(new JSONObject("{}")).getClass());
        // Only payloads with a pushkarKey in their "data" are the push SDK's.
        assertTrue(PushNotificationManager.getInstance().isPushkarMessage(message(payload("a", "{}"))));
        assertEquals(false, PushNotificationManager.getInstance().isPushkarMessage(message("{\"other\":1}")));
        // Data that is not JSON is reported as not the SDK's instead of throwing.
        assertEquals(false, PushNotificationManager.getInstance().isPushkarMessage(message("not json")));
    }

    private static Class<?> style(String notificationObj) throws Exception {
        return NotificationFactory.createNotification(new JSONObject(payload("x", notificationObj))).getClass();
    }

    @Test
    public void aNotificationIdIsShownOnceAndAtMostTenADay() {
        PushNotificationManager push = PushNotificationManager.getInstance();
        String obj = "{\"title\":\"Sale\",\"message\":\"Today only\",\"notificationClass\":\"sales\"}";
        // The first message with id n1 posts one notification; the manager is then cleared so each
        // later count starts at zero.
        push.handleMessage(app, message(payload("n1", obj)));
        assertEquals(1, shadowOf(manager).size());
        manager.cancelAll();

        // The same id again shows nothing and is tracked as not shown, even though its first
        // notification was cancelled.
        push.handleMessage(app, message(payload("n1", obj)));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(tracked.contains("Notification Not Shown/Received"));

        // n1 already counts toward the day, so n2 through n(MAX_PER_DAY) bring the count to the
        // limit and n(MAX_PER_DAY + 1) is refused.
        for (int i = 2; i <= NotificationLimiter.MAX_PER_DAY + 1; i++) {
            push.handleMessage(app, message(payload("n" + i, obj)));
            assertEquals(i <= NotificationLimiter.MAX_PER_DAY ? 1 : 0, shadowOf(manager).size());
            manager.cancelAll();
        }
        // Silent payloads are not limited and show nothing.
        push.handleMessage(app, message("{\"pushkarKey\":\"k\",\"isSilent\":true,\"notificationObj\":{}}"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aScheduledNotificationShowsInItsWindowAndIsTrackedAsExpiredAfterIt() throws Exception {
        // Reset first so the scheduled jobs run on a dispatcher bound to this test's application.
        freshJobDispatcher();
        // Times are absolute from now: "soon" starts in 120 s and expires in an hour; "late"
        // starts in 60 s with its expiry already past.
        long now = java.util.Calendar.getInstance().getTimeInMillis();
        String schedule = "{\"pushkarKey\":\"k\",\"action\":\"com.android.SCHEDULE_NOTIFICATION\",\"notificationScheduleObj\":["
                + item("soon", now + 120_000, now + 3_600_000)
                + "," + item("late", now + 60_000, now - 1_000) + "]}";
        PushNotificationManager.getInstance().handleMessage(app, message(schedule));
        assertTrue(tracked.contains("Push Notification/Received Schedule"));

        // After 59 s no start has come; the next 3 s pass 60 s, running "late" but not "soon".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, shadowOf(manager).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // "late" ran at its start, past its expiry: tracked, not shown; "soon" waits for its start.
        assertEquals(0, shadowOf(manager).size());
        assertTrue(tracked.contains("Push Notification/Expired"));
        // 62 s more reach 124 s, past the 120 s start of "soon", which is within its expiry, so
        // one notification with the shared title is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Come back", shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
    }

    /**
     * Builds one schedule entry with a scheduleWindow of 1000; every entry uses the title "Come
     * back" and its id as the message.
     */
    private static String item(String id, long start, long expiry) {
        return "{\"schedule\":" + start + ",\"expiry\":" + expiry + ",\"scheduleWindow\":1000,"
                + "\"notificationObj\":{\"notificationId\":\"" + id + "\",\"title\":\"Come back\",\"message\":\"" + id + "\"}}";
    }
}
