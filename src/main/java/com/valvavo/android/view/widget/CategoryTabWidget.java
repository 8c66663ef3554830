/*
 * A TabLayout that shows one icon tab per SelectionItem and serves as a RenderWidget. bindWidget
 * and bindSection both rebuild the tabs from the given list, while bindItem goes to onItemsBound,
 * which does nothing. Each rebuild clears all tabs, inflates item_category for each item, binds it
 * through CategoryAdapter2.CategoryViewHolder with the name hidden, and registers this class as
 * its own tab-selection listener.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.view.adapter.CategoryAdapter2;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.widget.render.RenderWidget;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryTabWidget extends TabLayout implements TabLayout.OnTabSelectedListener, RenderWidget {
    /**
     * Static, so one value is shared by every instance; it starts at -1 so that the first
     * selection always counts.
     */
    private static int selectedPosition = -1;
    private List<SelectionItem> categories;
    /**
     * Held weakly so this widget does not keep the tracker alive.
     */
    private WeakReference<AnalyticsTracker> mynacoListener;

    @Override
    public void bindItem(Object item) {
        // Unchecked cast: data of any other type throws ClassCastException.
        onItemsBound((List<SelectionItem>) item);
    }

    @Override
    public void bindSection(Object section) {
        setItems((List<SelectionItem>) section);
    }

    @Override
    public void bindWidget(Object data) {
        populateTabs((List<SelectionItem>) data);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {
        this.mynacoListener = mynacoEventListener;
    }


    public CategoryTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populateTabs(List<SelectionItem> categories) {
        this.categories = categories;
        removeAllTabs();
        // A null list throws here.
        int count = this.categories.size();
        for (int i = 0; i < count; i++) {
            SelectionItem category = this.categories.get(i);
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_category, null, false);
            CategoryAdapter2.CategoryViewHolder holder = new CategoryAdapter2.CategoryViewHolder(view);
            holder.bind(null,category, getContext(), 1);
            Tab tab = newTab().setCustomView(view);
            holder.nameView.setVisibility(View.GONE);
            addTab(tab);
        }
        // More than four tabs switches to scrollable mode. Four or fewer leave the mode as it was,
        // so a scrollable mode set by an earlier, longer list stays.
        if(getTabCount() > 4) {
            setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        setTabGravity(TabLayout.GRAVITY_FILL);
        addOnTabSelectedListener(this);
    }

    public void setItems (List<SelectionItem> items) {
        this.categories = items;
        populateTabs(items);
    }

    public void onItemsBound(List<SelectionItem> items) {

    }

    @Override
    public int convertDpToPx(float dp) {
        TypedValue tv = new TypedValue();
        // Returns the theme's action bar height in pixels, or 0 when the attribute does not
        // resolve.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Skips a tab whose position matches the last one recorded, even by another instance; the
        // position has to be within categories.
        if (categories != null && tab.getPosition() != selectedPosition) {
            selectedPosition = tab.getPosition();

            SelectionItem category = categories.get(tab.getPosition());


        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
        // Logs only while SessionFlags.sessionActive is set.
        if (SessionFlags.sessionActive) Log.i("TabWidget", "onTabUnselected" + tab.toString());
    }

    @Override
    public void onTabReselected(Tab tab) {
        if (SessionFlags.sessionActive) Log.i("TabWidget", "onTabReselected" + tab.toString());
    }
}
