/*
 * Hosts the inline profile flow for one merchant user, showing sign-in, sign-up or account
 * fragments in a single container. User actions and account-status callbacks are handed to the
 * injected ProfilePresenter, and since the activity returns itself as the view contract, the
 * presenter can drive it back through methods such as showProgress, showSignIn and
 * showNoConnectionError. On each start the activity binds to PhRemoteService, and once connected
 * it uses the service to clear the merchant user's session when a transaction id is returned and
 * when the activity is destroyed. A bottom sheet reports a blacklisted user, and a no-connection
 * view offers retry.
 */
package com.valdano.android.sdk.user.profile.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.core.mvp.contract.PaymentPresenter;
import com.valdano.android.sdk.core.mvp.contract.AnalyticsTracker;
import com.valdano.android.sdk.core.mvp.contract.ViewContract;
import com.valdano.android.sdk.core.mvp.view.BasePaymentActivity;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.base.listeners.AccountDetailsListener;
import com.valdano.android.sdk.base.models.ErrorInfo;
import com.valdano.android.sdk.base.models.MerchantBannerInfo;
import com.valdano.android.sdk.base.models.SignUpRequest;
import com.valdano.android.sdk.base.models.UserInfo;
import com.valdano.android.sdk.interaction.PhRemoteService;
import com.valdano.android.sdk.user.profile.contract.ProfilePresenter;
import com.valdano.android.sdk.user.profile.contract.ProfileListener;
import com.valdano.android.sdk.debit.DebitView;
import com.valdano.android.sdk.user.signup.views.SignUpFragment;
import com.valdano.android.sdk.user.signin.view.SignInFragment;
import com.valdano.android.sdk.user.injection.UserInjector.ProfileComponent;

import javax.inject.Inject;

