/*
 * Hosts the debit payment flow in a single container, swapping in the debit container, sign-up,
 * sign-in and payment-option fragments as the injected DebitPresenter asks. Callbacks from those
 * fragments (user action, OTP, consent, errors, retry, back press) are forwarded to the presenter,
 * which drives the next screen. The flow ends in finishSuccess or finishCancelled, which return
 * the given id under "key_txn_id" with RESULT_OK or RESULT_CANCELED. onCreate binds the views
 * before calling initPresenter, so the progress, snackbar and bottom-sheet methods have their
 * widgets.
 */
package com.valdano.android.sdk.payments.container.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.core.mvp.contract.AnalyticsTracker;
import com.valdano.android.sdk.core.mvp.contract.PaymentPresenter;
import com.valdano.android.sdk.core.mvp.contract.ViewContract;
import com.valdano.android.sdk.core.mvp.views.BasePaymentActivity;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.base.models.DebitRequest;
import com.valdano.android.sdk.base.models.ErrorInfo;
import com.valdano.android.sdk.base.models.MerchantBannerInfo;
import com.valdano.android.sdk.base.models.SignUpRequest;
import com.valdano.android.sdk.callbacks.DebitActionListener;
import com.valdano.android.sdk.callbacks.DebitEventListener;
import com.valdano.android.sdk.callbacks.DebitView;
import com.valdano.android.sdk.payments.debit.views.DebitContainerFragment;
import com.valdano.android.sdk.payments.options.views.PaymentBannerFragment;
import com.valdano.android.sdk.payments.di.PaymentInjector;
import com.valdano.android.sdk.payments.container.contract.DebitContainerView;
import com.valdano.android.sdk.payments.container.contract.DebitPresenter;
import com.valdano.android.sdk.user.signin.views.SignInFragment;
import com.valdano.android.sdk.user.signup.views.SignUpFragment;

public class PhonePeDebitActivity extends BasePaymentActivity implements DebitView, DebitActionListener, DebitEventListener, DebitContainerView, SignUpFragment.SignUpListener {

    /**
     * Set together with analyticsTracker by PaymentInjector inside createPresenter; null until
     * then, which is why onRequestCode and onBackPressed check it.
     */
    DebitPresenter presenter;

    AnalyticsTracker analyticsTracker;

    private ProgressBar progressBar;

    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View bottomSheetView;
    private TextView bottomSheetText;

    /**
     * Holds the dialog most recently built by showFamilyFriendsDialog, so that onDestroy can
     * dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * The Bundle keys must match the ones the launched screen reads. clientId is stored under the
     * merchant-id key, and DebitRequest goes in through putSerializable.
     */
    public static Intent createIntent(Context context, String clientId, DebitRequest debitRequest, boolean isDevelopment){
        Intent intent = new Intent(context, PhonePeDebitActivity.class);
        Bundle args = new Bundle();
        args.putString("key_payment_merchant_id", clientId);
        args.putSerializable("key_debit_info", debitRequest);
        args.putBoolean("key_debuggable", isDevelopment);
        intent.putExtras(args);
        return intent;
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.id_progressBar);
        bottomSheetView = findViewById(R.id.container_debit_bottom_sheet);
        bottomSheetText = (TextView)findViewById(R.id.tv_bottom_sheet_text);

