/*
 * Supplies the order screen's single pager page. getCount returns 1, so only position 0 is
 * requested. That position yields a MyOrderListFragment set to be retained across configuration
 * changes. tabTitles is read from the order_list_tab array at construction.
 */
package com.valvavo.android.order.myorder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvavo.android.R;
import com.valvavo.android.model.response.ReturnableItem;
import com.valvavo.android.order.BaseOrderFragment;

public class MyOrderPagerAdapter extends FragmentStatePagerAdapter {
    public String[] tabTitles;

    public MyOrderPagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        tabTitles = context.getResources().getStringArray(R.array.order_list_tab);
    }

    @Override public Fragment getItem(int position) {
        BaseOrderFragment<ReturnableItem> fragment = null;


        switch (position) {
            case 0:
                fragment = new MyOrderListFragment();
                break;
        }
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override public int getCount() {
        return 1;
    }

    /**
     * Tabs are shown without titles.
     */
    @Override public CharSequence getPageTitle(int position) {
        return "";
    }
}
