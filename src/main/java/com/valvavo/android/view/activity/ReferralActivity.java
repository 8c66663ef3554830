/*
 * Runs a two-step referral flow: a code-entry fragment, then an OTP fragment, both placed in
 * R.id.container and found again by the tags "referral_code" and "referral_otp". The fragments
 * report back through onReferralResult and onOtpResult. Success on the code step swaps in the OTP
 * step, and success on the OTP step shows a result dialog. Listed failure codes remove the current
 * fragment and show a non-cancelable dialog whose OK finishes the activity, while other failures
 * only show a toast. Back on the visible OTP step asks the fragment for its skip dialog instead of
 * leaving.
 */
package com.valvavo.android.view.activity;

import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.model.DialogParams;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.util.MessageCatalog;
import com.valvavo.android.view.fragment.ReferralCodeFragment;
import com.valvavo.android.view.fragment.ReferralOtpFragment;

public class ReferralActivity extends BaseActivity implements
        ReferralCodeFragment.ReferralCodeCallback, ReferralOtpFragment.OtpCallback {

    private ReferralOtpFragment referralOtpFragment;
    private ReferralCodeFragment referralCodeFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_referral);

        onDone();
    }

    /**
     * Reuses a fragment the manager already holds under the tag, adding it again only if it is not
     * attached, so a recreated activity does not stack a second copy. setRetainInstance keeps the
     * instance across configuration changes, and commitAllowingStateLoss lets the commit run even
     * after state is saved.
     */
    public void onDone() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("referral_code");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (fragment == null) {
            referralCodeFragment = new ReferralCodeFragment();
            referralCodeFragment.setRetainInstance(true);
            referralCodeFragment.setCallback(this);
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.exit_out_bottom)
                    .add(R.id.container, referralCodeFragment, "referral_code")
                    .addToBackStack("referral_code").commitAllowingStateLoss();
        } else {
            if (fragment instanceof ReferralCodeFragment) {
                if (!fragment.isAdded()) {
                    referralCodeFragment = (ReferralCodeFragment) fragment;
                    transaction.add(R.id.container, referralCodeFragment, "referral_code").addToBackStack("referral_code").commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * When called from onReferralResult, the message argument is the phone number. It uses the
     * same reuse-by-tag scheme as onDone, and both steps go on the back stack under the name
     * "referral_code".
     */
    public void showReferralOtpFragment(String message) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("referral_otp");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (fragment == null) {
            referralOtpFragment = ReferralOtpFragment.newInstance(message);
            referralOtpFragment.setRetainInstance(true);
            referralOtpFragment.setCallback(this);
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.exit_out_bottom)
                    .add(R.id.container, referralOtpFragment, "referral_otp")
                    .addToBackStack("referral_code").commitAllowingStateLoss();
        } else {
            if (fragment instanceof ReferralOtpFragment) {
                referralOtpFragment = (ReferralOtpFragment) fragment;
                if (!fragment.isAdded()) {
                    transaction.add(R.id.container, referralOtpFragment, "referral_otp").addToBackStack("referral_code").commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Clears the held reference before removing, and acts only when the fragment is attached; the
     * removal is not added to the back stack.
     */
    private void removeReferralCodeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "referral_code");
        if (fragment != null) {
            if (fragment instanceof ReferralCodeFragment) {
                if (fragment.isAdded()) {
                    referralCodeFragment = null;
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    private void removeReferralOtpFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "referral_otp");
        if (fragment != null) {
            if (fragment instanceof ReferralOtpFragment) {
                if (fragment.isAdded()) {
                    referralOtpFragment = null;
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * The four listed codes end the flow with a blocking dialog. 901004, 901005 and any other code
     * only show a toast and leave the code fragment for another try.
     */
    @Override
    public void onReferralResult(String phoneNumber, boolean success, String message, int statusCode) {
        if (success) {
            removeReferralCodeFragment();
            showReferralOtpFragment(phoneNumber);
        } else {
            switch (statusCode) {
                case 901003:
                case 901013:
                case 910002:
                case 911111:
                    removeReferralCodeFragment();
                    showErrorDialog(getString(R.string.referral_error_title), message);
                    break;

                case 901004:
                case 901005:
                default:
                    AppHelper.showToast(this, message);
                    break;
            }
        }
    }

    /**
     * On success, the code is passed with the "<code>" token to MessageCatalog.formatMessage to
     * build the dialog text.
     */
    @Override
    public void onOtpResult(String code, boolean success, String message, int statusCode) {
        if (success) {

            removeReferralOtpFragment();
            showErrorDialog(getString(R.string.referral_ok_title),
                    MessageCatalog.formatMessage(message, success,
                            new String[]{"<code>", code}));
        } else {
            // 901002 and 901010 close the OTP step with a dialog; the rest show a toast and keep
            // the fragment.
            switch (statusCode) {
                case 901002:
                case 901010:
                    String title = getString(R.string.referral_error_title);
                    removeReferralOtpFragment();
                    showErrorDialog(title, message);
                    break;
                case 901011:
                case 901012:
                default:
                    AppHelper.showToast(this, message);
                    break;
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must press OK, and onDialogPositiveClick then
     * finishes the activity.
     */
    private void showErrorDialog(String title, String error) {
        // MessageDialog shows the header as its text
        DialogParams params = new DialogParams(1, title, null, error);
        params.setPositiveButton(getString(R.string.ok));
        params.setCancelable(false);
        MessageDialog.newInstance(params).show(getSupportFragmentManager(), params.getDialogTag());
    }

    /**
     * Finishes on any positive click whatever the request id, so both the error and success
     * dialogs close the activity.
     */
    @Override
    public void onDialogPositiveClick(int requestId, DialogFragment dialogFragment, View view) {
        finish();
    }

    /**
     * Only request id 3 is handled: the dialog is dismissed and the OTP view is made visible again
     * if it was hidden.
     */
    @Override
    public void onDialogNegativeClick(int requestId, DialogFragment dialogFragment, View view) {
        if (requestId == 3) {
            dialogFragment.dismiss();
            if (referralOtpFragment != null && !referralOtpFragment.isViewVisible()) {
                referralOtpFragment.setViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While the OTP step is visible, Back shows its skip dialog instead. Otherwise super may only
     * pop the fragment back stack, so finish is called to leave the activity in one press.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag("referral_otp") != null) {
            if (getSupportFragmentManager().findFragmentByTag("referral_otp").isVisible()) {
                if (referralOtpFragment != null) {
                    referralOtpFragment.showSkipDialog();
                    return;
                }
            }
        }
        super.onBackPressed();
        this.finish();
    }
}
