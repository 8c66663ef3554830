package com.valvavo.android.lib.recentlyviewed;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently viewed products of this run, newest first and each once, capped at 20.
 */
public class RecentlyViewedRepository {
    private static final int MAX_ITEMS = 20;
    private static final MutableLiveData<List<RecentlyViewedItem>> all = new MutableLiveData<>();

    public RecentlyViewedRepository(Application application) {
        if (all.getValue() == null) {
            all.setValue(new ArrayList<RecentlyViewedItem>());
        }
    }

    public LiveData<List<RecentlyViewedItem>> getAll() {
        return all;
    }

    public void insert(RecentlyViewedItem item) {
        List<RecentlyViewedItem> items = new ArrayList<>(all.getValue());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (String.valueOf(items.get(i).getId()).equals(String.valueOf(item.getId()))) {
                items.remove(i);
            }
        }
        items.add(0, item);
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        all.postValue(items);
    }
}
