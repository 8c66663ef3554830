// Stand-in for Google Tag Manager (play-services-tagmanager is not served): the data layer keeps
// the values pushed to it, merged by key, and the events pushed, in order.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> values = new HashMap<>();
    private final List<Map<String, Object>> events = new ArrayList<>();

    public synchronized void push(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void push(Map<String, Object> update) {
        values.putAll(update);
        if (update.containsKey("event")) {
            events.add(new HashMap<>(update));
        }
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<>(update);
        map.put("event", eventName);
        push(map);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<>(events);
    }

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public static List<Object> listOf(Object... objects) {
        return new ArrayList<>(Arrays.asList(objects));
    }
}
