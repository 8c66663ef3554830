/*
 * Pager whose page change listener stops the parent from intercepting touches while a drag is in
 * progress and releases it when scrolling goes idle or settles, so horizontal swipes are not taken
 * over by a scrolling parent.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ProductGallery extends ViewPager {

    public ProductGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageChangeListener();
    }

    private void initPageChangeListener() {
        // setOnPageChangeListener keeps a single listener, so this replaces any listener set from
        // outside.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A single-page adapter drops the listener, leaving the parent free to intercept; any
        // other adapter, including null, reinstalls it.
        if (adapter != null && adapter.getCount() == 1) {
            setOnPageChangeListener(null);
        } else {
            initPageChangeListener();
        }
    }
}
