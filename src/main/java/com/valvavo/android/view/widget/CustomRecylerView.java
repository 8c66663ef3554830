/*
 * Records where each touch gesture starts and, on each move, asks the parent to stop intercepting
 * while the drag leans horizontal, so sideways drags stay with this list. Whether to intercept is
 * still decided by RecyclerView itself.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecylerView extends RecyclerView {
    private float touchStartX;
    private float touchStartY;

    public CustomRecylerView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();

                break;
            case MotionEvent.ACTION_MOVE:

                float dX = ev.getX();
                float dY = ev.getY();

                // Horizontal travel is weighted by 2.7474, so the parent is blocked unless
                // vertical travel exceeds that multiple; e.g. dx 10 and dy 25 give 27.474 >= 25,
                // so the parent is blocked.
                if (Math.abs(dX - touchStartX) * 2.7474f >= Math.abs(dY - touchStartY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            // Up, cancel and any other action value reset the start point and let the parent
            // intercept again.
            default:
                touchStartX = ev.getX();
                touchStartY = ev.getY();

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
