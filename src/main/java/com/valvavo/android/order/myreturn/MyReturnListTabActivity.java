package com.valvavo.android.order.myreturn;

import android.support.v4.view.ViewPager;

import com.valvavo.android.R;
import com.valvavo.android.order.BaseOrderActivity;

/**
 * Host class of Return Tab List wherein it holds the child fragments
 */
public class MyReturnListTabActivity extends BaseOrderActivity {
    /**
     * Always 0, the only page of the return adapter.
     */
    private int tabIndex = 0;
    /**
     * Sets up the View Pager Adapter and selects the first tab.
     *
     * @param viewPager to which the MyReturnPagerAdapter will be set.
     */
    @Override protected void setupPager(ViewPager viewPager) {
        viewPager.setAdapter(new MyReturnPagerAdapter(getSupportFragmentManager(), this));
        // Opens on the return list, the single tab.
        viewPager.setCurrentItem(tabIndex);
    }



    @Override protected String refresh() {
        return getString(R.string.my_return);
    }
}
