/*
 * Shows a single pay button for the last-used payment method and posts a checkout form when it is
 * pressed. onCreateView loads the arguments and shows or hides the secure-redirect notice, and
 * onViewCreated fills the button label with the total unless payment is unavailable. A tap posts
 * the form with this fragment as callback. The response comes back through onBlock into
 * handlePaymentResponse, which branches on the page index to open an HTML payment page, start a
 * payment screen for result, or show errors. Fields such as addressData, userId, csrfToken and
 * orderItems are inherited from the parent class.
 */
package com.valvavo.android.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.ProductMeta;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;

import java.util.HashMap;

public class PaymentFragment extends PaymentMethodFragment implements View.OnClickListener {

    /**
     * Reported to trackPhonePe as the sufficiency flag when the pay button is pressed.
     */
    private boolean pendingRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_used_payment, container, false);
        rootView.findViewById(R.id.btn_pay).setOnClickListener(this);
        loadArguments();
        if (redirectEnabled) {
            rootView.findViewById(R.id.redirected_secure).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.redirected_secure).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When payment is unavailable, the amount is never written into the button label.
        if (isPaymentUnavailable()) {
            return;
        }
        onLoad();
    }

    @Override
    protected void setPaymentViewVisible(boolean isPaymentAvailable) {
        // Only the unavailable case changes views; passing true leaves the layout as inflated.
        if (!isPaymentAvailable) {
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
        // The parent handles the response first, then this class dispatches on the page index.
        handlePaymentResponse(responseHolder);
    }

    public void handlePaymentResponse(ResponseHolder responseHolder) {

        // Each handled branch first dismisses progress; page indices other than the three listed
        // are ignored.
        switch (responseHolder.getPageIndex()) {
            case 61:
                dismissProgress();
                handlePaymentResult(responseHolder);
                break;
            case 50:
                dismissProgress();
                // A missing body is logged as a failed net-banking payment instead of opening a
                // page.
                if (responseHolder == null || responseHolder.getRawData() == null) {
                    AnalyticsTracker.onPromotion("failedPayment", "paymentMethod", "NetBanking");
                } else {
                    // The string form of the raw data is passed to openHtmlPayment together with
                    // the request id.
                    openHtmlPayment(responseHolder.getRawData().toString(), responseHolder.getRequestId());
                }
                break;
            case 178:
                dismissProgress();
                // Only a max-retries value of 6 takes the success path; any other value shows the
                // response messages and logs a failed EMI payment.
                if (responseHolder.getMaxRetries() == 6) {
                    ProductMeta productMeta = (ProductMeta) responseHolder.getRawData();
                    if (productMeta == null) {
                        return;
                    }

                    // The URL is built from the meta's brand, with a result and name pair passed
                    // to appendQueryParams.
                    String url = AppHelper.appendQueryParams(productMeta.getBrand(), new String[]{"result", productMeta.getName()});
                    HashMap<String, String> hashMap = productMeta.getAttributes();

                    Bundle bundle = new Bundle();
                    // Screen mode and request code both use 108, so the activity result returns
                    // with the same value.
                    bundle.putInt("screen_mode", 108);
                    bundle.putSerializable("map", hashMap);
                    bundle.putString("webviewurl", url);
                    bundle.putParcelable("order_items", orderItems);
                    bundle.putString("pm_title", paymentMethodTitle);
                    Intent intent = AppHelper.buildPaymentIntent(getActivity(), bundle);
                    startActivityForResult(intent, 108);
                    AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3", "PaymentOption", "EMI", null);
                } else {
                    showResponseMessages(responseHolder);
                    AnalyticsTracker.onPromotion("failedPayment", "paymentMethod", "EMI");
                }
                break;

            default:
                break;

        }
    }

    private void onLoad() {
        // Expects a product_total_amount argument; the label becomes PAY Rs. followed by the value
        // from formatTwoDecimals.
        String productTotalAmount = getArguments().getString("product_total_amount");
        TextView mTxtButton = ((TextView) rootView.findViewById(R.id.btn_pay));
        mTxtButton.setText("PAY Rs. " + AppHelper.formatTwoDecimals(productTotalAmount));
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs before the pay button branch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay: {
                showDialog("Loading", false);
                // The id argument is sent in the form as netBankingCards and also selects the
                // follow-up step below.
                String pgName = getArguments().getString("id");
                String paymentType = getArguments().getString("type");
                String cardNumber = getArguments().getString("code");
                AnalyticsTracker.trackEvent(null, "ReviewOrder", "LastUsedPay", "LastUsed_" + paymentType, null);
                AnalyticsEvents.sendEvent("ReviewOrder", "LastUsed_Pay", paymentType);
                if(AppHelper.isValvavoPointsUsed(getContext())) {
                    AnalyticsEvents.sendEvent("Checkout3","JP_Pay","JP_Partial");
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("netBankingCards", pgName);
                // Gift-card fields are added only when the parent has marked a gift card as
                // applied.
                if (giftCardApplied) {
                    map.put("auto_giftcard_used", "true");
                    map.put("giftcard_type", "autoGiftcard");
                }
                // Posts the checkout form with this fragment as callback and request id 50, the
                // same number one branch of handlePaymentResponse checks.
                CacheRouter.getInstance().postFormRequestAlt(getContext(), AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(), userId, csrfToken, "netbanking", map, AppHelper.getUserEmail(getContext()), userEmail),
                        formSubmitUrl, getClassName())
                        .setCallback(this)
                        .setRequestId(50).execute();

                // For the id DeepWallet_PhonePe (any letter case) the loading dialog is shown
                // again; for every other id, trackPhonePe logs the flags instead.
                if (pgName.equalsIgnoreCase("DeepWallet_PhonePe")) {
                    showDialog("Loading...", false);
                } else {
                    trackPhonePe(pendingRedirect, AppPreferences.getInstance(getActivity()).getBoolean(AppConstants.upiEnabledKey));
                }
            }
            break;
        }
    }

    /**
     * Builds the event from two flags: without UPI the action is PhonePe_Pay, with it
     * PhonePe_Open, and the label joins both texts. Example: false and true give action
     * PhonePe_Open with label InSufficient | Upi_Yes.
     */
    public void trackPhonePe(boolean isSufficient, boolean isUPIEnabled) {
        String string_isSufficient = isSufficient ? "Sufficient" : "InSufficient";
        String upiEnabled = isUPIEnabled ? "Upi_Yes" : "Upi_No";
        String event = upiEnabled.equalsIgnoreCase("Upi_No") ? "PhonePe_Pay" : "PhonePe_Open";
        AnalyticsTracker.trackEvent(null, "checkout3", event, string_isSufficient + " | " + upiEnabled, null);
    }

}
