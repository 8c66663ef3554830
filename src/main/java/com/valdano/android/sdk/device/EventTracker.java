/*
 * One process-wide instance, created by the first getInstance call, builds a single Event per call
 * and hands it to the repository. The token is static, so setAuthToken applies to every later
 * event.
 */
package com.valdano.android.sdk.device;

import android.content.Context;

import com.valdano.android.sdk.base.model.Event;
import com.valdano.android.sdk.factory.ComponentFactory;
import com.valdano.android.sdk.repository.PhonePeRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's events to the gateway (POST /apis/v1/sdk/event), with the transaction's token
 * once the debit handed one out.
 */
public class EventTracker {

    private static EventTracker instance;
    /**
     * Null until setAuthToken is called; events sent before then carry no Authorization header.
     */
    private static String authToken;

    private PhonePeRepository repository;

    private EventTracker(Context context) {
        // The application context is used so that the singleton never holds an activity.
        this.repository = ComponentFactory.getInstance().createTransactionRepository(context.getApplicationContext());
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }

    public void logEvent(String name) {
        // Sends the event with an empty data map.
        trackEvent(name, new HashMap<String, String>());
    }

    public void trackEvent(String name, Map<String, String> data) {
        Event event = new Event();
        event.setEventType(name);
        event.setEventData(data);
        Map<String, String> headers = new HashMap<>();
        if (authToken != null) {
            headers.put("Authorization", authToken);
        }
        // Each call sends its one event on its own, and no callback object is passed (null).
        repository.sendEvents(headers, new Event[]{event}, null);
    }
}
