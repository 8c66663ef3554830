/*
 * A ListView that measures every row so it takes the full height of its content. It measures again
 * only when it has no height yet or after its adapter reports a data change; otherwise it keeps
 * its last size.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CartFullHeightListView extends ListView {
    private boolean needsRemeasure = false ;

    public CartFullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(getMeasuredHeight() == 0 || needsRemeasure) {
            // measure all rows so the list takes its full content height
            int customHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, customHeightSpec);
            // Pins the layout height to the content height; getLayoutParams() must not be null at
            // this point.
            getLayoutParams().height = getMeasuredHeight();
            needsRemeasure = false;
        } else {
            // Keeps the last size and ignores the new specs until a data change sets
            // needsRemeasure.
            setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight() );
        }
    }

    private DataSetObserver dataSetObserver;
    @Override
    public void setAdapter(ListAdapter adapter) {
        if(getAdapter() != null &&  dataSetObserver != null){
            getAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
        if(adapter != null) {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                       // Only sets the flag; the new height is taken on the next measure pass.
                       needsRemeasure = true;
                }
              };
            adapter.registerDataSetObserver(dataSetObserver);

        }

    }
}
