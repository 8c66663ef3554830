package com.valvavo.android.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvavo.android.R;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.fragment.BrandsFragment;
import com.valvavo.android.view.fragment.CategoriesFragment;

/**
 * The Class BrandsPagerAdapter.
 */
public class BrandsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab titles come from a string array; its length decides how many pages exist.
     */
    public String[] titles;
    public Context context;
    private boolean showAllTabs;

    public BrandsPagerAdapter(FragmentManager fm, Context ctx, boolean showAllTabs) {
        super(fm);
        this.showAllTabs = showAllTabs;
        titles = ctx.getResources().getStringArray(R.array.category_brand_tab);
        context = ctx;
    }

    /**
     * Override the method to get the Fragment on Specific index page.
     *
     * @param index the index
     * @return the item
     */
    @Override
    public Fragment getItem(int index) {
        // Only indices 0 and 1 create a fragment; any other index leaves it null and
        // setRetainInstance throws a NullPointerException.
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new CategoriesFragment();
                break;
            case 1:
                fragment = new BrandsFragment();
                // The brands page gets its endpoint with key and platform query parameters
                // appended, passed as fragment arguments.
                String brandUrl = ApiEndpoint.getPageApi.getApiUrl(context);
                brandUrl = AppHelper.appendQueryParams(brandUrl, new String[]{"key", "brandhome", "platform", "android"});
                Bundle bundle = new Bundle();
                bundle.putString("brand_url", brandUrl);
                bundle.putString("brand", "brandhome");
                fragment.setArguments(bundle);
                break;
        }
        // Retain the fragment instance even after orientation change.
        fragment.setRetainInstance(true);
        return fragment;

    }

    /**
     * Override the method to get title for specific page.
     *
     * @param position the position
     * @return the page title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        int size = titles.length;
        // Hiding tabs drops only the last title, e.g. 2 titles with showAllTabs false leaves just
        // the categories page.
        return showAllTabs ? size : size - 1;
    }


}
