/*
 * Builds and drives the email sign-up screen: onCreate reads remote validation messages and any
 * referral code from the launching intent, onCreateView and initFields bind the form, and onClick
 * routes taps to back navigation, social sign-in or email sign-up. Email sign-up runs
 * isSignUpFormValid, builds a parameter map with getSignUpBody and sends it through
 * executeSignUpCommand. Both executeResult overloads pass the resulting ResponseHolder to
 * handleResponse, which branches on the request number and then on the response's getMaxRetries
 * value. On a success branch it stores the login, handles the referral when its checkbox is
 * ticked, reports analytics and finishes the activity with RESULT_OK. animateInView and animateOut
 * slide the form fields from and to the email field's position, sharing the isAnimationRunning
 * flag so that overlapping runs are skipped.
 */
package com.valvavo.android.login;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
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
import com.valvavo.beacon.InstallationManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: To show SignUp Fragment and calls to APIs
 */

public class ValvavoSignUpFragment extends ValvavoBaseAuthFragment implements View.OnClickListener {

    /**
     * Request code handed to ResolvingResultCallbacks when saving credentials, so a save that
     * needs user resolution comes back to the activity under this code.
     */
    private static final int RC_SAVE = 1;
    /**
     * Views cached in onCreateView so that animateInView can fade and move them as a group;
     * upperLine is shown or hidden by the scroll listener from addLineVisibilityListener.
     */
    private View mView, mFbLoginBtn, mGooglePlusbtn, titleContainer, btnSignUp, genderLayout,
            bySignIn, alreadyMember, upperLine;
    private CheckBox mCbReferral;
    private FloatLabelEditText mEdtMobile, mEdtFirstName, mEdtLastName, mEdtSignUpEmail, mEdtSignUpPassword;
    private RadioGroup mRadioGenderGroup;
    /**
     * Referral code from the launching intent, null when the extra is absent; it decides whether
     * the referral row starts checked and is passed to every AppsFlyerEvents.trackRegistration
     * call.
     */
    private String referralCode;
    private LinearLayout mAlreadyMemberLayout;
    private CustomFontTextView mTitleView, mSignupToc, mButtonSignUp;
    private ScrollView scrollView;
    private Toolbar toolbar;
    /**
     * Labels, messages, length limits and regexes for each form field; when it is null,
     * isSignUpFormValid accepts any input and the password field keeps its layout's max length.
     */
    private MessagesModel mMessageModel;
    /**
     * Response used when the dialog with request code 1022 is confirmed; while it is null,
     * confirming that dialog finishes the activity instead of saving a login.
     */
    private ResponseHolder mResponse;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in onCreateView because onCreateView already reads the password
        // max length from it.
        mMessageModel = RemoteConfig.getInstance(mActivity).getMessages();
        // The extra is read from the host activity's intent, so it is the same for every fragment
        // in that activity.
        referralCode = getActivity().getIntent().getStringExtra("referral_code_from_utm");
    }

    /**
     * Wires the toolbar back arrow, the referral row and the terms text; it uses mView, so it must
     * run after onCreateView has assigned mView, which onCreateView does before calling it.
     */
    private void initFields(View v) {
        mSignupToc = (CustomFontTextView) v.findViewById(R.id.by_signing);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before going back so it does not stay open over the
                // previous screen.
                AppHelper.hideKeyboard(mActivity);
                mActivity.onBackPressed();
            }
        });
        mSignupToc.setClickable(true);
        mView.findViewById(R.id.referral).setOnClickListener(ValvavoSignUpFragment.this);
        // A custom movement method so that taps on links in the terms text go to openUrl, which
        // maps them to configured pages, instead of the default URLSpan handling.
        mSignupToc.setMovementMethod(new LinkMovementMethod() {

            @Override
            public boolean onTouchEvent(TextView widget,
                                        Spannable buffer, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    // Touch coordinates are relative to the view; subtracting the padding and
                    // adding the scroll offset turns them into text layout coordinates, e.g. a
                    // touch at x 120 with 20 px left padding and no scroll becomes x 100.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Only spans covering the exact character under the finger are returned; the
                    // array is empty when the tap lands on plain text.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        // The link opens only on ACTION_UP, so one press and release opens it
                        // once; ACTION_DOWN just highlights the span's range.
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                URLSpan span = (URLSpan) link[0];
                                openUrl(span.getURL());
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        // Returning true consumes the event so the superclass cannot also act on
                        // the same link.
                        return true;
                    } else {
                        // A tap on plain text clears any highlight left by an earlier ACTION_DOWN
                        // on a link.
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });
        String termsConditions = mActivity.getResources().getString(R.string.sign_up_toc);
        // Cast to Spannable so that setSpan can be called below to add extra spans over each link.
        Spannable spannable = (Spannable) Html.fromHtml(termsConditions);
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
        if (urls != null)
            for (URLSpan span : urls) {
                // For every URL span found, a second span over the same start and end is added
                // whose updateDrawState turns underlining off for that range.
                UnderlineSpan underlineSpan = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                };
                spannable.setSpan(underlineSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
            }
        mSignupToc.setText(spannable);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.signup, container, false);
        mRadioGenderGroup = (RadioGroup) mView.findViewById(R.id.radiogroup_gender);
        mEdtSignUpEmail = (FloatLabelEditText) mView.findViewById(R.id.edt_sigup_email);
        mEdtSignUpPassword = (FloatLabelEditText) mView.findViewById(R.id.edt_signup_password);
        mEdtMobile = (FloatLabelEditText) mView.findViewById(R.id.edt_mobile);
        mEdtFirstName = (FloatLabelEditText) mView.findViewById(R.id.edt_first_name);
        mEdtLastName = (FloatLabelEditText) mView.findViewById(R.id.edt_last_name);
        mAlreadyMemberLayout = (LinearLayout) mView.findViewById(R.id.already_member_layout);
        mTitleView = (CustomFontTextView) mView.findViewById(R.id.tv_title);
        upperLine = mView.findViewById(R.id.simple_line_sep);
        mAlreadyMemberLayout.setOnClickListener(this);
        scrollView = (ScrollView) mView.findViewById(R.id.signupScrollView);
        // The remote password max length is applied only when messages were loaded in onCreate.
        if (mMessageModel != null) {
            int maxPasswordLength = mMessageModel.getPassword().getMessages().getMaxLength();
            mEdtSignUpPassword.setMaxLength(maxPasswordLength);

        }
        mFbLoginBtn = mView.findViewById(R.id.btn_facebook_login);
        mGooglePlusbtn = mView.findViewById(R.id.btn_google_login);
        mButtonSignUp = (CustomFontTextView) mView.findViewById(R.id.btn_signup);
        mButtonSignUp.setOnClickListener(this);
        mGooglePlusbtn.setOnClickListener(this);
        mFbLoginBtn.setOnClickListener(this);
        titleContainer = mView.findViewById(R.id.title_container);
        btnSignUp = mView.findViewById(R.id.btn_signup);
        genderLayout = mView.findViewById(R.id.radiogroup_gender);
        bySignIn = mView.findViewById(R.id.by_signing);
        alreadyMember = mView.findViewById(R.id.already_member_layout);
        // Sets the email keyboard layout on the inner edit text of the float-label field.
        mEdtSignUpEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mCbReferral = (CheckBox) mView.findViewById(R.id.cb_referral);
        // Referral row: hidden entirely when referral is disabled, shown and pre-checked when a
        // referral code came with the intent, and otherwise left as the layout defines it.
        if (!AppHelper.isReferralEnabled(getContext())) {
            mCbReferral.setVisibility(View.GONE);
            mView.findViewById(R.id.text_referral).setVisibility(View.GONE);
        } else if(!StringHelper.isBlank(referralCode)) {
            mCbReferral.setChecked(true);
            mCbReferral.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.text_referral).setVisibility(View.VISIBLE);
        }
        // Taps on the root view also reach onClick; unless its id matches one of the cases there,
        // nothing happens.
        mView.setOnClickListener(this);
        // Runs after every field above is bound, since initFields and showTopMessageLayout work on
        // the inflated view.
        initFields(mView);
        showTopMessageLayout(mView);
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        // Added here because scrollView and mTitleView are set by onCreateView, which has already
        // run.
        addLineVisibilityListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closing the keyboard and clearing the email focus lets the form open without the
        // keyboard covering it.
        AppHelper.hideKeyboard(mActivity);
        mEdtSignUpEmail.clearFocus();

    }

    /**
     * headerOffset is computed once, while getInfoLayoutHeight is read on every scroll; e.g. with
     * 30 px top compound padding, dpToPx(10) giving 30 and an info layout 100 px high, the
     * separator line shows only once scrollY exceeds 160.
     */
    private void addLineVisibilityListener() {

        final int headerOffset = mTitleView.getCompoundPaddingTop() + AppHelper.dpToPx(10);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollView.getScrollY() > (headerOffset + getInfoLayoutHeight())) {
                            upperLine.setVisibility(View.VISIBLE);
                        } else {
                            upperLine.setVisibility(View.INVISIBLE);

                        }
                    }

                });
    }

    /**
     * The substring checks run in order and are case-sensitive, so a URL containing "privacy" is
     * treated as the privacy page even if it also contains "TERMSOFSERVICE"; a URL containing
     * "click here" is passed on unchanged with a null title.
     */
    private void openUrl(String url) {
        String title;
        if (url.contains("privacy")) {
            url = AppHelper.formatUrl(MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "privacy_url", "https://www.store.example/privacy_policy/"));
            title = getString(R.string.privacy_policy);
        } else if (url.contains("TERMSOFSERVICE")) {
            url = AppHelper.formatUrl(MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "terms_url", "https://www.store.example/terms_and_conditions/"));
            title = getString(R.string.terms_of_service);
        } else if (!url.contains("click here")){
            // Any link that is neither privacy nor terms of service opens the referral terms URL
            // taken from remote config, with a fixed title.
            url = AppHelper.formatUrl(RemoteConfig.getInstance(mActivity).getRefferalModel().getTncLinkUrl());
            title = "Terms & Conditions";
        } else {
            title = null;
        }

        AppHelper.openWebPage(mActivity, url, title);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; ids not listed fall to an empty default.
        switch (view.getId()) {
            case R.id.already_member_layout:
                // The "already a member" row simply goes back to the screen beneath this one.
                getActivity().onBackPressed();
                break;
            case R.id.btn_facebook_login:
                // initiate facebook sign in
                loginWithFb(158);
                break;
            case R.id.btn_google_login:
                // initiate Google+ sign in
                loginWithGplus(159);
                break;
            case R.id.btn_signup:
                // do email sign up thing here
                if (isSignUpFormValid()) {
                    String gender = getGender();
                    String mobile = mEdtMobile.getText().toString().trim();
                    // A leading "+91" is removed before sending, e.g. "+919876543210" becomes
                    // "9876543210"; validation above ran on the text before this removal.
                    if (mobile.startsWith("+91")) {
                        mobile = mobile.substring(3, mobile.length());
                    }
                    // Request id 7 links the answer to case 7 in handleResponse, and the fixed 1
                    // is sent as the newsletter flag; the progress dialog appears only when a
                    // request was actually started, and handleResponse removes it.
                    if (executeSignUpCommand(7,
                            getSignUpBody(mEdtSignUpEmail.getText().toString().trim(),
                                    mEdtFirstName.getText().toString().trim(),
                                    mEdtLastName.getText().toString().trim(),
                                    mEdtSignUpPassword.getText().toString().trim(),
                                    mobile,
                                    gender, 1),
                            mEdtSignUpEmail.getText().toString().trim(), gender))
                        showProgressDialog(getString(R.string.progress_message));
                }
                break;
            case R.id.referral:
                // Tapping the referral row toggles the checkbox that the success branches of
                // handleResponse later read.
                mCbReferral.setChecked(!mCbReferral.isChecked());
                setIsCheckBoxChecked(!mCbReferral.isChecked());
            default:
        }
    }


    /**
     * Builds the form-encoded body for the sign-up call; gender is lower-cased ("Male" becomes
     * "male", an empty gender stays empty) and the newsletter number becomes text, e.g. 1 becomes
     * "1".
     */
    private HashMap<String, String> getSignUpBody(String email, String firstname,
                                                  String lastName, String password,
                                                  String phone, String gender,
                                                  int newsLetterSubscribed) {

        HashMap<String, String> params = new HashMap<>();
        params.put("Email", email);
        params.put("FirstName", firstname);
        params.put("Gender", gender.toLowerCase());
        params.put("IsNewsletterSubscribed", newsLetterSubscribed + "");
        params.put("LastName", lastName);
        params.put("Password", password);
        params.put("Phone", phone);
        return params;
    }

    /**
     * Returns false when CacheRouter gives no request, so the caller shows no progress dialog;
     * otherwise it starts the request and returns true.
     */
    private boolean executeSignUpCommand(int requestId, HashMap<String, String> body,
                                         String email, String gender) {
        ChainedRequest request = CacheRouter.getInstance().signupUser(getContext(),
                        body, getKeyForCommand());
        if (request != null) {
            ChainedRequest mChained;
            // Email and gender travel as the request payload; executeResult copies them onto the
            // response extra, where handleResponse casts them back to String[] for
            // trackSignUpDetails.
            mChained = request.setPayload(new String[]{email, gender});
            mChained.onTaskResult(this).setRequestId(requestId).execute();
            return true;
        }
        return false;
    }

    /**
     * Path this fragment reports to its base class as its request URL.
     */
    @Override
    protected String getRequestUrl() {
        return "customer/create";
    }


    /**
     * Uses the checked button's content description rather than its visible text; returns "" when
     * nothing is checked or no description is set, and "Male" only when the radio group itself is
     * missing.
     */
    private String getGender() {
        if (mRadioGenderGroup != null) {
            int id = mRadioGenderGroup.getCheckedRadioButtonId();
            if (id < 0) {
                return "";
            }
            RadioButton btn = (RadioButton) mView.findViewById(id);
            CharSequence c = btn.getContentDescription();
            return c == null ? "" : c.toString();
        }
        return "Male";
    }

    /**
     * Checks run in a fixed order (first name, last name, email, password, mobile) and stop at the
     * first failure, which is shown with focus moved to that field; with no message model every
     * form passes.
     */
    private boolean isSignUpFormValid() {
        if (mMessageModel == null)
            return true;
        String mobileText = mEdtMobile.getText().toString().trim();
        if (mEdtFirstName.getText().toString().trim().equalsIgnoreCase("")) {
            showCommonErrorWithFocus(mMessageModel.getFirst_name().getLabel() + " : " + mMessageModel.getFirst_name().getMessages().getRequiredMessage(), mEdtFirstName);
            return false;
        }
        // Names shorter than two characters after trimming fail here, e.g. "A" gets the
        // minimum-length message.
        if (mEdtFirstName.getText().toString().trim().length() < 2) {

            String name = mMessageModel.getFirst_name().getLabel() + " : Min " + mMessageModel.getFirst_name().getMessages().getMinLength() + " characters";
            showCommonErrorWithFocus(name, mEdtFirstName);
            return false;
        }
        // The pattern comes from remote config and is compiled on each call; matches() requires
        // the whole trimmed name to fit it, not just a part.
        Pattern p = Pattern.compile(mMessageModel.getFirst_name().getValidation().getRegex());
        Matcher m = p.matcher(mEdtFirstName.getText().toString().trim());
        if (!m.matches()) {
            showCommonErrorWithFocus(mMessageModel.getFirst_name().getMessages().getPatternMessage(), mEdtFirstName);
            return false;
        } else if (mEdtLastName.getText().toString().trim().equalsIgnoreCase("")) {
            showCommonErrorWithFocus(mMessageModel.getLast_name().getLabel() + " : " + mMessageModel.getLast_name(
            ).getMessages().getRequiredMessage(), mEdtLastName);
            return false;
        } else if (mEdtLastName.getText().toString().trim().length() < 2) {
            String name = mMessageModel.getLast_name().getLabel() + " : Min " + mMessageModel.getLast_name().getMessages().getMinLength() + " characters";
            showCommonErrorWithFocus(name, mEdtLastName);
            return false;
        }

        Pattern lastNamePattern = Pattern.compile(mMessageModel.getFirst_name().getValidation().getRegex());
        Matcher lastNameMatcher = lastNamePattern.matcher(mEdtLastName.getText().toString().trim());
        if (!lastNameMatcher.matches()) {
            showCommonErrorWithFocus(mMessageModel.getLast_name().getMessages().getPatternMessage(), mEdtLastName);
            return false;
        } else if (mEdtSignUpEmail.getText().toString().trim().equalsIgnoreCase("")) {
            showCommonErrorWithFocus(mMessageModel.getEmail().getLabel() + " : " + mMessageModel.getEmail().getMessages().getRequiredMessage(), mEdtSignUpEmail);
            return false;
        } else if (!AppHelper.matchesPattern(mEdtSignUpEmail.getText().toString().trim(),
                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            showCommonErrorWithFocus(mMessageModel.getEmail().getLabel() + " : " + mMessageModel.getEmail().getMessages().getInvalidMessage(), mEdtSignUpEmail);
            return false;
        } else if (StringHelper.isBlank(mEdtSignUpPassword.getText().toString())) {
            String hint = mMessageModel.getPassword().getMessages().getRequiredMessage();
            showCommonErrorWithFocus(mMessageModel.getPassword().getLabel() + " : " + hint, mEdtSignUpPassword);
            return false;
        } else if (!checkRegistrationPaswordValidation(mEdtSignUpPassword.getText().toString().trim())) {
            String pass = getRegistrationPasswordValidationMsg(mEdtSignUpPassword.getText().toString().trim());
            showCommonErrorWithFocus(mMessageModel.getPassword().getLabel() + " : " + pass, mEdtSignUpPassword);
            return false;
        } else if (mobileText.equalsIgnoreCase("")) {
            showCommonErrorWithFocus(mMessageModel.getMobile().getLabel() + " : " + mMessageModel.getMobile().getMessages().getRequiredMessage(), mEdtMobile);
            return false;
        } else if (mobileText.length() > mMessageModel.getMobile().getMessages().getMaxLength()) {
            String max = AppHelper.formatMessage(mMessageModel.getMobile().getMessages().getMaxLengthMessage(), String.valueOf(mMessageModel.getMobile().getMessages().getMaxLength()));
            showCommonErrorWithFocus(mMessageModel.getMobile().getLabel() + " : " + max, mEdtMobile);
            return false;
        } else if (!AppHelper.matchesPattern(mobileText, mMessageModel.getMobile().getValidation().getRegex())) {
            showCommonErrorWithFocus(mMessageModel.getMobile().getLabel() + " : " + mMessageModel.getMobile().getMessages().getInvalidMessage(), mEdtMobile);
            return false;
        }

        return true;
    }

    /**
     * True only when the length lies within the remote limits, both ends included; e.g. with min 6
     * and max 20, "abc12" (5 characters) is false and "abc123" (6) is true.
     */
    public boolean checkRegistrationPaswordValidation(String pass) {
        int maxLen = mMessageModel.getPassword().getMessages().getMaxLength();
        int minLen = mMessageModel.getPassword().getMessages().getMinLength();
        if (pass.length() < minLen || pass.length() > maxLen) {
            return false;
        }
        return true;
    }

    /**
     * Picks the message by comparing the length with the limits, each message template being
     * filled with its limit as text; e.g. with min 6 and max 20, "abc" (length 3) gets the
     * min-length message filled with "6". It returns "" when neither comparison holds.
     */
    public String getRegistrationPasswordValidationMsg(String pass) {
        int maxLen = mMessageModel.getPassword().getMessages().getMaxLength();
        int minLen = mMessageModel.getPassword().getMessages().getMinLength();
        String maxMsg = AppHelper.formatMessage(mMessageModel.getPassword().getMessages().getMaxLengthMessage(), String.valueOf(mMessageModel.getPassword().getMessages().getMaxLength()));
        String minMsg = AppHelper.formatMessage(mMessageModel.getPassword().getMessages().getMinLengthMessage(), String.valueOf(mMessageModel.getPassword().getMessages().getMinLength()));
        if (pass.length() <= minLen) {
            return minMsg;
        } else if (pass.length() >= maxLen) {
            return maxMsg;
        } else
            return "";
    }

    /**
     * For the dialog with request code 1022, confirming either finishes the activity when no
     * response is held, or saves the held response's login with its page index and its extra when
     * that extra is a String, "" otherwise.
     */
    @Override
    public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment dialogFragment, View v) {
        super.onDialogPositiveClick(requestCode, dialogFragment, v);
        if (requestCode == 1022) {
            if (mResponse == null) {
                mActivity.finish();
            } else {
                AppHelper.saveLoginDetails((CheckoutDetails) mResponse.getRawData(), mResponse.getPageIndex()
                        , mResponse.getExtra() != null && mResponse.getExtra() instanceof
                        String ? (String) mResponse.getExtra() : "", mActivity, false);
            }
        }
    }




    /**
     * Does nothing unless both fields exist and the Google API client is connected; it saves the
     * email and password exactly as typed, and the empty callbacks mean neither success nor an
     * unresolvable failure changes the screen.
     */
    private void saveSmartLockCredentials() {
        if (mEdtSignUpEmail == null || mEdtSignUpPassword == null || mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        final String email = mEdtSignUpEmail.getText().toString();
        final String password = mEdtSignUpPassword.getText().toString();
        Credential credential = new Credential.Builder(email).setPassword(password).build();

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
     * For the email sign-up request (id 7) the payload array of email and gender is moved onto the
     * response so the success branch can pass it to trackSignUpDetails.
     */
    @Override
    public void executeResult(ChainedRequest request) {
        if (request.getRequestId() == 7) {
            request.getResponse().setExtra(request.getPayload());
        }
        handleResponse(request.getResponse());
    }

    /**
     * Description: Performs operation of extra and then calls handle result
     *
     * @param request response object of the required request
     */

    @Override
    public void executeResult(BaseRequest request) {
        // The base class handles the request first; afterwards, when getRetryCount() is 7, the
        // request tag is copied onto the response extra before it is handled.
        super.executeResult(request);
        if (request.getRetryCount() == 7) {
            request.getResponse().setExtra(request.getTag());
        }
        handleResponse(request.getResponse());

    }

    /**
     * The progress dialog is removed first for every response; the outer switch picks the flow by
     * page index (7 email, 158 and 159 social, the numbers onClick passes), and a page index
     * outside these three gets no further handling.
     */
    private void handleResponse(ResponseHolder response) {
        removeProgressDialog();
        switch (response.getPageIndex()) {
            case 7: {
                // signup
                switch (response.getMaxRetries()) {
                    case 6: {
                        // The email flow stores the login with a fixed 4 and an empty extra, while
                        // the social flows pass the response's page index and extra.
                        AppHelper.saveLoginDetails((CheckoutDetails) response.getRawData(), 4, "", mActivity, false);
                        RemoteConfig.getInstance(mActivity).setBannerEnabled(true);
                        // The credentials are read from the still-filled form fields, so this must
                        // run before the activity is finished below.
                        if (AppHelper.isSmartLockEnabled(getContext())) {
                            saveSmartLockCredentials();
                        }
                        AnalyticsEvents.sendEvent("login", "successful", "deafult");
                        InstallationManager.updateInstallation(AppHelper.getInstallationUserId(getContext()), getContext());
                        // The extra is cast to String[], which holds when it is the email and
                        // gender payload set in executeResult.
                        AppHelper.trackSignUpDetails((CheckoutDetails) response.getRawData(), "", mActivity, (String[]) response.getExtra());
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "default", "successful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode,
                                AppHelper.getCustomerId(getActivity()), AppHelper.getCustomerEmail(getActivity()));
                        launchComponentIfExist();
                        // getView() is dereferenced directly, so this branch expects the
                        // fragment's view to still exist; the referral is handled only if the
                        // checkbox is ticked when the response arrives.
                        if (((CheckBox) getView()
                                .findViewById(R.id.cb_referral)).isChecked()) {
                            handleReferral();
                        }
                        // RESULT_OK is set before finish() so the caller receives the success
                        // result.
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                        break;
                    }
                    case 5:
                    case 4: {
                        // something went wrong or validation prob
                        showCommonError(response.getMessage());
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "default", "unsuccessful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, "", "");
                        // The failure event uses the launching intent's extras as its context
                        // bundle.
                        AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(), "Account", "CreateFailed");
                        break;
                    }


                    case 1:
                        showCommonError(getResources().getString(R.string.common_error_msg));
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "default", "unsuccessful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, "", "");
                        break;
                    default:
                        showCommonError(getResources().getString(R.string.common_error_msg));
                        break;
                }
                break;
            }
            case 158: {
                // switch for fb sign up
                switch (response.getMaxRetries()) {
                    case 6: {
                        // The extra is used only when it is a String; otherwise "" is stored.
                        AppHelper.saveLoginDetails((CheckoutDetails) response.getRawData(), response.getPageIndex(),
                                response.getExtra() != null && response.getExtra() instanceof String ? (String) response.getExtra() : "",
                                mActivity, false);
                        RemoteConfig.getInstance(mActivity).setBannerEnabled(true);
                        launchComponentIfExist();
                        // Same referral rule as the email flow: only when the checkbox is ticked
                        // at the time of the response.
                        if (((CheckBox) getView()
                                .findViewById(R.id.cb_referral)).isChecked()) {
                            handleReferral();
                        }
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "facebook", "successful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, AppHelper.getCustomerId(getActivity()),
                                AppHelper.getCustomerEmail(getActivity()));
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                        break;
                    }
                    // Unlike the email flow, social sign-in has no case 4, so that value falls to
                    // the generic error.
                    case 5: {
                        showCommonError(response.getMessage());
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "facebook", "unsuccessful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, "", "");
                        AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(), "Account", "CreateFailed");
                        break;
                    }
                    case 1:
                        showCommonError(mActivity.getString(R.string.common_error_msg));
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "facebook", "unsuccessful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, "", "");
                        break;
                    default:
                        showCommonError(mActivity.getString(R.string.common_error_msg));
                        break;
                }
                break;
            }
            case 159: {
                // switch for google+ sign up
                switch (response.getMaxRetries()) {
                    case 6: {
                        // Same success handling as the other social flow, tracked under a
                        // different channel label.
                        AppHelper.saveLoginDetails((CheckoutDetails) response.getRawData(), response.getPageIndex(),
                                response.getExtra() != null && response.getExtra() instanceof String ? (String) response.getExtra() : "",
                                mActivity, false);
                        RemoteConfig.getInstance(mActivity).setBannerEnabled(true);
                        launchComponentIfExist();
                        if (((CheckBox) getView()
                                .findViewById(R.id.cb_referral)).isChecked()) {
                            handleReferral();
                        }
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "google", "successful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, AppHelper.getCustomerId(getActivity()),
                                AppHelper.getCustomerEmail(getActivity()));
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                        break;
                    }
                    case 5: {
                        showCommonError(response.getMessage());
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "google", "unsuccessful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, "", "");
                        AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(), "Account", "CreateFailed");
                        break;
                    }
                    case 1:
                        showCommonError(getResources().getString(R.string.common_error_msg));
                        AppsFlyerEvents.trackRegistration(getActivity().getApplicationContext(),
                                "af_complete_registration", "google", "unsuccessful",
                                AppHelper.getDeviceInfo(getActivity()), AppHelper.getNetworkInfo(getActivity()),
                                AppHelper.getCampaignInfo(getActivity()), AppHelper.getChannelInfo(getActivity()), referralCode, "", "");
                        break;
                    default:
                        showCommonError(getResources().getString(R.string.common_error_msg));
                        break;
                }
                break;
            }
        }
    }


    /**
     * Waits for a layout pass so that every getY() value is final, then hides the fields, moves
     * each to the email field's Y and animates it back to its own position over 500 ms while
     * fading it in; the title only fades.
     */
    @SuppressLint("NewApi")
    @Override
    public void animateInView(final View v) {
        super.animateInView(v);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (v != null) {
                    // The setup runs only when no animation is in progress, so repeated layout
                    // passes during the animation do not restart it.
                    if (!isAnimationRunning) {

                        mView.setVisibility(View.VISIBLE);
                        isAnimationRunning = true;
                        mEdtMobile.setAlpha(0f);
                        mEdtFirstName.setAlpha(0f);
                        mEdtLastName.setAlpha(0f);
                        mEdtSignUpPassword.setAlpha(0f);
                        genderLayout.setAlpha(0f);
                        btnSignUp.setAlpha(0f);
                        bySignIn.setAlpha(0f);
                        alreadyMember.setAlpha(0f);
                        titleContainer.setAlpha(0f);

                        mEdtMobile.setVisibility(View.VISIBLE);
                        mEdtFirstName.setVisibility(View.VISIBLE);
                        mEdtLastName.setVisibility(View.VISIBLE);
                        mEdtSignUpPassword.setVisibility(View.VISIBLE);
                        genderLayout.setVisibility(View.VISIBLE);
                        btnSignUp.setVisibility(View.VISIBLE);
                        bySignIn.setVisibility(View.VISIBLE);
                        alreadyMember.setVisibility(View.VISIBLE);
                        titleContainer.setVisibility(View.VISIBLE);

                        // The email field's Y is the common start point; each field's own Y is
                        // read before it is moved, so it is the correct target.
                        final float emailEditY = mEdtSignUpEmail.getY();
                        final float lastEditY = mEdtLastName.getY();
                        mEdtLastName.setY(emailEditY);
                        mEdtLastName.animate().alpha(1.0f).y(lastEditY).setDuration(500).start();

                        final float mobileY = mEdtMobile.getY();
                        mEdtMobile.setY(emailEditY);
                        mEdtMobile.animate().alpha(1.0f).y(mobileY).setDuration(500).start();


                        final float passwordY = mEdtSignUpPassword.getY();
                        mEdtSignUpPassword.setY(emailEditY);
                        mEdtSignUpPassword.animate().alpha(1.0f).y(passwordY).setDuration(500).start();

                        final float firstEditY = mEdtFirstName.getY();
                        mEdtFirstName.setY(emailEditY);
                        mEdtFirstName.animate().alpha(1.0f).y(firstEditY).setDuration(500).start();


                        final float genderY = genderLayout.getY();
                        genderLayout.setY(emailEditY);
                        genderLayout.animate().alpha(1.0f).y(genderY).setDuration(500).start();

                        final float alreadyY = alreadyMember.getY();
                        alreadyMember.setY(emailEditY);
                        alreadyMember.animate().alpha(1.0f).y(alreadyY).setDuration(500).start();

                        final float signupY = btnSignUp.getY();
                        btnSignUp.setY(emailEditY);
                        btnSignUp.animate().alpha(1.0f).y(signupY).setDuration(500).start();


                        final float signInY = bySignIn.getY();
                        bySignIn.setY(emailEditY);
                        bySignIn.animate().alpha(1.0f).y(signInY).setDuration(500).start();

                        // Only the title animation has a listener, so it alone clears the flag;
                        // all animations share the 500 ms duration and finish together.
                        titleContainer.animate().alpha(1.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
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


                    // removeOnGlobalLayoutListener exists only from API 16, hence the version
                    // check and SuppressLint; once removed the listener runs just once.
                    if (AppHelper.isJellyBeanOrAbove()) {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            }
        });

        // After scheduling its own entrance, the fragment asks the outgoing fragment, when one is
        // set, to animate out.
        if (outFragment != null) {
            outFragment.animateOut(this);
        }

    }


    /**
     * Returns at once if an animation is already running; otherwise collapses every field into the
     * email field's Y while fading it, fades the title, and pops the back stack when the title
     * animation ends.
     */
    @SuppressLint("NewApi")
    @Override
    public void animateOut(ValvavoBaseAuthFragment f) {
        super.animateOut(f);
        if (isAnimationRunning) {
            return;
        }
        if (getView() != null) {

            isAnimationRunning = true;
            // The referral row is hidden outright because it is not among the views being
            // animated.
            mView.findViewById(R.id.referral).setVisibility(View.GONE);
            final View title = getView().findViewById(R.id.title_container);
            final View signup = getView().findViewById(R.id.btn_signup);
            final View gender = getView().findViewById(R.id.radiogroup_gender);
            final View toc = getView().findViewById(R.id.by_signing);
            final View already = getView().findViewById(R.id.already_member_layout);

            final float emailEditY = mEdtSignUpEmail.getY();
            mEdtMobile.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            mEdtFirstName.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            mEdtLastName.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            mEdtSignUpPassword.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            gender.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            signup.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            toc.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            already.animate().alpha(0f).y(emailEditY).setDuration(500).start();
            title.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The back stack is popped only when the activity still exists; a cancelled
                    // animation clears the flag without popping.
                    isAnimationRunning = false;
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimationRunning = false;

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            // Without a view there is nothing to animate, so the back stack is popped immediately.
            getActivity().getSupportFragmentManager().popBackStack();
        }


    }


}
