/*
 * Shows a CreditFragment built from the launch intent's extras, passed through unchanged. It has
 * no analytics tracker, and request codes are ignored.
 */
package com.valdano.android.sdk.payments.credit.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.core.mvp.contract.AnalyticsTracker;
import com.valdano.android.sdk.core.mvp.views.BaseActivity;
import com.valdano.android.sdk.base.models.CreditRequest;

public class CreditActivity extends BaseActivity{

    private CreditFragment fragment;

    /**
     * The whole extras Bundle goes to CreditFragment.newInstance, so these keys are exactly what
     * the fragment receives.
     */
    public static Intent createIntent(Context context, String merchantId, CreditRequest creditRequest, boolean isDevelopment){
        Intent intent = new Intent(context, CreditActivity.class);
        Bundle args = new Bundle();
        args.putString("key_payment_merchant_id", merchantId);
        args.putSerializable("key_credit_info", creditRequest);
        args.putBoolean("key_debuggable", isDevelopment);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onRequestCode(int reqCode) {

    }

    @Override
    protected AnalyticsTracker getAnalytics() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        // A new fragment is built only on first creation. After recreation, the fragment manager
        // restores the one under "PhonePe", and the lookup by the same tag recovers it instead of
        // adding a duplicate.
        if (savedInstanceState == null) {
            fragment = CreditFragment.newInstance(getIntent().getExtras());
            showFragment(R.id.id_container, fragment, "PhonePe", false, null);
        } else {
            fragment = (CreditFragment) getSupportFragmentManager().findFragmentByTag("PhonePe");
        }
    }
}
