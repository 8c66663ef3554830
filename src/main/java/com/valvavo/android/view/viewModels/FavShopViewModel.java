/*
 * Gives the UI favourite-shop actions by passing each call straight to a FavShopRepository made
 * for this ViewModel: counting through countExplicit, adding through markExplicit and removing
 * through delete, with a shop keyed by its code plus concept.
 */
package com.valvavo.android.view.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.valvavo.favshop.FavShopRepository;

public class FavShopViewModel extends AndroidViewModel {

    private FavShopRepository favShopStore;

    public FavShopViewModel(Application application) {
        super(application);
        favShopStore = new FavShopRepository(application);
    }

    public int getFavouriteCount() {
        return favShopStore.countExplicit();
    }

    public void addFavourite(String shopCode, int concept) {
        favShopStore.markExplicit(shopCode, concept);
    }

    public void removeFavourite(String shopCode, int concept) {
        favShopStore.delete(shopCode, concept);
    }
}
