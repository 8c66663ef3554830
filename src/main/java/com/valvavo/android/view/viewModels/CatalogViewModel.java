/*
 * Records that a shop's catalog was viewed by passing the shop code, concept and URL to this
 * ViewModel's own FavShopRepository, stamped with the current wall-clock time in milliseconds.
 */
package com.valvavo.android.view.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.valvavo.favshop.FavShopRepository;

public class CatalogViewModel extends AndroidViewModel {
    private FavShopRepository favShopStore;

    public CatalogViewModel(Application application) {
        super(application);
        favShopStore = new FavShopRepository(application);
    }

    public void trackCatalogView(String shopCode, int concept, String shopUrl) {
        favShopStore.updateLastUsed(shopCode, concept, shopUrl, System.currentTimeMillis());
    }
}
