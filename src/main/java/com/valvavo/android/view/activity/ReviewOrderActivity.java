/*
 * Displays the entries of an AddressGroup, passed as the "latest_order_object" extra, in a list
 * stretched to show all rows. onCreate sets the layout, finds the list, reads the order,
 * configures the toolbar and fills the list in that order, so the list view must be found before
 * populateSummary runs.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.AddressGroup;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.adapter.ReviewOrderAdapter;

public class ReviewOrderActivity extends BaseActivity  {

    private boolean loaded = false;
    private ListView summaryList;
    private AddressGroup latestOrder;
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        setupToolbar();
        summaryList = (ListView) findViewById(R.id.listview_summary);
        // Null when the extra is missing; populateSummary then leaves the list without an adapter.
        latestOrder = getIntent().getParcelableExtra("latest_order_object");
        setupActionBar();
        populateSummary();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setToolbarTitle(getResources().getString(R.string.order_status_activity_title));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setSubtitleText(null);
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes directly and returns false instead of passing the event to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateSummary() {
        if (latestOrder!=null) {
            ReviewOrderAdapter orderAdapter = new ReviewOrderAdapter(this, latestOrder.getEntries());
            summaryList.setAdapter(orderAdapter);
            // Runs after setAdapter because the height depends on the rows the adapter supplies.
            AppHelper.setListViewHeightToContent(summaryList);
        }
    }
}
