/*
 * Email-and-password login screen that also holds buttons handing off to the base class's
 * loginWithFb and loginWithGplus, plus Google Smart Lock credential retrieval and saving.
 * onCreateView wires the views and may call requestCredentials. A credential picked in the chooser
 * comes back through onActivityResult and processRetrievedCredential, which can start
 * onLoginWithPassword. That method validates with isFormValid and sends the login request with
 * this fragment as listener. Both executeResult overloads funnel the reply into handleResponse,
 * which on success saves the credential and finishes the activity. mIsResolving is shared by the
 * credential flow and saved across recreation, so only one resolution dialog runs at a time.
 */
package com.valvavo.android.login;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.HashMap;

/**
 * This Fragment allow users to login using Facebook/Email.
 *
 */
public class ValvavoMainLoginFragment extends ValvavoBaseAuthFragment implements
        View.OnClickListener {
    /**
     * TAG is taken from ValvavoAuthLandingFragment, not this class, so log lines from here appear
     * under that fragment's name.
     */
    public static final String TAG = ValvavoAuthLandingFragment.class.getName();
    /**
     * Bundle key under which mIsResolving survives recreation. It is written in
     * onSaveInstanceState and read back in onCreateView before deciding whether to request
     * credentials again.
     */
    private static final String KEY_IS_RESOLVING = "IS_RESOLVING";
    /**
     * Request code handed to ResolvingResultCallbacks when saving a credential. onActivityResult
     * has no case for it, so its result is only passed to super.
     */
    private static final int RC_SAVE = 1;
    /**
     * Request code for the credential chooser; onActivityResult handles it by reading the picked
     * Credential.
     */
    private static final int RC_READ = 2;
    private static final String SMART_TAG = "SMART LOCK";
    private CustomFontTextView mDonotHaveAccount;
    private FloatLabelEditText mEdtPassword;
    private FloatLabelEditText mEdtEmail;
    private CustomFontTextView mForgotPassword;
    private CustomFontTextView mValvavoLoginbtn;
    private View mGooglePlusbtn;
    private View mFbLoginBtn;
    private CustomFontTextView mSignUpText;
    private CustomFontTextView mContinueGuestPretext;
    private MessagesModel mMessageModel;
    /**
     * True while a Smart Lock resolution dialog has been started and not yet answered. It blocks
     * both a second resolveResult and a new requestCredentials when the view is recreated.
     */
    private boolean mIsResolving = false;
    private ScrollView scrollView;
    private View upperLine;
    private CustomFontTextView mTitleView;

    /**
     * Helper method to get text that should be displayed when user is on New
     * sign in flow.
     */
    private String getSignUpTextMessage() {
        return mActivity.getString(R.string.signup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here for the messages model; isFormValid fetches it again before every
        // validation.
        mMessageModel = RemoteConfig.getInstance(mActivity).getMessages();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The layout is inflated without attaching, as the fragment contract requires; the
        // container is only used for layout params.
        final View view = inflater.inflate(R.layout.login, container, false);
        setUpPrivacyAndCondition(view);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back so it does not stay open over the
                // previous screen.
                AppHelper.hideKeyboard(mActivity);
                mActivity.onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.cross_white);
        scrollView = (ScrollView)view.findViewById(R.id.loginScrollView);
        mFbLoginBtn = view.findViewById(R.id.btn_facebook_login);
        // R.id.guest_continue is also looked up into mDonotHaveAccount below, so both fields point
        // to the same widget: text is set through one and visibility through the other.
        mSignUpText = (CustomFontTextView) view.findViewById(R.id.guest_continue);
        mContinueGuestPretext = (CustomFontTextView)view.findViewById(R.id.guest_continue_pretext);
        mTitleView = (CustomFontTextView) view.findViewById(R.id.tv_title);
        upperLine = view.findViewById(R.id.simple_line_sep);
        mSignUpText.setText(getSignUpTextMessage());
        mSignUpText.setOnClickListener(getClickListener());
        mEdtEmail = (FloatLabelEditText) view.findViewById(R.id.edit_email_login);
        mForgotPassword = (CustomFontTextView) view.findViewById(R.id.forgot_password_login);
        mEdtPassword = (FloatLabelEditText) view.findViewById(R.id.edit_password_login);
        mDonotHaveAccount = (CustomFontTextView) view.findViewById(R.id.guest_continue);
        mGooglePlusbtn = view.findViewById(R.id.btn_google_login);
        mValvavoLoginbtn = (CustomFontTextView) view.findViewById(R.id.btn_login_new);
        // Every clickable view gets getClickListener(), which by default is this fragment, so
        // onClick dispatches by view id. A subclass can override getClickListener to take over all
        // of these clicks at once.
        mValvavoLoginbtn.setOnClickListener(getClickListener());
        mForgotPassword.setOnClickListener(getClickListener());
        mGooglePlusbtn.setOnClickListener(getClickListener());
        mFbLoginBtn.setOnClickListener(getClickListener());
        // Combining TYPE_CLASS_TEXT with the email variation gives an email keyboard without
        // autocorrect-style text input.
        mEdtEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The resolving flag must be restored before the Smart Lock check below; otherwise
        // rotating while the chooser is open would request credentials a second time.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
        }
        // Credentials are requested only when Smart Lock is enabled for this context and no
        // chooser is already pending.
        if (AppHelper.isSmartLockEnabled(getContext()) && !mIsResolving) {
            requestCredentials();
        }

        // The email is prefilled from default preferences. The previously logged-in email wins;
        // the guest email is used only if the first is blank and the guest key exists. If neither
        // applies, the field is left as the layout set it.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String hmail = mPrefs.getString(AppConstants.previouslyLoggedInKey,"");
        if(!StringHelper.isBlank(hmail)) {
            mEdtEmail.setText(hmail);
        }
        else if(mPrefs.contains(getString(R.string.guest_email_id))) {
            mEdtEmail.setText(mPrefs.getString(getString(R.string.guest_email_id),""));
        }
        showTopMessageLayout(view);
        // The checkout login subclass is detected with instanceof rather than an override. On that
        // path the guest/sign-up link depends on the remote "is_guest_on" value, which defaults to
        // "1"; any value other than exactly "1" hides both the pretext and the link.
        boolean isCheckoutLogin = this instanceof ValvavoMainLoginCheckoutFragment;
        if(isCheckoutLogin) {
            boolean isGuestOn = RemoteConfig.getInstance(getContext()).getMessages().getCommonDataValue("is_guest_on","1").equals("1");
            if(!isGuestOn){
                //hide signup text
                mContinueGuestPretext.setVisibility(View.GONE);
                mDonotHaveAccount.setVisibility(View.GONE);
            }
            else {
                mContinueGuestPretext.setVisibility(getSignUpPreTextVisibility()?View.VISIBLE:View.GONE);
                mDonotHaveAccount.setVisibility(View.VISIBLE);
                mDonotHaveAccount.setOnClickListener(getClickListener());
            }
        }
        else {
            mContinueGuestPretext.setVisibility(getSignUpPreTextVisibility()?View.VISIBLE:View.GONE);
            mDonotHaveAccount.setVisibility(View.VISIBLE);
            mDonotHaveAccount.setOnClickListener(getClickListener());
        }

        return view;
    }

    /**
     * Hook for subclasses to hide the text shown before the sign-up link; the default keeps it
     * visible.
     */
    protected boolean getSignUpPreTextVisibility() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser result is handled. On RESULT_OK the credential is filled in and logged
        // in straight away, since the user chose it. mIsResolving is cleared for every result
        // code, so cancelling the chooser also allows later resolutions.
        switch (requestCode) {
            case RC_READ:
                ValvavoAuthActivity activity = (ValvavoAuthActivity) getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    processRetrievedCredential(credential, true);
                }
                mIsResolving = false;
                break;
        }

    }

    /**
     * Makes the links in the privacy/terms text open in-app pages and draw without underlines.
     */
    private void setUpPrivacyAndCondition(final View view) {
        final CustomFontTextView mPrivacyTxt = (CustomFontTextView) view.findViewById(R.id.by_signing);
        // A custom movement method resolves which link was touched. ACTION_DOWN only highlights
        // the span and ACTION_UP opens it through openUrl. Returning true for a hit keeps the
        // default span click from firing as well.
        mPrivacyTxt.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                    // The touch point is turned into layout coordinates by removing padding and
                    // adding scroll. For example, x 120 with 20 px left padding and no scroll
                    // gives 100, which getOffsetForHorizontal maps to a character offset.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    // A touch that lands on a ClickableSpan that is not a URLSpan is still
                    // consumed, but opens nothing.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                String url = ((URLSpan) link[0]).getURL();
                                openUrl(url);
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        return true;
                    } else {
                        // Touching outside any link clears a highlight left by an earlier
                        // ACTION_DOWN before default handling continues.
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });

        // The text comes from remote config ("messages"/"android_privacy_text"), falling back to
        // the login_toc string resource. It is parsed as HTML, so its anchors become URLSpans.
        String privacyText = MobileAppsConfig.getMobileAppsStorage().getValue("messages", "android_privacy_text",
                mActivity.getResources().getString(R.string.login_toc));
        Spannable mSpannable = (Spannable) Html.fromHtml(privacyText);
        URLSpan[] spans = mSpannable.getSpans(0, mSpannable.length(), URLSpan.class);
        if (spans != null) {
            for (final URLSpan span : spans) {
                // An UnderlineSpan whose drawing turns underlining off is laid over each link's
                // range after the URLSpan, so the links show without underlines.
                mSpannable.setSpan(new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, mSpannable.getSpanStart(span), mSpannable.getSpanEnd(span), 0);
            }
        }

        mPrivacyTxt.setText(mSpannable);
    }

    /**
     * The link's own href only chooses which page to open; the address actually loaded comes from
     * remote config with a built-in default, plus the app flag.
     */
    private void openUrl(String url) {
        String appbarTitle = null;
        // The match is case-sensitive: "privacy" in lower case and "TERMSOFSERVICE" in upper case.
        // Any other URL leaves appbarTitle null and nothing opens.
        if (url.contains("privacy")) {
            String privctUrl = MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "privacy_url", "https://www.store.example/privacy_policy/");

            url = AppHelper.appendMobileAppFlag(privctUrl);
            appbarTitle = getString(R.string.privacy_policy);
        } else if (url.contains("TERMSOFSERVICE")) {
            String tnsUrl = MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "terms_url", "https://www.store.example/terms_and_conditions/");

            url = AppHelper.appendMobileAppFlag(tnsUrl);
            appbarTitle = getString(R.string.terms_of_service);
        }
        if (appbarTitle != null) {
            AppHelper.openWebPageFromActivity(mActivity, url, appbarTitle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is registered here, after onCreateView has assigned scrollView,
        // mTitleView and upperLine.
        addLineVisibilityListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook_login:
                loginWithFb(55);
                break;
            case R.id.btn_google_login:
                loginWithGplus(81);
                break;
            case R.id.btn_login_new:
                // false marks a manually typed login, so analytics records "Email" instead of
                // "Smart Lock".
                onLoginWithPassword(false);
                break;
            case R.id.forgot_password_login:
                AppHelper.openLoginFragment(getContext(), ValvavoForgotPasswordFragment.class.getName());
                break;
            // This id is the sign-up/guest link, and it opens the sign-up fragment.
            case R.id.guest_continue:
                AppHelper.openLoginFragment(getContext(), ValvavoSignUpFragment.class.getName());
                break;
        }
    }

    /**
     * Attempt to resolve a non-successful Status from an asynchronous request.
     *
     * @param status The status to resolve.
     */
    private void resolveResult(Status status, int rc) {
        // The guard ensures only one resolution dialog at a time. The flag is set only after
        // startResolutionForResult succeeds, so a failed send leaves it false and a later attempt
        // is possible. isAdded avoids starting UI from a detached fragment.
        if (mIsResolving) {
            return;
        }

        if (status.hasResolution() && isAdded()) {
            try {
                ValvavoAuthActivity activity = (ValvavoAuthActivity) getActivity();
                status.startResolutionForResult(activity, rc);
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "STATUS: Failed to send resolution.", e);
            }
        }
    }

    /**
     * Prompt the user to select a credential.
     */
    private void requestCredentials() {
        // Nothing happens without a client, and the request below is built only when isConnected()
        // reports false.
        if (mGoogleApiClient == null) {
            return;
        }

        if (mGoogleApiClient.isConnected()) {
            return;
        }

        // Only password-type credentials are requested, matching the email/password form.
        CredentialRequest crInternal = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        Auth.CredentialsApi.request(mGoogleApiClient, crInternal).setResultCallback(
                new ResultCallback<CredentialRequestResult>() {
                    @Override
                    public void onResult(CredentialRequestResult credentialRequestResult) {
                        Status status = credentialRequestResult.getStatus();
                        // A credential returned directly (no chooser) only fills the form; the
                        // user still presses login. RESOLUTION_REQUIRED opens the chooser, whose
                        // answer comes back in onActivityResult with RC_READ. All other statuses
                        // are ignored.
                        if (status.isSuccess()) {
                            processRetrievedCredential(credentialRequestResult.getCredential(), false);
                        } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            // Prompt the user to choose a saved credential
                            resolveResult(status, RC_READ);
                        }
                    }
                });
    }

    /**
     * Process user's selected credential
     *
     * @param credential
     */
    private void processRetrievedCredential(Credential credential, Boolean isLogin) {
        // The Credential id is used as the email. Both fields are overwritten even if the user had
        // typed something.
        mEdtEmail.setText(credential.getId());
        mEdtPassword.setText(credential.getPassword());
        if (isLogin) {
            onLoginWithPassword(true);
        }
    }

    /**
     * Handle email login
     */
    private void onLoginWithPassword(boolean isIntentCall) {
        // Nothing is sent unless validation passes. A subclass getLoginForm returning null also
        // aborts without an error message.
        if (isFormValid()) {
            @SuppressWarnings("CollectionWithoutInitialCapacity")
            HashMap<String, String> form = getLoginForm();
            if (form != null) {
                if(isIntentCall) {
                    AnalyticsTracker.trackEvent(null,"Login Screen","Login","Smart Lock",null);
                }else {
                    AnalyticsTracker.trackEvent(null,"Login Screen","Login","Email",null);
                }
                // The request reports back to this fragment through executeResult. Its request
                // type 4 matches the page index that handleResponse accepts.
                CacheRouter.getInstance()
                        .loginUser(getContext(), form, getKeyForCommand(), Boolean.FALSE)
                        .setListener(this)
                        .setRequestType(4)
                        .execute();
                // The dialog is removed in handleResponse only for responses with page index 4.
                showProgressDialog("Logging in...", false, true);
            }
        }
    }

    /**
     * @return return Map of items which needs to be sent for email login
     */
    protected HashMap<String, String> getLoginForm() {
        // Keys "Email" and "Password" carry the raw field text, untrimmed; subclasses override
        // this to add fields.
        HashMap<String, String> loginForm = new HashMap<>();
        loginForm.put("Email", mEdtEmail.getText());
        loginForm.put("Password", mEdtPassword.getText());

        return loginForm;
    }

    /**
     * Save user's email and password for smart lock
     */
    private void saveSmartLockCredentials() {
        // Called only after a successful login. It gives up silently if the fields are gone, the
        // client is missing or disconnected, or the activity is finishing, since the save prompt
        // needs a live activity.
        String email = null;
        String password = null;

        if (mEdtEmail == null || mEdtPassword == null) {
            // No form elements to save
            return;
        }

        email = mEdtEmail.getText().toString();
        password = mEdtPassword.getText().toString();

        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            // No api client object or no connection
            return;
        }

        if (isFinishingOrDestroying()) {
            // We're exiting so we can't show the save dialog
            return;
        }

        Credential credential =
                new Credential.Builder(email).setPassword(password).build();

        // Save the credential
        Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(
                new ResolvingResultCallbacks<Status>(getActivity(), RC_SAVE) {
                    @Override
                    public void onSuccess(Status status) {

                    }

                    @Override
                    public void onUnresolvableFailure(Status status) {

                    }
                });
    }

    /**
     * Shows at most one error per call and returns false on the first problem. The remote messages
     * model is re-read each time so labels and the minimum password length are current.
     */
    protected boolean isFormValid() {
        // the switch feed may have come in since the screen opened (a link starts it before any feed)
        mMessageModel = RemoteConfig.getInstance(mActivity).getMessages();
        mMessageModel.getPassword().getPasswordValidation().getMinLengthMessage();
        int minPasswordLength = mMessageModel.getPassword().getPasswordValidation().getMinLength();
        // When either field is blank, errors are checked in this order: a blank email gives the
        // required message, a bad email format gives the invalid message, and only then is a blank
        // password reported.
        if (mEdtEmail.getText().toString().trim().equalsIgnoreCase("") || mEdtPassword.getText().toString().trim().equalsIgnoreCase("")) {
            if (mEdtEmail.getText().toString().trim().equalsIgnoreCase("")) {
                String mMessageInfo = mMessageModel
                        .getEmail().getLabel() + " : " + mMessageModel
                        .getEmail().getEmailValidation().getRequiredMessage();
                showCommonErrorWithFocus(mMessageInfo, mEdtEmail);
            } else if(!AppHelper.matchesRegex(mEdtEmail.getText().toString().trim(),
                    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")){
                String invalidEmailMessageInfo = mMessageModel
                            .getEmail().getLabel() + " : " + getString(R.string.invalid_email);
                showCommonErrorWithFocus(invalidEmailMessageInfo, mEdtEmail);
            }
            else {
                if (mEdtPassword.getText().toString().trim().equalsIgnoreCase("")) {
                    String passwordMessageInfo =
                            mMessageModel.getPassword().getLabel() + " : " + mMessageModel
                                    .getPassword().getPasswordValidation().getRequiredMessage();
                    showCommonErrorWithFocus(passwordMessageInfo, mEdtPassword);
                }
            }

            return false;
        } else {
            if(!AppHelper.matchesRegex(mEdtEmail.getText().toString().trim(),
                    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")){
                String invalidEmailMessageInfo = mMessageModel
                        .getEmail().getLabel() + " : " + getString(R.string.invalid_email);
                showCommonErrorWithFocus(invalidEmailMessageInfo, mEdtEmail);
                return false;
            }

            // The length is measured after trimming. With a minimum of 6, " abc12 " trims to five
            // characters and fails.
            if (!(mEdtPassword.getText().toString().trim().length() >= minPasswordLength)) {
                String message = mMessageModel.getPassword()
                        .getPasswordValidation().getMinLengthMessage();
                // The placeholder in the remote min-length message is filled with the minimum
                // length, so the user sees the actual number.
                String messageWithLength = AppHelper.replaceCategoryPlaceholder(message,
                        String.valueOf(mMessageModel.getPassword().getPasswordValidation().getMinLength()));
                showCommonErrorWithFocus(mMessageModel.getPassword().getLabel() + " : " + messageWithLength, mEdtPassword);
                return false;
            }

            return true;
        }
    }

    /**
     * Both executeResult overloads route to handleResponse, so chained and plain requests are
     * treated alike.
     */
    @Override
    public void executeResult(ChainedRequest req) {
        super.executeResult(req);
        handleResponse(req.getResponse());
    }

    private void handleResponse(ResponseHolder response) {
        // Responses for other page indexes are ignored, so they neither close the progress dialog
        // nor show errors.
        if (response.getPageIndex() == 4) {

            removeProgressDialog();

            switch (response.getStatusCode()) {
                // Status 6 is the branch that completes the login. onLoginSuccess records the
                // result first. saveSmartLockCredentials must run before finish, because it
                // returns early once the activity is finishing.
                case 6: {
                    AppHelper.onLoginSuccess((CheckoutDetails) response.getRawData(), 4, "", mActivity, (Boolean) response.getExtra());
                    RemoteConfig.getInstance(mActivity).setBannerEnabled(true);
                    if (getActivity() instanceof ValvavoAuthActivity) {
                        ValvavoAuthActivity activity = (ValvavoAuthActivity) getActivity();
                        activity.onDone();
                    }

                    if (AppHelper.isSmartLockEnabled(getContext())) {
                        saveSmartLockCredentials();
                    }
                    AppHelper.startSlotSync(getContext());
                    AnalyticsEvents.sendEvent("login", "successful","deafult");

                    if (mActivity != null) {
                        AppsFlyerEvents.trackLogin(mActivity.getApplicationContext(), "af_login", "default", "successful",
                                AppHelper.getUserEmail(mActivity),
                                AppHelper.getUserGender(mActivity),
                                AppHelper.getUserId(mActivity),
                                AppHelper.isNewUser(mActivity),
                                AppHelper.getUserPhoneNumber(mActivity));
                        // Any pending component is launched before RESULT_OK is set and the
                        // activity finishes, which returns control to the caller.
                        launchComponentIfExist();
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }

                }
                break;
                case 5: {
                    // Status 5 shows the server's own message; status 1 and all other codes show
                    // the generic error.
                    showCommonError(response.getMessage());
                    AnalyticsEvents.sendEvent("login", "unsuccessful","deafult");
                    AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "default", "unsuccessful",
                            AppHelper.getUserEmail(getActivity()),
                            AppHelper.getUserGender(getActivity()),
                            AppHelper.getUserId(getActivity()),
                            AppHelper.isNewUser(getActivity()),
                            AppHelper.getUserPhoneNumber(getActivity()));
                    //add Google analytics Tracking
                    Bundle extras = mActivity.getIntent().getExtras();
                    AnalyticsTracker.trackEvent(extras, "Account", "LoginFailure");
                }
                break;
                case 1: {
                    AnalyticsEvents.sendEvent("login", "unsuccessful","deafult");
                    AppsFlyerEvents.trackLogin(getActivity().getApplicationContext(), "af_login", "default", "unsuccessful",
                            AppHelper.getUserEmail(getActivity()),
                            AppHelper.getUserGender(getActivity()),
                            AppHelper.getUserId(getActivity()),
                            AppHelper.isNewUser(getActivity()),
                            AppHelper.getUserPhoneNumber(getActivity()));
                    Bundle extras = mActivity.getIntent().getExtras();
                    AnalyticsTracker.trackEvent(extras, "Account", "LoginFailure");
                    showCommonError(getResources().getString(R.string.common_error_msg));
                }
                break;
                default: {
                    AnalyticsEvents.sendEvent("login", "unsuccessful","deafult");
                    showCommonError(getResources().getString(R.string.common_error_msg));
                }
            }
        }
    }

    /**
     * Relative endpoint path this fragment reports to its base class.
     */
    @Override
    protected String getRequestUrl() {
        return "customer/login";
    }

    @Override
    public void executeResult(BaseRequest request) {
        super.executeResult(request);
        handleResponse(request.getResponse());
    }

    @Override
    public void animateOut(ValvavoBaseAuthFragment outFragment) {
        super.animateOut(outFragment);
        // The view is missing or another fade is in progress, so nothing starts.
        // isAnimationRunning is shared with animateInView, so in and out fades never overlap.
        if (getView() == null || isAnimationRunning)return;
        isAnimationRunning = true;
        getView().setAlpha(1);
        getView().setVisibility(View.VISIBLE);
        // The fade runs from fully opaque to transparent over 500 ms. When it ends, the fragment
        // is hidden through a transaction, skipped if it has been detached. A cancelled fade only
        // clears the flag and leaves the fragment shown.
        getView().animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationRunning = false;
                if(getActivity()!=null)
                    getActivity().getSupportFragmentManager().beginTransaction().hide(ValvavoMainLoginFragment.this).commit();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    @Override
    protected void animateInView(View inView) {
        super.animateInView(inView);
        // If a fade is already running this returns before touching outFragment, so the outgoing
        // fragment is not animated either.
        if(isAnimationRunning)return;
        if(inView != null){
            isAnimationRunning = true;
            inView.setAlpha(0);
            inView.setVisibility(View.VISIBLE);
            // The view is made visible at alpha 0 first so it fades in instead of appearing at
            // once.
            inView.animate().alpha(100).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimationRunning = false;

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
        // The outgoing fragment is told to fade out, passing this fragment as the one coming in.
        if(outFragment!=null){
            outFragment.animateOut(this);
        }
    }

    private void addLineVisibilityListener(){

        // The threshold's fixed part (title top padding plus 10 dp) is computed once.
        // getInfoLayoutHeight is read again on every scroll, since that layout may change.
        final int topOffset = mTitleView.getCompoundPaddingTop() + AppHelper.dpToPixels(10);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // The separator appears only after scrolling past the title and the info layout.
                // For example, 24 px padding, 20 px for 10 dp at density 2 and 100 px of info
                // layout give 144, so a scrollY of 150 shows it. INVISIBLE keeps its layout space,
                // so content does not shift.
                if(scrollView.getScrollY() > topOffset + getInfoLayoutHeight()){
                    upperLine.setVisibility(View.VISIBLE);
                }
                else {
                    upperLine.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Every view's click listener comes from here; the default returns this fragment so onClick
     * handles them.
     */
    protected View.OnClickListener getClickListener() {
        return ValvavoMainLoginFragment.this;
    }


}
