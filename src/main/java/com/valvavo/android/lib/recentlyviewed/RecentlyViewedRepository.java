/*
 * Keeps recently viewed products in static LiveData, so every repository instance shares one list.
 * Each insert publishes a fresh list with the new item first, one entry per id, capped at twenty.
 */
package com.valvavo.android.lib.recentlyviewed;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The products viewed in this process, newest first and each once, as LiveData shared by every
 * screen that shows them.
 */
public class RecentlyViewedRepository {

    private static final int MAX_ITEMS = 20;
    private static final MutableLiveData<List<RecentlyViewedItem>> items = new MutableLiveData<>();
    private static List<RecentlyViewedItem> latest;

    public RecentlyViewedRepository(Application application) {
        // Only the first instance seeds the empty list; setValue must run on the main thread.
        if (items.getValue() == null) {
            items.setValue(new ArrayList<RecentlyViewedItem>());
        }
    }

    public LiveData<List<RecentlyViewedItem>> getAll() {
        return items;
    }

    public void insert(RecentlyViewedItem item) {
        synchronized (items) {
            List<RecentlyViewedItem> list = new ArrayList<>();
            list.add(item);
            // Uses the last list built here rather than getValue, because postValue publishes
            // later and two quick inserts would otherwise both start from the stale list. Ids
            // match by equals, and two null ids count as the same.
            for (RecentlyViewedItem old : latest != null ? latest : items.getValue()) {
                boolean same = old.getId() == null ? item.getId() == null : old.getId().equals(item.getId());
                if (!same && list.size() < MAX_ITEMS) list.add(old);
            }
            latest = list;
            items.postValue(list);
        }
    }
}
