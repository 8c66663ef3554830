/*
 * Hosts the sign-up screen as an activity that shows an inline sign-up or sign-in fragment and
 * passes each user action and fragment result to an injected SignUpPresenter. The presenter drives
 * the flow back through the view methods here: showing progress, swapping fragments, launching UPI
 * onboarding for a result, and finally closing with one of three result intents. Callers build the
 * launch intent with createIntent. onCreate inflates the layout, binds views, then hands over to
 * the base class's initialize. Each finish method packs the same three onboarding flags under
 * BundleConstants keys, so the calling screen reads one shape of result whatever the outcome.
 */
package com.valdano.android.sdk.user.signup.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.framework.mvp.contract.AnalyticsTracker;
import com.valdano.android.sdk.framework.mvp.contract.PaymentPresenter;
import com.valdano.android.sdk.framework.mvp.contract.ViewContract;
import com.valdano.android.sdk.framework.mvp.view.BasePaymentActivity;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.base.models.ErrorInfo;
import com.valdano.android.sdk.base.models.MerchantBannerInfo;
import com.valdano.android.sdk.base.models.SignUpRequest;
import com.valdano.android.sdk.debit.DebitView;
import com.valdano.android.sdk.user.OnBoarding.view.UPIOnBoardingActivity;
import com.valdano.android.sdk.user.di.SignUpComponent;
import com.valdano.android.sdk.user.signin.views.SignInFragment;
import com.valdano.android.sdk.user.signup.contract.SignUpPresenter;
import com.valdano.android.sdk.user.signup.contract.SignUpView;
import com.valdano.android.sdk.utils.BundleConstants;

