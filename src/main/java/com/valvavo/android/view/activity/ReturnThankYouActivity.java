/*
 * Shows the confirmation screen after a return request and is driven by a single InfoCard.
 * onCreate reads the return address, review and returned items from the launching intent and
 * reports the return to AppsFlyer. When onResult fires, the card is either rendered as is (after a
 * restore) or first assembled from the intent data and remote-configured messages. A response for
 * page index 89 can also supply the card. populateViews fills the contact, refund and next-step
 * sections and attaches a recommendations fragment seeded with the returned products' ids. Back
 * and the home button both send the user to ValvavoMainActivity with the stack cleared.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.cart.CartHorizontalListFragment;
import com.valvavo.android.cart.RecommendationAdapter;
import com.valvavo.android.config.AddressType;
import com.valvavo.android.model.response.Address2;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.InfoCard;
import com.valvavo.android.model.response.KeyValue;
import com.valvavo.android.model.response.NamedEntry;
import com.valvavo.android.model.response.PageSection;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.NextStepAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Activity to display the thank you screen after a return request.
 */
public class ReturnThankYouActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the tag for the recommendations fragment, so a retained instance can be found again
     * after the activity is recreated.
     */
    public static final String className = ReturnThankYouActivity.class.getName();

    /**
     * The only state saved across recreation via saveState. It is non-null once the card has
     * been built locally, restored or taken from a response.
     */
    private InfoCard thankYouData;
    private CartHorizontalListFragment recommendationFragment;

    /**
     * Both are read from the extras in onCreate. buildThankYouData dereferences them without null
     * checks, so the launching intent must carry them whenever the card is built locally.
     */
    DeliveryOption returnAddress;
    PageSection returnReview;
    private ArrayList<CartItemDetails> returnItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_review_thank_you);
        // getExtras() is dereferenced directly, so starting this activity without extras throws
        // here.
        this.returnAddress = getIntent().getExtras().getParcelable("INTENT_EXTRA_RETURN_ADDRESS_OBJECT");
        this.returnReview = getIntent().getExtras().getParcelable("INTENT_EXTRA_RETURN_REVIEW_OBJECT");
        returnItems = (ArrayList) getIntent().getExtras().getParcelableArrayList("return_info");
        if (returnReview != null && returnReview.getSections() != null) {
            // Only the first review section and the first returned item are reported. The reason
            // and sub-reason fall back to null when the list is null or its first entry is null.
            AppsFlyerEvents.trackReturn(this, "returned_product", (NamedEntry) returnReview.getSections().get(0), (returnItems == null || returnItems.get(0) == null) ? null : ((CartItemDetails) returnItems.get(0)).getReason(), (returnItems == null || returnItems.get(0) == null) ? null : ((CartItemDetails) returnItems.get(0)).getSubReason());
        }
        initToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name appends the order id extra, so order id "123" gives
        // "Return_Confirm/123". A missing extra concatenates as "Return_Confirm/null".
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Return_Confirm/" + getIntent().getStringExtra("_INTENT_EXTRA_ORDER_ID"), this);
    }

    @Override
    protected Object saveState() {
        // The saved state is a one-element list. restoreState reads index 0 back as an InfoCard,
        // so the two methods must keep the same order and element count.
        ArrayList<Object> saveData = new ArrayList<>();
        saveData.add(thankYouData);
        return saveData;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void restoreState(Object previousState) {
        ArrayList<Object> restoreData = (ArrayList<Object>) previousState;
        thankYouData = (InfoCard) restoreData.get(0);
    }

    @Override
    protected boolean canRestoreViews() {
        return thankYouData != null;
    }

    @Override
    protected void onRequestResult(int requestCode, Object result) {
        // requestCode and result are ignored. A restored card is rendered directly; otherwise it
        // is assembled from the intent data first.
        if (canRestoreViews()) {
            onRestoreReady();
        } else {
            buildThankYouData();
        }
    }

    private void buildThankYouData() {
        // Built in a local variable and stored in the field only once fully populated, so
        // populateViews never sees a half-filled card. populateViews shows text, label, value and
        // hint in the name, second address, first address and mobile rows respectively.
        InfoCard thankYouData = new InfoCard();
        KeyValue returnContact = new KeyValue();
        returnContact.setValue(returnAddress.getAddress());
        returnContact.setText(returnAddress.getName());
        returnContact.setLabel(returnAddress.getAddressLine2());
        returnContact.setHint(returnAddress.getPhone());
        thankYouData.setHeader(returnContact);
        // The review footer becomes the refund block. populateViews reads its street as the
        // amount, its city as the refund mode, its phone as the account number, its region as the
        // pickup date and its zip code as the refund date.
        thankYouData.setContact(returnReview.getFooter());
        thankYouData.setNote("");
        // Both messages come from the "messages" group of the remote config, with built-in
        // defaults when the keys are absent. The type is the thank-you text shown at the top of
        // the screen.
        thankYouData.setName(MobileAppsConfig.getMobileAppsStorage().getString("messages", "return_tmc_message",
                "* Refund is subject to product inspection"));
        thankYouData.setType(MobileAppsConfig.getMobileAppsStorage().getString("messages", "return_thank_you_message",
                "Your request is being processed. We will send you confirmation shortly"));
        // With a null default, a missing "return_thank_you_steps" list leaves the options null,
        // and populateViews then hides the next-step section.
        thankYouData.setOptions(MobileAppsConfig.getMobileAppsStorage()
                .getList("return_thank_you_steps", (ArrayList<KeyValue>) null));
        this.thankYouData = thankYouData;
        onRestoreReady();
    }

    @Override
    public void onClick(View v) {
        // The continue button follows the same path as back: it goes to the main screen.
        if (v.getId() == R.id.btn_continue_shopping) {
            onBackPressed();
        }
    }

    @Override
    protected void onRestoreReady() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.thank_you_scroll_view).setVisibility(View.VISIBLE);

        // bind event to continue button
        findViewById(R.id.btn_continue_shopping).setOnClickListener(this);

        // A blank message hides its whole container instead of showing an empty row.
        if (!StringHelper.isBlank(thankYouData.getType())) {
            TextView txtvThankYouMessage = (TextView) findViewById(R.id.txtv_thank_you_message);
            txtvThankYouMessage.setText(thankYouData.getType());
        } else {
            findViewById(R.id.thank_you_message_container).setVisibility(View.GONE);
        }
        boolean isNaResponse;
        AddressType orderType = null;
        // When the address-mode extra is present it is parsed into an AddressType, and the header
        // shows its display name. Otherwise orderType stays null, and the pickup and refund dates
        // below are kept.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("_INTENT_EXTRA_ADDRESS_MODE")) {
            String addressMode = getIntent().getStringExtra("_INTENT_EXTRA_ADDRESS_MODE");
            orderType = AddressType.constructFromString(addressMode);
            ((TextView) findViewById(R.id.tv_address_mode_header)).setText(orderType.getDisplayName());
        }
        if (thankYouData.getHeader() != null) {
            KeyValue shippingAddress = thankYouData.getHeader();
            isNaResponse = true;
            AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_shipping_name), shippingAddress.getText(), isNaResponse);
            AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_address2), shippingAddress.getLabel(), isNaResponse);
            AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_address1), shippingAddress.getValue(), isNaResponse);
            AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_mobile), shippingAddress.getHint(), isNaResponse);
            // The alternate number is shown only when the key is neither blank nor NA, prefixed
            // with "Alt Cont : ". buildThankYouData never sets a key.
            if (!StringHelper.isBlankOrNa(shippingAddress.getKey())) {
                AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_altmobile), "Alt Cont : " + shippingAddress.getKey(), isNaResponse);
            }
        }
        if (thankYouData.getContact() != null) {
            Address2 billingAddress = thankYouData.getContact();
            String refundAmount = billingAddress.getStreet();
            // Prefixes the currency only when the text lacks "rs" in any case. For example, "1299"
            // becomes "Rs. 1299", while "Rs 1299" is left unchanged.
            if (!refundAmount.toLowerCase().contains("rs")) {
                refundAmount = "Rs. " + refundAmount;
            }
            AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_refund_amount), refundAmount, true);
            AppHelper.setTextOrHide((TextView) findViewById(R.id.txtv_refund_mode), billingAddress.getCity(), true);

            // Display account number only if it is present in the billing address.
            if (!StringHelper.isBlank(billingAddress.getPhone())) {
                findViewById(R.id.layout_account_number).setVisibility(View.VISIBLE);
                // The account number is shown only in masked form, through maskCardNumber.
                String accountNumber = AppHelper.maskCardNumber(billingAddress.getPhone());
                ((TextView) findViewById(R.id.txtv_account_number)).setText(accountNumber);
            } else {
                findViewById(R.id.layout_account_number).setVisibility(View.GONE);
            }
            String pickupBy = billingAddress.getRegion();
            String refundBy = billingAddress.getZipCode();
            // For drop-ship and self-ship orders both dates are replaced with null before being
            // passed on, so those rows get no date.
            if (orderType == AddressType.DROPSHIP || orderType == AddressType.SELFSHIP) {
                pickupBy = null;
                refundBy = null;
            }
            isNaResponse = false;
            AppHelper.setTextAndVisibility(findViewById(R.id.layout_refund_by), (TextView) findViewById(R.id.txtv_refund_by), refundBy, isNaResponse);
            AppHelper.setTextAndVisibility(findViewById(R.id.layout_pickup_by), (TextView) findViewById(R.id.txtv_pick_up_by), pickupBy, isNaResponse);
        }
        // Runs on every populate, reusing the retained fragment if one exists.
        setupRecommendations(thankYouData);

        if (thankYouData != null && thankYouData.getOptions() != null) {
            // The adapter receives the whole card, not only its options list.
            NextStepAdapter nextAdapter = new NextStepAdapter(this, thankYouData);
            ListView listview = (ListView) findViewById(R.id.listview_next_step_summary);
            listview.setAdapter(nextAdapter);
        } else {
            findViewById(R.id.next_step).setVisibility(View.GONE);
        }

        // Sent every time populateViews runs, whichever path produced the card.
        AnalyticsEvents.sendEvent("return_initiation", "complete_return");
    }

    private void setupRecommendations(InfoCard thankYouData) {
        Fragment recommendationFragment = getSupportFragmentManager().findFragmentByTag(className);
        // A null result means no fragment exists yet, so a new one is created with its instance
        // retained and attached under the className tag. Otherwise the existing fragment is reused
        // and only reconfigured below.
        if (recommendationFragment == null) {
            this.recommendationFragment = new CartHorizontalListFragment();
            this.recommendationFragment.setRetainInstance(true);
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.recommdation_fragment_container, this.recommendationFragment, className).commit();
            }
        } else {
            this.recommendationFragment = (CartHorizontalListFragment) recommendationFragment;
        }
        // A new adapter is created on each call. Both the page name and the source screen are
        // "Return Initiation".
        RecommendationAdapter recommendationAdapter = new RecommendationAdapter(this);
        this.recommendationFragment.setCompact(true);
        recommendationAdapter.setPageName("Return Initiation");
        this.recommendationFragment.setContainer(findViewById(R.id.recommdation_fragment_container));
        this.recommendationFragment.setSourceScreen("Return Initiation");
        this.recommendationFragment.setCallbacks(recommendationAdapter, null);

        // load recommendations based on returned products as seeds
        if (returnItems != null && returnItems.size() > 0) {
            // Each returned product id is parsed with parseIntSafe and becomes a seed. For
            // example, items with ids "101" and "205" give [101, 205].
            JSONArray options = new JSONArray();
            for (int index = 0; index < returnItems.size(); index++) {
                options.put(AppHelper.parseIntSafe(returnItems.get(index).getProductId()));
            }
            if (options.length() > 0) {
                this.recommendationFragment.loadRecommendations(this, options);
            }
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);

        // Beyond the base-class handling, only responses for page index 89 are processed here.
        if (responseHolder.getPageIndex() != 89) {
            return;
        }

        findViewById(R.id.loading_view).setVisibility(View.GONE);

        // The getMaxRetries value selects the outcome: 6 carries the card as raw data, 5 carries
        // warnings to show, and any other value shows the common error.
        if (responseHolder.getMaxRetries() == 6) {
            this.thankYouData = (InfoCard) responseHolder.getRawData();

            // A response without raw data is treated as an error rather than leaving the screen
            // empty.
            if (this.thankYouData != null) {
                onRestoreReady();
            } else {
                showMessage(getResources().getString(R.string.common_error_msg));
            }

        } else if (responseHolder.getMaxRetries() == 5) {
            showErrorMessages(responseHolder);
        } else {
            showMessage(getResources().getString(R.string.common_error_msg));
        }
    }

    /**
     * Method to show error message from response.
     *
     * @param responseHolder response
     */
    private void showErrorMessages(ResponseHolder responseHolder) {
        // Warnings are joined with no separator, so ["A", "B"] gives "AB". The text stays null
        // when there are no warnings.
        String errorMessages = null;
        if (responseHolder.getWarnings() != null && responseHolder.getWarnings().size() > 0) {

            for (int i = 0; i < responseHolder.getWarnings().size(); i++) {
                if (errorMessages == null) {
                    errorMessages = responseHolder.getWarnings().get(i);
                } else {
                    errorMessages += responseHolder.getWarnings().get(i);
                }
            }
        }

        Toast.makeText(this, errorMessages, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar is configured each time the options menu is created.
        setupActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button reuses the back navigation to the main screen, and the
                // superclass handler still runs afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        AppHelper.setActionBarEmbeddedTabs(getSupportActionBar(), false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the thank_you_txt string, and the subtitle is cleared.
        setToolbarTitle(getResources().getString(R.string.thank_you_txt));
        setToolbarSubtitle(null);
    }

    @Override
    public void onBackPressed() {

        // CLEAR_TOP with SINGLE_TOP brings back the existing main activity and drops the screens
        // above it. The three extras tell it the user came from this thank-you screen and should
        // land on home.
        Intent intent = new Intent(this, ValvavoMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_thank_you_screen", true);
        intent.putExtra("is_from_thank_you_page", true);
        intent.putExtra("move_to_home_screen", true);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
