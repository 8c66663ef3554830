/*
 * A RenderWidgetItem subclass that adds only the inflation constructor, so all rendering and
 * binding come from RenderWidgetItem.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valvavo.android.view.widget.render.RenderWidgetItem;

/**
 * Render api-send widget items in this
 */
public class ApiDrivenWidgetItem extends RenderWidgetItem {

    public ApiDrivenWidgetItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
