/*
 * Order screen that pages through exchange lists: setupPager installs a MyExchangePagerAdapter and
 * opens the first page, and refresh supplies the my_exchange string.
 */
package com.valvavo.android.order.myexchange;

import android.support.v4.view.ViewPager;

import com.valvavo.android.R;
import com.valvavo.android.order.BaseOrderActivity;

public class MyExchangeListTabActivity extends BaseOrderActivity {

    private int selectedTab = 0;

    @Override
    protected void setupPager(ViewPager viewPager) {
        MyExchangePagerAdapter myExchangePagerAdapter
                = new MyExchangePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(myExchangePagerAdapter);
        // Calling setCurrentItem(0) after setAdapter selects the first page whatever position the
        // pager held before.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected String refresh() {
        return getString(R.string.my_exchange);
    }
}
