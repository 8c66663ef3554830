/*
 * Shows the confirmation screen after an exchange request. onCreate reads a review section and an
 * exchange order from the launching intent, sends an exchange event, and then updateUi fills in
 * the message, the product count, the shipping address, the recommendations and the next-step
 * list. saveState and restoreState keep both objects in a two-slot list, with the review at index
 * 0 and the order at index 1. Every way out of the screen (the back key, the home arrow or the
 * continue button) goes through onBackPressed, which returns the user to the main screen.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.cart.CartHorizontalListFragment;
import com.valvavo.android.cart.RecommendationAdapter;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.AddressBook;
import com.valvavo.android.model.response.CustomerInfo;
import com.valvavo.android.model.response.InfoCard;
import com.valvavo.android.model.response.KeyValue;
import com.valvavo.android.model.response.NamedEntry;
import com.valvavo.android.model.response.PageSection;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.NextStepAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class ExchangeConfirmationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Review data from the intent. It drives the address block and the SKU list sent for
     * recommendations, and its presence alone decides hasData.
     */
    public PageSection returnReview;

    private AddressBook exchangeOrder;

    /**
     * Tag under which the recommendation fragment is added and later looked up, so a retained
     * fragment is reused instead of being added a second time.
     */
    public static final String TAG = ReturnThankYouActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_review_layout);
        initToolbar();

        // Both objects are read only when the intent carries extras, and the key strings must
        // match the ones the launching screen writes.
        if (getIntent() != null && getIntent().getExtras() != null) {
            returnReview = (PageSection) getIntent().getParcelableExtra("INTENT_EXTRA_RETURN_REVIEW_OBJECT");
            exchangeOrder = getIntent().getParcelableExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING");
        }
        if (exchangeOrder != null && exchangeOrder.getItems() != null && !exchangeOrder.getItems().isEmpty()) {
            // Only the first order item is sent with the event, cast to CustomerInfo, along with
            // the order number and total, so get(0) needs at least one item.
            AppsFlyerEvents.trackExchange(this, "exchange_product", (CustomerInfo) exchangeOrder.getItems().get(0),
                    exchangeOrder.getOrderNumber(), exchangeOrder.getOrderTotal());

        }
        onRestoreReady();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The page name is "Exchange_Success/" plus the order id extra. For example, id 123 gives
        // "Exchange_Success/123", and a missing extra concatenates as "Exchange_Success/null".
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Exchange_Success/" + getIntent().getStringExtra("_INTENT_EXTRA_ORDER_ID"),
                this);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.valvavo.android.view.activity.BaseActivity#saveState()
     */
    @Override
    protected Object saveState() {
        // The insertion order fixes the indices that restoreState reads back, so the two methods
        // must change together.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(returnReview);
        data.add(exchangeOrder);
        return data;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.valvavo.android.view.activity.BaseActivity#restoreState(java.lang.Object)
     */
    @Override
    protected void restoreState(Object data) {
        // Unchecked cast of the list built by saveState. Index 0 must be the review and index 1
        // the order.
        ArrayList<Object> savedData = (ArrayList<Object>) data;
        returnReview = (PageSection) savedData.get(0);
        exchangeOrder = (AddressBook) savedData.get(1);

    }

    /**
     * (non-Javadoc)
     * 
     * @see com.valvavo.android.view.activity.BaseActivity#hasData()
     */
    @Override
    protected boolean canRestoreViews() {
        // Only the review is checked, because updateUi reads it directly while the order is used
        // only for the tracking event.
        return returnReview != null;
    }

    @Override
    public void onClick(View view) {
        // The continue-shopping button leaves through the same path as the back key.
        if (view.getId() == R.id.btn_continue_shopping) {
            onBackPressed();
        }

    }

    @Override
    protected void onRestoreReady() {
        // Hides the loading view and shows the content, since all the data is already in memory
        // when this runs.
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.thank_you_scroll_view).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_continue_shopping).setOnClickListener(this);

        // Both texts come from the "messages" group of the app config, and the literal defaults
        // apply when a key is absent.
        String thankYouMessage = MobileAppsConfig
                .getInstance()
                .getString("messages", "return_thank_you_message",
                        "Your request is being processed. We will send you confirmation shortly");
        String tnCMessage = MobileAppsConfig.getInstance().getString("messages", "return_tmc_message",
                "* Refund is subject to product inspection");
        // Visibility depends on thankYouMessage being non-empty. When it is empty, the whole container
        // is hidden and the thank-you text is never set.
        if (!StringHelper.isBlank(thankYouMessage)) {
            ((TextView) findViewById(R.id.txtv_thank_you_message)).setText(thankYouMessage);
        } else {
            findViewById(R.id.thank_you_message_container).setVisibility(View.GONE);
        }
        // The label gets typeface span 3, then a space and the count "1" with span 0 are appended.
        // The result reads as the label followed by " 1", whatever the number of items.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.no_of_products_to_be_exchanged));
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(3), 0, spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString spannableString = new SpannableString("1");
        spannableString.setSpan(new CustomTypefaceSpan(0), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((CustomFontTextView) findViewById(R.id.no_of_products)).setText(spannableStringBuilder.append(
                " ").append(spannableString));

        // The address block is filled only when an address is present. The alternate mobile row
        // appears only for a non-blank value, prefixed with "Alt Cont : ".
        if (returnReview.getAddress() != null) {
            KeyValue value = returnReview.getAddress();
            ((TextView) findViewById(R.id.txtv_shipping_name)).setText(value.getName());
            ((TextView) findViewById(R.id.txtv_address1)).setText(value.getAddressLine1());
            ((TextView) findViewById(R.id.txtv_address2)).setText(value.getAddressLine2());
            ((TextView) findViewById(R.id.txtv_mobile)).setText(value.getMobile());
            if (!StringHelper.isBlank(value.getAltMobile())) {
                findViewById(R.id.txtv_altmobile_exchange).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtv_altmobile_exchange)).setText("Alt Cont : " + value.getAltMobile());
            } else {
                findViewById(R.id.txtv_altmobile_exchange).setVisibility(View.GONE);
            }
        }

        setupRecommendations();

        /*--- fetch the next step info from the app config ---*/
        InfoCard nextStepInfoCard = new InfoCard();
        // A null default means a missing config key leaves the steps null, and then the whole
        // next-step section is hidden.
        nextStepInfoCard.setSteps(MobileAppsConfig.getInstance().getList("exchange_thank_you_steps", (ArrayList) null));
        if (nextStepInfoCard.getSteps() != null) {
            NextStepAdapter adapter = new NextStepAdapter(this, nextStepInfoCard);
            ListView listView = ((ListView) findViewById(R.id.listview_next_step_summary));
            listView.setAdapter(adapter);
        } else {
            findViewById(R.id.next_step).setVisibility(View.GONE);
        }
    }

    private void setupRecommendations() {

        CartHorizontalListFragment fragment;

        // setRetainInstance(true) keeps the fragment across recreation, so looking it up by TAG
        // finds the old one and avoids adding a duplicate to the container.
        Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(TAG);

        if (tempFragment == null) {
            // create a new fragment
            fragment = new CartHorizontalListFragment();
            fragment.setRetainInstance(true);
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.recommdation_fragment_container, fragment, TAG).commit();
            }
        } else {
            fragment = (CartHorizontalListFragment) tempFragment;
        }

        // The adapter, container and page name are applied every time, to a new fragment and to a
        // reused one alike.
        RecommendationAdapter mAdapter = new RecommendationAdapter(this);
        fragment.setCompact(true);
        mAdapter.setPageName("Exchange Initiation");
        fragment.setContainer(findViewById(R.id.recommdation_fragment_container));
        fragment.setSourceScreen("Exchange Initiation");
        fragment.setCallbacks(mAdapter, null);

        // Each item's SKU is passed through AppHelper.formatSku into a JSON array. Recommendations
        // load only when at least one SKU was collected, so a null or empty item list loads
        // nothing.
        ArrayList<NamedEntry> list = returnReview.getItems();
        if (list != null && list.size() > 0) {
            JSONArray skuArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                skuArray.put(AppHelper.formatSku(list.get(i).getSku()));
            }
            if (skuArray.length() > 0) {
                fragment.loadRecommendations(this, skuArray);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar is styled here, when the options menu is built, rather than in onCreate.
        initActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed as well, so it also lands on the main screen
        // instead of the previous one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        AppHelper.styleActionBar(getSupportActionBar(), false);
        // Called on the support action bar right after it is styled, before the title and subtitle
        // are set.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getResources().getString(R.string.exchange));
        setToolbarSubtitle(null);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front and removes the
        // screens above it. The three boolean extras tell it the user came from a thank-you screen
        // and should land on home.
        Intent homeIntent = new Intent(this, ValvavoMainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        homeIntent.putExtra("is_from_thank_you_screen", true);
        homeIntent.putExtra("is_from_thank_you_page", true);
        homeIntent.putExtra("move_to_home_screen", true);
        startActivity(homeIntent);
        // finish() ends this screen explicitly, so it is not left in the back stack behind the
        // main screen.
        finish();
        super.onBackPressed();
    }
}
