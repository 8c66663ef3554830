/*
 * App bar behaviour that lets a fling in a RecyclerView carry on into the app bar once the list
 * reaches its top. The first nested fling from a RecyclerView only attaches a FlingScrollListener.
 * Later flings store whether the list consumed them and their velocities, and any nested scroll
 * clears that flag again. When the list then scrolls upward with the flag set and its first item
 * flush at the top, the listener dispatches a nested fling itself so the app bar receives the
 * remaining velocity.
 */
package com.valvavo.android.view.widget.parallax;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerBehaviour extends AppBarLayout.Behavior {

    /**
     * Created on the first RecyclerView fling and kept afterwards, staying attached to that first
     * list.
     */
    private FlingScrollListener flingListener;

    public RecyclerBehaviour() {
        super();
    }

    public RecyclerBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // On that first fling no velocity is stored, so flingEnabled keeps its false default until
        // a later fling.
        if (target instanceof RecyclerView && flingListener == null) {
            flingListener = new FlingScrollListener(child);
            ((RecyclerView) target).addOnScrollListener(flingListener);
        } else {
            if (flingListener != null) {
                // Only a fling that the list itself consumed arms the listener.
                flingListener.setFlingEnabled(consumed);
                flingListener.setVelocityX(velocityX);
                flingListener.setVelocityY(velocityY);
            }
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (flingListener != null) {
            // A drag between flings disarms the listener, so ordinary scrolling never triggers a
            // dispatched fling.
            flingListener.setFlingEnabled(false);
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

    }

    private class FlingScrollListener extends RecyclerView.OnScrollListener {

        private AppBarLayout appBarLayout;
        private boolean flingEnabled;
        private float velocityX;
        private float velocityY;
        /**
         * Holds the clock time when velocityY was stored, and later the elapsed milliseconds once
         * the top is reached.
         */
        private long timestamp;

        public void setVelocityY(float velocityY) {
            this.velocityY = velocityY;
            timestamp = System.currentTimeMillis();
        }

        public FlingScrollListener(AppBarLayout appBarLayout) {
            this.appBarLayout = appBarLayout;
        }

        public boolean getFlingEnabled() {
            return flingEnabled;
        }

        public void setFlingEnabled(boolean flingEnabled) {
            this.flingEnabled = flingEnabled;
        }

        public void setVelocityX(float velocityX) {
            this.velocityX = velocityX;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only upward content movement (negative dy) is considered.
            if (dy < 0) {
                if (getFlingEnabled()) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The top counts as reached only when position 0 is the first visible item and
                    // its top edge is at 0. This expects a LinearLayoutManager and a view found
                    // for the first visible position.
                    boolean isFirstItemVisible = manager.findViewByPosition(manager.findFirstVisibleItemPosition()).getTop() == 0 && manager.findFirstVisibleItemPosition() == 0;
                    if (isFirstItemVisible) {
                        // Disarmed before dispatching, so each stored fling is forwarded at most
                        // once.
                        setFlingEnabled(false);
                        if(velocityY < 0) {
                            // timestamp now holds the milliseconds since the velocity was stored.
                            timestamp = (System.currentTimeMillis() - timestamp);
                            if(recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)) {
                                // The elapsed milliseconds are added to the negative velocity,
                                // shrinking it: -3000 after 500ms becomes -2500. If that would
                                // make it zero or positive, the velocity stays unchanged.
                                if(timestamp + velocityY < 0) {
                                    velocityY += timestamp;
                                }
                                // The fling goes out only if no ancestor took it in the pre-fling
                                // step, and false marks it as not consumed by the list.
                                if(!recyclerView.dispatchNestedPreFling(velocityX, velocityY)) {
                                    recyclerView.dispatchNestedFling(velocityX, velocityY, false);
                                }
                            }
                        }
                    }
                }
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
