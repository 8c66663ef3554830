/*
 * Contract for views that render widget data of type T: they bind a section, an item or a whole
 * widget, accept an analytics listener and return themselves as a View.
 */
package com.valvavo.android.view.widget.render;

import android.view.View;

import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;

import java.lang.ref.WeakReference;

public interface RenderWidget<T> {
    public View getView();
    public void bindSection(T section);
    public void setMynacoEventListener(WeakReference<AnalyticsTracker> mynacoEventListener);
    public void bindItem(T item);
    public void bindWidget(T widget);
    public int convertDpToPx(float dp);
}
