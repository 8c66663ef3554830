/*
 * Shows one radio-button dot per ViewPager page and checks the dot of the selected page. A count
 * or a banner list sizes the group: fewer than two pages hides it, otherwise the dots are rebuilt
 * with the current background resource. As a page change listener, it moves the checked dot on
 * selection and tells its parent whether to intercept touches while the pager scrolls.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvavo.android.R;
import com.valvavo.android.model.response.details.Category;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;

public class PageIndicator extends RadioGroup implements ViewPager.OnPageChangeListener {

    /**
     * Number of dots last built; it stays unchanged when a call hides the group.
     */
    private int count;

    //Default Resource
    private int drawableResId = R.drawable.indicator_bg;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        // Negative counts throw; zero or one hides the group and returns, leaving the existing
        // dots and count as they are.
        if (count < 0) {
            throw new IllegalArgumentException("Indicator count cannot less than zero.");
        }

        if (count <= 1) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        this.count = count;
        // Clearing first keeps repeated calls from stacking dots on top of the previous set.
        removeAllViews();
        addDots();
    }

    public void setIndicatorCount(ArrayList<Category> bannerList) {
        // Unlike the int overload this never throws, and its dots are smaller (6dp instead of 8dp)
        // with a 2.5dp margin.
        if (AppHelper.isListEmpty(bannerList)) {
            setVisibility(View.GONE);
        } else if (bannerList.size() <= 1) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.count = bannerList.size();
            removeAllViews();
            addDotsFromList(bannerList);
        }
    }

    public int getIndicatorCount() {
        return count;
    }

    private void addDots() {
        final int count = getIndicatorCount();
        final float scale = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            // Converts dp to pixels with rounding: at density 2.0, 8*2+0.5 gives 16 px, and
            // 2*2+0.5 truncates 4.5 to 4 px.
            final int px = (int) (8 * scale + 0.5f);
            final int margin = (int) (2 * scale + 0.5f);
            RadioButton button = new RadioButton(getContext());
            // These dots ignore taps, so the checked dot changes only through setCurrentItem.
            button.setClickable(false);
            button.setBackgroundResource(getDrawableResID());
            // A transparent button drawable hides the radio glyph, so only the background resource
            // is drawn.
            button.setButtonDrawable(R.color.transparent);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(px, px);
            params.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(params);
            addView(button);
        }
    }

    private void addDotsFromList(ArrayList<Category> bannerList) {

        final float scale = getResources().getDisplayMetrics().density;
        for (int i = 0; i < bannerList.size(); i++) {
            final int px = (int) (6 * scale + 0.5f);
            final int margin = (int) (2.5 * scale + 0.5f);
            RadioButton button = new RadioButton(getContext());
            button.setBackgroundResource(getDrawableResID());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(px, px);
            params.setMargins(margin, margin, margin, margin);
            button.setButtonDrawable(R.color.transparent);
            button.setLayoutParams(params);
            addView(button);
        }
    }

    public void setCurrentItem(int position) {
        // Positions without a child are ignored; checking one button in the RadioGroup unchecks
        // the one checked before.
        if (getChildAt(position) != null)
            ((RadioButton) getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While the user drags, the parent is asked not to intercept touches, so the swipe stays
        // with the pager; idle and settling hand interception back.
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

    //Setting Drawable Resource for Indicators
    public void setDrawableResID(int res) {
        // Applies only to dots built afterwards, so set it before setIndicatorCount.
        drawableResId = res;
    }

    //Returns Resource Id
    private int getDrawableResID() {
        return drawableResId;
    }
}
