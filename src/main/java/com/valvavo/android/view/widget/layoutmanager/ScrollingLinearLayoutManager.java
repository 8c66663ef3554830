/*
 * Adds a smooth scroll whose duration comes from an estimated pixel distance.
 * smoothScrollToPosition estimates that distance from the gap in positions times the first
 * attached child's height. It then builds a VectorSmoothScroller with the estimate and the
 * maxScrollDistance cap. The scroller turns the distance into one total time in its constructor.
 * After that it gives each chunk of movement a share of that total in proportion to its pixels, so
 * the whole scroll takes about the precomputed time.
 */
package com.valvavo.android.view.widget.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time in milliseconds that the scroller uses for estimates of 10000px or more. When it is
     * zero or negative, the scroller uses the time for 10000px instead.
     */
    private int maxScrollDistance;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        int scrollDistance;
        // The estimate relies on a child being attached at index 0 and assumes every item has that
        // child's height.
        View view = recyclerView.getChildAt(0);
        int viewHeight = view.getHeight();

        int currentPosition = recyclerView.getChildLayoutPosition(view);
        // Example: first child at position 3, target 10 and child height 200 give |(3 - 10) * 200|
        // = 1400px.
        scrollDistance = Math.abs((currentPosition - position)*viewHeight);

        // When the target is already the first child, only that child's own offset is left to
        // scroll, so its Y position becomes the distance.
        if(scrollDistance == 0)
            scrollDistance = (int) Math.abs(view.getY());

        VectorSmoothScroller scroller = new VectorSmoothScroller(recyclerView.getContext(),scrollDistance, maxScrollDistance);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class VectorSmoothScroller extends LinearSmoothScroller {

        private final float targetDistance;
        /**
         * Total scroll time in milliseconds, derived once from targetDistance.
         */
        private final float scaledDistance;

        public VectorSmoothScroller(Context context, int targetDistance, int maxDistance) {
            super(context);
            this.targetDistance = targetDistance;

            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The value is milliseconds per pixel for this display, so distance times it is a
            // duration.
            final float millSecondPerInch = calculateSpeedPerPixel(displayMetrics);

            // Distances of 10000px or more use maxDistance (or, when it is unset, the time for
            // 10000px) instead of the per-pixel speed, bounding the time of long jumps.
            scaledDistance = targetDistance < 10000 ? (int)(Math.abs(targetDistance)*millSecondPerInch)
                    : (maxDistance > 0 ? maxDistance : (int)(10000*millSecondPerInch));
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction toward the target comes from the enclosing layout manager.
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        // scroll time is the share of the target distance applied to the scaled total
        @Override
        protected int calculateTimeForScrolling(int dx) {
            final float proportion =  (float)dx / targetDistance;
            // Example: targetDistance 1400, scaledDistance 350 and dx 700 give 0.5 * 350 = 175ms
            // for that chunk.
            return (int)(scaledDistance*proportion);
        }
    }

    /**
     * Protected, so only subclasses or code in the same package can construct it.
     */
    protected ScrollingLinearLayoutManager() {
        super(null);
    }


}
