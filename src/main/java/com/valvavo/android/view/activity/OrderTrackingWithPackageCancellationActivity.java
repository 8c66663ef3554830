/*
 * Loads one order's details, picks the package group or item the caller asked for, and shows that
 * group's brand names and a tracking list. onCreate reads the order id, docket id, item tag, guest
 * email and expected status from the intent, then starts one of three order requests. onBlock
 * keeps the first ReturnDetails of the answer in orderData and calls onRestoreReady.
 * onRestoreReady runs resolveSelectedItem, which may set cancelRequested, and then onDone, which
 * fills the brand card and hands primaryItem to the list adapter. saveState and restoreState carry
 * orderData in a one-element list, and onBackPressed turns cancelRequested into a RESULT_OK that
 * carries the order id and guest email.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.parser2.OrderResponseParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.login.ValvavoAuthActivity;
import com.valvavo.android.login.ValvavoMainLoginFragment;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.OrderTrackingAdapter3;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the tracking details of an order package.
 */
public class OrderTrackingWithPackageCancellationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the intent in onCreate; it goes into the request URL and into the result that
     * onBackPressed returns.
     */
    private String productOrderId;
    /**
     * A key of orderData's item-group map; it is ignored when blank or when it contains the text
     * "docket", and itemId is used instead.
     */
    private String docketId;
    /**
     * Matched case-insensitively against item tags when the docket id cannot be used.
     */
    private String itemId;
    /**
     * When it is non-blank and no user is logged in, the guest order request is chosen;
     * onBackPressed returns it, or "" when blank.
     */
    private String guestEmail;
    /**
     * Compared with the selected item's getName2(); a difference sets cancelRequested.
     */
    private String productStatus;
    /**
     * First entry of the response list; it is null until onBlock or restoreState fills it, and
     * onDone does nothing while it is null.
     */
    private ReturnDetails orderData;
    /**
     * Holds the last holder passed to onBlock; resolveSelectedItem only uses it to log the payload
     * when no item is found.
     */
    private ResponseHolder response;
    /**
     * First item of the chosen group, set by bindBrandNames and passed to OrderTrackingAdapter3;
     * it keeps its earlier value (null at first) when the group is missing or starts with null.
     */
    private OrderItem primaryItem;
    /**
     * Looked up only when the chosen group has more than one item; setBrandExpanded, the only
     * user, is reached only through listeners installed in that same case.
     */
    private ImageView moreInfoIcon;
    /**
     * Holds the rows for the extra items; hidden after binding and shown by
     * setBrandExpanded(true).
     */
    private LinearLayout brandContainer;
    /**
     * Set only by resolveSelectedItem; decides whether onBackPressed returns RESULT_OK with the
     * order id.
     */
    private boolean cancelRequested = false;
    /**
     * Tracks whether brandContainer is shown; a click on the top row flips it.
     */
    private boolean brandExpanded;
    private ListView trackingListView;
    private CustomFontTextView moreBrandText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking_with_package_cancellation);
        initToolbar();
        trackingListView = (ListView) findViewById(R.id.tracking_status_listview);
        Intent i = getIntent();
        productOrderId = i.getStringExtra("product_order_id");
        docketId = i.getStringExtra("product_docket_id");
        itemId = i.getStringExtra("item_id");
        guestEmail = i.getStringExtra("order_guest_email");
        productStatus = i.getStringExtra("product_status");

        // With no network, no request is sent, so onBlock is never reached and the list stays
        // empty.
        if (!AppHelper.isNetworkConnected(this)) {
            showMessage("Internet not available. Please check your network settings.");
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        } else if (orderData == null) {
            // the order with its items' tracking; the answer comes to onBlock as page 77
            OrderResponseParser parser = new OrderResponseParser(RemoteConfig.getInstance(this).getMessages());
            // platform goes unchanged into whichever request is chosen below; when the guest
            // branch is not taken, the "is_order_archived" extra, false when absent, picks the
            // archived-order call over the regular one, and all three use the same parser,
            // activity key and request id.
            String platform = i.getStringExtra("platform");
            // a guest's order is asked for by its number and the email it was placed with
            (!StringHelper.isBlank(guestEmail) && !AppHelper.isUserLoggedIn(this)
                    ? CacheRouter.getInstance().fetchWithListener(this, ApiEndpoint.getOrderDetails.getApiUrl(this) + "/" + productOrderId
                            + "?email=" + Uri.encode(guestEmail), getActivityKey(), platform, parser)
                    : i.getBooleanExtra("is_order_archived", false)
                    ? CacheRouter.getInstance().fetchArchivedOrderDetails(this, productOrderId, getActivityKey(), platform, parser)
                    : CacheRouter.getInstance().fetchOrderDetails(this, productOrderId, getActivityKey(), platform, parser))
                    .setCallback(this).setRequestId(77).execute();
        }
        // Clicks reach onClick, which starts the login screen with request code 8.
        findViewById(R.id.btn_login_todo_more).setOnClickListener(this);
        // the login button is for a guest only; a login from it closes this screen
        if (!AppHelper.isUserLoggedIn(this)) {
            findViewById(R.id.btn_login_todo_more).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list holds null when nothing has loaded yet; restoreState reads element 0 back.
     */
    @Override protected Object saveState() {
        ArrayList<ReturnDetails> list = new ArrayList<>();
        list.add(orderData);
        return list;
    }

    /**
     * Expects the one-element list that saveState produced.
     */
    @Override protected void restoreState(Object data) {
        orderData = ((ArrayList<ReturnDetails>) data).get(0);
    }

    /**
     * Item resolution must come first, because it sets cancelRequested from the same orderData
     * that onDone then binds.
     */
    @Override protected void onRestoreReady() {
        resolveSelectedItem();
        onDone();
    }

    /**
     * Sets up the home-as-up arrow and the toolbar title, and returns true without inflating any
     * menu items.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setToolbarTitle(getResources().getString(R.string.order_tracker_login_title_new));
        setToolbarSubtitle(null);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        return true;
    }

    /**
     * The home arrow goes through onBackPressed, so the same result logic applies; the item is
     * still passed to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every answer is stored in response before its page index is checked, and only page 77 is
     * handled here.
     */
    @Override public void onBlock(ResponseHolder dataHolder) {
        super.onBlock(dataHolder);
        response = dataHolder;
        if (dataHolder.getPageIndex() == 77) {
            findViewById(R.id.loading_view).setVisibility(View.GONE);
            // When getMaxRetries() is 6, the raw data is read as a list of ReturnDetails and only
            // its first entry is used; an empty list shows the common error and hides the main
            // view.
            if (6 == dataHolder.getMaxRetries()) {
                ArrayList<ReturnDetails> list = (ArrayList<ReturnDetails>) dataHolder.getRawData();
                if (list.size() > 0) {
                    orderData = list.get(0);
                    findViewById(R.id.main_view_layout).setVisibility(View.VISIBLE);
                    // Takes the same path as a restored order: the item is resolved first, then
                    // the views are bound.
                    onRestoreReady();
                } else {
                    showMessage(getResources().getString(R.string.common_error_msg));
                    findViewById(R.id.main_view_layout).setVisibility(View.GONE);
                }
            } else {
                // With the value 5, the warnings are joined with no separator, so ["A", "B"] shows
                // "AB"; with no warnings the toast text stays null.
                if (dataHolder.getMaxRetries() == 5) {
                    findViewById(R.id.main_view_layout).setVisibility(View.GONE);
                    String message = null;
                    if (dataHolder.getWarnings() != null && dataHolder.getWarnings().size() > 0) {
                        for (int i = 0; i < dataHolder.getWarnings().size(); i++) {
                            if (message == null) {
                                message = (String) dataHolder.getWarnings().get(i);
                            } else {
                                message += (String) dataHolder.getWarnings().get(i);
                            }
                        }
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else {
                    // Any other value hides the main view behind the common error.
                    findViewById(R.id.main_view_layout).setVisibility(View.GONE);
                    showMessage(getResources().getString(R.string.common_error_msg));
                }
            }
        }
    }

    /**
     * Binding has to run before the adapter is built, because bindBrandNames sets the primaryItem
     * the adapter receives.
     */
    private void onDone() {
        if (orderData == null) {
            return;
        }
        bindBrandNames();
        OrderTrackingAdapter3 adapter = new OrderTrackingAdapter3(this, primaryItem);
        trackingListView.setAdapter(adapter);
    }

    /**
     * Picks the group to show: the group keyed by a usable docket id, else the group holding an
     * item tagged itemId, else the first group. It then fills the card from that group, e.g. a
     * group of 3 items shows the first brand, "+ 2 item(s)" and up to two extra rows.
     */
    private void bindBrandNames() {
        ArrayList<OrderItem> items = null;
        // A docket id whose group is absent also falls through to the tag search.
        if (!StringHelper.isBlank(docketId) && !docketId.contains("docket") && orderData.getItemsByGroup() != null &&
                orderData.getItemsByGroup().get(docketId) != null) {
            items = orderData.getItemsByGroup().get(docketId);
        } else if (!StringHelper.isBlank(itemId) && orderData.getItemsByGroup() != null) {
            // This loop runs only when getItemsByGroup() is present, like the docket branch. The
            // break leaves only the inner loop, so a later group holding a matching tag replaces
            // an earlier one.
            for (Map.Entry<String, ArrayList<OrderItem>> entry : orderData.getItemsByGroup().entrySet()) {
                ArrayList<OrderItem> mapItems = entry.getValue();
                for (OrderItem item : mapItems) {
                    if (item != null && !StringHelper.isBlank(item.getTag()) && item.getTag().
                            equalsIgnoreCase(itemId)) {
                        items = mapItems;
                        break;
                    }
                }
            }
        }

        // fall back to the first group
        if (items == null && orderData.getItemsByGroup() != null) {
            // keys[0] is the first key in the map's own iteration order, so which group counts as
            // first depends on the map type.
            String[] keys = orderData.getItemsByGroup().keySet().toArray(
                    new String[orderData.getItemsByGroup().size()]);
            if (keys.length > 0) {
                items = orderData.getItemsByGroup().get(keys[0]);
            }
        }
        // Only a non-null first item becomes primaryItem.
        if (items != null && items.get(0) != null) {
            primaryItem = items.get(0);
        }
        // If the first item is missing or has a blank brand, the whole brand card is hidden
        // instead.
        if (items != null && items.get(0) != null && !StringHelper.isBlank(items.get(0).getBrand())) {
            CustomFontTextView tvBrand = (CustomFontTextView) findViewById(R.id.first_brand_name);
            // The brand gets CustomTypefaceSpan(2) and the product name, when present, gets
            // CustomTypefaceSpan(3), joined by one space.
            SpannableStringBuilder span = new SpannableStringBuilder(items.get(0).getBrand());
            span.setSpan(new CustomTypefaceSpan(2),
                    0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (!StringHelper.isBlank(items.get(0).getProductName())) {
                SpannableString span2 = new SpannableString(items.get(0).getProductName());
                span2.setSpan(new CustomTypefaceSpan(3),
                        0, span2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.append(" ").append(span2);
            }
            tvBrand.setText(span);
            tvBrand.setVisibility(View.VISIBLE);
            brandContainer = (LinearLayout) findViewById(R.id.all_brand_name);
            // Only a group of two or more items gets the counter, the caret and the extra rows; 4
            // items read "+ 3 item(s)".
            if (items.size() > 1) {
                moreBrandText = (CustomFontTextView) findViewById(R.id.more_brand_name);
                moreBrandText.setText("+ " + (items.size() - 1) + " item(s)");
                moreBrandText.setVisibility(View.VISIBLE);
                // A tap on the counter always expands, while a tap on the top row toggles using
                // brandExpanded.
                moreBrandText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setBrandExpanded(true);
                    }
                });
                moreInfoIcon = (ImageView) findViewById(R.id.brand_more_info);
                moreInfoIcon.setImageResource(R.drawable.caret_down);
                // Each binding starts collapsed, which matches the container being hidden at the
                // end.
                brandExpanded = false;
                moreInfoIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.top_row).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (brandExpanded) {
                            setBrandExpanded(false);
                        } else {
                            setBrandExpanded(true);
                        }

                    }
                });
                // The loop starts at index 1 because item 0 is already in the first line; items
                // with a blank brand get no row, so the counter can count more items than there
                // are rows.
                for (int i = 1; i < items.size(); i++) {
                    if (!StringHelper.isBlank(items.get(i).getBrand())) {
                        LinearLayout layoutBrand = (LinearLayout) LayoutInflater.from(this)
                                .inflate(R.layout.track_brand_name, null);
                        CustomFontTextView tvBrand2 = (CustomFontTextView) layoutBrand
                                .findViewById(R.id.brand_name);
                        SpannableStringBuilder span1 = new SpannableStringBuilder(items.get(i).getBrand());
                        span1.setSpan(new CustomTypefaceSpan(2),
                                0, span1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        if (!StringHelper.isBlank(items.get(i).getProductName())) {
                            SpannableString span3 = new SpannableString(items.get(i).getProductName());
                            span3.setSpan(new CustomTypefaceSpan(3), 0,
                                    span3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            span1.append(" ").append(span3);

                        }
                        tvBrand2.setText(span1);
                        // The rows are appended and never cleared, so each onRestoreReady() call
                        // adds another copy of them to the container.
                        brandContainer.addView(layoutBrand);
                        layoutBrand.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With a single item, the counter and the caret stay hidden.
                findViewById(R.id.more_brand_name).setVisibility(View.GONE);
                findViewById(R.id.brand_more_info).setVisibility(View.GONE);
            }
            // The extra rows start hidden in every case; only setBrandExpanded shows them.
            brandContainer.setVisibility(View.GONE);
        } else {
            findViewById(R.id.brand_name_card).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps icon, container, counter and flag in step: expanded shows the rows and caret_up and
     * hides the counter, and collapsed reverses all of these.
     */
    private void setBrandExpanded(boolean isExpanded) {
        moreInfoIcon.setImageResource(isExpanded ? R.drawable.caret_up : R.drawable.caret_down);
        brandContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        moreBrandText.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        brandExpanded = isExpanded;
    }

    /**
     * Only the login button is handled; request code 8 is what onActivityResult checks, and the
     * analytics event is sent after the login screen starts.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_todo_more:
                Intent i = new Intent(OrderTrackingWithPackageCancellationActivity.this, ValvavoAuthActivity.class);
                i.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                i.putExtra("screen_mode", 401);
                startActivityForResult(i, 8);
                AnalyticsTracker.trackEvent(getIntent().getExtras(), "Track Order", "Login to do more", "L3", null);
                break;
        }
    }

    /**
     * A successful login closes this screen with the same slide-out as back; any other result
     * leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                finish();
                overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen view with the launching intent's extras each time the activity becomes
        // visible.
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Track Item Details", this);
    }

    @Override
    public void onBackPressed() {
        // The caller gets the order id and email only when the status check flagged the item;
        // otherwise it gets RESULT_CANCELED with no data.
        if (cancelRequested) {
            Intent intent = new Intent();
            intent.putExtra("order_guest_email", StringHelper.isBlank(guestEmail) ? "" : guestEmail);
            intent.putExtra("product_order_id", productOrderId);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
    }

    /**
     * Picks one item rather than a group, following rules close to bindBrandNames, then compares
     * the item's getName2() with productStatus, ignoring case: "Shipped" against "SHIPPED" leaves
     * the flag false.
     */
    private void resolveSelectedItem() {
        OrderItem selectedItem = null;
        // Unlike bindBrandNames, a usable docket id whose group is missing does not fall through
        // to the tag search; it goes straight to the first-group fallback.
        if (!StringHelper.isBlank(docketId) && !docketId.contains("docket")) {
            if (orderData.getItemsByGroup() != null && orderData.getItemsByGroup().get(docketId) != null
                    && orderData.getItemsByGroup().get(docketId).get(0) != null) {
                selectedItem = orderData.getItemsByGroup().get(docketId).get(0);
            }
        } else if (!StringHelper.isBlank(itemId) && orderData.getItemsByGroup() != null) {
            // As in bindBrandNames, the break only leaves the inner loop, so a match in a later
            // group wins.
            for (Map.Entry<String, ArrayList<OrderItem>> entry : orderData.getItemsByGroup().entrySet()) {
                ArrayList<OrderItem> mapItems = entry.getValue();
                for (OrderItem item : mapItems) {
                    if (item != null && !StringHelper.isBlank(item.getTag()) && item.getTag().equalsIgnoreCase(itemId)) {
                        selectedItem = item;
                        break;
                    }
                }

            }
        }
        // fall back to the first item of the first group
        if (selectedItem == null && orderData.getItemsByGroup() != null) {
            String[] keys = orderData.getItemsByGroup().keySet().toArray(new String[orderData.getItemsByGroup().size()]);
            if (keys.length > 0) {
                selectedItem = orderData.getItemsByGroup().get(keys[0]).get(0);
            }
        }
        // A blank productStatus never sets the flag.
        if (selectedItem != null && !StringHelper.isBlank(productStatus)
                && !selectedItem.getName2().equalsIgnoreCase(productStatus)) {
            cancelRequested = true;
        }
        // When nothing is found, the raw payload of the last response is logged through
        // AppHelper.logException.
        if (selectedItem == null) {
            if (response != null && response.getPayload() != null) {
                AppHelper.logException(response.getPayload().toString(), true);
            }
        }
    }
}
