package com.valvavo.android.analytics;

import android.content.Context;

import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends, off the main thread, the event that a rendered page was left (its counterpart is the
 * ScreenLoad event RenderFragment sends when the page is shown). Nothing is sent without a
 * tracker, a current screen or a page.
 */
public class EventDispatchThread extends Thread {

    private final Context context;
    private final AnalyticsTracker tracker;
    private final ProductGroup page;

    public EventDispatchThread(Context context, AnalyticsTracker tracker, ProductGroup page) {
        this.context = context;
        this.tracker = tracker;
        this.page = page;
    }

    @Override
    public void run() {
        if (tracker == null || page == null || tracker.currentScreen() == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event_meta_version", "1.3.0");
        event.put("event_payload_version", "1.1.0");
        event.put("eventType", "screen_exit_event");
        event.put("eventName", "ScreenExit");
        event.put("page", page.getTitle());
        tracker.track(MynacoEventBuilder.with().add(event).addScreen(tracker.currentScreen()).build());
    }
}
