package com.jalrafen.mynaco;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next, but each test has its own
 * Application: the SDK's singletons are dropped so that each test starts it as the app does.
 */
final class MynacoTestState {
    private static final String[] SINGLETONS = {
            "com.jalrafen.mynaco.MynACo#mMynACo",
            "com.jalrafen.mynaco.MynACoDispatcher#mynACoDispatcher",
            "com.jalrafen.mynaco.MynacoEventQueue#mynacoQueue",
            "com.jalrafen.mynaco.senders.MASender#mMASender",
            "com.jalrafen.mynaco.senders.GASender#mGASender",
            "com.jalrafen.mynaco.senders.FBSender#mFBSender",
            "com.jalrafen.mynaco.utils.EventCache#objectCache",
            "com.jalrafen.mynaco.utils.MetaDataHelper#sharedInstance",
            "com.jalrafen.mynaco.data.provider.MynacoDataProvider#mInstance",
            "com.jalrafen.job.scheduler.JobScheduler#firebaseJobDispatcher",
    };

    private MynacoTestState() {
    }

    static void reset() throws Exception {
        Field handler = MynACoDispatcher.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        if (handler.get(null) != null) {
            ((Handler) handler.get(null)).getLooper().quitSafely();
        }
        handler.set(null, null);
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            set(Class.forName(parts[0]).getDeclaredField(parts[1]), null);
        }
    }

    private static void set(Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the worker threads run and moves the main looper's clock by steps until done. */
    static void runUntil(BooleanSupplier done, int steps, int stepSeconds) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds));
        }
        assertTrue("not done in time", done.getAsBoolean());
    }
}
