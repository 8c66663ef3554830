/*
 * Scrolling-view behaviour that also fades a count view while content scrolls. It accepts any
 * nested scroll on the vertical axis alone. On each pre-scroll step it first runs the parent
 * handling, then fades the child's total_count_view in on upward movement and out on downward
 * movement.
 */
package com.valvavo.android.view.widget.parallax;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.valvavo.android.R;

public class BottomBehaviour extends AppBarLayout.ScrollingViewBehavior {
    public BottomBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // 2 is the vertical-axis flag on its own; any other axes value is left to the parent
        // behaviour.
        if (nestedScrollAxes == 2)
            return true;
        else
            return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed, int[] consumed) {
        super.onNestedPreScroll(parent, child, target, dxConsumed, dyConsumed, consumed);
        // Here dyConsumed holds this step's pre-scroll delta, and the count view is looked up
        // inside the child on every step.
        showHideCount(dyConsumed, child.findViewById(R.id.total_count_view));
    }

    private void showHideCount(int dy, View view) {
        // Moves within 20px either way leave the alpha unchanged, so small jitters do not restart
        // the one-second fade.
        if (dy < -20) { //scroll up
            view.animate().alpha(1f).setDuration(1000);
        } else if (dy > 20) { //scroll down
            view.animate().alpha(0f).setDuration(1000);
        }
    }
}
