/*
 * Shows a credits history screen built entirely from a JrpHistoryResponse passed in the launching
 * intent, together with a code and an optional title. onCreate reads the extras, inflates the
 * layout, binds the views and then calls refreshContent. refreshContent fills the status text and
 * title, then calls populateHistory, which merges four groups of entries into one list for the
 * adapter. bindViews has to run before refreshContent, because the view null checks there would
 * otherwise skip every update. Closing through up or back plays a slide-left exit.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.JrpHistory;
import com.valvavo.android.model.JrpHistoryResponse;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.adapter.JrpHistoryAdapter;

import java.util.ArrayList;

/**
 * Activity to show user credits
 */
public class JrpHistoryActivity extends BaseActivity {

    /**
     * Carries the status message plus the gift card, voucher, transaction and signup groups;
     * hasData reports whether it was supplied.
     */
    private JrpHistoryResponse response;
    private String code, historyTitle;
    private ListView historyList;
    private CustomFontTextView gcEarnedText;
    private ArrayList<JrpHistory> historyItems;
    /**
     * Extras are read before setContentView so that refreshContent, which runs at the end of this
     * method, already has response and historyTitle.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            response = getIntent().getParcelableExtra("jrpHistory");
            code = getIntent().getStringExtra("code");
            historyTitle = getIntent().getStringExtra("history_title");
        }
        setContentView(R.layout.activity_jrp_history);
        setupToolbar();
        bindViews();
        refreshContent();
    }

    /**
     * No menu items are inflated; returning true only makes the bar show, with the cross drawable
     * as up indicator and a fixed credits-history title.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_header_cross);
        supportActionBar.setTitle(getResources().getString(R.string.gift_credits_history));
        supportActionBar.setElevation(0.0f);
        return true;
    }

    private void bindViews() {
        historyList = (ListView) findViewById(R.id.list_history_container);
        gcEarnedText = (CustomFontTextView) findViewById(R.id.tv_gc_earned);
    }

    /**
     * Each text is replaced only when non-empty, so an empty status message or title leaves the
     * layout's own text in place.
     */
    protected void refreshContent() {
        if(!TextUtils.isEmpty(response.getStatusMessage()) && gcEarnedText != null)
            gcEarnedText.setText(response.getStatusMessage());

        if(!TextUtils.isEmpty(historyTitle)) {
            CustomFontTextView titleView = (CustomFontTextView) findViewById(R.id.tv_title);
            titleView.setText(historyTitle);
        }

        populateHistory();
    }

    private void populateHistory() {
        // The merged list is built only once, so calling refreshContent again reuses it instead of
        // adding the entries a second time. For example, 2 gift cards, no vouchers, 3 transactions
        // and 1 signup give 6 items, in that group order.
        if(historyItems == null){
            historyItems = new ArrayList<>();
            if(response.getGiftCards() != null &&!AppUtils.isListEmpty(response.getGiftCards().getEntries()))
                historyItems.addAll(response.getGiftCards().getEntries());

            if(response.getVouchers() != null && !AppUtils.isListEmpty(response.getVouchers().getEntries()))
                historyItems.addAll(response.getVouchers().getEntries());

            if(response.getTransactions() != null && !AppUtils.isListEmpty(response.getTransactions().getEntries()))
                historyItems.addAll(response.getTransactions().getEntries());

            if(response.getSignups() != null && !AppUtils.isListEmpty(response.getSignups().getEntries()))
                historyItems.addAll(response.getSignups().getEntries());
        }

        // With no entries at all, no adapter is attached and the list stays blank.
        if(!AppUtils.isListEmpty(historyItems) && historyList != null){
            JrpHistoryAdapter adapter = new JrpHistoryAdapter(historyItems, this);
            historyList.setAdapter(adapter);
        }

    }

    /**
     * Up finishes the screen with the same animations as onBackPressed, then still passes the item
     * on to super.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean hasData() {
        return response != null;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
    }
}
