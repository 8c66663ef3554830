package com.valvavo.android.order.myexchange;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvavo.android.R;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.order.BaseOrderFragment;
import com.valvavo.android.order.myreturn.MyReturnListFragment;

/**
 * Supplies the single tab of the exchange list: the paged return list, asking for exchanges
 * (reqTicketType 1) and showing each with its new size.
 */
public class MyExchangePagerAdapter extends FragmentStatePagerAdapter {
    public String[] tabTitles;

    public MyExchangePagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        tabTitles = context.getResources().getStringArray(R.array.order_list_tab);
    }

    @Override public Fragment getItem(int position) {
        BaseOrderFragment<OptionValue> fragment = new MyReturnListFragment();
        Bundle args = new Bundle();
        args.putInt("reqTicketType", 1);
        fragment.setArguments(args);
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
