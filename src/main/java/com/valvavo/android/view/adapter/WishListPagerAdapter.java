/*
 * Supplies the tabs of a wish-list or cart screen. In wish-list mode every page is a
 * WishListFragment; otherwise page 0 is a CartListFragment and page 1 a WishListFragment. Titles
 * come from one of two string arrays chosen by the mode, and the array's length sets the page
 * count. Each new fragment gets the ItemsLoadedListener held at that moment.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valvavo.android.R;
import com.valvavo.android.cart.ItemsLoadedListener;

public class WishListPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    /**
     * The array's length is the page count and each entry is a tab title, so it must match the
     * fragments getItem can build.
     */
    public String[] titles;

    private ItemsLoadedListener listener;
    private boolean  wishListMode;

    public WishListPagerAdapter(FragmentManager fm, Context context, boolean wishListMode) {
        super(fm);
        this.wishListMode = wishListMode;
        if (this.wishListMode) {
            titles = context.getResources().getStringArray(R.array.wish_list_tab);
        }else{
            titles = context.getResources().getStringArray(R.array.cart_wish_list_tab);
        }
    }

    /**
     * Only fragments created after this call get the listener, so it should be set before the
     * pager first asks for pages.
     */
    public void setListener(ItemsLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        com.valvavo.android.cart.WishListFragment fragment = null;
        if (wishListMode) {
            fragment = new com.valvavo.android.view.fragment.WishListFragment();
            fragment.setListener(listener);
        } else {
            switch (position) {
                case 0:
                    fragment = new com.valvavo.android.view.fragment.CartListFragment();
                    fragment.setListener(listener);
                    break;
                case 1:
                    fragment = new com.valvavo.android.view.fragment.WishListFragment();
                    fragment.setListener(listener);
                    break;

                default:
                    break;
            }
        }
        // Retaining the instance keeps the fragment object across configuration changes of its
        // host activity.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
