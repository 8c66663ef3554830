package com.valdano.basephonepemodule.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that measures the height of the provided View instance. Make sure you
 * set the measuredView, before trying to make this visible on the screen.
 */
public class VariableHeightViewPager extends ViewPager {

    private View measuredView;

    public VariableHeightViewPager(Context context) {
        super(context);
    }

    public VariableHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the View to measure
     */
    public void setMeasuredView(View measuredView) {
        this.measuredView = measuredView;
        requestLayout();
    }

    /**
     * A typical onMeasure function that will measure the provided View instance.
     * When Something in ViewPager changes, the view level Layout is again called. That would
     * call this method and it will cause the child measuring with the latest measuredView object.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Without a measured view this behaves as a plain ViewPager.
        if (measuredView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Height is left unspecified so the view reports its full natural height, not one
            // clipped to the pager's available space.
            measuredView.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int measuredHeight = measuredView.getMeasuredHeight();
            // Keeps the exact spec from receiving a negative size.
            if (measuredHeight <= 0) {
                measuredHeight = 0;
            }
            // The pager is then forced to exactly that height; the incoming height spec is
            // ignored, so a parent's limit does not shrink it.
            int height = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            final int combinedWidthSpecs = widthMeasureSpec;
            super.onMeasure(combinedWidthSpecs, height);
        }
    }
}
