/*
 * Keeps a FIFO list of serializable items in memory and mirrors it as a JSON array in a private
 * preferences file, under one key per named queue. The constructor reloads the saved array. Every
 * add, remove and flush rewrites the whole list through synchroniseQueue, so the contents survive
 * process restarts. Static factories build two named queues, one for failed events and one for
 * event batches.
 */
package com.jalrafen.mynaco.utils.queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersistentObjectQueue<T extends Serializable> implements BasicObjectQueue<T> {

    private static final String MYNACO_SHARED_PREF = "Mynaco";
    private String queueName;
    private static final String FAILED_EVENT_QUEUE_NAME = "failed-events-queue";
    private static final String EVENT_BATCH_QUEUE_NAME = "madlytics-events-batch";

    public static final int FAILED_QUEUE_SIZE = 1000;
    public static final int BATCHING_SIZE = 10;

    private static Gson gson = new Gson();

    private SharedPreferences sharedPreferences;
    private List<T> queueList;

    /**
     * The Type must describe a list of the element class, since the constructor parses the stored
     * JSON straight into a List.
     */
    public static PersistentObjectQueue getFailedEventsQueue(Context context, Type type) {
        return new PersistentObjectQueue(context, FAILED_EVENT_QUEUE_NAME, type);
    }

    public static PersistentObjectQueue getBatchEventsQueue(Context context, Type type) {
        return new PersistentObjectQueue(context, EVENT_BATCH_QUEUE_NAME, type);
    }

    private PersistentObjectQueue(Context context, String queueName, Type serializableClass) {
        this.queueName = queueName;
        queueList = Collections.synchronizedList(new ArrayList<T>());
        sharedPreferences = context.getSharedPreferences(MYNACO_SHARED_PREF, Context.MODE_PRIVATE);
        String queueString = sharedPreferences.getString(queueName, "");
        // If nothing is saved yet the list stays empty; otherwise the JSON parsed with the given
        // Type is appended.
        if (!TextUtils.isEmpty(queueString)) {
            List<T> retrievedQueueList = gson.fromJson(queueString, serializableClass);
            queueList.addAll(retrievedQueueList);
        }
    }

    @Override
    public synchronized boolean add(T aData) {
        // Items equal to one already queued are skipped without a write, yet true is returned
        // either way.
        if (!queueList.contains(aData)) {
            queueList.add(aData);
            synchroniseQueue();
        }
        return true;
    }

    @Override
    public synchronized T remove() {
        // An empty queue yields null, and the list is still rewritten to storage.
        T t = queueList != null && queueList.size() > 0 ? queueList.remove(0) : null;
        synchroniseQueue();
        return t;
    }

    @Override
    public synchronized void remove(int numberOfItems) {
        // Removes one item at a time, each with its own write. Asking for more than size() just
        // makes the extra calls return null.
        while (numberOfItems > 0) {
            remove();
            numberOfItems--;
        }
    }

    @Override
    public synchronized T peek() {
        return queueList != null && queueList.size() > 0 ? queueList.get(0) : null;
    }

    @Override
    public synchronized boolean isEmpty() {
        if (queueList != null) {
            return queueList.isEmpty();
        }
        return true;
    }

    @Override
    public synchronized int size() {
        if (queueList != null) {
            return queueList.size();
        }
        return 0;
    }

    public synchronized List<T> asList() {
        // Returns the live list, not a copy. Changes made through it reach storage only at the
        // next add, remove or flush.
        return queueList;
    }

    /**
     * Remove all the items from this queue instance.
     */
    public synchronized void flush() {
        queueList.clear();
        synchroniseQueue();
    }

    private synchronized void synchroniseQueue() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        // The whole list is serialized on each call, so the cost grows with queue length.
        editor.putString(queueName, gson.toJson(Collections.synchronizedList(queueList)));
        editor.apply();
    }
}
