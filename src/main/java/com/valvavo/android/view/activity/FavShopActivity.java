package com.valvavo.android.view.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvavo.android.view.activity.callbacks.SelectionHandler;
import com.valvavo.android.view.fragment.FavShopBottomSheetFragment;
import com.valvavo.android.view.viewModels.FavShopViewModel;

/**
 * Hosts the saved-shops sheet over the catalog, with the extras the grid passes
 * ("favshop_arrayList", "non_applicable_favshops"). Picking a shop returns its index to the grid
 * (result 1000, "fav_shop_clicked_index"); saving and removing a shop go to the favourites store.
 * Closing the sheet closes this screen.
 */
public class FavShopActivity extends AppCompatActivity implements SelectionHandler {

    private FavShopViewModel favShopViewModel;
    /** Set while a save is being written, so a second tap on save is ignored. */
    private volatile boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favShopViewModel = ViewModelProviders.of(this).get(FavShopViewModel.class);
        if (savedInstanceState == null) {
            FavShopBottomSheetFragment sheet = new FavShopBottomSheetFragment();
            sheet.setArguments(getIntent().getExtras());
            sheet.show(getSupportFragmentManager(), "favshop");
        }
    }

    @Override
    public boolean isActive() {
        return saving;
    }

    @Override
    public void onIndexChanged(int index) {
        Intent data = new Intent();
        data.putExtra("fav_shop_clicked_index", index);
        setResult(1000, data);
        finish();
    }

    @Override
    public void onItemChanged(String key, int index) {
        saving = true;
        favShopViewModel.addFavourite(key, index);
        saving = false;
    }

    @Override
    public void onItemRemoved(String key, int index) {
        favShopViewModel.removeFavourite(key, index);
    }
}
