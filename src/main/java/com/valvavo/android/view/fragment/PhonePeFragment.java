/*
 * Shows the wallet balance and linked mobile number from default shared preferences, along with
 * links to shop, FAQ and terms pages and a withdraw action. Withdraw sends a JSON body built from
 * stored user preferences; its response opens PhonePeWebViewActivity for a result. An OK result
 * with data then fetches the balance again, and that response saves the wallet data and updates
 * the amount text. Both request kinds end in handleApiResponse, which dismisses the progress
 * dialog and branches on the response's page index. When showDialog is set before the view is
 * built, a success dialog opens on creation; onDestroy clears the flag.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.PhonePeUrlResponse;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.PhonePeWebViewActivity;
import com.valvavo.android.view.dialog.PhonePeSuccessDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone pe fragment showing PhonePe details
 */

public class PhonePeFragment extends BaseDialogFragment implements View.OnClickListener, RequestListener, ChainedRequest.ResultCallback2 {
    private LinearLayout mobileContainer;
    private CustomFontTextView amountText;
    private CustomFontTextView faqsText;
    private CustomFontTextView shopNowText;
    private CustomFontTextView termsText;
    private CustomFontTextView mobileText;
    private LinearLayout termsContainer;
    private CustomFontTextView withdrawText;
    private CustomFontTextView profileText;
    private View profileContainer;
    /**
     * Set in onAttach; the preference reads in onCreateView and buildWalletRequest need the
     * fragment to be attached first.
     */
    private Context context;
    /**
     * Must be set before onCreateView to have any effect.
     */
    private boolean showDialog;
    /**
     * Tags the web view launch so onActivityResult can pick out its result.
     */
    public final int phonePeRequestCode = 10001;

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    @Override
    public void executeResult(BaseRequest dataHolder) {
        handleResult((TrackedRequest) dataHolder);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phonepe_details, container, false);

        mobileContainer = (LinearLayout) rootView.findViewById(R.id.phonepe_mobile_container);

        amountText = (CustomFontTextView) rootView.findViewById(R.id.phonePe_amount);

        // Reads the stored balance with a default of "0.0" and formats it to two decimals for
        // display.
        amountText.setText(AppHelper.formatTwoDecimals(PreferenceManager.getDefaultSharedPreferences(context).getString("phonepe_balance", "0.0")));

        mobileText = (CustomFontTextView) rootView.findViewById(R.id.phonepe_mobileNo);

        String mobileNo = PreferenceManager.getDefaultSharedPreferences(context).getString("phonepe_mobile", "");

        // The row is hidden when no number is stored, but the text is still set to the stored
        // value.
        if (StringHelper.isBlank(mobileNo)) {
            mobileContainer.setVisibility(View.GONE);
        } else {
            mobileContainer.setVisibility(View.VISIBLE);
        }

        mobileText.setText(mobileNo);

