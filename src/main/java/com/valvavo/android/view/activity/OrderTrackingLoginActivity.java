/*
 * Lets a guest look up an order by order number and email. setupViews wires the tap targets, fills
 * the order number from a deep-link extra and attaches a recent-orders suggestion adapter. Tapping
 * the track button runs validateInput, checks connectivity, locks the form through showLoading and
 * sends a request with id 71; the URL carries the URL-encoded order number in its path and the
 * email as a query parameter. The reply comes back through handleResponse, which unlocks the form
 * and then either opens the detail screen for the first returned order or shows a message.
 * onResume closes the screen for a logged-in user, so it is only usable while logged out.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.b.ApiRequestBuilder;
import com.valvavo.android.c.ApiEndpoints;
import com.valvavo.android.f.SessionManager;
import com.valvavo.android.fonts.CustomAutoCompleteOrderNoTextView;
import com.valvavo.android.i.ApiHeaders;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.OrderDetail;
import com.valvavo.android.model.response.d.MessageModel;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.a.RecentOrdersAdapter;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class OrderTrackingLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in setupViews only while still null, then set as the order-number field's suggestion
     * adapter; the recent-orders icon opens its dropdown.
     */
    private RecentOrdersAdapter adapter;
    private CustomAutoCompleteOrderNoTextView orderNoView;
    private FloatLabelEditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_track_login);
        setupBaseViews();
        this.setupViews();
    }

    private void setupViews() {
        this.findViewById(R.id.track_order_layout).setOnClickListener(this);
        this.findViewById(R.id.recent_orders_icon).setOnClickListener(this);
        emailField = ((FloatLabelEditText) findViewById(R.id.edt_order_tracker_email));
        // When the saved-orders preference is missing or empty, the recent-orders icon is removed
        // from the layout, so there is no dropdown button to tap.
        String saved_email = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.order_tracker_saved_orders), "");
        if (StringUtils.isEmpty(saved_email)) {
            this.findViewById(R.id.recent_orders_icon).setVisibility(View.GONE);
        }
        orderNoView = (CustomAutoCompleteOrderNoTextView) findViewById(R.id.edt_order_no);
        // The listener casts the field's parent to RelativeLayout, so the field must sit directly
        // in one. Focus swaps that parent's background between the expanded drawable and the plain
        // one.
        orderNoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.theme_searchview_expanded_orange);
                } else {
                    ((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
                }
            }
        });
        // A deep link can pass the order number under the order_no_frm_deeplink extra. An absent
        // or empty extra leaves the field untouched.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("order_no_frm_deeplink"))) {
            orderNoView.setText(getIntent().getStringExtra("order_no_frm_deeplink"));
        }
        String savedOrders = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.order_tracker_saved_orders), "");
        String[] orders = savedOrders.split(getString(R.string.order_tracker_saved_orders_separator));
        if (adapter == null) {
            adapter = new RecentOrdersAdapter(this);
        }
        orderNoView.setAdapter(adapter);
        // The loading overlay starts hidden; showLoading and hideLoading toggle it around each
        // request.
        this.findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No menu items are inflated. The method only sets up the toolbar with an up button and
        // the tracker title, and returning true lets the menu be shown.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.setToolbarTitle(getResources().getString(R.string.order_tracker_login_title));
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        configureActionBar(null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen, and the item is still passed on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a user who has logged in meanwhile leaves the
        // guest form instead of tracking as a guest.
        if (AppUtils.isLoggedIn(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.track_order_layout:
                if (validateInput()) {
                    // Connectivity is checked only after validation passes. Field errors therefore
                    // appear even when offline, and the form is not locked while offline.
                    if (!AppUtils.isNetworkAvailable(this)) {
                        this.showMessage("Internet not available. Please check your network settings.");
                        return;
                    } else {
                        showLoading();
                        // Both values are trimmed and then form-encoded, so an order number of "12
                        // 34" becomes "12+34" and the email's "@" becomes "%40". They are then
                        // joined as base URL + "/" + order + "?email=" + email.
                        String orderNo = ((AutoCompleteTextView) findViewById(R.id.edt_order_no)).getText().toString().trim();
                        String eamil = ((FloatLabelEditText) findViewById(R.id.edt_order_tracker_email)).getText().toString().trim();
                        try {
                            orderNo = URLEncoder.encode(orderNo, "utf-8");
                            eamil = URLEncoder.encode(eamil, "utf-8");
                            // handleResponse recognises this reply by request id 71.
                            requestOrderDetails(ApiEndpoints.getOrderDetails.getUrl(this) + "/" + orderNo + "?email=" + eamil, 71);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.recent_orders_icon:
                // The dropdown takes the width of the field's parent row, so the suggestions span
                // the whole row and not just the text field.
                orderNoView.setDropDownWidth(((RelativeLayout) orderNoView.getParent()).getMeasuredWidth());
                orderNoView.showDropDown();
                break;
            default:
                break;
        }
    }

    private void requestOrderDetails(String url, int reqId) {
        // This activity is set as the listener, and the response handler is built from the
        // session's message model.
        new ApiRequestBuilder(this).setUrl(url, getActivityKey()).setRequestId(reqId).setListener(this)
                .setResponseHandler(new ApiHeaders(SessionManager.getInstance(this).getMessageModel()))
                .execute();
    }

    /**
     * Checks run in order and stop at the first failure: order number, then email presence, then
     * email format. The order number is trimmed before its check, as it is when sent, and the email
     * is trimmed before the format check.
     */
    private boolean validateInput() {
        AutoCompleteTextView orderNo = (AutoCompleteTextView) findViewById(R.id.edt_order_no);
        FloatLabelEditText emailId = (FloatLabelEditText) findViewById(R.id.edt_order_tracker_email);
        MessageModel messageModel = SessionManager.getInstance(this).getMessageModel();
        if (StringUtils.isEmpty(orderNo.getText().toString().trim())) {
            this.showFieldError("Order Number : Required field", (View) orderNo);
            return false;
        } else if (StringUtils.isEmpty(emailId.getText().toString())) {
            // The label and the required-field text come from the session's message model, not
            // from fixed strings.
            this.showFieldError(messageModel.getEmailField().getLabel() + " : " + messageModel.getEmailField().getRequiredRule().getMessage(), (View) emailId);
            return false;
        } else if (!AppUtils.matchesPattern(emailId.getText().toString().trim(),
                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            // Reached when the trimmed email fails the pattern. The pattern needs 1 to 256
            // local-part characters from letters, digits and + . _ % -, then an "@", then a domain
            // label that starts with a letter or digit, then at least one label of up to 26
            // characters after a dot. A value with no dot after the "@" fails.
            this.showFieldError(messageModel.getEmailField().getLabel() + " : " + getString(R.string.invalid_email), (View) emailId);
            return false;
        }
        return true;

    }

    @Override
    public void handleResponse(ApiResponse response) {
        super.handleResponse(response);
        // Only request id 71 is handled here; every response has already gone to the base class
        // first.
        switch (response.getRequestId()) {
            case 71:
                // The form is unlocked before the response type is examined, so every reply with
                // id 71 re-enables the inputs.
                hideLoading();
                if (response.getResponseType() == 6) {
                    // Type 6 carries a list of order details. A non-empty list opens its first
                    // entry, an empty list shows the response message, and a null list only
                    // unlocks the form.
                    ArrayList<OrderDetail> list = (ArrayList<OrderDetail>)response.getData();
                    if(list != null){

                        if(list.size() > 0){
                            openOrderDetail(list.get(0));

                        }else{
                            showMessage(response.getMessage());
                        }

                    }
                } else if (response.getResponseType() == 5) {
                    String message = null;
                    // Type 5 carries error strings, which are joined with no separator, so errors
                    // "A" and "B" give the toast "AB".
                    if (response.getErrors() != null && response.getErrors().size() > 0) {
                        for (int i = 0; i < response.getErrors().size(); i++) {
                            if (message == null) {
                                message = response.getErrors().get(i);
                            } else {
                                message = message + response.getErrors().get(i);
                            }
                        }
                    }

                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                } else {
                    // Any other response type shows the generic error text.
                    showMessage(this.getResources().getString(R.string.common_error_msg));
                }
                break;

        }
    }
    private void openOrderDetail(OrderDetail orderDetail) {
        // The detail screen gets the order object and the trimmed email. The inputs stay locked
        // while the request runs, so this email is the one that was sent, in its unencoded form.
        Intent intent = new Intent(this, OrderTrackingOrderDetailActivity.class);
        intent.putExtra("order_detail_obj", orderDetail);
        intent.putExtra("order_detail_guest_email", ((FloatLabelEditText) findViewById(R.id.edt_order_tracker_email)).getText().toString().trim());
        this.startActivity(intent);
    }

    private void showLoading() {
        this.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        this.findViewById(R.id.track_order_layout).setClickable(false);
        this.findViewById(R.id.track_order_layout).setEnabled(false);
        this.findViewById(R.id.recent_orders_icon).setClickable(false);
        this.findViewById(R.id.edt_order_no).setEnabled(false);
        this.findViewById(R.id.edt_order_tracker_email).setEnabled(false);
    }

    private void hideLoading() {
        this.findViewById(R.id.loading_view).setVisibility(View.GONE);
        this.findViewById(R.id.track_order_layout).setClickable(true);
        this.findViewById(R.id.track_order_layout).setEnabled(true);
        this.findViewById(R.id.recent_orders_icon).setClickable(true);
        this.findViewById(R.id.edt_order_no).setEnabled(true);
        this.findViewById(R.id.edt_order_tracker_email).setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, including returns from the detail screen, with the launching
        // intent's extras passed along.
        AnalyticsTracker.trackScreen(getIntent().getExtras(), "Track Order Guest");
    }
}
