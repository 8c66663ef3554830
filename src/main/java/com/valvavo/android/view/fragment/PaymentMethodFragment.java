/*
 * Base fragment for checkout payment screens. onCreate copies address, user, token, gift card and
 * order data from the arguments into fields. loadArguments, which needs rootView to be set, reads
 * the availability and option flags and switches between the payment layout and the not-available
 * message. Chained request results go through handleResponse and then onBlock, and
 * handlePaymentResult either opens ThankYouActivity or shows a mapped error before going back to
 * the cart or finishing the activity. startIcbPayment posts a payment map only when a remote
 * configuration flag allows it.
 */
package com.valvavo.android.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.Badge;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MessageCatalog;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.CheckoutPaymentActivity;
import com.valvavo.android.view.activity.ThankYouActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment contains payment methods
 */
public class PaymentMethodFragment extends BaseFragment implements View.OnClickListener, ChainedRequest.ResultCallback2 {

    /**
     * These public fields are filled from the arguments, some in onCreate and the rest in
     * loadArguments.
     */
    public boolean showOtp;
    public boolean redirectEnabled;
    public String formSubmitUrl;
    public String userId;
    public String userEmail;
    public String csrfToken;
    public boolean giftCardApplied;
    public String giftCardAmount;
    public ProductItem addressData;
    protected ShipmentGroup orderItems;
    protected String errorMessage;
    protected String statusMessage;
    protected int paymentOptionPosition;
    protected String paymentMethodTitle;
    /**
     * Starts false and is never changed in this class.
     */
    protected boolean placeOrderEnabled = false;
    protected boolean fromReviewOrder;
    protected String paymentMethodCode;
    protected int productCount;
    /**
     * Written by loadArguments and read by isPaymentUnavailable, so it stays false until
     * loadArguments runs.
     */
    private boolean paymentMethodAvailable;

