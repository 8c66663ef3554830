/*
 * Runs phone OTP verification in a single frame. refresh places the OTP entry fragment. A value
 * arriving through onValue marks the phone verified and swaps in the success fragment. onRefresh
 * returns that value to the caller with result code 32 and finishes, while onDone and back both
 * leave through onBackPressed, which tells BroadcastManager to stop. Fragments are found by tag
 * and reused, so retained instances survive recreation and get this activity reattached as their
 * listener.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.broadcasts.BroadcastManager;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.callbacks.RefreshListener;
import com.valvavo.android.view.activity.callbacks.ValueListener;
import com.valvavo.android.view.fragment.OtpFragment;
import com.valvavo.android.view.fragment.OtpVerifiedFragment;

/**
 * OTP Verify activity to fetch and validate otp.
 */
public class ValvavoOTPActivity extends BaseActivity implements ValueListener, RefreshListener {

    private OtpFragment otpFragment;
    private OtpVerifiedFragment otpSuccessFragment;
    private String phoneNumber;
    private String otpCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valvavo_otp);
        // The phone extra is optional; without it phoneNumber stays null when passed to the new
        // fragment.
        if (getIntent() != null && getIntent().hasExtra("phone")) {
            this.phoneNumber = getIntent().getExtras().getString("phone", "");
        }
        refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out_short_time);
        BroadcastManager.getInstance().notifyStop();
    }

    /**
     * This method is used to initialized the OTP fragment.
     */
    public void refresh() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("otp_link");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // A new retained fragment is created only when none is tagged "otp_link". An existing one
        // is reused and given this activity as listener again. A tagged fragment of another type
        // is left unchanged.
        if (f == null) {
            otpFragment = new OtpFragment();
            otpFragment.setRetainInstance(true);
            otpFragment.setListener(this);
            otpFragment.setPhoneNumber(phoneNumber);
            ft.replace(R.id.frame_otp, otpFragment, "otp_link").commitAllowingStateLoss();
        } else {
            if (f instanceof OtpFragment) {
                otpFragment = (OtpFragment) f;
                otpFragment.setListener(this);
                ft.replace(R.id.frame_otp, otpFragment, "otp_link").commitAllowingStateLoss();
            }
        }
        AnalyticsEvents.sendEvent("OTP Verification", "OTP Verification Shown | " + AppPreferences.getInstance().getString
                ("screen") + "| " + AppHelper.getRequirementLabel(), "OTP Sent");
    }

    /**
     * This method is used to initialized the OTP verified fragment.
     */
    public void showOtpSuccess(String pendingNumber) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("otp_success");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Follows the same reuse-by-tag rule as refresh, under the tag "otp_success".
        if (f == null) {
            otpSuccessFragment = new OtpVerifiedFragment(pendingNumber);
            otpSuccessFragment.setRetainInstance(true);
            otpSuccessFragment.setListener(this);
            ft.replace(R.id.frame_otp, otpSuccessFragment, "otp_success").commitAllowingStateLoss();
        } else {
            if (f instanceof OtpVerifiedFragment) {
                otpSuccessFragment = (OtpVerifiedFragment) f;
                otpFragment.setRetainInstance(true);
                otpSuccessFragment.setListener(this);
                otpFragment.setListener(this);
                ft.replace(R.id.frame_otp, otpSuccessFragment, "otp_success").commitAllowingStateLoss();
            }
        }
        AnalyticsEvents.sendEvent("OTP Verification", "OTP Verification Shown | " + AppPreferences.getInstance().getString
                ("screen") + "| " + AppHelper.getRequirementLabel(), "OTP Valid");
    }

    @Override
    public void onValue(String phoneNumber) {
        AppHelper.hideKeyboard(ValvavoOTPActivity.this);
        // The phone is marked verified before the success fragment is shown; otpCode is set
        // afterwards and only read in onRefresh.
        AppHelper.markPhoneVerified(ValvavoOTPActivity.this);
        showOtpSuccess(phoneNumber);
        otpCode = phoneNumber;
        // Tells BroadcastManager to start after the success fragment is placed; onBackPressed
        // sends the matching stop.
        BroadcastManager.getInstance().notifyStart();
    }

    @Override
    public void onDone() {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        Intent result = new Intent();
        // The extra carries the value from onValue, or null if onRefresh runs before any value
        // arrived.
        result.putExtra("phone_no_otp", otpCode);
        setResult(32, result);
        finish();
    }
}
