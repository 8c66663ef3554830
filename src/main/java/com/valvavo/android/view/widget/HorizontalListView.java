/*
 * Keeps one child view for each adapter position, rebuilt from scratch by populate whenever the
 * adapter is set or reports a change. Child index always equals adapter position, and the tap
 * lookup, getSelectedView and setSelection all depend on that. onMeasure sizes each child to its
 * own width, onLayout places them edge to edge from x 0, and scrolling moves the view's scroll
 * offset, mirrored in scrollX and clamped to the content width. Touches go through a
 * GestureDetector, where drags scroll and single taps are hit-tested against the children.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Adapter view that lays its items out in one row, left to right, and scrolls sideways. Every item
 * of the adapter gets its view (the thumbnail strips it serves are short); a tap on an item calls
 * the item click listener, and setSelection marks that item selected and scrolls it into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Survives populate: each rebuilt child is marked selected again when its index matches.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Horizontal offset in px, kept by scrollTo between 0 and the content width minus the view
     * width.
     */
    private int scrollX = 0;

    /**
     * Children are not recycled, so any data change rebuilds every child.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() {
            populate();
        }

        @Override public void onInvalidated() {
            populate();
        }
    };

    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // The detector must claim the down event, otherwise it reports no later scroll or tap
            // for that gesture.
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance moved since the previous scroll event, positive when the
                // finger moves left, so adding it moves the content with the finger.
                scrollTo(scrollX + (int) dx);
                return true;
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The tap is in view coordinates while the children are laid out in content
                    // coordinates, so scrollX is added: with scrollX 200, a tap at x 50 becomes
                    // 250 and hits a child spanning 240 to 360.
                    if (e.getX() + scrollX >= child.getLeft() && e.getX() + scrollX < child.getRight()) {
                        // The child index is used as the adapter position.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override public ListAdapter getAdapter() {
        return adapter;
    }

    @Override public void setAdapter(ListAdapter newAdapter) {
        // Unregistering the old adapter stops its later changes from rebuilding this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    @Override public View getSelectedView() {
        // Uses the position as a child index; null when nothing is selected.
        return selectedPosition == INVALID_POSITION ? null : getChildAt(selectedPosition);
    }

    @Override public void setSelection(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        View child = getChildAt(position);
        // Scrolls only when the child lies partly outside the visible span, bringing its left edge
        // to the view's left edge as far as scrollTo's clamp allows.
        if (child != null && (child.getLeft() - scrollX < 0 || child.getRight() - scrollX > getWidth())) {
            scrollTo(child.getLeft());
        }
    }

    private void populate() {
        // The in-layout variants add and remove children without a layout pass each time; the
        // single requestLayout at the end covers them all.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convert view is passed, so the adapter makes a new view for every position.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Children without params wrap their width and fill the height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, i, params, true);
                child.setSelected(i == selectedPosition);
            }
        }
        requestLayout();
    }

    private void scrollTo(int x) {
        // The last child's right edge is the content width, since the children run edge to edge
        // from 0.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        // With 1000 px of content in a 400 px view, x is kept in 0..600, so 700 becomes 600; when
        // the content is narrower than the view the upper bound goes negative and max pins x to 0.
        scrollX = Math.max(0, Math.min(x, contentWidth - getWidth()));
        setScrollX(scrollX);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Children may be at most as tall as the offered height, or unconstrained when no height
        // is given.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only a positive fixed width is exact; wrap and match width both let the child pick
            // its own width.
            int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The width is the spec's size in every mode; the height is the tallest child, resolved
        // against the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // All children start at the top edge; the given bounds are not used.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }
}