public class InlineProfileActivity extends BasePaymentActivity implements View.OnClickListener,
        AccountDetailsListener, DebitView, ProfileListener, SignUpFragment.SignUpListener {

    private final static String TAG = "InlineProfileActivity";

    /**
     * A required launch extra: onCreate throws if it is absent, and it keys the service session
     * that is cleared on exit.
     */
    private String merchantUserId;

    @Inject
    ProfilePresenter presenter;

    @Inject
    AnalyticsTracker basePresenter;

    /**
     * service is non-null only while serviceBound is true, and both are set by the connection
     * callbacks. bindRequested separately records that bindService was called, even before any
     * connection arrives, so onDestroy knows it must unbind.
     */
    private PhRemoteService service;
    private boolean serviceBound = false;

    private boolean bindRequested = false;

    /**
     * A disconnect drops the service reference and clears serviceBound, so later session clears
     * skip the service until it reconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = ((PhRemoteService.LocalBinder) iBinder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (PhonePe.isDebuggable()) {
                Log.d(TAG, "BasicProfileFragment disconnected from PhRemoteService");
            }
            service = null;
            serviceBound = false;
        }
    };

    private View bottomSheet;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private TextView bottomSheetText;
    private ProgressBar progressBar;
    private View noConnectionView;
    private TextView statusText;
    private View retryButton;

    /**
     * Every value travels as an extra, and userInfo is stored as Serializable. In this class only
     * the merchant user id is read back, and onCreate requires it to be non-null.
     */
    public static Intent createIntent(Context context, String merchantId, String merchantUserId,
                                      UserInfo userInfo, boolean isDebuggable) {
        Intent intent = new Intent(context, InlineProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("key_payment_merchant_id", merchantId);
        extras.putString("key_payment_merchant_user_id", merchantUserId);
        extras.putSerializable("key_user_info", userInfo);
        extras.putBoolean("key_debuggable", isDebuggable);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inline_profile);

        // View fields are assigned here, before initialize, because the show and hide methods
        // dereference them without null checks.
        bindViews();

        if (getIntent().getStringExtra("key_payment_merchant_user_id") != null) {
            this.merchantUserId = getIntent().getStringExtra("key_payment_merchant_user_id");

        } else {
            // A missing id stops creation with an exception instead of running the flow without a
            // session key.
            throw new RuntimeException("MerchantUserID cannot be null");
        }

        initialize(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (PhonePe.isDebuggable()) {
            Log.d(TAG, "InlineProfileActivity binding with PhRemoteService");
        }

        // BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously,
        // so serviceBound can still be false when the presenter first calls back.
        bindService(new Intent(this, PhRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        bindRequested = true;
    }

    @Override
    protected AnalyticsTracker getAnalyticsTracker() {
        return this.basePresenter;
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.id_progressBar);
        bottomSheet = findViewById(R.id.container_profile_bottom_sheet);
        bottomSheetText = (TextView) findViewById(R.id.tv_bottom_sheet_text);
        noConnectionView = findViewById(R.id.ll_no_connection_error);
        retryButton = findViewById(R.id.id_button_retry);
        statusText = (TextView) findViewById(R.id.id_status);

        retryButton.setOnClickListener(this);

        setupBottomSheet();
    }

    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Dragging is not allowed: the sheet is pushed back to the expanded state.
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
    protected PaymentPresenter getPresenter() {
        // Injection runs on every call and fills presenter and basePresenter, which
        // getAnalyticsTracker returns.
        ProfileComponent.create(this, PhonePe.isDebuggable()).inject(this);
        return this.presenter;
    }

    @Override
    protected ViewContract getViewContract() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides both error surfaces: the no-connection view and the blacklist bottom sheet.
     */
    @Override
    public void hideErrorViews() {
        noConnectionView.setVisibility(View.GONE);
        bottomSheet.setVisibility(View.GONE);
    }

    @Override
    public void onCloseRequested() {
        closeScreen();
    }

    /**
     * Makes the sheet visible and expands it, and the drag callback set up in setupBottomSheet
     * keeps it expanded.
     */
    @Override
    public void showUserBlacklisted() {
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheetText.setText(getString(R.string.user_blacklisted));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onStatusUpdate(String status) {
    }

    @Override
    public void onUpiAccountsStatus(String userId, boolean upiAccountsLinked, ErrorInfo errorInfo) {
        presenter.handleUpiAccountsStatus(userId, upiAccountsLinked, errorInfo);
    }

    @Override
    public void onSaveCardsStatus(String userId, boolean saveCardsDisabled, String blacklistedUserId) {
        presenter.handleSaveCardsStatus(userId, saveCardsDisabled);
    }

    /**
     * The session is cleared only if the connection is already up, and the transaction id is
     * returned together with RESULT_CANCELED.
     */
    @Override
    public void finishWithTransactionId(String transactionId) {
        if (serviceBound) {
            service.clearMerchantSession(merchantUserId);
        }

        Intent intent = new Intent();
        intent.putExtra("key_txn_id", transactionId);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onUpiLinkingStatus(String userId, boolean upiLinkingGroupAllowed) {
        presenter.handleUpiLinkingStatus(userId, upiLinkingGroupAllowed);
    }

    /**
     * The argument is shown as the status text, and the blacklist sheet is hidden so that only one
     * error surface is visible.
     */
    @Override
    public void showNoConnectionError(String userId) {
        statusText.setText(userId);
        noConnectionView.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshRequested() {
        presenter.refresh();
    }

    @Override
    public void onUpiAddressCreated(String upiAddress) {
        presenter.handleUpiAddressCreated();
    }

    @Override
    public void onUpiAddressSelected(String upiAddress) {
        presenter.handleUpiAddressSelected(upiAddress);
    }

    @Override
    public void showSignUp(String marchantId, SignUpRequest signupRequest, boolean isRegistrationFlow) {
        SignUpFragment signUpFragment = SignUpFragment.newInstance(marchantId, signupRequest, isRegistrationFlow);
        // The fragment is added under the tag "InlineSignUpFragment", and the same string is
        // passed as the last argument.
        addFragment(R.id.id_container, signUpFragment, "InlineSignUpFragment", false, "InlineSignUpFragment");
    }

    @Override
    public void showSignIn(String mMsisdn, String merchantId, String countryCode, MerchantBannerInfo merchantBannerInfo, String transactionId) {
        // Records an analytics event through basePresenter before adding the sign-in fragment.
        basePresenter.trackEvent(6017);
        SignInFragment fragment = SignInFragment.newInstance(mMsisdn, merchantId, countryCode,
                merchantBannerInfo, transactionId, false);

        addFragmentWithFlag(R.id.id_container, fragment, "InlineSignInFragment", false, "InlineSignInFragment", true);
    }

    @Override
    public void showPhonePe(String mMsisdn, String merchantId, String countryCode, boolean isSaveCardFlow,
                            boolean isRegeneratedAccessToken, boolean expressCalloutEnabled, boolean needsToStartSession) {
        // Reuses a fragment already registered under "PhonePe" when it is a PhonePeFragment;
        // otherwise a new one is built from the arguments, so a reused fragment keeps the
        // arguments it was created with.
        Fragment mFragmentPhonePe = getSupportFragmentManager().findFragmentByTag("PhonePe");
        if (mFragmentPhonePe == null || !(mFragmentPhonePe instanceof PhonePeFragment)) {
            mFragmentPhonePe = PhonePeFragment.newInstance(mMsisdn,
                    merchantId, countryCode, isSaveCardFlow, isRegeneratedAccessToken, expressCalloutEnabled, needsToStartSession);
        }

        addFragmentWithFlag(R.id.id_container, mFragmentPhonePe, "PhonePe", false, null, true);
    }

    @Override
    public void onProfileDetailsExited() {
        presenter.handleExit();
    }

    @Override
    public void onUnlinkClicked() {
        // Closing the screen is requested before the presenter unlinks the account.
        closeScreen();
        presenter.unlinkAccount();
    }

    @Override
    public void onSignInClicked() {
        presenter.handleSignInClicked();
    }

    @Override
    public void onSignUpClicked() {
        presenter.handleSignUpClicked();
    }

    /**
     * Clears the session while the service reference is still live, then unbinds once if a bind
     * was requested. The reference is dropped here because onServiceDisconnected is not called for
     * a normal unbind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            service.clearMerchantSession(merchantUserId);
        }
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;

            if (PhonePe.isDebuggable()) {
                Log.d(TAG, "InlineProfileActivity releasing reference to PhRemoteService");
            }
            service = null;
            serviceBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back navigation runs first, then the presenter handles the exit.
        super.onBackPressed();
        presenter.handleExit();
    }

    @Override
    protected void onLogout(int code) {
        // A logout only asks the presenter to unlink, and no activity result is set here.
        presenter.unlinkAccount();
    }

    @Override
    public void onClick(View view) {
        // Only the retry button is registered with this listener, in bindViews.
        if (view.getId() == R.id.id_button_retry) {
            presenter.retry();
        }
    }
}
