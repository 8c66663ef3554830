package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BubbleScrollView extends ScrollView {


    public BubbleScrollView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // height is limited to the first two lines of the FlowLayout child
        int measuredHeight = 0;
        if (getChildCount() > 0) {
            // The first child must be a FlowLayout or the cast throws; with no child the height is
            // zero.
            measuredHeight = ((FlowLayout) getChildAt(0)).getMaxTwoLinesHeight();
        }
        // The raw width spec is passed as a pixel width, and the height ignores the parent's
        // height spec.
        setMeasuredDimension(widthMeasureSpec, measuredHeight);
    }

    public void refreshLayout() {
        // Only when the two-line height changed: a layout pass ends in onGlobalLayout, which calls this again.
        if (getChildCount() > 0 && getMeasuredHeight() != ((FlowLayout) getChildAt(0)).getMaxTwoLinesHeight()) requestLayout();
    }
}