        shopNowText = (CustomFontTextView) rootView.findViewById(R.id.shop_now);
        faqsText = (CustomFontTextView) rootView.findViewById(R.id.phonePeFAQs);
        termsText = (CustomFontTextView) rootView.findViewById(R.id.terms);
        termsContainer = (LinearLayout) rootView.findViewById(R.id.termsLayout);
        withdrawText = (CustomFontTextView) rootView.findViewById(R.id.withdraw_balance);
        profileText = (CustomFontTextView) rootView.findViewById(R.id.phonePe_profile);
        profileContainer = rootView.findViewById(R.id.phonepe_profile_container);
        withdrawText.setOnClickListener(this);
        profileText.setOnClickListener(this);
        shopNowText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        termsContainer.setOnClickListener(this);
        faqsText.setOnClickListener(this);
        if (showDialog) {
            // From Android O onward the dialog is shown on getFragmentManager; on earlier versions
            // it uses the child fragment manager.
            new PhonePeSuccessDialog().show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getFragmentManager() : getChildFragmentManager(), null);
        }
        // The profile link is hidden on every creation, even though its click listener was set
        // above.
        profileText.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Ids with no case, including some registered views, do nothing when clicked.
        switch (view.getId()) {
            case R.id.withdraw_balance:
                withdrawBalance();
                AnalyticsTracker.trackEvent(null, "PhonePe", "Withdraw amount", "Linked", null);
                break;

            case R.id.shop_now:
                Intent intent = new Intent(context, ValvavoMainActivity.class);
                // If the main activity is already in the task, CLEAR_TOP finishes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AnalyticsTracker.trackEvent(null, "PhonePe", "ShopNow", "Linked", null);
                break;

            case R.id.phonePeFAQs:
                String faqsUrl = "https://www.shop.example/support/faq/#PhonePe";
                // The mobile app flag is added to the address before the page opens.
                faqsUrl = AppHelper.appendMobileAppFlag(faqsUrl);
                AppHelper.openWebPage(context, faqsUrl, "PhonePe FAQs");
                AnalyticsTracker.trackEvent(null, "PhonePe", "FAQ", "Linked", null);
                break;

            case R.id.phonePe_profile:
                AnalyticsTracker.trackEvent(null, "PhonePe", "PhonePeProfile", " PhonePe_ProfileView", null);
                break;


            case R.id.terms:
                String termsURL = "https://www.valdano.com/merchants/terms.html";
                termsURL = AppHelper.appendMobileAppFlag(termsURL);
                AppHelper.openWebPage(context, termsURL, "PhonePe Terms Of Use");
                AnalyticsTracker.trackEvent(null, "PhonePe", "Terms Of Use", "Linked", null);
                break;
        }

    }

    private void fetchPhonePeDetails() {
        // When the router returns no request, the failure is only logged and no progress dialog is
        // shown.
        ChainedRequest request = CacheRouter.getInstance().fetchWalletBalance(getContext(), getKeyForCommand());
        // The callback and request id are set only when the cache router returned a request.
        request = request == null ? null : request.setCallback(this).setRequestId(163);
        if (request != null) {
            // The dialog is removed by handleApiResponse when the response arrives.
            showProgressDialog("Progress...");
            request.execute();
        } else {
            Logger.log("PhonePeDetailFragment : ", "Cannot place phonePe Detail call.");
        }
    }

    private void withdrawBalance() {
        // The progress dialog is shown before the request is built; handleApiResponse removes it,
        // or the else branch below when no request is returned.
        showProgressDialog("Progress...");
        ChainedRequest request = CacheRouter.getInstance().phonePeWithdrawBalance(getContext(), buildWalletRequest(), getKeyForCommand());
        // The number 165 is also the case that handleApiResponse takes for the withdraw response.
        request = request == null ? null : request.setCallback(this).setRequestId(165);
        if (request != null) {
            request.execute();
        } else {
            removeProgressDialog();
            AppHelper.showToast(context, "Could not place your request. Please try again later!");
        }
    }

    private JSONObject buildWalletRequest() {
        // Fetching shared preferences values
        JSONObject requestObject = null;
        try {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Each field defaults to "" when its preference is missing, while "url" and
            // "walletName" are fixed. If a JSONException occurs, it is logged and the partly
            // filled object is returned.
            requestObject = new JSONObject();

            requestObject.put("login", mPrefs.getString("user_id_key", ""));
            requestObject.put("url", "demourl");
            requestObject.put("mobile", mPrefs.getString("user_phone_no_key", ""));
            requestObject.put("name", mPrefs.getString("user_name_key", ""));
            requestObject.put("email", mPrefs.getString("user_email_id_key", ""));
            requestObject.put("walletName", "PHONEPE");
        } catch (JSONException exp) {
            Log.e("JSONException occured", "");
        }
        return requestObject;
    }

    public void handleResult(TrackedRequest dataHolder) {
        handleApiResponse(dataHolder.getResponse());
    }

    public void handleApiResponse(ResponseHolder dataHolder) {
        // The dialog is removed before the switch, so it is dismissed for every page index,
        // including ones with no case.
        removeProgressDialog();
        int result = dataHolder.getPageIndex();
        switch (result) {
            case 163:
                // When getMaxRetries is 6, the wallet option is saved, and the amount text changes
                // only if its value is not blank. Any other value shows the request id as a toast.
                if (dataHolder.getMaxRetries() == 6) {
                    ProductOption productOption = (ProductOption) dataHolder.getRawData();
                    if (productOption != null) {
                        AppHelper.savePhonePeMigrated(getContext(), productOption);
                        if (!StringHelper.isBlank(productOption.getValue())) {
                            String balance = AppHelper.formatTwoDecimals(productOption.getValue());
                            amountText.setText(balance);
                        }
                    }
                } else {
                    AppHelper.showToast(context, dataHolder.getRequestId());
                }
                break;
            case 165:
                if (dataHolder.getMaxRetries() == 6) {
                    PhonePeUrlResponse phonepeUrlResponse = (PhonePeUrlResponse) dataHolder.getRawData();
                    if (phonepeUrlResponse != null) {
                        Intent intent = new Intent(getActivity(), PhonePeWebViewActivity.class);
                        // A null url is passed as "" while the redirect url is passed as it is.
                        // startActivityForResult with phonePeRequestCode sends the result to
                        // onActivityResult.
                        intent.putExtra("url", phonepeUrlResponse.getUrl() == null ? "" : phonepeUrlResponse.getUrl());
                        intent.putExtra("redirect_url", phonepeUrlResponse.getRedirectUrl());
                        startActivityForResult(intent, phonePeRequestCode);
                    }
                } else {
                    AppHelper.showToast(context, dataHolder.getRequestId());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later view built for this instance does not show the success dialog
        // again.
        showDialog = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is fetched again only for this request code, with non-null data and
        // RESULT_OK; cancelled results are ignored.
        if (requestCode == phonePeRequestCode && data != null) {
            if (resultCode == Activity.RESULT_OK)
                fetchPhonePeDetails();
        }
    }

    @Override
    public void executeResult(ChainedRequest dataHolder) {
        handleApiResponse(dataHolder.getResponse());
    }
}
