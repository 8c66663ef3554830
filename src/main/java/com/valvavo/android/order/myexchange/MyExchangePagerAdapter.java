package com.valvavo.android.order.myexchange;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvavo.android.R;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.order.BaseOrderFragment;
import com.valvavo.android.order.myreturn.MyReturnListFragment;

/**
 * Supplies the single tab of the exchange list. Exchanges come back in the same paged list as
 * returns (the return list request), so the page is that list.
 */
public class MyExchangePagerAdapter extends FragmentStatePagerAdapter {
    public String[] tabTitles;

    public MyExchangePagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        tabTitles = context.getResources().getStringArray(R.array.order_list_tab);
    }

    @Override public Fragment getItem(int position) {
        BaseOrderFragment<OptionValue> fragment = new MyReturnListFragment();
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
