/*
 * Displays one order's status, shipping address, price breakdown and item list, and offers cancel,
 * return, exchange or login actions. onCreate resolves the order id, an optional guest email and
 * possibly a ready OrderDetail from one of several intent extras or from saved state.
 * fetchOrderDetails builds the details URL, and onResponse stores the first element of the
 * returned list in orderDetail. onDataLoaded then calls showOrderDetails, which runs the bind
 * methods in a fixed order, all reading the shared orderDetail field. The action buttons and the
 * shared disable_txt_view are set from the order's enable flags, and onClick launches the matching
 * flow with the order id.
 */
package com.valvavo.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.ApiEndpoints;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.http.ApiHeaders;
import com.valvavo.android.login.ValvavoAuthActivity;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.OrderDetail;
import com.valvavo.android.model.response.OrderDetailSingleItem;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.session.SessionManager;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.adapter.OrderSummaryAdapter;

import java.util.ArrayList;

/**
 * Shows price details of an order, and item level details.
 */
public class OrderTrackingOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order id used in the action bar title and appended to the details URL; showOrderDetails
     * replaces it with the id of the loaded order.
     */
    private String orderId;

    /**
     * Starts empty so fetchOrderDetails adds no email query unless an intent or activity result
     * sets one; it is also handed to the item adapter.
     */
    private String guestEmail = "";

    /**
     * Null until filled from the intent parcel, saved state, setData or a response; every bind
     * method dereferences it without a null check.
     */
    private OrderDetail orderDetail;

    /**
     * Created anew on every bind with the current order's items, id and guest email.
     */
    private OrderSummaryAdapter orderSummaryAdapter;

    /**
     * Bundle keys written in onSaveInstanceState and read back at the end of onCreate.
     */
    private static final String ORDER_ID = "orderId";

    private static final String ORDER_DETAIL = "orderDetail";

    private static final String GUEST_EMAIL_ID = "guestEmailId";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the parcel lets a recreated activity restore the order in onCreate without
        // relying on the intent.
        outState.putString(ORDER_ID, orderId);
        outState.putString(GUEST_EMAIL_ID, guestEmail);
        outState.putParcelable(ORDER_DETAIL, orderDetail);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking_order_detail);
        initViews();
        // All four buttons share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.btn_login_todo_more).setOnClickListener(this);
        findViewById(R.id.btn_cancel_order).setOnClickListener(this);
        findViewById(R.id.btn_return_order).setOnClickListener(this);
        findViewById(R.id.btn_exchange_order).setOnClickListener(this);
        Intent intent = getIntent();

        // Order id passed directly.
        if (!StringUtils.isEmpty(intent.getStringExtra("product_order_id"))) {
            orderId = intent.getStringExtra("product_order_id");
        } else if (!StringUtils.isEmpty(intent.getStringExtra("order_no_from_thanku"))) {
            // Check if calling screen is ThankYouScreen
            orderId = intent.getStringExtra("order_no_from_thanku");
            // The thank-you guest email is kept only when nobody is logged in, so a logged-in
            // user's request never carries an email query.
            if (!AppUtils.isLoggedIn(this)) {
                if (!StringUtils.isEmpty(getIntent().getStringExtra("order_email_from_thanku"))) {
                    guestEmail = getIntent().getStringExtra("order_email_from_thanku");
                }
            }

        } else if (!StringUtils.isEmpty(intent.getStringExtra("order_no_frm_deeplink"))) {
            orderId = intent.getStringExtra("order_no_frm_deeplink");

        } else {
            // Last resort: the caller hands over the whole OrderDetail parcel together with a
            // guest email.
            guestEmail = getIntent().getStringExtra("order_detail_guest_email");

            // On a fresh start the parcel must be present, since getOrderId is called on it
            // directly; after recreation the bundle supplies it instead.
            if (savedInstanceState == null) {
                orderDetail = getIntent().getParcelableExtra("order_detail_obj");
                orderId = orderDetail.getOrderId();
            }
        }
        // Restored values only fill fields still empty, so intent values win, e.g. a deep-link id
        // is kept while orderDetail comes from the bundle.
        if (savedInstanceState != null) {
            if (orderDetail == null)
                orderDetail = savedInstanceState.getParcelable(ORDER_DETAIL);
            if (StringUtils.isEmpty(orderId))
                orderId = savedInstanceState.getString(ORDER_ID);
            if (StringUtils.isEmpty(guestEmail))
                guestEmail = savedInstanceState.getString(GUEST_EMAIL_ID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title is the localized prefix plus the id resolved in onCreate; showOrderDetails
        // rebuilds it once data is loaded.
        setToolbarTitle(getResources().getString(R.string.order_tracker_order_detail_title) + orderId);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setupMenu(null);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes with the slide-left exit animation before the default back handling runs.
        finish();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the screen with the same exit animation as back, and the event
            // still reaches super.
            case android.R.id.home:
                // handle close button click here
                finish();
                overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreReady() {
        super.onRestoreReady();
        // Hides the spinner and reveals the summary, the reverse of showLoading, before binding.
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.layout_order_summary).setVisibility(View.VISIBLE);
        showOrderDetails();
    }

    private void showOrderDetails() {
        if (orderDetail != null) {
            // The id from the loaded order replaces the one from the intent, so the title and any
            // later refetch use it.
            orderId = orderDetail.getOrderId();
            setToolbarTitle(getResources().getString(R.string.order_tracker_order_detail_title) + orderId);
            bindSubSummary();
            bindShippingAddress();
            bindPriceDetails();
            bindOrderItems();
        }
    }

    private void bindSubSummary() {
        // Bind subtext view.

        ((CustomFontTextView) findViewById(R.id.txtv_order_subsummary_orderid)).setText(orderDetail.getOrderId());
        if (!StringUtils.isEmpty(orderDetail.getOrderStatus())) {
            ((CustomFontTextView) findViewById(R.id.txtv_order_subsummary_orderdate)).setText(orderDetail
                    .getOrderStatus());
        } else {
            // Hides the whole status row container, not only its text view.
            findViewById(R.id.order_subsummary_orderdate).setVisibility(View.GONE);
        }

        // Return and exchange both write the shared disable_txt_view; exchange runs last, so its
        // message overwrites the return message, while with no message it keeps whatever text is
        // already there.
        updateCancelButton();
        updateReturnButton();
        updateExchangeButton();
    }

    private void updateCancelButton() {
        // Cancel is offered only to logged-in users and only when the flag is ENABLED; every other
        // case hides it.
        if (!AppUtils.isLoggedIn(this))
            setCancelButtonState(View.GONE, false, View.GONE, null);
        else {
            switch (orderDetail.getCancelEnableFlag()) {
                case NOT_ENABLED:
                    setCancelButtonState(View.GONE, false, View.GONE, null);
                    break;
                case ENABLED:
                    setCancelButtonState(View.VISIBLE, true, View.GONE, null);
                    break;
                default:
                    setCancelButtonState(View.GONE, false, View.GONE, null);
                    break;
            }
        }
    }

    private void updateReturnButton() {
        // ENABLED shows an active button; ENABLED_BUT_NOT_INITIATEABLE shows it disabled and
        // passes the invoice number as the text for disable_txt_view.
        switch (orderDetail.getReturnEnableFlag()) {
            case NOT_ENABLED:
                setReturnButtonState(View.GONE, false, View.GONE, null);
                break;
            case ENABLED:
                setReturnButtonState(View.VISIBLE, true, View.GONE, null);
                break;
            case ENABLED_BUT_NOT_INITIATEABLE:
                setReturnButtonState(View.VISIBLE, false, View.VISIBLE, orderDetail.getInvoiceNumber());
                break;
            default:
                setReturnButtonState(View.GONE, false, View.GONE, null);
                break;
        }
    }

    private void updateExchangeButton() {
        // Exchange is driven by getReturnEnableStatus, and its not-initiateable case passes
        // getInvoiceUrl as the message.
        switch (orderDetail.getReturnEnableStatus()) {
            case NOT_ENABLED:
                setExchangeButtonState(View.GONE, false, View.GONE, null);
                break;
            case ENABLED:
                setExchangeButtonState(View.VISIBLE, true, View.GONE, null);
                break;
            case ENABLED_BUT_NOT_INITIATEABLE:
                setExchangeButtonState(View.VISIBLE, false, View.VISIBLE, orderDetail.getInvoiceUrl());
                break;
            default:
                setExchangeButtonState(View.GONE, false, View.GONE, null);
                break;

        }
    }

    /**
     * Applies visibility and enabled state and always hides the shared disable_txt_view; since it
     * runs before the return and exchange updates, they can show it again.
     */
    private void setCancelButtonState(int status, boolean enabled, int disableTextViewStatus, String message) {
        findViewById(R.id.btn_cancel_order).setVisibility(status);
        AppUtils.setViewEnabled(findViewById(R.id.btn_cancel_order), enabled);
        findViewById(R.id.disable_txt_view).setVisibility(View.GONE);
    }

    /**
     * A non-empty message gives the button the disabled background and a greyed label and shows
     * the message below; otherwise the orange-border background is restored.
     */
    private void setReturnButtonState(int status, boolean enabled, int disableTextViewStatus, String message) {
        findViewById(R.id.btn_return_order).setVisibility(status);
        AppUtils.setViewEnabled(findViewById(R.id.btn_return_order), enabled);
        if (!StringUtils.isEmpty(message)) {
            findViewById(R.id.disable_txt_view).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_return_order).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.bg_btn_disabled_state));
            findViewById(R.id.btn_return_order).refreshDrawableState();
            ((CustomFontTextView) findViewById(R.id.text_return_button)).setTextColor(getResources().getColor(
                    R.color.text_color_cc));
            ((TextView) findViewById(R.id.disable_txt_view)).setText(message);
        } else {
            // With no message of its own, the text view stays visible only if an earlier call
            // already put text in it.
            if (StringUtils.isEmpty(((TextView) findViewById(R.id.disable_txt_view)).getText().toString())) {
                findViewById(R.id.disable_txt_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.disable_txt_view).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.btn_return_order).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.bg_btn_orange_border));
            findViewById(R.id.btn_return_order).refreshDrawableState();
        }
    }

    /**
     * Same scheme as the return version, but for the exchange button and its label.
     */
    private void setExchangeButtonState(int status, boolean enabled, int disableTextViewStatus, String message) {
        findViewById(R.id.btn_exchange_order).setVisibility(status);
        AppUtils.setViewEnabled(findViewById(R.id.btn_exchange_order), enabled);
        if (!StringUtils.isEmpty(message)) {
            findViewById(R.id.disable_txt_view).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_exchange_order).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.bg_btn_disabled_state));
            findViewById(R.id.btn_exchange_order).refreshDrawableState();
            ((CustomFontTextView) findViewById(R.id.text_exchange_button)).setTextColor(getResources().getColor(
                    R.color.text_color_cc));
            ((TextView) findViewById(R.id.disable_txt_view)).setText(message);
        } else {
            if (StringUtils.isEmpty(((TextView) findViewById(R.id.disable_txt_view)).getText().toString())) {
                findViewById(R.id.disable_txt_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.disable_txt_view).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.btn_exchange_order).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.bg_btn_orange_border));
            findViewById(R.id.btn_exchange_order).refreshDrawableState();
        }
    }

    private void bindShippingAddress() {
        // Name, both address lines and mobile are set only when an address exists; otherwise the
        // views keep their layout text.
        if (orderDetail.getShippingAddress() != null) {
            ((TextView) findViewById(R.id.txtv_shipping_name)).setText(orderDetail.getShippingAddress().getName());
            ((TextView) findViewById(R.id.txtv_address1)).setText(orderDetail.getShippingAddress().getAddress1());
            ((TextView) findViewById(R.id.txtv_address2)).setText(orderDetail.getShippingAddress().getAddress2());
            ((TextView) findViewById(R.id.txtv_mobile)).setText(orderDetail.getShippingAddress().getMobile());
        }
    }

    /**
     * Amounts are shown as the raw strings from the response prefixed with "Rs. "; getTotal() must
     * be non-null. Optional rows are hidden when their value is empty, and some also when it is
     * zero.
     */
    private void bindPriceDetails() {
        ((TextView) findViewById(R.id.txtv_subtotal)).setText("Rs. " + orderDetail.getTotal().getSubtotal());
        ((TextView) findViewById(R.id.txtv_subtotal_text)).setText(orderDetail.getTotal().getSubtotalLabel());

        ((TextView) findViewById(R.id.txtv_total)).setText("Rs. " + orderDetail.getTotal().getGrandTotal());

        if (!StringUtils.isEmpty(orderDetail.getTotal().getTotalLabel())) {
            ((TextView) findViewById(R.id.txtv_total_text)).setText(orderDetail.getTotal().getTotalLabel());
        }

        if (!StringUtils.isEmpty(orderDetail.getTotal().getPaymentMode())) {
            ((TextView) findViewById(R.id.txtv_payment_mode)).setText(orderDetail.getTotal().getPaymentMode());
            ((TextView) findViewById(R.id.txtv_payment_mode_text)).setText(orderDetail.getTotal()
                    .getPaymentModeLabel());
        } else {
            findViewById(R.id.layout_payment_mode).setVisibility(View.GONE);
        }

        // Only empty, "0" or "0.00" count as free and show "FREE" in the free colour; "0.0" shows
        // as "Rs. 0.0" and "49" as "Rs. 49".
        if (StringUtils.isEmpty(orderDetail.getTotal().getShippingCharges())
                || orderDetail.getTotal().getShippingCharges().equalsIgnoreCase("0")
                || orderDetail.getTotal().getShippingCharges().equalsIgnoreCase("0.00")) {
            ((TextView) findViewById(R.id.txtv_shipping_charges)).setText("FREE");
            ((TextView) findViewById(R.id.txtv_shipping_charges)).setTextColor(getResources().getColor(
                    R.color.text_color_free));
            ((TextView) findViewById(R.id.txtv_shipping_charges_text)).setText(orderDetail.getTotal()
                    .getShippingChargesLabel());
        } else {
            ((TextView) findViewById(R.id.txtv_shipping_charges)).setText("Rs. "
                    + orderDetail.getTotal().getShippingCharges());
            ((TextView) findViewById(R.id.txtv_shipping_charges_text)).setText(orderDetail.getTotal()
                    .getShippingChargesLabel());
        }

        // Any non-empty voucher string, even "0", shows the row with a leading minus.
        if (!StringUtils.isEmpty(orderDetail.getTotal().getVoucherAmount())) {
            findViewById(R.id.layout_voucher).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtv_voucher)).setText("- Rs. " + orderDetail.getTotal().getVoucherAmount());
            ((TextView) findViewById(R.id.txtv_voucher_text)).setText(orderDetail.getTotal().getVoucherLabel());

        } else {
            findViewById(R.id.layout_voucher).setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(orderDetail.getTotal().getSpecialShippingLabel())) {
            findViewById(R.id.layout_special_shipping_charges).setVisibility(View.VISIBLE);
            // Shows FREE when empty or when the parsed value is not above zero, e.g. "0.00" parses
            // to 0.0 and gives FREE, "30" gives "Rs. 30"; a non-numeric string makes
            // Float.parseFloat throw NumberFormatException.
            if (StringUtils.isEmpty(orderDetail.getTotal().getSpecialShippingCharges())
                    || !(Float.parseFloat(orderDetail.getTotal().getSpecialShippingCharges()) > 0.0)
                    || !(Float.parseFloat(orderDetail.getTotal().getSpecialShippingCharges()) > 0.0f)) {
                ((TextView) findViewById(R.id.txtv_special_shipping_charges_value)).setText("FREE");
                ((TextView) findViewById(R.id.txtv_special_shipping_charges_value)).setTextColor(getResources()
                        .getColor(R.color.text_color_free));
                ((TextView) findViewById(R.id.txtv_special_shipping_charges_text)).setText(orderDetail.getTotal()
                        .getSpecialShippingLabel());
            } else {
                ((TextView) findViewById(R.id.txtv_special_shipping_charges_value)).setText("Rs. "
                        + orderDetail.getTotal().getSpecialShippingCharges());
                ((TextView) findViewById(R.id.txtv_special_shipping_charges_text)).setText(orderDetail.getTotal()
                        .getSpecialShippingLabel());
            }
        } else {
            findViewById(R.id.layout_special_shipping_charges).setVisibility(View.GONE);
        }

        // Any non-empty discount string shows the row as a deduction.
        if (!StringUtils.isEmpty(orderDetail.getTotal().getSpecialDiscount())) {
            findViewById(R.id.layout_special_discount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtv_special_discount)).setText("- Rs. "
                    + orderDetail.getTotal().getSpecialDiscount());
            ((TextView) findViewById(R.id.txtv_special_discount_text)).setText(orderDetail.getTotal()
                    .getSpecialDiscountLabel());
        } else {
            findViewById(R.id.layout_special_discount).setVisibility(View.GONE);
        }

        // Bind VAT.

        if (!StringUtils.isEmpty(orderDetail.getTotal().getVat())
                && !orderDetail.getTotal().getVat().equalsIgnoreCase("0")
                && !orderDetail.getTotal().getVat().equalsIgnoreCase("0.00")) {
            // The VAT row appears only for a non-empty value other than "0" or "0.00".
            findViewById(R.id.layout_vat).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtv_vat)).setText("Rs. " + orderDetail.getTotal().getVat());
            ((TextView) findViewById(R.id.txtv_vat_text)).setText(orderDetail.getTotal().getVatLabel());
        } else {
            findViewById(R.id.layout_vat).setVisibility(View.GONE);
        }

        // Bind Valvavo Credits.

        if (!StringUtils.isEmpty(orderDetail.getTotal().getValvavoCredits())) {
            // Credits use only the emptiness test, so "0" still shows "- Rs. 0".
            findViewById(R.id.layout_valvavo_credits).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtv_valvavo_credits)).setText("- Rs. "
                    + orderDetail.getTotal().getValvavoCredits());
            ((TextView) findViewById(R.id.txtv_valvavo_credits_text)).setText(orderDetail.getTotal()
                    .getValvavoCreditsLabel());

        } else {
            findViewById(R.id.layout_valvavo_credits).setVisibility(View.GONE);
        }

        // Bind Cash on delivery.
        if (!StringUtils.isEmpty(orderDetail.getTotal().getCodCharges())
                && !orderDetail.getTotal().getCodCharges().equalsIgnoreCase("0.00")
                && !orderDetail.getTotal().getCodCharges().equalsIgnoreCase("0")) {
            // Same empty and zero test as VAT, applied to the cash-on-delivery row.
            findViewById(R.id.txtv_cod_row).setVisibility(View.VISIBLE);
            ((CustomFontTextView) findViewById(R.id.txtv_cod_charges)).setText("Rs. "
                    + orderDetail.getTotal().getCodCharges());
            ((CustomFontTextView) findViewById(R.id.txtv_cod_charges_text)).setText(orderDetail.getTotal()
                    .getCodChargesLabel());
        } else {
            findViewById(R.id.txtv_cod_row).setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(orderDetail.getTotal().getGiftWrapCharges())
                && !orderDetail.getTotal().getGiftWrapCharges().equalsIgnoreCase("0")
                && !orderDetail.getTotal().getGiftWrapCharges().equalsIgnoreCase("0.00")) {
            // Both the gift-wrap layout and its amount view are toggled together.
            findViewById(R.id.layout_gift_wrap).setVisibility(View.VISIBLE);
            findViewById(R.id.txtv_gift_wrap_charges).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtv_gift_wrap_charges)).setText("Rs. "
                    + orderDetail.getTotal().getGiftWrapCharges());
            ((TextView) findViewById(R.id.txtv_gift_wrap_charges_text)).setText(orderDetail.getTotal()
                    .getGiftWrapChargesLabel());
        } else {
            findViewById(R.id.layout_gift_wrap).setVisibility(View.GONE);
            findViewById(R.id.txtv_gift_wrap_charges).setVisibility(View.GONE);
        }

        // Payback is bound last, after all the other rows.
        bindPayback();
    }

    private void bindPayback() {
        // Whether the payback amount counts is decided by AppUtils.isValidAmount, not by the
        // string tests used above.
        if (AppUtils.isValidAmount(orderDetail.getTotal().getPayback())) {
            findViewById(R.id.layout_pay_back).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtv_payback_text)).setText(orderDetail.getTotal().getPaybackLabel());
            ((TextView) findViewById(R.id.txtv_payback)).setText("- Rs. " + orderDetail.getTotal().getPayback());
        } else {
            findViewById(R.id.layout_pay_back).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IF user registers from here then screen should finish.
        if (AppUtils.isLoggedIn(this) && findViewById(R.id.btn_login_todo_more).getVisibility() == View.VISIBLE) {
            // The login button is made visible only while logged out, so a visible button plus a
            // login means the screen still shows guest data.
            finish();
        }
    }

    private void bindOrderItems() {

        // The item list and its header appear only when hasItems holds.
        if (hasItems()) {
            findViewById(R.id.order_summary_header_txtv).setVisibility(View.VISIBLE);
            findViewById(R.id.listview_summary).setVisibility(View.VISIBLE);
            // An existing adapter is replaced, so the list shows the current order's items, id and
            // guest email.
            orderSummaryAdapter = new OrderSummaryAdapter(this, orderDetail.getItems(), orderDetail.getOrderId(),
                    guestEmail);
            ((ListView) findViewById(R.id.listview_summary)).setAdapter(orderSummaryAdapter);
        } else {
            findViewById(R.id.order_summary_header_txtv).setVisibility(View.GONE);
            findViewById(R.id.listview_summary).setVisibility(View.GONE);
        }
        // Show login button for guest users.
        if (!AppUtils.isLoggedIn(this)) {
            // The button is never hidden here; onResume uses its visibility as the marker for a
            // guest-bound screen.
            findViewById(R.id.btn_login_todo_more).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Return, exchange and cancel read orderDetail directly, so they need a loaded order when
        // clicked.
        switch (v.getId()) {
            case R.id.btn_login_todo_more:
                Intent loginIntent = new Intent(this, ValvavoAuthActivity.class);
                loginIntent.putExtra("fragName", "com.valvavo.android.login.ValvavoAuthLandingFragment");
                // Request code 8 is matched in onActivityResult to close this screen after a
                // login.
                startActivityForResult(loginIntent, 8);
                AnalyticsTracker.trackEvent(getIntent().getExtras(), "Track Order", "Login to do more",
                        "L2", null);

                break;
            case R.id.btn_return_order:
                Intent returnIntent = new Intent(this, InitiateReturnActivity.class);
                returnIntent.putExtra("order_id_for_return", orderDetail.getOrderId());
                startActivity(returnIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                break;
            case R.id.btn_exchange_order:
                Intent exchangeIntent = new Intent(this, ExchangeInitiateActivity.class);
                exchangeIntent.putExtra("order_id_for_exchange", orderDetail.getOrderId());
                startActivity(exchangeIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                break;
            case R.id.btn_cancel_order:
                Intent cancelIntent = new Intent(this, CancelInitiateActivity.class);
                cancelIntent.putExtra("order_id_for_cancel", orderDetail.getOrderId());
                startActivity(cancelIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login closes this screen and then runs onLoginSuccess.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
                onLoginSuccess();

            }
        } else if (requestCode == 103) {
            // An OK result for request 103 must carry data with a guest email and order id, which
            // replace the current ones before refetching.
            if (resultCode == Activity.RESULT_OK) {

                guestEmail = data.getStringExtra("order_guest_email");
                orderId = data.getStringExtra("product_order_id");
                fetchOrderDetails();
            }
        }
    }

    @Override
    protected boolean hasOrderDetail() {
        // onDataError uses this to choose between redisplaying and refetching.
        return orderDetail != null;
    }

    @Override
    protected void setData(Object object) {
        // The object is cast directly, so anything other than an OrderDetail throws
        // ClassCastException.
        orderDetail = (OrderDetail) object;

    }

    @Override
    protected Object getData() {
        return orderDetail;
    }

    @Override
    protected void onDataError(int errorCode, Object data) {
        super.onDataError(errorCode, data);
        // Without network a message is shown and the spinner hidden; with an order already held it
        // is redisplayed; otherwise a new fetch starts.
        if (!AppUtils.isNetworkAvailable(this)) {
            showMessage("Internet not available. Please check your network settings.");
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        } else if (hasOrderDetail()) {
            findViewById(R.id.loading_view).setVisibility(View.GONE);
            onRestoreReady();
        } else {
            fetchOrderDetails();
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        super.onResponse(apiResponse);
        // Only request id 76, the one fetchOrderDetails sends, is handled; other ids fall through.
        switch (apiResponse.getRequestId()) {
            case 76:
                findViewById(R.id.loading_view).setVisibility(View.GONE);
                // Status 6 with a non-empty list takes its first element as the order; status 5
                // shows the API errors; an empty list or any other status shows the common error.
                if (apiResponse.getStatus() == 6) {
                    if (((ArrayList) apiResponse.getData()).size() > 0) {
                        orderDetail = (OrderDetail) ((ArrayList) apiResponse.getData()).get(0);
                        onRestoreReady();

                    } else {
                        showMessage(getResources().getString(R.string.common_error_msg));
                    }
                } else if (apiResponse.getStatus() == 5) {
                    showApiErrors(apiResponse);
                } else {
                    showMessage(getResources().getString(R.string.common_error_msg));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the error messages of the response as a toast.
     */
    private void showApiErrors(ApiResponse apiResponse) {
        // Messages are joined with no separator, e.g. ["A", "B"] gives "AB"; a null or empty error
        // list leaves errorMsg null for the toast.
        String errorMsg = null;
        if (apiResponse.getErrors() != null) {
            if (apiResponse.getErrors().size() > 0) {
                for (int i = 0; i < apiResponse.getErrors().size(); i++) {
                    if (errorMsg == null) {
                        errorMsg = (String) apiResponse.getErrors().get(i);
                    } else {
                        errorMsg = errorMsg + (String) apiResponse.getErrors().get(i);
                    }
                }
            }

        }
        Toast.makeText(OrderTrackingOrderDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    }

    private void showLoading() {
        // Shows the spinner and hides the summary until onDataLoaded reverses it.
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_order_summary).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen view on every start, passing the intent extras along.
        AnalyticsTracker.trackScreen(getIntent().getExtras(), "Track Order Details");
    }

    private boolean hasItems() {
        // False with no order or an empty list; otherwise true only when the first item's SKU is
        // non-empty, so one item with an empty SKU hides the list. getItems must be non-null.
        return orderDetail != null ? (orderDetail.getItems().size() == 0 ? false : (orderDetail.getItems().size() > 0 ? !StringUtils
                .isEmpty(((OrderDetailSingleItem) orderDetail.getItems().get(0)).getSku()) : true)) : false;
    }

    private void fetchOrderDetails() {
        String url = ApiEndpoints.getOrderDetails.getUrl(this) + "/" + orderId;
        if (!StringUtils.isEmpty(guestEmail)) {
            url = url + "?email=" + Uri.encode(guestEmail);
        }

        // The request goes out before the spinner is shown; its reply comes back in onResponse
        // under id 76.
        requestOrderDetails(url, 76);
        showLoading();
    }

    private void requestOrderDetails(String url, final int requestId) {
        // Tagged with the base activity's request tag and sent with the session auth token header,
        // even for guests, with this activity as listener.
        new ApiRequest(this).forUrl(url, getActivityKey()).setRequestId(requestId).setListener(this)
                .setHeaders(new ApiHeaders(SessionManager.getInstance(this).getAuthToken())).execute();
    }
}
