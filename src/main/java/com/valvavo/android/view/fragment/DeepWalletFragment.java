/*
 * Shows the wallet checkout screen. When the view is created it reads the stored wallet balance
 * and the total passed in the arguments, compares them, and switches the layout between a pay mode
 * (Pay button and total shown) and a UPI mode (button hidden, UPI message shown); the UPI checkbox
 * can also switch between the two. Tapping Pay sends request 160, whose response arrives through
 * onBlock and supplies the data for the SDK transaction started with request code 305. A
 * successful SDK result posts the order form as request 61. Responses 50 and 61 go to the
 * inherited handlePaymentResult, and the transactionId and orderId fields carry ids from the 160
 * response into that form.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.Section;
import com.valvavo.android.model.response.ShippingDetails;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.api.PhonePeInitException;
import com.valdano.android.sdk.api.builders.TransactionRequestBuilder;
import com.valdano.android.sdk.base.model.TransactionRequest;

import java.util.HashMap;

public class DeepWalletFragment extends PaymentMethodFragment implements View.OnClickListener {

    /**
     * Set by populateWalletDetails from the balance and total, and read again by onClick for the
     * checkout analytics; it stays false when onViewCreated returns early.
     */
    private boolean sufficientBalance;
    /**
     * Both are filled by startPhonePePayment from the 160 response and read in onActivityResult,
     * so they are null until a 160 response has launched the SDK from this instance.
     */
    private String transactionId, orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that every later findViewById in this class goes
        // through, so the layout is inflated before the listeners are attached and before
        // loadArguments runs.
        rootView = inflater.inflate(R.layout.fragment_deepwallet, container, false);
        rootView.findViewById(R.id.btn_pay).setOnClickListener(this);
        ((CheckBox) rootView.findViewById(R.id.checkbox_upi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked gives pay mode with the UPI alert hidden, and unchecked gives the alert
                // plus UPI mode.
                if (b) {
                    rootView.findViewById(R.id.relative_upi_alert).setVisibility(View.GONE);
                    rootView.findViewById(R.id.redirected_secure).setVisibility(View.VISIBLE);
                    showPayMode();
                } else {
                    rootView.findViewById(R.id.relative_upi_alert).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.redirected_secure).setVisibility(View.GONE);
                    showUpiMode();
                }
                // This runs after showPayMode has hidden relative_enabled_upi, so the row ends up
                // visible in both branches.
                rootView.findViewById(R.id.relative_enabled_upi).setVisibility(View.VISIBLE);
                compoundButton.setChecked(b);
            }
        });
        // Runs before onViewCreated, so whatever it sets is in place when populateWalletDetails
        // reads fields such as fromReviewOrder and paymentMethodCode.
        loadArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An early return leaves every row as inflated and sufficientBalance false.
        if (isPaymentUnavailable()) {
            return;
        }
        populateWalletDetails();
    }

    @Override
    protected void setPaymentViewVisible(boolean isDeepWalletAvailable) {
        // Only hides the layout; a true argument changes nothing, so this cannot bring the layout
        // back.
        if (!isDeepWalletAvailable) {
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
        // The base handling runs first, then the page index picks the wallet-specific step.
        handleWalletResponse(responseHolder);
    }


    public void handleWalletResponse(ResponseHolder response) {
        // Any other page index is ignored, and the progress dialog opened by onClick or
        // onActivityResult is left showing.
        switch (response.getPageIndex()) {
            case 50:
            case 61:
                dismissProgress();
                handlePaymentResult(response);
                break;
            case 160:
                dismissProgress();
                // Only when getMaxRetries() is 6 is the raw data read as a Section. A title other
                // than "true" (ignoring case) starts the SDK with the section's content; for
                // example "false" starts it, while "TRUE" ends here with only the dialog closed.
                // Any other retry count shows the response messages and records a failed-payment
                // promotion event.
                if (response.getMaxRetries() == 6) {
                    Section section = (Section) response.getRawData();
                    if (!section.getTitle().equalsIgnoreCase("true")) {
                        startPhonePePayment(section.getContent());
                    }
                } else {
                    showResponseMessages(response);
                    AnalyticsTracker.onPromotion("failedPayment", "paymentMethod", "DeepWallet");
                }
                break;
            default:
        }
    }

    private void populateWalletDetails() {
        // Balance comes from preferences and is shown formatted behind "Rs "; an empty value hides
        // the balance row.
        String walletAmount = AppPreferences.getInstance(getActivity()).getString("phonepe_balance");
        if (!StringHelper.isEmpty(walletAmount)) {
            rootView.findViewById(R.id.layout_wallet_balance).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtv_wallet_balance_text)).setText(RemoteConfig.getInstance(getActivity()).getCommonData().getCommonDataValue("wallet_balance", getActivity().getResources().getString(R.string.wallet_balance)));
            ((TextView) rootView.findViewById(R.id.txtv_wallet_balance)).setText("Rs " + AppHelper.formatAmount(walletAmount));
        } else {
            rootView.findViewById(R.id.layout_wallet_balance).setVisibility(View.GONE);
        }

        // The total from the arguments is shown unformatted in the payable row but formatted on
        // the Pay button; the button text is set even when the total is empty.
        String purchaseAmount = getArguments().getString("product_total_amount");
        if (!StringHelper.isEmpty(purchaseAmount)) {
            rootView.findViewById(R.id.row_layout_total_amount_payable).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtv_total_amount_payable_text)).setText(RemoteConfig.getInstance(getActivity()).getCommonData().getCommonDataValue("total_amount_payable", getActivity().getResources().getString(R.string.total_amount_payable)));
            ((TextView) rootView.findViewById(R.id.txtv_total_amount_payable)).setText("Rs " + purchaseAmount);
        } else {
            rootView.findViewById(R.id.row_layout_total_amount_payable).setVisibility(View.GONE);
        }

        // The phone row and its separator are hidden when the screen is opened from review order
        // or no wallet phone number is stored.
        if (fromReviewOrder || StringHelper.isEmpty(AppPreferences.getInstance(getActivity()).getString("user_phone_no_wallet_key"))) {
            rootView.findViewById(R.id.txt_wallet_phone_number).setVisibility(View.GONE);
            rootView.findViewById(R.id.mobile_row_seprator).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.txt_wallet_phone_number).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mobile_row_seprator).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txt_wallet_phone_number)).setText("Mobile Number - " + AppPreferences.getInstance(getActivity()).getString("user_phone_no_wallet_key"));
        }
        ((TextView) rootView.findViewById(R.id.btn_pay)).setText("PAY Rs. " + AppHelper.formatAmount(purchaseAmount));
        sufficientBalance = AppHelper.hasSufficientBalance(walletAmount, purchaseAmount);
        // The four conditions cover every combination of the UPI flag and sufficientBalance, so
        // exactly one branch runs. Both sufficient cases end in pay mode with redirected_secure
        // hidden. UPI enabled with too little balance hides the balance row but still shows pay
        // mode. UPI disabled with too little balance shows the alert and UPI mode.
        if (!AppPreferences.getInstance(getActivity()).getBoolean(AppConstants.KEY_UPI_ENABLED) && sufficientBalance) {
            rootView.findViewById(R.id.redirected_secure).setVisibility(View.GONE);
            showPayMode();
        } else if (AppPreferences.getInstance(getActivity()).getBoolean(AppConstants.KEY_UPI_ENABLED) && sufficientBalance) {
            rootView.findViewById(R.id.redirected_secure).setVisibility(View.GONE);
            showPayMode();
        } else if (AppPreferences.getInstance(getActivity()).getBoolean(AppConstants.KEY_UPI_ENABLED) && !sufficientBalance) {
            rootView.findViewById(R.id.layout_wallet_balance).setVisibility(View.GONE);
            rootView.findViewById(R.id.redirected_secure).setVisibility(View.VISIBLE);
            showPayMode();
        } else if (!AppPreferences.getInstance(getActivity()).getBoolean(AppConstants.KEY_UPI_ENABLED) && !sufficientBalance) {
            // showUpiMode also hides the total-payable row that was made visible above, so in this
            // case the total is not shown.
            rootView.findViewById(R.id.relative_upi_alert).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.redirected_secure).setVisibility(View.GONE);
            showUpiMode();
        }
        // Runs after the mode is chosen; the breakdown rows depend only on sufficientBalance and
        // their own values, not on the mode.
        showBalanceBreakdown(purchaseAmount, sufficientBalance);
        setUpiMessage();
    }


    /**
     * Builds "However," in span style 0, then a space, then the upi_message string in span style
     * 3.
     */
    private void setUpiMessage() {
        CustomFontTextView textView = (CustomFontTextView) rootView.findViewById(R.id.upi_message);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("However,");
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(0), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString string = new SpannableString(getActivity().getResources().getString(R.string.upi_message));
        string.setSpan(new CustomTypefaceSpan(3), 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(" ").append(string);
        textView.setText(spannableStringBuilder);
    }

    /**
     * With enough balance and paymentMethodCode "120", the remaining row reads "(Remaining Balance
     * Rs. 120)", with the first part in style 3 and the amount in style 2, and the deducted row
     * reads "- Rs " plus the total. Without enough balance both rows are hidden, whatever the
     * values.
     */
    private void showBalanceBreakdown(String totalAmount, boolean sufficientBalance) {
        if (sufficientBalance) {
            if (!StringHelper.isEmpty(paymentMethodCode)) {
                rootView.findViewById(R.id.row_layout_remaining_balance).setVisibility(View.VISIBLE);
                CustomFontTextView remainingBalance = (CustomFontTextView) rootView.findViewById(R.id.txtv_remaining_balance);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("(Remaining Balance");
                spannableStringBuilder.setSpan(new CustomTypefaceSpan(3), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                SpannableString string = new SpannableString("Rs. " + paymentMethodCode + ")");
                string.setSpan(new CustomTypefaceSpan(2), 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(" ").append(string);
                remainingBalance.setText(spannableStringBuilder);
            } else {
                rootView.findViewById(R.id.row_layout_remaining_balance).setVisibility(View.GONE);
            }

            if (!StringHelper.isEmpty(totalAmount)) {
                rootView.findViewById(R.id.row_layout_total_amount_deducted).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txtv_total_amount_deducted_text)).setText(RemoteConfig.getInstance(getActivity()).getCommonData().getCommonDataValue("phonepe_wallet", getActivity().getResources().getString(R.string.phonepe_wallet)));
                ((TextView) rootView.findViewById(R.id.txtv_total_amount_deducted)).setText("- Rs " + totalAmount);
            } else {
                rootView.findViewById(R.id.row_layout_total_amount_deducted).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.row_layout_total_amount_deducted).setVisibility(View.GONE);
            rootView.findViewById(R.id.row_layout_remaining_balance).setVisibility(View.GONE);
        }
    }

    /**
     * Recolours the balance and payable texts, label and value together, so both modes keep them
     * in the same colour.
     */
    private void setBalanceTextColor(int color) {
        ((TextView) rootView.findViewById(R.id.txtv_wallet_balance_text)).setTextColor(color);
        ((TextView) rootView.findViewById(R.id.txtv_wallet_balance)).setTextColor(color);
        ((TextView) rootView.findViewById(R.id.txtv_total_amount_payable_text)).setTextColor(color);
        ((TextView) rootView.findViewById(R.id.txtv_total_amount_payable)).setTextColor(color);
    }

    /**
     * Hides the Pay button, terms and total row and shows the UPI message and enable-UPI row;
     * showPayMode does the exact reverse.
     */
    private void showUpiMode() {
        rootView.findViewById(R.id.btn_pay).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_toc).setVisibility(View.GONE);
        rootView.findViewById(R.id.row_layout_total_amount_payable).setVisibility(View.GONE);
        rootView.findViewById(R.id.upi_message).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.relative_enabled_upi).setVisibility(View.VISIBLE);
        setBalanceTextColor(getActivity().getResources().getColor(R.color.text_color_99));
    }

    private void showPayMode() {
        rootView.findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_toc).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.row_layout_total_amount_payable).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.upi_message).setVisibility(View.GONE);
        rootView.findViewById(R.id.relative_enabled_upi).setVisibility(View.GONE);
        setBalanceTextColor(getActivity().getResources().getColor(R.color.voucher_text_color_black));
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first for every view; only the Pay button goes further.
        super.onClick(v);
        if (v.getId() == R.id.btn_pay) {
            // The dialog opened here is closed by handleWalletResponse when a 50, 61 or 160
            // response arrives.
            showDialog("Loading...", false);
            AnalyticsTracker.onPromotion("choosePayment", "paymentMethod", "DeepWallet");
            EcommerceTracker.pushPaymentCheckout("PhonePe", "PhonePe");
            // The partial-payment event is sent in addition to the events below, not instead of
            // them.
            if (AppHelper.isPartialPaymentEnabled(getContext())) {
                AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
            }
            // Review-order payments send their own pair of events; otherwise trackCheckout reports
            // the balance and UPI state.
            if (fromReviewOrder) {
                AnalyticsEvents.sendEvent("ReviewOrder", "PhonPe_Pay", "NA");
                AnalyticsTracker.trackEvent(null, "ReviewOrder", "FastCheckoutPhonePe", "PhonePe_Clicked", null);
            } else {
                trackCheckout(sufficientBalance, AppPreferences.getInstance(getActivity()).getBoolean(AppConstants.KEY_UPI_ENABLED));
            }
            // Response 160 carries the wallet payment data that startPhonePePayment hands to the SDK.
            CacheRouter.getInstance().getPhonePeWalletData(getContext(), AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(),
                    userId, csrfToken, "phonepe", null, AppHelper.getUserEmail(getContext()), userEmail), getClassName())
                    .setCallback(this).setRequestId(160).execute();
        }
    }

    /**
     * The SDK's result for request 305. A finished transaction sends the order form with the kept
     * transaction and order ids (response 61 opens the confirmation or shows why not); a cancelled
     * one leaves the payment screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result does nothing here beyond the base handling.
        if (requestCode == 305 && resultCode == Activity.RESULT_OK) {
            showDialog("Loading...", false);
            HashMap<String, String> map = new HashMap<>();
            // The ids were kept by startPhonePePayment, so this form only carries them when the
            // SDK was launched from this same fragment instance.
            map.put("transactionId", transactionId);
            map.put("orderId", orderId);
            CacheRouter.getInstance().postFormRequestAlt(getContext(), AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(),
                    userId, csrfToken, "phonepe", map, AppHelper.getUserEmail(getContext()), userEmail), formSubmitUrl, getClassName())
                    .setCallback(this).setRequestId(61).execute();
        }
    }


    /**
     * For example, sufficientBalance true and showUPI false give label "Sufficient" and action
     * "Upi_No". The tracked event then uses "PhonePe_Pay" with "Sufficient | Upi_No", and the
     * second event is "PhonePe | Sufficient"; showUPI true switches it to "PhonePe_Open".
     */
    public void trackCheckout(boolean sufficientBalance, boolean showUPI) {
        String EventLabel = null;
        EventLabel = (sufficientBalance == true) ? "Sufficient" : "InSufficient";
        String action = null;
        action = (showUPI == true) ? "Upi_Yes" : "Upi_No";
        AnalyticsTracker.trackEvent(null, "checkout3", action.equalsIgnoreCase("Upi_No") ? "PhonePe_Pay" : "PhonePe_Open", EventLabel + " | " + action, null);
        AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "PhonePe | " + EventLabel);
    }

    private void startPhonePePayment(ShippingDetails shippingDetails) {
        // The carrier-name and estimated-date fields are kept as transactionId and orderId before
        // the launch, so onActivityResult can send them back.
        transactionId = shippingDetails.getCarrierName();
        orderId = shippingDetails.getEstimatedDate();
        try {
            TransactionRequest transactionRequest = new TransactionRequestBuilder()
                    .setData(shippingDetails.getTrackingUrl())
                    .setChecksum(shippingDetails.getTrackingNumber())
                    .setUrl(shippingDetails.getStatusText())
                    .build();

            // Request code 305 must match the check in onActivityResult, or the result is never
            // turned into the order form.
            startActivityForResult(PhonePe.getTransactionIntent(getActivity(), transactionRequest), 305);

        } catch (PhonePeInitException e) {
            // On an init failure only the stack trace is printed. The progress dialog is already
            // closed, so the screen simply stays as it was.
            e.printStackTrace();
        }
    }
}
