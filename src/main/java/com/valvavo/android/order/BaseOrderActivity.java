/*
 * Shows a toolbar above a tab strip bound to a view pager, with subclasses supplying the title
 * through refresh() and the pages through setupPager. onCreate sets the layout and then calls
 * onDone. onDone makes the toolbar the action bar and sets its title, styles the tabs, lets the
 * subclass fill the pager, and only then binds the tabs to that pager. The home/up button finishes
 * the activity.
 */
package com.valvavo.android.order;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.view.widget.CustomViewPager;
import com.valvavo.android.view.widget.SlidingTabLayout;

public abstract class BaseOrderActivity extends BaseActivity {

    private Toolbar toolbar;

    private CustomViewPager viewPager;
    private SlidingTabLayout slidingTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_order);

        // Must follow setContentView, since onDone looks up the toolbar, pager and tabs in that
        // layout.
        onDone();
    }

    private void setTitle(String title) {
        // A null title clears the action bar title instead of setting text.
        if (title == null) {
            getSupportActionBar().setTitle((CharSequence) null);
        } else {
            getSupportActionBar().setTitle(title);
        }
    }

    protected abstract void setupPager(ViewPager viewPager);

    /**
     * Called once during creation, after the toolbar has become the action bar; the returned
     * string becomes the title and may be null.
     */
    protected abstract String refresh();

    private void onDone() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(refresh());

        viewPager = (CustomViewPager) findViewById(R.id.merge_view_pager);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setTabViewIds(R.layout.tab_layout, R.id.tab_textv);

        // Tabs are stretched to equal widths except on large screens.
        slidingTabs.setDistributeEvenly(!Valvavo.isLargeScreen);
        // Every tab position gets a white indicator and a transparent divider.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return BaseOrderActivity.this.getResources().getColor(R.color.white);
            }

            @Override
            public int getDividerColor(int position) {
                return BaseOrderActivity.this.getResources().getColor(R.color.transparent);
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The subclass configures the pager before it is handed to the tab strip.
        setupPager(viewPager);
        slidingTabs.setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes the activity on up, but still passes the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
