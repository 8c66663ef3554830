/*
 * Shows one linked payment wallet, chosen by the "link_mode" string from the arguments or saved
 * state, with its logo, mobile number, balance and header, and lets the user unlink it. onCreate
 * fixes the mode, and onViewCreated binds the views, click handlers and toolbar before filling
 * them from stored preferences. Tapping unlink while online sends an unlinkWallet request tagged
 * 205 with this fragment as payload. Both executeResult callbacks and handleResult lead to
 * onUnlinkResponse, which clears that wallet's stored keys and closes through the CloseListener.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.callbacks.CloseListener;

/**
 * Implements three callback interfaces; both executeResult overloads end in onUnlinkResponse, so
 * the unlink outcome is handled the same way whichever request path delivers it.
 */
public class LinkDetailFragment extends BaseDialogFragment implements View.OnClickListener, RequestListener, ChainedRequest.ResultCallback2 {

    private ImageView modeImage;
    private TextView mobileText;
    /**
     * Wallet name, compared case-insensitively with the two modes the code knows; any other
     * non-blank value still sets the header but gets no logo image, number or balance.
     */
    private String linkMode;
    private TextView balanceText;
    private ImageView termsImage;
    private View rootView;
    private TextView unlinkText;
    /**
     * Notified only after a successful unlink; while it is null the fragment stays on screen after
     * unlinking.
     */
    private CloseListener listener;
    private TextView headerText;
    private RelativeLayout shopNowLayout;
    private LinearLayout detailLayout, rootLayout;
    private CustomFontTextView shopNowText;

    @Override
    public void executeResult(BaseRequest request) {
        // Assumes every BaseRequest delivered here is a TrackedRequest, since the cast is
        // unchecked.
        handleResult((TrackedRequest) request);
    }

    public void setListener(CloseListener listener) {

        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads, so the mode survives recreation.
        outState.putString("link_mode", linkMode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins after recreation; on first creation the arguments must carry
        // "link_mode".
        if (savedInstanceState != null) {
            linkMode = savedInstanceState.getString("link_mode");
        } else {
            linkMode = getArguments().getString("link_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_link_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because setupClickListeners and updateWalletView use the fields it
        // assigns.
        initViews();
        setupClickListeners();
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        updateWalletView();


    }

    private void initViews() {
        modeImage = (ImageView) rootView.findViewById(R.id.img_mode);
        termsImage = (ImageView) rootView.findViewById(R.id.img_terms);
        mobileText = (CustomFontTextView) rootView.findViewById(R.id.text_mobile);
        balanceText = (CustomFontTextView) rootView.findViewById(R.id.tv_balance);
        unlinkText = (CustomFontTextView) rootView.findViewById(R.id.text_unlink_account);
        shopNowLayout = (RelativeLayout) rootView.findViewById(R.id.rel_shop_now);
        headerText = (CustomFontTextView) rootView.findViewById(R.id.text_header);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.linear_detail);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        shopNowText = (CustomFontTextView) rootView.findViewById(R.id.shop_now);
        // The terms image starts hidden, so its click case needs the view to be shown again.
        termsImage.setVisibility(View.GONE);

    }

    private void setupClickListeners() {
        shopNowLayout.setOnClickListener(this);
        termsImage.setOnClickListener(this);
        unlinkText.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        shopNowText.setOnClickListener(this);
    }

    private void updateWalletView() {


        if (!StringHelper.isBlank(linkMode)) {
            modeImage.setVisibility(View.VISIBLE);
            // Stays empty for an unknown mode, so mobileText is set to an empty string.
            String number = "";
            if (linkMode.equalsIgnoreCase("Paytm")) {
                modeImage.setBackgroundResource(R.drawable.paytm_logo);

                number = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paytm_mobile", "");
            } else if (linkMode.equalsIgnoreCase("Mobikwik")) {
                modeImage.setBackgroundResource(R.drawable.mobikwik_logo);

                number = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("mobikwik_mobile", "");

            }
            modeImage.invalidate();
            // Example: a stored "12345" becomes "+91 12345"; "+9112345" is left as is; an empty
            // value stays empty.
            if (!StringHelper.isBlank(number) && !number.startsWith("+91")) {
                number = "+91 " + number;
            }
            mobileText.setText(number);

        } else {
            modeImage.setVisibility(View.GONE);

        }
        if (linkMode.equalsIgnoreCase("Paytm")) {

            // The balance comes from AppPreferences with a "0.00" default, is formatted by
            // formatTwoDecimals and gets the rupee symbol string resource in front, while the
            // number above comes from the default shared preferences.
            balanceText.setText(getActivity().getString(R.string.rupee_symbol) + AppHelper.formatTwoDecimals(AppPreferences.getInstance(getActivity().getApplicationContext()).getStringOrDefault("paytm_balance", "0.00")));
        } else if (linkMode.equalsIgnoreCase("Mobikwik")) {

            balanceText.setText(getActivity().getString(R.string.rupee_symbol) + AppHelper.formatTwoDecimals(AppPreferences.getInstance(getActivity().getApplicationContext()).getStringOrDefault("mobikwik_balance", "0.00")));
        }
        // A mode "Xyz" gives the header "Xyz Wallet".
        headerText.setText(linkMode + " Wallet");


    }


    @Override
    public void onClick(View v) {

        // Only three ids are matched; clicks on the other registered views fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.shop_now: {
                Intent intent = new Intent(getActivity(), ValvavoMainActivity.class);
                // CLEAR_TOP takes the user back to an existing main activity in the task and drops
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AnalyticsTracker.trackEvent(null, linkMode, "ShopNow", "Linked", null);

                if (linkMode.equalsIgnoreCase("Paytm")) {
                    AnalyticsEvents.sendEvent("Paytm", "Shopnow");
                } else if (linkMode.equalsIgnoreCase("Mobikwik")) {
                    AnalyticsEvents.sendEvent("Mobikwik", "Shopnow");
                }
            }
            break;

            case R.id.img_terms: {
                NavigationHelper.openWebPage(getActivity(), "https://www.store.example/terms_and_conditions/", linkMode + "T&C");
            }
            break;
            case R.id.text_unlink_account: {
                // Connectivity is checked before any analytics or request, so an offline tap sends
                // nothing and only shows a toast if the fragment is still attached.
                if (AppHelper.isNetworkConnected((Context) getActivity())) {
                    if (linkMode.equalsIgnoreCase("Paytm")) {
                        AnalyticsEvents.sendEvent("Paytm", "UnlinkAccount");
                    } else if (linkMode.equalsIgnoreCase("Mobikwik")) {
                        AnalyticsEvents.sendEvent("Mobikwik", "UnlinkAccount");
                    }
                    unlinkAccount();
                } else {
                    if (getActivity() != null) {
                        AppHelper.showToast(getActivity(), getActivity().getString(R.string.error_internet_not_working));
                    }
                }
            }
            break;

        }
    }

