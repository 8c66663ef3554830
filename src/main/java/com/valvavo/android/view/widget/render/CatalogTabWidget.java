/*
 * Renders a list of facet filters as a scrollable row of tabs, each showing the facet name and a
 * summary line. Every bind rebuilds all tabs from the list. A click on a tab's custom view is
 * passed, with that tab, to the OnTabItemClickListener, which must be set before the first click.
 * A tab tagged REFINE acts as an action rather than a resting selection: selecting it notifies the
 * listener and moves the selection back to the tab before it.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.fragment.ItemGridFragment.FacetItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class CatalogTabWidget extends TabLayout implements TabLayout.OnTabSelectedListener, RenderWidget {

    public interface OnTabItemClickListener{
        void onItemClick(Tab tab);
    }

    /**
     * Facet list from the last bind; tab i was built from items.get(i).
     */
    private List<FacetItem> items;
    private OnTabItemClickListener onTabItemClickListener;
    private WeakReference<AnalyticsTracker> mynacoListener;

    /**
     * bindItem goes to the empty onItemsChanged, while bindSection and bindWidget both rebuild
     * every tab.
     */
    @Override
    public void bindItem(Object bindeableItem) {
        List<FacetItem> bindeableFacetItems = (List<FacetItem>) bindeableItem;
        onItemsChanged(bindeableFacetItems);
    }

    @Override
    public void bindSection(Object bindeableItem) {
        List<FacetItem> filterOptions = (List<FacetItem>) bindeableItem;
        updateItems(filterOptions);
    }

    @Override
    public void bindWidget(Object bindeableItem) {
        List<FacetItem> filterOptions = (List<FacetItem>) bindeableItem;
        populateTabs(filterOptions);

    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoListener) {
        this.mynacoListener = mynacoListener;
    }

    public CatalogTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabItemClick(OnTabItemClickListener onTabItemClick) {
        this.onTabItemClickListener = onTabItemClick;
    }

    public void populateTabs(final List<FacetItem> filterOptions) {
        items = filterOptions;

        // Old tabs are dropped first, so each bind fully replaces the row.
        removeAllTabs();

        for (int i = 0, size = items.size(); i < size; i++) {
            final FacetItem item = items.get(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_catalog_tab, null, false);
            TextView filterName = (TextView) view.findViewById(R.id.tv_filterName);
            TextView summary = (TextView) view.findViewById(R.id.tv_subFilterName);

            filterName.setText(item.getName());

            // A blank summary shows Select either way. Only items with extras get the last three
            // characters of their summary greyed.
            if (!item.hasExtra()) {
                if (StringHelper.isBlank(item.getSummary()))
                    summary.setText("Select");
                else
                    summary.setText(item.getSummary());
            } else {
                if (StringHelper.isBlank(item.getSummary()))
                    summary.setText("Select");
                else {
                    summary.setText(highlightSuffix(item.getSummary()));
                }
            }
            Tab tab = newTab().setCustomView(view);

            // The index is captured now, and the click looks up the tab at that index. That index
            // holds until the next rebuild.
            final int finalI = i;
            view.setOnClickListener(createItemClickListener(finalI));
            addTab(tab);
        }
        // Scrollable mode lets any number of facets share one row.
        setTabMode(MODE_SCROLLABLE);
        addOnTabSelectedListener(this);
    }

    /**
     * The listener is called without a null check, so it must be set before the first click.
     */
    private OnClickListener createItemClickListener(final int position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tab tab = getTabAt(position);
                onTabItemClickListener.onItemClick(tab);
            }
        };
    }

    /**
     * Same as populateTabs, which assigns items as well.
     */
    public void updateItems(List<FacetItem> facetsList) {
        items = facetsList;
        populateTabs(facetsList);
    }

    /**
     * Ignores dp and returns the theme's action bar height in pixels, or 0 when the theme does not
     * resolve that attribute.
     */
    @Override
    public int convertDpToPx(float dp) {
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Selection events are logged only while SessionFlags.sessionActive is true.
        if (SessionFlags.sessionActive)
            Log.i("TabWidget", "onTabSelected" + tab.toString());

        // The tag comparison ignores case. Example: with REFINE at position 3, selecting it calls
        // the listener and then selects position 2. At position 0 there is no previous tab, so
        // REFINE stays selected.
        if(tab.getTag()!= null && ((String)tab.getTag()).equalsIgnoreCase("REFINE")){
            onTabItemClickListener.onItemClick(tab);
            Tab previous = getTabAt(tab.getPosition() - 1);
            if(previous != null)
                previous.select();
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
        if (SessionFlags.sessionActive)
            Log.i("TabWidget", "onTabUnselected" + tab.toString());
    }

    @Override
    public void onTabReselected(Tab tab) {
        if (SessionFlags.sessionActive)
            Log.i("TabWidget", "onTabReselected" + tab.toString());
    }

    /**
     * Greys out the last three characters. Text shorter than three characters is greyed out
     * entirely.
     */
    private SpannableString highlightSuffix(String text) {
        SpannableString spannableString = new SpannableString(text);
        // Example: Red (3) has length 7, so characters 4 to 7, the (3), are greyed.
        int spanStart = Math.max(0, text.length() - 3);
        int spanEnd = text.length();
        spannableString.setSpan(
            new ForegroundColorSpan(
                Color.parseColor("#777777")),
            spanStart,
            spanEnd,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        return spannableString;
    }

    public void onItemsChanged(List<FacetItem> items) {

    }

    public List<FacetItem> getItems() {
        return items;
    }

    /**
     * Changes only the first tab's summary line, and does nothing with no tabs or no custom view.
     */
    public void setFilterSubtext(String str){
        Tab tab = getTabAt(0);
        if(tab != null && tab.getCustomView() != null) {
            View view = tab.getCustomView().findViewById(R.id.tv_subFilterName);
            if (view != null)
                ((TextView) view).setText(str);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
