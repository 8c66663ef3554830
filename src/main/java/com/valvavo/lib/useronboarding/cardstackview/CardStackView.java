package com.valvavo.lib.useronboarding.cardstackview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that shows its items as a CardStackLayoutManager stack; the top card follows a
 * finger drag and is swiped off or put back when the finger lifts.
 */
public class CardStackView extends RecyclerView {

    private float downX, downY;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CardStackLayoutManager manager() {
        return getLayoutManager() instanceof CardStackLayoutManager ? (CardStackLayoutManager) getLayoutManager() : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getRawX();
            downY = e.getRawY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && manager() != null
                && Math.hypot(e.getRawX() - downX, e.getRawY() - downY) > 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CardStackLayoutManager manager = manager();
        if (manager == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                manager.drag(e.getRawX() - downX, e.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                manager.release();
                return true;
            default:
                return true;
        }
    }

    /** Swipes the top card off as the layout manager's swipe setting says. */
    public void swipe() {
        CardStackLayoutManager manager = manager();
        if (manager != null) {
            manager.swipe();
        }
    }

    /** Brings the last swiped card back. */
    public void rewind() {
        CardStackLayoutManager manager = manager();
        if (manager != null) {
            manager.rewind();
        }
    }

    /** Swipes off every card left, one after another, each reported as a swipe. */
    public void swipeAll() {
        CardStackLayoutManager manager = manager();
        if (manager != null) {
            while (manager.swipe()) {
                // each swipe is reported to the listener
            }
        }
    }
}
