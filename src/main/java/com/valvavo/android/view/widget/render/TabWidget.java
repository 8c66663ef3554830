/*
 * Builds one tab per catalog node of a Product2, using each node's description as its text, and
 * preselects the tab whose node-name URL segment matches the widget's image URL. refreshTabs
 * rebuilds only when the tab count or texts differ from the data; otherwise it just moves the
 * selection. A tab picked after binding opens the node's deep link after a 300 ms delay. The
 * selection listener is detached during a rebuild so that selecting tabs from code does not
 * navigate.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;

import java.lang.ref.WeakReference;

public class TabWidget extends TabLayout implements TabLayout.OnTabSelectedListener, RenderWidget {


    /**
     * Set on each bind or refresh; onTabSelected and matchesTab read its catalog nodes and image
     * URL.
     */
    private Product2 widgetData;
    /**
     * Held per instance, so each TabWidget keeps its own selected index, which survives rebinding.
     */
    private int selectedTabIndex = -1;
    private WeakReference<AnalyticsTracker> mynacoListener;

    @Override
    public void bindItem(Object data) {
        onWidgetLoaded((Product2) data);
    }

    @Override
    public void bindSection(Object data) {
        refreshTabs((Product2) data);
    }

    @Override
    public void bindWidget(Object data) {
        bindTabs((Product2) data);
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {
        this.mynacoListener = mynacoEventListener;
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void bindTabs(Product2 widgetData) {
        this.widgetData = widgetData;
        // Detaching the listener first keeps removeAllTabs and the programmatic selects below from
        // opening deep links.
        setOnTabSelectedListener(null);
        removeAllTabs();
        // Catalog nodes must be non-null here, since their size is read without a check.
        int nodeSize = widgetData.getCatalogNodes().size();

        for (int nodeIndex = 0; nodeIndex < nodeSize; nodeIndex++) {
            CatalogNode tab = widgetData.getCatalogNodes().get(nodeIndex);
            TabLayout.Tab tabWidget = newTab().setText(tab.getDescription());
            addTab(tabWidget);

            if (matchesTab(this.widgetData.getImageUrl(), tab.getName())) {
                selectedTabIndex = nodeIndex;
                tabWidget.select();
            }
        }

        // More than four tabs switch to scrollable mode, so five tabs scroll while four stay
        // fixed.
        if (getTabCount() > 4) {
            setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        setTabGravity(TabLayout.GRAVITY_FILL);
        // The tabs were selected with the listener off, so the index follows the shown selection.
        selectedTabIndex = getSelectedTabPosition();
        setOnTabSelectedListener(this);

    }

    public void refreshTabs(Product2 widgetData) {
        this.widgetData = widgetData;
        // The tabs are kept when they still match the data; any mismatch leads to a full rebuild.
        if (tabsMatchData(widgetData)) {
            return;
        } else {
            bindTabs(widgetData);
        }

    }

    private boolean tabsMatchData(Product2 widgetData) {
        final int tabCount = getTabCount();
        // A match needs the same count and each tab text equal to the node description ignoring
        // case; the first difference returns false.
        if (tabCount == widgetData.getCatalogNodes().size()) {
            for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
                if (widgetData.getCatalogNodes().get(tabIndex).getDescription().equalsIgnoreCase(getTabAt(tabIndex).getText().toString())) {
                    // When another matching tab should be selected, the index is updated first, so
                    // the posted select finds it equal in onTabSelected and does not navigate.
                    if (selectedTabIndex != tabIndex && matchesTab(this.widgetData.getImageUrl(), widgetData.getCatalogNodes().get(tabIndex).getName())) {
                        selectedTabIndex = tabIndex;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getTabAt(selectedTabIndex).select();
                            }
                        }, 4);
                    }
                    continue;
                } else {

                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    public void onWidgetLoaded(Product2 widgetData) {

    }

    /**
     * Blank values never match; otherwise the selected tag is compared, ignoring case, with the
     * URL segment extracted from the tab name.
     */
    private boolean matchesTab(String selectedTag, String tabName) {
        if (StringHelper.isBlank(selectedTag) || StringHelper.isBlank(tabName)) {
            return false;
        }

        if (selectedTag.equalsIgnoreCase(NavigationHelper.getSegmentFromUrl(tabName))) {
            return true;
        }
        return false;

    }

    @Override
    public int convertDpToPx(float dp) {

        // The dp argument is ignored: this returns the theme's action bar height in pixels, or 0
        // when the theme does not define it.
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {


        // A tab whose position equals the stored index is skipped, which keeps the programmatic
        // selections above from navigating.
        if (widgetData != null && tab.getPosition() != selectedTabIndex) {
            selectedTabIndex = tab.getPosition();
            // Tab positions line up with node indexes because bindTabs adds one tab per node in
            // order.
            final CatalogNode selectedTab = widgetData.getCatalogNodes().get(tab.getPosition());

            if (selectedTab != null) {
                // The deep link opens 300 ms after selection, with a null listener and a null
                // event.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NavigationHelper.openDeepLinkWithEvent(getContext(), selectedTab.getDescription(), selectedTab.getName(), null, null);
                    }
                }, 300);

            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Logging happens only while SessionFlags.sessionActive is set.
        if (SessionFlags.sessionActive)
            Log.i("TabWidget", "onTabUnselected" + tab.toString());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        if (SessionFlags.sessionActive)
            Log.i("TabWidget", "onTabReselected" + tab.toString());
    }
}
