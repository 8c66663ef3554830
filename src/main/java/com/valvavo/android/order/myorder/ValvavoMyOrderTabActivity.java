package com.valvavo.android.order.myorder;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valvavo.android.R;
import com.valvavo.android.order.BaseOrderActivity;
import com.valvavo.android.view.fragment.RenderFragment;

/**
 * Host class of Order Tab List wherein it holds the child fragments
 */
public class ValvavoMyOrderTabActivity extends BaseOrderActivity {

    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags the shared render fragment to reload, so opening the order list always starts from
        // fresh data rather than a previously shown state.
        RenderFragment.shouldRefresh = true;
    }

    /**
     * Sets up the View Pager Adapter and selects the first tab.
     *
     * @param viewPager to which the MyOrderPagerAdapter will be set.
     */
    @Override protected void setupPager(ViewPager viewPager) {
        viewPager.setAdapter(new MyOrderPagerAdapter(getSupportFragmentManager(), this));
        // tabIndex stays 0 and the adapter has one page, so this selects the only tab.
        viewPager.setCurrentItem(tabIndex);
    }

    @Override protected String refresh() {
        return getString(R.string.my_order);
    }

}
