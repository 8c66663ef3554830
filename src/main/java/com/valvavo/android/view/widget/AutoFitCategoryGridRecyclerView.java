/*
 * A fixed-size RecyclerView grid whose column count is set from outside rather than from its
 * width. It starts with two columns. Once measured, if android:columnWidth was given, the span
 * count becomes the external count, with 1 as the lowest.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoFitCategoryGridRecyclerView extends RecyclerView {

    private int columnWidth;
    private GridLayoutManager gridLayoutManager;
    private int externalSpanCount = 1;

    public AutoFitCategoryGridRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            int[] attrs = new int[]{
                    android.R.attr.columnWidth
            };

            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrs);
            // Pixel size of android:columnWidth, or -1 when absent; here it only decides whether
            // onMeasure sets the span.
            columnWidth = typedArray.getDimensionPixelSize(0, -1);
            typedArray.recycle();
        }

        setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0) {
            // Width plays no part: externalSpanCount 3 gives 3 columns, and 0 or a negative value
            // gives 1. Without a positive column width the grid stays at two.
            final int columnCount = Math.max(1, externalSpanCount);
            gridLayoutManager.setSpanCount(columnCount);
        }
    }

    /**
     * Takes effect at the next measure pass; no layout is requested here.
     */
    public void setExternalSpanCount(int externalSpanCount) {
        this.externalSpanCount = externalSpanCount;
    }
}
