/*
 * A fixed-size RecyclerView grid that fits as many android:columnWidth-wide columns as its
 * measured width allows, never fewer than two. Without that attribute it keeps its first two
 * columns.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutoFitGridRecyclerView extends RecyclerView {

    private int columnWidth;
    private GridLayoutManager gridLayoutManager;

    public AutoFitGridRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            int[] attrs = new int[]{
                    android.R.attr.columnWidth
            };

            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrs);
            // Gives -1 when the attribute is absent, which makes onMeasure skip the span update.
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
            // Integer division of the measured width: 1080px over 300px gives 3 columns, while
            // 500px over 300px gives 1, which is raised to 2.
            final int columnCount = Math.max(2, getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(columnCount);
        }
    }
}
