/*
 * Signs a user in through Google or Facebook from a dialog fragment, then sends the resulting
 * identity to the server as a login request. On the Google path, loginWithGplus starts the sign-in
 * intent, and onActivityResult passes the result to handleGplusSignInResult and then to
 * createDataForGoogleLogin. On the Facebook path, loginWithFb drives LoginManager,
 * onActivityResult forwards the result to mCallbackManager, onSuccess fetches the profile, and
 * onCompleted sends the request. Both requests carry mApiType as their request id and come back
 * through executeResult into handleSocialLogin, which finishes the activity with RESULT_OK on
 * success. mApiType and isAnimatedOut are saved and restored so a recreated fragment keeps them.
 */
package com.valvavo.android.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.FormField;
import com.valvavo.android.model.response.PaymentDetails;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.parser.ProfileParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;
import com.valvavo.android.view.activity.ReferralActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class ValvavoBaseAuthFragment extends BaseDialogFragment implements FacebookCallback,
        GraphRequest.GraphJSONObjectCallback, GoogleApiClient.OnConnectionFailedListener, RequestListener,
        ChainedRequest.ResultCallback2 {
    /**
     * Extra key under which the launching intent may carry a ComponentName; launchComponent starts
     * that component after login, passing on the same extras.
     */
    public static final String COMPONENT_NAME_TO_LAUNCH_AFTER_LOGIN = "cpnname";
    /**
     * onActivityResult matches this code to tell Google sign-in results apart from Facebook ones.
     */
    public static final int gPlusReqCode = 1001;
    protected static final int ANIM_DURATION = 500;
    /**
     * Built in onCreate, connected in onStart and disconnected in onDestroy;
     * handleGplusSignInResult only sends a login when it is connected.
     */
    protected GoogleApiClient mGoogleApiClient;
    private ReturnManager mMigrationHelper;
    /**
     * Request id attached to the login ChainedRequest; set by loginWithGplus or loginWithFb and
     * kept across recreation under "api_type".
     */
    private int mApiType;
    /**
     * Created anew for each Facebook attempt; while it is null, onActivityResult does not forward
     * Facebook results.
     */
    private CallbackManager mCallbackManager;
    private GoogleSignInAccount googleSignInAccount;
    protected ValvavoBaseAuthFragment inFragment, outFragment;
    /**
     * When true, onViewCreated hides the view instead of animating it in.
     */
    private boolean isAnimatedOut = false;
    protected boolean isAnimationRunning = false;

    /**
     * The flag starts true; after a successful login, handleReferral only runs for a new user
     * while it is true.
     */
    public void setIsCheckBoxChecked(boolean isCheckBoxChecked) {
        this.isCheckBoxChecked = isCheckBoxChecked;
    }

    private boolean isCheckBoxChecked = true;

    /**
     * Google plus
     */
    protected void loginWithGplus(int type) {
        // Without a connection the sign-in intent is never started, and only the no-connection
        // message is shown.
        if (AppHelper.isNetworkConnected(getActivity())) {
            mApiType = type;
            // The progress dialog stays up until cancellation, a failure, or the server response
            // in handleSocialLogin removes it.
            showProgressDialog("Loading", false, true);
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), gPlusReqCode);

        } else {
            AppHelper.showErrorIfEmpty("No Internet Connection. Please check your internet connection.", getActivity());
        }
    }

    /*
    * Gplus initialization
    */
    private void initializeGoogleApiClient() {

        // Asks for email, profile, the plus.me scope, and both an ID token and a server auth code
        // for the client_id string resource, so the returned account carries what buildGoogleAuth
        // uses.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestIdToken(getString(R.string.client_id))
                .requestServerAuthCode(getString(R.string.client_id))
                .build();

        // Built on the application context without auto-management, so connecting and
        // disconnecting are done by hand in onStart and onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity.getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    /**
     * Builds the form field first, then signs out of Google so the next sign-in intent shows the
     * account picker again. Returns true only if a request was dispatched; on false the caller
     * must remove the progress dialog itself.
     */
    public boolean createDataForGoogleLogin(GoogleSignInAccount googleSignInAccount, String serverAuthCode) {
        FormField formField = AppHelper.buildGoogleAuth(googleSignInAccount, serverAuthCode);
        signOutFromGooglePlus();
        return sendLoginRequest(formField);
    }

    private boolean sendLoginRequest(FormField formField) {
        HashMap<String, String> params = new HashMap<>();
        // Copies the ID token from the form field into the request parameters.
        AppHelper.putIdTokenParam(formField, params);
        ChainedRequest request = CacheRouter.getInstance().googleLogin(getContext(), params,
                getKeyForCommand());
        // googleLogin may return null; then nothing is sent and false tells the caller to clean
        // up.
        if (request != null) {
            request.setCallback(this)
                    .setRequestId(mApiType)
                    .execute();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("api_type", mApiType);
        outState.putBoolean("isAnimatedOut", isAnimatedOut);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // State is restored before super.onViewCreated and before the visibility choice below, so
        // a recreated fragment uses the saved flag.
        if (savedInstanceState != null) {
            mApiType = savedInstanceState.getInt("api_type");
            isAnimatedOut = savedInstanceState.getBoolean("isAnimatedOut");
        }
        super.onViewCreated(view, savedInstanceState);
        // A fragment that was animated out stays invisible after recreation instead of replaying
        // the in-animation.
        if (isAnimatedOut) {
            view.setVisibility(View.INVISIBLE);
        } else {
            animateInView(view);
        }
    }

    /**
     * facebook
     */
    protected void loginWithFb(int type) {
        // Unlike the Google path, mApiType is set even when there is no connection.
        mApiType = type;
        if (AppHelper.isNetworkConnected(getActivity())) {
            // Registering the callback after starting the login works because the outcome only
            // arrives later, through onActivityResult and mCallbackManager.
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(
                    this, Arrays.asList("public_profile", "email", "user_friends"));
            LoginManager.getInstance().registerCallback(mCallbackManager, this);

            // Analytics fire unless the intent's "screen_mode" extra is 401; a missing extra
            // defaults to 22, so events are still sent.
            if (mActivity.getIntent().getIntExtra("screen_mode", 22) != 401) {
                AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(), "checkout1", "ContinueWithFacebook");
                AnalyticsEvents.sendEvent("Checkout1", "ContinueWithFacebook");
            }
        } else {
            AppHelper.showErrorIfEmpty("No Internet Connection. Please check your internet connection.", getActivity());
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Without the email permission, the dialog is posted to the view's queue, which requires
        // getView() to be non-null when this runs.
        if (AppHelper.isFacebookEmailGranted()) {
            getProfileInfo();
        } else {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    showEmailPermissionDialog();
                }
            });
        }
    }

    private void showEmailPermissionDialog() {
        // Request code 1019 sends the button clicks back to onDialogPositiveClick and
        // onDialogNegativeClick. The positive button, labelled cancel, logs out of Facebook; the
        // negative one, labelled ok, asks again for the email permission.
        DialogParams params = new DialogParams(1019, getResources().getString(R.string.permission_dialog_title), null,
                getResources().getString(R.string.email_permission_msg));

        params.setPositiveButton(getString(R.string.cancel));
        params.setNegativeButton(getString(R.string.ok));
        params.setThemeId(3);
        showAlertDialog(params);
    }

    @Override
    public void onCancel() {
        // A cancelled Facebook login only removes the progress dialog; no error is shown.
        removeProgressDialog();
    }

    @Override
    public void onError(FacebookException error) {
        showCommonError(null);
        removeProgressDialog();
    }

    private void getProfileInfo() {
        // Graph "me" request with the current token; this fragment is the callback, so the answer
        // arrives in onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,birthday,first_name,gender,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void launchComponent() {
        Bundle bundle = mActivity.getIntent().getExtras();
        // With no extras or no stored component, nothing is launched.
        if (bundle == null) {
            return;
        }
        ComponentName componentName = bundle.getParcelable(COMPONENT_NAME_TO_LAUNCH_AFTER_LOGIN);
        if (componentName != null) {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // All extras are passed on, including the component entry itself.
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected void launchComponentIfExist() {
        // Stores the IS_SMART_LOCK_LOGIN preference, then lets ReturnManager decide between
        // opening a web link and launching the stored component. Each callback returns early once
        // the fragment is finishing or destroyed.
        AppPreferences.getInstance(mActivity).setBoolean("IS_SMART_LOCK_LOGIN", true);
        mMigrationHelper.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int eventId) {
                if (isFinishingOrDestroying()) {
                    return;
                }

                String url = null;
                Bundle bundle = mActivity.getIntent().getExtras();
                // Without extras, nothing opens at all, because the fallback to onError is skipped
                // too.
                if (bundle == null) {
                    return;
                }
                ComponentName componentName = bundle.getParcelable(COMPONENT_NAME_TO_LAUNCH_AFTER_LOGIN);
                if (componentName != null) {
                    // Only the two return and exchange list activities map to a web link; any
                    // other component leaves url null.
                    switch (componentName.getClassName()) {
                        case "com.valvavo.android.order.myreturn.MyReturnListTabActivity":
                            url = ReturnManager.getReturnLink(getContext());
                            break;
                        case "com.valvavo.android.order.myexchange.MyExchangeListTabActivity":
                            url = ReturnManager.getExchangeLink(getContext());
                            break;
                    }
                }

                if (StringHelper.isBlank(url)) {
                    // Resolves to the callback's own onError(int), which falls back to
                    // launchComponent, for example when a non-matching component was stored or a
                    // link helper gave a blank link.
                    onError(eventId);
                } else {
                    WebHelper.openWebPage(url, "", getContext());
                }
            }

            @Override
            public void onError(int eventId) {
                if (isFinishingOrDestroying()) {
                    return;
                }

                launchComponent();
            }

            @Override
            public void onLoadingFinished() {
                if (isFinishingOrDestroying()) {
                    return;
                }

                removeProgressDialog();
            }
        });
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object means the Graph call produced no profile, so the flow stops with a common
        // error.
        if (object == null) {
            removeProgressDialog();
            showCommonError(null);
            return;
        }

        PaymentDetails fbUser = new ProfileParser(object).toProfile();

        HashMap<String, String> params = new HashMap<>();
        // Builds the login parameters from the parsed profile, the current access token and
        // getRequestUrl(), which is empty unless a subclass overrides it. A current access token
        // must exist here.
        AppHelper.fillUserTrackingParams(fbUser, AccessToken.getCurrentAccessToken().getToken(), getRequestUrl(), params, null);

        // The network is checked again because the Graph call ran asynchronously after the first
        // check.
        if (AppHelper.isNetworkConnected(mActivity)) {
            showProgressDialog("Loading", false, true);
            ChainedRequest request = CacheRouter.getInstance().facebookLogin(getContext(), params,
                    getKeyForCommand());
            if (request != null) {
                request.setCallback(this)
                        .setRequestId(mApiType)
                        .execute();
            } else {
                showCommonError(null);
                removeProgressDialog();
            }
        } else {
            removeProgressDialog();
            AppHelper.showErrorIfEmpty("No Internet Connection. Please check your internet connection.", getActivity());
        }
    }

    /**
     * Network data received
     */
    private void handleSocialLogin(ResponseHolder response) {
        // The outer switch picks the branch by page index: 81 and 82 are tracked as google, 55 and
        // 67 as facebook, and any other index does nothing here. The inner switch on
        // getMaxRetries() treats 5 as a failure shown with the server message, 6 as success, and
        // anything else as a failure shown with the common error text.
        boolean isExpress;
        switch (response.getPageIndex()) {
            case 81:
            case 82:
                removeProgressDialog();

                switch (response.getMaxRetries()) {
                    case 5:
                        removeProgressDialog();
                        AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(), "Account",
                                "LoginFailure");

                        AnalyticsEvents.sendEvent("login", "unsuccessful", "google");
                        AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "google", "unsuccessful", AppHelper.getUserEmail(getActivity()), AppHelper.getUserGender(getActivity()), AppHelper.getUserId(getActivity()), AppHelper.isNewUser(getActivity()), AppHelper.getUserPhoneNumber(getActivity()));

                        showCommonError(response.getMessage());
                        break;

                    case 6:
                        // The second index of each pair marks an express login: page index 82
                        // gives isExpress true, while 81 gives false.
                        isExpress = response.getPageIndex() == 82;
                        // The extra is used as the source only when it is a String; otherwise an
                        // empty source is passed.
                        String source = response.getExtra() != null && response.getExtra() instanceof String ? (String) response.getExtra() : "";
                        // onLoginSuccess runs before the tracking calls below, which read the
                        // user's email, gender, id, phone and new-user flag through AppHelper.
                        AppHelper.onLoginSuccess((CheckoutDetails) response.getRawData(), response.getPageIndex(), source, mActivity, isExpress);
                        AnalyticsEvents.sendEvent("login", "successful", "google");
                        AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "google", "successful", AppHelper.getUserEmail(getActivity()), AppHelper.getUserGender(getActivity()), AppHelper.getUserId(getActivity()), AppHelper.isNewUser(getActivity()), AppHelper.getUserPhoneNumber(getActivity()));

                        RemoteConfig.getInstance(mActivity).setBannerEnabled(true);
                        // Post-login navigation and the referral screen are started before the
                        // activity is finished with RESULT_OK.
                        launchComponentIfExist();
                        if (AppHelper.isNewUser(getContext()) && isCheckBoxChecked) {
                            handleReferral();
                        }

                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                        break;
                    default:
                        AnalyticsEvents.sendEvent("login", "unsuccessful", "google");
                        AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "google", "unsuccessful", AppHelper.getUserEmail(getActivity()), AppHelper.getUserGender(getActivity()), AppHelper.getUserId(getActivity()), AppHelper.isNewUser(getActivity()), AppHelper.getUserPhoneNumber(getActivity()));

                        showCommonError(getResources().getString(R.string.common_error_msg));
                        break;
                }
                break;
            case 55:
            case 67:
                removeProgressDialog();
                switch (response.getMaxRetries()) {
                    case 5:
                        AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(), "Account",
                                "LoginFailure");
                        AnalyticsEvents.sendEvent("login", "unsuccessful", "facebook");
                        AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "facebook", "unsuccessful", AppHelper.getUserEmail(getActivity()), AppHelper.getUserGender(getActivity()), AppHelper.getUserId(getActivity()), AppHelper.isNewUser(getActivity()), AppHelper.getUserPhoneNumber(getActivity()));

                        showCommonError(response.getMessage());
                        break;

                    case 6:
                        // Page index 67 gives an express login and 55 does not, matching the
                        // Google branch above.
                        isExpress = response.getPageIndex() == 67;
                        String source = response.getExtra() != null && response.getExtra() instanceof String ? (String) response.getExtra() : "";
                        AppHelper.onLoginSuccess((CheckoutDetails) response.getRawData(), response.getPageIndex(), source, mActivity, isExpress);
                        AnalyticsEvents.sendEvent("login", "successful", "facebook");
                        AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "facebook", "successful", AppHelper.getUserEmail(getActivity()), AppHelper.getUserGender(getActivity()), AppHelper.getUserId(getActivity()), AppHelper.isNewUser(getActivity()), AppHelper.getUserPhoneNumber(getActivity()));

                        RemoteConfig.getInstance(mActivity).setBannerEnabled(true);
                        launchComponentIfExist();
                        if (AppHelper.isNewUser(getContext()) && isCheckBoxChecked) {
                            handleReferral();
                        }
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                        break;
                    default:
                        AnalyticsEvents.sendEvent("login", "unsuccessful", "facebook");
                        AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "facebook", "unsuccessful", AppHelper.getUserEmail(getActivity()), AppHelper.getUserGender(getActivity()), AppHelper.getUserId(getActivity()), AppHelper.isNewUser(getActivity()), AppHelper.getUserPhoneNumber(getActivity()));

                        showCommonError(getResources().getString(R.string.common_error_msg));
                        break;
                }

                break;
        }
    }

    @Override
    public void executeResult(BaseRequest successfulRequest) {
        ResponseHolder response = successfulRequest.getResponse();
        // A null response, or a getMaxRetries() value of 8, stops here with the server message if
        // one exists; other responses go to handleSocialLogin.
        if (response == null || response.getMaxRetries() == 8) {
            showCommonError(response != null ? response.getMessage() : null);
            return;
        }
        handleSocialLogin(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == gPlusReqCode) {

            // A null result is treated as a failure, and the progress dialog is removed.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null) {
                handleGplusSignInResult(result);
            } else {
                showCommonError(null);
                removeProgressDialog();
            }

        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // The progress dialog is shown only on RESULT_OK, because the Graph request and server
            // login follow; on cancellation onCancel removes any existing dialog.
            if (resultCode == Activity.RESULT_OK) {
                showProgressDialog("Loading", false, true);
            }

            if (mCallbackManager != null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        // super is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleGplusSignInResult(GoogleSignInResult result) {
        // Success alone is not enough: the account must be non-null and the client connected, or
        // control falls through to the common error below. When a request is dispatched, the
        // method returns and leaves the progress dialog for handleSocialLogin.
        if (result.isSuccess()) {

            googleSignInAccount = result.getSignInAccount();
            if (googleSignInAccount != null && mGoogleApiClient.isConnected()) {
                if (createDataForGoogleLogin(googleSignInAccount, "")) {
                    return;
                }
                removeProgressDialog();
            }

        } else if (result.getStatus().getStatusCode() == 12501) {
            // sign-in cancelled by the user
            removeProgressDialog();
            return;
        }

        // Reached for a failed status other than 12501, a null account, a disconnected client, or
        // a request that was not dispatched.
        removeProgressDialog();
        showCommonError(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != mGoogleApiClient) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        if (null != mGoogleApiClient) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment dialog, View view) {
        switch (requestCode) {
            case 1019:
                AppHelper.logOutFacebook();
                break;

        }
    }


    @Override
    public void onDialogNegativeClick(int requestCode, android.support.v4.app.DialogFragment dialog, View view) {
        switch (requestCode) {
            case 1019:
                // Asks only for the email permission again; the result returns through
                // onActivityResult to the existing mCallbackManager and then to onSuccess.
                LoginManager.getInstance().logInWithReadPermissions(
                        this, Arrays.asList("email"));
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        removeProgressDialog();
        showCommonError(connectionResult.getErrorMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is built only if none exists yet, while a new ReturnManager is created on
        // every onCreate.
        if (mGoogleApiClient == null) {
            initializeGoogleApiClient();
        }

        mMigrationHelper = new ReturnManager(getContext());
    }

    private void signOutFromGooglePlus() {
        if (mGoogleApiClient != null) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
    }



    @Override
    public void executeResult(ChainedRequest successfulRequest) {
        if (isFinishingOrDestroying(successfulRequest.getResponse())) {
            return;
        }

        ResponseHolder response = successfulRequest.getResponse();
        // For request id 65, the progress dialog is removed and the common error is shown whatever
        // the value, and the response still goes on to handleSocialLogin.
        if (successfulRequest.getRequestId() == 65) {
            removeProgressDialog();
            switch (response.getMaxRetries()) {
                case 5:
                default:
                    showCommonError(getResources().getString(R.string.common_error_msg));
                    break;
            }
        }
        handleSocialLogin(response);
    }

    public void animateOut(final ValvavoBaseAuthFragment inFragment) {
        // Only records that the view is hidden, so that onViewCreated keeps a recreated view
        // invisible.
        isAnimatedOut = true;
    }

    /**
     * Stores outFragment, clears inFragment, and animates right away only when the fragment is
     * attached and has a view.
     */
    public void animateIn(ValvavoBaseAuthFragment outFragment) {
        this.outFragment = outFragment;
        inFragment = null;
        if (isAdded() && getView() != null) {
            animateInView(getView());
        }

    }

    protected void animateInView(final View view) {
        // The base version only clears the hidden flag.
        isAnimatedOut = false;
    }

    public void showTopMessageLayout(View view) {
        // The host must be a ValvavoAuthActivity; a non-blank message from refresh() fills and
        // shows the top info bar, and otherwise the bar is removed from layout with GONE.
        String msg = ((ValvavoAuthActivity) getActivity()).refresh();
        if (!StringHelper.isBlank(msg)) {
            view.findViewById(R.id.linear_top_info).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.text_top_info)).setText(msg);
        } else {
            view.findViewById(R.id.linear_top_info).setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when there is no view, no info layout, or the layout is not VISIBLE; a visible bar
     * 48 px tall gives 48.
     */
    protected int getInfoLayoutHeight() {
        if (getView() != null) {
            View infoLayout = getView().findViewById(R.id.linear_top_info);
            if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
                return infoLayout.getHeight();
            }
        }
        return 0;
    }

    protected void handleReferral() {
        // The referral screen opens only while the version flag is enabled, and receives the host
        // intent's extras when there are any.
        if (AppHelper.isVersionFlagEnabled(getContext())) {
            Intent intent = new Intent(getContext(), ReferralActivity.class);
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    }

    /**
     * Passed into fillUserTrackingParams for the Facebook login; the base version returns an empty
     * string.
     */
    protected String getRequestUrl() {
        return "";
    }
}
