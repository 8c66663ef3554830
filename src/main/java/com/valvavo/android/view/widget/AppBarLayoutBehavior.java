package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom Behavior that stops a fling of the scrolling child once the app bar
 * has reached either end of its scroll range.
 */

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
    public AppBarLayoutBehavior() {
        super();
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        updateAppBarStateForScroll(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        updateAppBarStateForScroll(dy, child, target, type);
    }

    /**
     * Only non-touch scrolls are checked; a touch drag against either end is left as is.
     */
    private void updateAppBarStateForScroll(int dy, AppBarLayout child, View target, int type) {

        // type 1 is a non-touch (fling) scroll
        if (type == 1) {
            // Stop the fling when it pushes against either end: dy < 0 while the
            // offset is zero, or dy > 0 while the offset equals the full scroll range
            int curOffset = getTopAndBottomOffset();
            // Offset 0 means fully expanded and minus the total scroll range means fully
            // collapsed. Example: range 300, offset -300 with dy > 0 stops the fling.
            if ((dy < 0 && curOffset == 0) || (dy > 0 && curOffset == -child.getTotalScrollRange())) {
                android.support.v4.view.ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }

}
