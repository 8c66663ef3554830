package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CatalogGridView extends BaseGridView {

    public CatalogGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
