/*
 * Copies the wallet top-up parameters from the launch intent into fields, then shows a
 * WalletTopUpFragment built from them in the single container. The hooks the base class asks for
 * (presenter, view and analytics) all return null, and request codes are ignored, so the fragment
 * alone carries the flow.
 */
package com.valdano.android.sdk.payments.topup.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.core.mvp.contract.AnalyticsTracker;
import com.valdano.android.sdk.core.mvp.contract.PaymentPresenter;
import com.valdano.android.sdk.core.mvp.contract.ViewContract;
import com.valdano.android.sdk.core.mvp.views.BasePaymentActivity;

public class WalletTopUpActivity extends BasePaymentActivity {

    private boolean debuggable;
    private String merchantId;
    private String merchantUserId;
    private String phonePeUserId;
    private String userName;
    private int supportedInstruments;
    private boolean shouldRegisterVpa;
    private boolean deviceBelongsToUser;

    /**
     * Every key here must match readArguments exactly. For example, shouldRegisterVpa is stored
     * under "should_vpa_registration_to_be_again" and read back with the same key. clientId goes
     * under the merchant-id key and ends up in merchantId.
     */
    public static Intent createIntent(Context context, String clientId, String merchantUserId, String phonePeUserId, int supportedInstruments, String userName, boolean shouldRegisterVpa, boolean deviceBelongsToUser, boolean isDevelopment) {
        Intent intent = new Intent(context, WalletTopUpActivity.class);
        Bundle args = new Bundle();
        args.putString("key_payment_merchant_id", clientId);
        args.putString("key_payment_merchant_user_id", merchantUserId);
        args.putString("key_phonepe_user_id", phonePeUserId);
        args.putInt("key_supported_instruments", supportedInstruments);
        args.putString("key_user_name", userName);
        args.putBoolean("key_debuggable", isDevelopment);
        args.putBoolean("should_vpa_registration_to_be_again", shouldRegisterVpa);
        args.putBoolean("does_device_belong_to_user", deviceBelongsToUser);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);
        // The fields are filled and the fragment shown before initPresenter runs.
        initFromIntent();
        initPresenter(savedInstanceState);
    }

    private void initFromIntent() {
        // getExtras() returns null for an intent launched without extras, which would make
        // readArguments throw NullPointerException. Launching through createIntent avoids this.
        readArguments(getIntent().getExtras());
        showTopUpFragment();
    }

    private void showTopUpFragment() {
        // A fragment restored after recreation is reused, so its state is kept. The arguments are
        // still re-read on each onCreate, but they are only used when a new fragment must be
        // built.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("WalletTopUpFragment");
        if (frag == null || !(frag instanceof WalletTopUpFragment)) {
            frag = WalletTopUpFragment.newInstance(merchantId, merchantUserId, phonePeUserId, supportedInstruments, userName, shouldRegisterVpa, deviceBelongsToUser, debuggable);
        }
        showFragment(R.id.id_container, frag, "WalletTopUpFragment", false, null);
    }

    /**
     * Any missing key falls back to the Bundle defaults: null for the strings, 0 for
     * supportedInstruments and false for the booleans.
     */
    private void readArguments(Bundle args) {
        merchantId = args.getString("key_payment_merchant_id");
        merchantUserId = args.getString("key_payment_merchant_user_id");
        phonePeUserId = args.getString("key_phonepe_user_id");
        supportedInstruments = args.getInt("key_supported_instruments");
        userName = args.getString("key_user_name");
        shouldRegisterVpa = args.getBoolean("should_vpa_registration_to_be_again");
        deviceBelongsToUser = args.getBoolean("does_device_belong_to_user");
        debuggable = args.getBoolean("key_debuggable");
    }

    @Override
    protected PaymentPresenter createPresenter() {
        return null;
    }

    @Override
    protected ViewContract getView() {
        return null;
    }

    @Override
    protected AnalyticsTracker getAnalytics() {
        return null;
    }

    @Override
    protected void onRequestCode(int reqCode) {

    }
}
