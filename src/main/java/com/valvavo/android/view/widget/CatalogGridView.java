/*
 * A plain GridView subclass with only the inflation constructor, behaving just like GridView.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CatalogGridView extends GridView {

    public CatalogGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