    /**
     * Shows a blocking progress dialog, then sends the mode in lower case as the request
     * parameter; request id 205 is the value onUnlinkResponse matches, and the payload routes the
     * callback back here.
     */
    public void unlinkAccount() {

        showProgressDialog("Please wait , we are updating the status");
        String parameter = "";
        // Example: mode "Xyz" sends "xyz".
        parameter += linkMode.toLowerCase();
        CacheRouter.getInstance().unlinkWallet(getActivity(), parameter, getKeyForCommand())
                .setRequestId(205)
                .setPayload(this)
                .execute();
    }


    public void onUnlinkResponse(ResponseHolder responseHolder) {


        // The response's page index carries the 205 tag set in unlinkAccount; any other value is
        // ignored.
        switch (responseHolder.getPageIndex()) {
            case 205: {
                // The dialog is dismissed before the outcome is checked, so it closes on both
                // handled results.
                removeProgressDialog();
                // 6 clears the stored wallet data and closes the screen, and 5 shows a toast; any
                // other value does nothing more.
                if (responseHolder.getMaxRetries() == 6) {
                    // Unlinked: clear the stored wallet data and close this screen
                    if (linkMode.equalsIgnoreCase("Paytm")) {

                        // Removing the number, link flag and balance keys for this mode leaves the
                        // other wallet's keys untouched.
                        AppPreferences.getInstance(getActivity()).remove("paytm_mobile");
                        AppPreferences.getInstance(getActivity()).remove("paytm_wallet_link");
                        AppPreferences.getInstance(getActivity()).remove("paytm_balance");
                    } else if (linkMode.equalsIgnoreCase("Mobikwik")) {
                        AppPreferences.getInstance(getActivity()).remove("mobikwik_balance");
                        AppPreferences.getInstance(getActivity()).remove("mobikwik_mobile");
                        AppPreferences.getInstance(getActivity()).remove("mobikwik_wallet_link");
                    }
                    // Read once into a local so the null check and the call use the same
                    // reference.
                    CloseListener listener = this.listener;
                    if (listener != null) {
                        listener.onDone();
                        // commitAllowingStateLoss lets the removal go through even if the activity
                        // has already saved its state.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                } else if (responseHolder.getMaxRetries() == 5) {

                    // The toast shows the response's request id as plain text.
                    Toast.makeText(getActivity(), String.valueOf(responseHolder.getRequestId()), Toast.LENGTH_LONG).show();

                }
            }
            break;
        }


    }

    /**
     * Entry point used by executeResult(BaseRequest); it passes the tracked request's response on
     * unchanged.
     */
    public void handleResult(TrackedRequest request) {

        onUnlinkResponse(request.getResponse());
    }

    /**
     * Callback for the chained request path, sharing the same response handling.
     */
    @Override
    public void executeResult(ChainedRequest result) {
        onUnlinkResponse(result.getResponse());

    }
}
