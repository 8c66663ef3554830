package com.valvavo.android.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;

import java.lang.ref.WeakReference;

/**
 * Contract for the item views that RenderItemFactory inflates inside a widget's list. The holder
 * sets the widget type, lays the item out for its position, then binds the section and shows the
 * item.
 */
public interface RenderableWidget<T> {
    View getView();

    void setMynacoEventListener(WeakReference<AnalyticsTracker> listener);

    void setmWidgetType(int widgetType);

    /**
     * Applies the spacing for the item at position: widgetType picks the rule, spanCount the
     * columns, spacing is in px and sideSpacing in dp.
     */
    void applyItemSpacing(int widgetType, int spanCount, RecyclerView.Adapter adapter, int spacing, View itemView,
                   int position, int sideSpacing);

    void bindItem(Product2 section, int position, T item);

    /** The item's data changed; what is shown stays until the next refresh. */
    void onItemUpdated(T item);

    /** Draws the item again. */
    void refreshItemView(T item);

    /** Shows the item. */
    void renderItemView(T item);

    /** Columns the item spans, given the section's span count or aspect ratio. */
    int getWidgetSpan(float spanCount);
}
