/*
 * Inflates the item view for a widget type code, looking the layout up in a static map and falling
 * back to the generic render_widget_item layout for codes that are not mapped.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.view.widget.RenderableWidget;

import java.util.HashMap;

public class RenderItemFactory {

    /**
     * Codes 9 and 10 share the text layout, and 19 and 20 share the timer layout. Any code not
     * listed, such as 7, gets render_widget_item.
     */
    private static HashMap<Integer, Integer> itemLayouts = new HashMap<>();

    static {
        itemLayouts.put(21, R.layout.api_driven_widget_item);
        itemLayouts.put(10, R.layout.render_widget_item_with_text);
        itemLayouts.put(9, R.layout.render_widget_item_with_text);
        itemLayouts.put(20, R.layout.timer_widget_item);
        itemLayouts.put(19, R.layout.timer_widget_item);
        itemLayouts.put(23, R.layout.item_slot_info_widget);
    }

    public static RenderableWidget createItemView(Context context, ViewGroup parent, int type) {
        Integer layout = itemLayouts.get(type);
        if (layout != null) {
            // The layout root must be a RenderableWidget or the cast throws. With attachToRoot
            // false, parent supplies the layout params but the caller must add the view itself.
            return (RenderableWidget) LayoutInflater.from(context).inflate(layout, parent, false);
        } else {
            return (RenderableWidget) LayoutInflater.from(context).inflate(R.layout.render_widget_item, parent, false);
        }
    }
}
