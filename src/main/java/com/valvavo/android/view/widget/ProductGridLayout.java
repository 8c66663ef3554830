/*
 * Measures and lays out children in rows that wrap when the next child would pass the right edge,
 * skipping GONE children. onMeasure and onLayout apply the same wrap rule so the measured height
 * matches the rows laid out. The gaps come from static fields shared by every instance, so a
 * change reaches each grid only at its next measure.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, wrapping to a new row when the next child does not
 * fit, with ProductSpacing's gaps between columns and rows. Used for the products of an article.
 */
public class ProductGridLayout extends ViewGroup {

    /** The gaps between products, shared by every grid. */
    public static class ProductSpacing {
        /**
         * Static and shared: one value for every grid.
         */
        public static int horizontalSpacing;
        public static int verticalSpacing;
    }

    public ProductGridLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With unbounded width no child ever wraps and all of them share one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps the first child of a row in that row even when it alone is wider than
            // maxWidth.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + ProductSpacing.verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + ProductSpacing.horizontalSpacing;
            // x already includes the trailing gap, which is taken off: children of 100 and 80 with
            // a gap of 10 give x 200 and a row width of 190.
            widest = Math.max(widest, x - ProductSpacing.horizontalSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Rows are added only on wrap, so the last row is added here, with no gap below it.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The same wrap rule as onMeasure, offset by the left padding and checked against the
            // laid-out right edge.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + ProductSpacing.verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + ProductSpacing.horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