        // Must run after bottomSheetView is found. BottomSheetBehavior.from throws
        // IllegalArgumentException unless that view sits in a CoordinatorLayout with a
        // BottomSheetBehavior.
        setupBottomSheet();
    }

    private void setupBottomSheet() {

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        // keeps the sheet expanded: any drag snaps it back
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    @Override
    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStatusMessage(String message) {

    }

    @Override
    public void showDebitContainer(String clientId, DebitRequest debitRequest, boolean isDebuggable, boolean isOptional, boolean optionsAvailable) {

        // Reuses a DebitContainerFragment already registered under this tag, for example one
        // restored after recreation, so its state survives. When the tag is absent or holds
        // another type, a new instance is built.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("DebitContainerPresenter");
        if (frag == null || !(frag instanceof DebitContainerFragment)) {
            frag = DebitContainerFragment.newInstance(clientId, debitRequest, isDebuggable, isOptional, optionsAvailable);
        }

        // The same tag is used for the lookup above and for adding, so the next call finds this
        // instance.
        showFragment(R.id.id_container, frag, "DebitContainerPresenter", false, null);
    }



    @Override
    public void showSignUp(String clientId, SignUpRequest request, boolean isDebuggable) {

        // Unlike the container and payment-option screens, this always builds a new fragment. It
        // also passes the tag as the final showFragment argument, where the other screens pass
        // null.
        Fragment frag = SignUpFragment.newInstance(clientId, request, isDebuggable);
        showFragment(R.id.id_container, frag, "InlineSignUpFragment", false, "InlineSignUpFragment");
    }


    @Override
    public void showPaymentOptions(String clientId, String merchantUserId, String phonePeUserId, DebitRequest request, MerchantBannerInfo bannerInfo, String linkedPhoneNumber, boolean isDebuggable, boolean sdkOptional, boolean optionsAvailable, boolean showMerchantBanner) {

        Fragment frag = getSupportFragmentManager().findFragmentByTag(PaymentBannerFragment.TAG);
        if (frag == null || !(frag instanceof PaymentBannerFragment)) {
            frag = PaymentBannerFragment.newInstance(clientId, merchantUserId, phonePeUserId, request, bannerInfo, linkedPhoneNumber, isDebuggable, sdkOptional, optionsAvailable, showMerchantBanner);
        }
        showFragment(R.id.id_container, frag, PaymentBannerFragment.TAG, false, null);
    }

    @Override
    public void showSignIn(String clientId, String merchantUserId, String phonePeUserId, MerchantBannerInfo bannerInfo, String linkedPhoneNumber, boolean isDevelopment) {
        // The analytics event is recorded on every call, before a new SignInFragment is created
        // and shown.
        analyticsTracker.trackEvent(6017);
        Fragment frag = SignInFragment.newInstance(clientId, merchantUserId, phonePeUserId, bannerInfo, linkedPhoneNumber, isDevelopment);
        showFragment(R.id.id_container, frag, "InlineSignInFragment", false, null);
    }

    @Override
    public void onUserAction(String clientId, boolean permitted) {
        // This and the other fragment callbacks forward to the presenter without a null check, so
        // they assume createPresenter has already run.
        presenter.onUserAction(clientId, permitted);
    }

    @Override
    public void onErrorResult(String clientId, boolean autoDebit, ErrorInfo errorInfo) {
        presenter.onErrorResult(clientId, autoDebit, errorInfo);
    }

    @Override
    public void onOtpResult(String clientId, boolean byPassed, String otp) {
        presenter.onOtpResult(clientId, byPassed, otp);
    }

    @Override
    public void onRetry() {
        presenter.onRetry();
    }

    @Override
    public void onPaymentPending() {

    }

    @Override
    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected ViewContract getView() {
        return this;
    }

    @Override
    protected PaymentPresenter createPresenter() {
        PaymentInjector.PaymentInjectorBuilder.create(this, PhonePe.isDebuggable()).inject(this);
        return presenter;
    }

    @Override
    protected void onRequestCode(int reqCode) {
        if (null != presenter) {
            presenter.onRequestCode(reqCode);
        }
    }

    @Override
    public void showSnackbar(String message) {
        // Snackbar.make needs only some view in the hierarchy to find a parent; progressBar serves
        // only as that anchor.
        Snackbar.make(progressBar, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void finishWithResult(String clientId, boolean cancelled) {
        // true routes to finishCancelled (RESULT_CANCELED) and false to finishSuccess (RESULT_OK);
        // both return the id under "key_txn_id".
        if (cancelled) {
            finishCancelled(clientId);
        } else {
            finishSuccess(clientId);
        }
    }

    @Override
    public void onPhoneNumberEntered(String phoneNumber) {
        presenter.onPhoneNumberEntered(phoneNumber);
    }

    @Override
    public void onConsentChanged(String clientId, boolean acceptConsent) {
        // Only the consent flag reaches the presenter; clientId is not passed on.
        presenter.onConsentChanged(acceptConsent);
    }

    @Override
    protected AnalyticsTracker getAnalytics() {
        return analyticsTracker;
    }

    @Override
    public void finishCancelled(String cid) {
        // The caller reads the passed id back from the result Intent under "key_txn_id".
        Intent intent = new Intent();
        intent.putExtra("key_txn_id", cid);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        initViews();
        // Runs after initViews, so the widgets are in place before the presenter can call the
        // display methods.
        initPresenter(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDebitResult(String cid, boolean cancelled) {
        // Fragment results take the same finish path as presenter-driven results.
        finishWithResult(cid, cancelled);
    }


    @Override
    public void finishSuccess(String cid) {
        Intent intent = new Intent();
        intent.putExtra("key_txn_id", cid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVerificationFailed(String clientId) {

        presenter.onVerificationFailed();
    }


    @Override
    public Context getContext() {
        return PhonePeDebitActivity.this;
    }

    @Override
    public void onAccountNotFound() {
        // The stacked fragments are cleared first, and only then does the presenter choose what
        // comes next.
        clearFragments();
        presenter.onAccountNotFound();
    }

    @Override
    public void onProcessComplete() {

        presenter.onProcessComplete();
    }

    @Override
    public void showFamilyFriendsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialogTheme);
        builder.setMessage(getString(R.string.ask_family_friends_description));
        builder.setTitle(getString(R.string.label_ask_family_to_pay));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Each call replaces the stored dialog, so onDestroy dismisses only the most recent one.
        alertDialog = builder.create();

        // Skips showing while the activity is finishing, because attaching a dialog window to a
        // departing activity can fail with BadTokenException.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onSkipped() {
        clearFragments();
    }

    @Override
    public void showBlacklistedMessage() {

        // The sheet is made visible, then expanded. The drag callback from setupBottomSheet keeps
        // it expanded, so the user cannot drag it away.
        bottomSheetView.setVisibility(View.VISIBLE);
        bottomSheetText.setText(getString(R.string.user_blacklisted));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onBackPressed() {
        // A backPressHandler gets the first chance; if there is none, or it returns false, the
        // presenter handles the press. The default back behaviour runs only when there is no
        // presenter. For example, if the handler returns true, nothing else happens.
        if (backPressHandler == null) {
            if (presenter != null)
                presenter.onBackPressed();
            else
                super.onBackPressed();
        } else {
            if (!backPressHandler.handleBackPress()) {
                if (presenter != null)
                    presenter.onBackPressed();
                else
                    super.onBackPressed();
            }
        }
    }

    @Override
    public void onSignUpClicked() {
        presenter.onSignUpClicked();
    }
}