public class SignUpActivity extends BasePaymentActivity implements DebitView, SignUpView, SignUpFragment.SignUpListener {

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Builds the launch intent. Each extra uses a BundleConstants key, so the receiving side reads
     * it by the same name. signupInfo goes in through putSerializable, so SignUpRequest must stay
     * Serializable.
     */
    public static Intent createIntent(Context context, String merchantId, String merchantUserId, SignUpRequest signupInfo, boolean doUpiRegistration, boolean isDebuggable) {
        Intent intent = new Intent(context, SignUpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BundleConstants.KEY_MERCHANT_ID, merchantId);
        bundle.putString(BundleConstants.KEY_MERCHANT_USER_ID, merchantUserId);
        bundle.putSerializable(BundleConstants.KEY_SIGNUP_INFO, signupInfo);
        bundle.putBoolean(BundleConstants.KEY_IS_DEBUGGABLE, isDebuggable);
        bundle.putBoolean(BundleConstants.KEY_DO_UPI_REGISTRATION, doUpiRegistration);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, since findViewById returns null until the
        // content view exists.
        setContentView(R.layout.activity_blank);
        // Views are bound before initialize runs, so a showProgress or showSnackbar call made
        // during it finds progressBar already set.
        initViews();
        initialize(savedInstanceState);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.id_progressBar);
        bottomSheetContainer = findViewById(R.id.container_debit_bottom_sheet);
        bottomSheetText = (TextView) findViewById(R.id.tv_bottom_sheet_text);
        setupBottomSheet();
    }

    private void setupBottomSheet() {
        // BottomSheetBehavior.from throws if the container's layout params carry no
        // BottomSheetBehavior, so the layout must declare one on container_debit_bottom_sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Keep the sheet expanded when the user tries to drag it
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    @Override
    public void hideBottomSheet() {
        closeBottomSheet();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInlineSignUp(String merchantId, SignUpRequest signUpRequest, boolean doUpiRegistration, boolean showUpiFlow, boolean failureStatus, boolean successStatus) {
        SignUpFragment signUpFragment
                = SignUpFragment.newInstance(merchantId, signUpRequest, doUpiRegistration);
        // This activity implements SignUpFragment.SignUpListener, whose callbacks further down
        // forward straight to the presenter.
        addFragment(R.id.id_container, signUpFragment, "InlineSignUpFragment", false, "InlineSignUpFragment");
    }

    @Override
    public void showInlineSignIn(String mMerchId, String merchantUserId, String number,
            MerchantBannerInfo merchantBannerInfo, String transactionId) {
        baseView.trackEvent(6017);
        SignInFragment signInFragment = SignInFragment
                .newInstance(mMerchId, merchantUserId, number, merchantBannerInfo, transactionId,
                        false);

        addFragment(R.id.id_container,
                signInFragment,
                "InlineSignInFragment",
                false,
                "InlineSignInFragment",
                true);
    }

    @Override
    public void startSignIn(String mobileNumber, boolean doUpiRegistration) {
        // Forwards the number and UPI flag unchanged; no validation happens at this level.
        presenter.signIn(mobileNumber, doUpiRegistration);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSnackbar(String reason) {
        // Snackbar.make walks up from the anchor view to find a parent to attach to, so
        // progressBar only serves as a view inside the layout, whether or not it is visible.
        Snackbar.make(progressBar, reason, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void startUpiOnBoarding(boolean mIsPhonePeUserOnBoardingSuccess,
            boolean mIsPhonePeLinkingSuccess,
            boolean mIsPhonePeUpiOnBoarded) {
        // Request code 101 is not checked on return; onActivityResult treats any child result as
        // the onboarding outcome.
        startActivityForResult(
                UPIOnBoardingActivity.createIntentForFlags(getContext(),
                        mIsPhonePeUserOnBoardingSuccess, mIsPhonePeLinkingSuccess,
                        mIsPhonePeUpiOnBoarded),
                101);
    }

    @Override
    public void finishWithSuccess(boolean mIsPhonePeUserOnBoardingSuccess,
            boolean mIsPhonePeLinkingSuccess,
            boolean mIsPhonePeUpiOnBoarded) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BundleConstants.KEY_IS_PHONEPE_ONBOARDING_SUCCESS,
                mIsPhonePeUserOnBoardingSuccess);
        bundle.putBoolean(BundleConstants.KEY_IS_LINKING_SUCCESS, mIsPhonePeLinkingSuccess);
        bundle.putBoolean(BundleConstants.KEY_IS_UPI_ONBOARDED, mIsPhonePeUpiOnBoarded);
        intent.putExtras(bundle);
        // RESULT_OK with the three flags and no error-info extra, which is how this differs from
        // finishWithError.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finishWithError(boolean mIsPhonePeUserOnBoardingSuccess,
            boolean mIsPhonePeLinkingSuccess,
            boolean mIsPhonePeUpiOnBoarded,
            String errorInfo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BundleConstants.KEY_IS_PHONEPE_ONBOARDING_SUCCESS,
                mIsPhonePeUserOnBoardingSuccess);
        bundle.putBoolean(BundleConstants.KEY_IS_LINKING_SUCCESS, mIsPhonePeLinkingSuccess);
        bundle.putBoolean(BundleConstants.KEY_IS_UPI_ONBOARDED, mIsPhonePeUpiOnBoarded);
        bundle.putString(BundleConstants.KEY_ERROR_INFO, errorInfo);
        intent.putExtras(bundle);
        // The result code is RESULT_OK, as in finishWithSuccess, so a caller tells failure from
        // success by reading KEY_ERROR_INFO.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finishWithCancel(boolean mIsPhonePeUserOnBoardingSuccess,
            boolean mIsPhonePeLinkingSuccess,
            boolean mIsPhonePeUpiOnBoarded,
            String errorInfo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BundleConstants.KEY_IS_PHONEPE_ONBOARDING_SUCCESS,
                mIsPhonePeUserOnBoardingSuccess);
        bundle.putBoolean(BundleConstants.KEY_IS_LINKING_SUCCESS, mIsPhonePeLinkingSuccess);
        bundle.putBoolean(BundleConstants.KEY_IS_UPI_ONBOARDED, mIsPhonePeUpiOnBoarded);
        bundle.putString(BundleConstants.KEY_ERROR_INFO, errorInfo);
        intent.putExtras(bundle);
        // Same extras as finishWithError but RESULT_CANCELED, which is also the code Android
        // reports if the activity ends without calling setResult.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void handleError(String phonePeId, boolean mIsNeedToRegisterUPI, ErrorInfo errorInfo) {
        // Only the ErrorInfo is forwarded to the presenter.
        presenter.onError(errorInfo);
    }

    @Override
    public void handleSignInResult(String mPhonePeId, boolean mIsNeedToRegisterUPI, String mSalt) {
        presenter.onSignInCompleted(mIsNeedToRegisterUPI);
    }

    @Override
    protected AnalyticsTracker getToolbarView() {
        return baseView;
    }

    @Override
    protected PaymentPresenter createPresenter() {
        // The presenter field is returned right after inject(this), so this relies on the
        // injection having set it; otherwise the base class receives null.
        SignUpComponent.Initializer.init(this, PhonePe.isDebuggable()).inject(this);
        return presenter;
    }

    @Override
    protected ViewContract getActivityView() {
        return this;
    }

    @Override
    protected void onCodeSelected(int countryCode) {
        presenter.onCodeSelected(countryCode);
    }

    @Override
    public void onMobileNumberEntered(String mobileNumber) {
        presenter.onMobileNumberEntered(mobileNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child activity result lands here. Only OK and
        // CANCELED reach the presenter; other codes such as RESULT_FIRST_USER are dropped.
        if (resultCode == RESULT_OK) {
            presenter.onUpiOnBoardingResult(true);
        } else if (resultCode == RESULT_CANCELED) {
            presenter.onUpiOnBoardingResult(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter is told about the cancellation before the default back handling, so the
        // result it sets is in place before the activity finishes.
        presenter.onSignUpCancelled();
        super.onBackPressed();
    }

    @Override
    public void onSkip(String reason) {
        // A skip is handled as a cancellation, but unlike onBackPressed nothing here finishes the
        // activity.
        presenter.onSignUpCancelled();
    }

    @Override
    public void onSignUpClicked() {
        presenter.onSignUpClicked();
    }

    @Override
    public void onNextClicked() {
        presenter.onNextClicked();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onMessageReceived(String smsBody) {
    }

    /**
     * Not assigned in this class. It is package-private, so code in the same package, such as the
     * injection in createPresenter, can set it. getToolbarView returns it and showInlineSignIn
     * tracks through it.
     */
    AnalyticsTracker baseView;

    private ProgressBar progressBar;

    /**
     * Used by nearly every callback, so it must be non-null by the time createPresenter returns.
     */
    SignUpPresenter presenter;

    /**
     * Created in setupBottomSheet, whose callback snaps any drag back to STATE_EXPANDED.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View bottomSheetContainer;
    private TextView bottomSheetText;
}
