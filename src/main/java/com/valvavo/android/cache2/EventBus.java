/*
 * Connects result handlers to requests that are registered under a string key. subscribe appends a
 * listener to the key's list. post gives an event to each listener under the key whose type pairs
 * with that event. unsubscribe removes a listener and drops the key once its list is empty. All
 * three methods lock on EventBus.class around the shared static map.
 */
package com.valvavo.android.cache2;

import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps listener lists per key in a static map, so every EventBus instance shares them. All
 * instances lock on the EventBus class, so only one of them touches the map at a time.
 */
public class EventBus {
    private static HashMap<String, ArrayList<EventListener>> listeners = new HashMap<>();

    public void subscribe(String key, EventListener listener) {
        synchronized (EventBus.class) {
            ArrayList<EventListener> tempList = new ArrayList<>();
            if (listeners.containsKey(key)) {
                tempList = listeners.get(key);
            }

            tempList.add(listener);
            listeners.put(key, tempList);
        }
    }

    public boolean post(String key, Event2 event) {
        boolean result = false;
        synchronized (EventBus.class) {
            if (listeners.containsKey(key)) {
                result = true;
                for (EventListener listener : listeners.get(key)) {
                    // Pairs are matched by type: a BaseRequest receives a RequestListener, and a
                    // ChainedRequest receives a ResultCallback2. Any other pair is skipped, yet
                    // post still returns true for a key that has subscribers.
                    if ((listener instanceof BaseRequest) && (event instanceof RequestListener)) {
                        ((BaseRequest) listener).setListener((RequestListener) event);
                    } else if ((listener instanceof ChainedRequest) && (event instanceof ChainedRequest.ResultCallback2)) {
                        ((ChainedRequest) listener).setCallback((ChainedRequest.ResultCallback2) event);
                    }

                }
            }
        }

        return result;

    }


    public void unsubscribe(String key, EventListener listener) {
        synchronized (EventBus.class) {
            if (listeners.containsKey(key)) {
                ArrayList<EventListener> tempList = listeners.get(key);
                // ArrayList.remove drops only the first equal entry, so a listener subscribed
                // twice under one key must be unsubscribed twice.
                tempList.remove(listener);
                if (tempList.size() == 0) {
                    listeners.remove(key);
                }
            }
        }
    }


}
