package com.valvavo.android.lib.recentlyviewed;

import java.util.List;
import android.arch.lifecycle.LiveData;
public class RecentlyViewedRepository {
    private LiveData<List<RecentlyViewedItem>> all;

    public LiveData<List<RecentlyViewedItem>> getAll() {
        return all;
    }

    public void insert(RecentlyViewedItem arg0) {
    }
}
