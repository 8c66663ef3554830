package com.valvavo.android.notification;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.callback.Tracker2;
import com.valvavo.data.AnalyticsEvent;

import java.util.HashSet;

/**
 * The app's side of the push SDK's tracking: its events go to the app's Google Analytics tracker.
 * trackOnce sends an event (category, action and label) only if it was not sent yet in the process.
 */
public class PushEventTracker implements Tracker2 {
    private final HashSet<String> sentOnce = new HashSet<>();

    @Override
    public void setScreen(String screenName) {
        Tracker tracker = Valvavo.getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public synchronized void track(AnalyticsEvent event) {
        sentOnce.add(key(event));
        send(event);
    }

    @Override
    public synchronized void trackOnce(AnalyticsEvent event) {
        if (sentOnce.add(key(event))) {
            send(event);
        }
    }

    private static String key(AnalyticsEvent event) {
        return event.getCategory() + "|" + event.getAction() + "|" + event.getLabel();
    }

    private void send(AnalyticsEvent event) {
        Valvavo.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .setNonInteraction(event.isNonInteraction())
                .build());
    }
}