    @Override
    public void onBlock(ResponseHolder dataHolder) {
        // Messages are shown only when getMaxRetries is not 6.
        if (dataHolder.getMaxRetries() != 6)
            showResponseMessages(dataHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        addressData = (ProductItem) data.get("address_data");
        userId = (String) data.get(AppConstants.cartIdKey);
        userEmail = (String) data.get(AppConstants.cartContextKey);
        csrfToken = (String) data.get("csrfToken");
        formSubmitUrl = (String) data.get("formSubmitUrl");
        // The key must be present, because unboxing a missing value throws NullPointerException.
        giftCardApplied = (boolean) data.get("gift_card_applied");
        // String.valueOf on a missing value gives the text "null" rather than null.
        giftCardAmount = String.valueOf(data.get("giftcard.0.amount"));
        orderItems = (ShipmentGroup) data.getParcelable("order_items");
        paymentMethodTitle = (String) data.get("pm_title");
        // Clamped here, before any subclass shows the total on its pay button.
        // Float.parseFloat throws if "product_total_amount" is missing or not numeric.
        validateAmount(data.getInt("no_of_products"), data.getString("product_total_amount"));
    }


    @Override
    public void showResponseMessages(ResponseHolder response) {
        try {
            // Any exception in this block, such as raw data that is not a Badge or a null badge,
            // falls back to the superclass handler. A non-blank request id is shown first;
            // otherwise an enabled badge with blank text adds the redirect note to the common
            // error.
            Badge badge = (Badge) response.getRawData();
            if (!StringHelper.isBlank(response.getRequestId())) {
                showErrorMessage(response.getRequestId());
            } else if (StringHelper.isBlank(badge.getText()) && badge.isEnabled()) {
                showErrorMessage(getString(R.string.common_error_msg) + " Redirecting to cart.");
            } else {
                showErrorMessage(getString(R.string.common_error_msg));
            }
            // An enabled badge sends the user back to the cart after the message, whichever
            // message was shown.
            if (badge.isEnabled())
                onLoad();
        } catch (Exception ex) {
            super.showResponseMessages(response);
        }
    }

    protected void handlePaymentResult(ResponseHolder dataHolder) {
        // When getMaxRetries is 6, the raw data is read as the order detail, the payment title is
        // stored on it with setCareInfo, and the thank-you screen opens. Any other value logs a
        // failed-payment promotion event and passes the request id to showErrorAndExit.
        if (dataHolder.getMaxRetries() == 6) {
            ProductDetail2 orderDetail2 = (ProductDetail2) dataHolder.getRawData();
            orderDetail2.setCareInfo(paymentMethodTitle);
            openThankYou(orderDetail2);
        } else {
            AnalyticsTracker.onPromotion("failedPayment", "paymentMethod", paymentMethodTitle);
            showErrorAndExit(dataHolder.getRequestId());
        }
    }

    public void openThankYou(ProductDetail2 orderDetail2) {
        Bundle bundle = new Bundle();
        // ThankYouActivity must read this exact key.
        bundle.putParcelable("paymemt_thank_you_data", orderDetail2);
        Intent intent = new Intent(getActivity(), ThankYouActivity.class);
        intent.putExtra("order_items", orderItems);
        // The callbacks bundle is added before the thank-you bundle, so if both hold the same key,
        // the thank-you value wins.
        if (callbacks != null) {
            intent.putExtras(callbacks.createBundle(null));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void loadArguments() {
        Bundle data = getArguments();
        String noPaymentMsg = data.getString("no_payment_method_available_msg");
        productCount = data.getInt("no_of_products");
        paymentMethodAvailable = data.getBoolean("is_payment_method_available");
        fromReviewOrder = data.getBoolean("is_from_review_order");
        paymentOptionPosition = data.getInt("payment_option_position");
        paymentMethodCode = data.getString(AppConstants.leftBalanceKey);
        showOtp = data.getBoolean("is_show_otp");
        redirectEnabled = data.getBoolean("redirect");

        // Exactly one of the payment layout and the not-available message is visible.
        if (paymentMethodAvailable) {
            setPaymentViewVisible(true);
        } else {
            setPaymentViewVisible(false);
        }
        // A blank message keeps the layout's default text.
        if (!StringHelper.isBlank(noPaymentMsg))
            ((TextView) rootView.findViewById(R.id.txtv_payment_method_not_available)).setText(noPaymentMsg);
    }

    protected void setPaymentViewVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
        }
    }

    protected void openHtmlPayment(String htmlString, String errorCode) {
        // A non-blank error code stops the payment and takes the error path; otherwise the HTML is
        // passed on through the payment intent with the order items and title.
        if (!StringHelper.isBlankOrNa(errorCode)) {
            showErrorAndExit(errorCode);
        } else {
            Bundle paymentBundle = new Bundle();
            paymentBundle.putString("html_string", htmlString);
            paymentBundle.putString("is_html_load", "true");
            paymentBundle.putParcelable("order_items", orderItems);
            paymentBundle.putString("pm_title", paymentMethodTitle);
            startActivity(AppHelper.buildPaymentIntent(getContext(), paymentBundle));
        }
    }

    private void showErrorAndExit(String errorMsg) {
        // A value that parseIntSafe cannot parse will not match any of the three cart codes below,
        // so the activity finishes.
        int errorCode = AppHelper.parseIntSafe(errorMsg);
        String message = MessageCatalog.getPrefixedMessage(AppHelper.parseIntSafe(errorMsg), "", false, "pps_");
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        // these error codes send the user back to the cart
        if (1002 == errorCode
                || 1005 == errorCode
                || 1041 == errorCode) {
            onLoad();
        } else
            getActivity().finish();
    }

    private void onLoad() {
        Intent intent = new Intent(getContext(), CartWishListActivity.class);
        intent.putExtra("landing_on_for_cart", true);
        // CLEAR_TOP with SINGLE_TOP brings an existing cart activity forward, finishes the
        // activities above it and delivers this intent to it instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    public void validateAmount(int productCount, String amount) {
        // A negative total is written back to the arguments as "0.00", so "-12.5" becomes "0.00"
        // while "0" stays as it is. Float.parseFloat throws on text that is not a number.
        if (Float.parseFloat(amount) < 0.0) {
            amount = String.valueOf("0.00");
            getArguments().putString("product_total_amount", amount);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public boolean isPaymentUnavailable() {
        return !paymentMethodAvailable;
    }

    protected void selectPaymentOption() {
        // Does nothing unless the host is a CheckoutPaymentActivity.
        if (getActivity() instanceof CheckoutPaymentActivity) {
            ((CheckoutPaymentActivity) getActivity()).onOptionSelected(paymentOptionPosition);
        }
    }

    @Override
    public void executeResult(ChainedRequest chainedRequest) {
        // onBlock runs only when handleResponse returns true for the response.
        if (handleResponse(chainedRequest.getResponse()))
            onBlock(chainedRequest.getResponse());
    }

    protected void startIcbPayment(String companyName, String productList) {
        // The configuration value defaults to "0", and only "1", in any case, enables the request.
        if ("1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "icb_enabled", "0"))) {
            // The total is read from the arguments, where onCreate has already replaced any
            // negative value with "0.00".
            HashMap<String, Object> params = (HashMap<String, Object>) AppHelper.buildPaymentParams(addressData, companyName, productList, userId, getArguments().getString("product_total_amount"), getContext());
            ChainedRequest request = CacheRouter.getInstance().postJsonMap(getContext(), params, getClassName());
            // Request id 222 tags this response; handling goes through onBlock.
            request.setRequestId(222).setCallback(this).execute();
        }
    }
}
