/*
 * Gives the UI a recently-viewed list and a way to add to it, both through one
 * RecentlyViewedRepository. The LiveData is fetched once in the constructor, so every caller of
 * getRecentlyViewed gets the same instance for this ViewModel's lifetime.
 */
package com.valvavo.android.view.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import com.valvavo.android.lib.recentlyviewed.RecentlyViewedRepository;

import java.util.List;

public class RVViewModel extends AndroidViewModel {

    private RecentlyViewedRepository repository;
    private LiveData<List<RecentlyViewedItem>> recentlyViewed;

    public RVViewModel(Application application) {
        super(application);
        repository = new RecentlyViewedRepository(application);
        recentlyViewed = repository.getAll();
    }

    public LiveData<List<RecentlyViewedItem>> getRecentlyViewed() {
        return recentlyViewed;
    }

    public void addRecentlyViewed(RecentlyViewedItem item) {
        repository.insert(item);
    }
}
