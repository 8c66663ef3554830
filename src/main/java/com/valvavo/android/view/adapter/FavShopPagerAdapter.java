package com.valvavo.android.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvavo.android.view.activity.FavShopTourActivity;

/**
 * The four pages of the fav-shop tour, in order: the messages, choosing filters, creating a fav
 * shop, and getting started.
 */
public class FavShopPagerAdapter extends FragmentStatePagerAdapter {

    public FavShopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FavShopTourActivity.TourMessagesFragment();
            case 1:
                return new FavShopTourActivity.ChooseFiltersFragment();
            case 2:
                return new FavShopTourActivity.CreateFavshopFragment();
            default:
                return new FavShopTourActivity.TourGetStartedFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
