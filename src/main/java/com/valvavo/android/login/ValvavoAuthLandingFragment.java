/*
 * Landing sign-in screen: inflates login_popup, wires sign-up, login and Google through the
 * overridable getClickListener while Facebook always goes to this fragment, and fills banner,
 * title and subtitle. When the intent's title, subtitle and bannerUrl extras are all non-blank,
 * they drive the banner and text together; otherwise the banner comes from RemoteConfig and the
 * layout's own text stays. onClick dispatches each button: sign-up opens a fragment through
 * AppHelper, login stacks a main login fragment, and the social buttons call the base class login
 * methods.
 */
package com.valvavo.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValvavoAuthLandingFragment extends ValvavoBaseAuthFragment implements OnClickListener {
    /**
     * Extra keys; the reading code uses the matching literal strings for all of them except
     * SUBTITLE_BOLD_TEXT, so renaming a constant does not change what is read.
     */
    public static final String BANNER_URL = "bannerUrl";
    public static final String SUBTITLE = "subtitle";
    public static final String SUBTITLE_BOLD_TEXT = "subtitle_bold_text";
    /**
     * Used both as the fragment tag and the back-stack name when btn_login adds the main login
     * fragment.
     */
    public static final String TAG;
    public static final String TITLE = "title";
    private ImageView mBannerImage;
    private ImageView mBeYouImage;
    private View mFbLoginBtn;
    private View mGooglePlusLogin;
    private CustomFontButton mValvavoLoginBtn;
    private CustomFontButton mSignUpBtn;
    private CustomFontTextView mSubTitle;
    private CustomFontTextView mSyncTitle;
    private CustomFontTextView mTitle;
    private Toolbar toolbar;

    /**
     * Overridable so subclasses can relabel the sign-up button.
     */
    protected String getSignUpButtonText() {
        return this.mActivity.getString(R.string.signup);
    }

    @Override
    protected String getRequestUrl() {
        return "customer/login";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_popup, container, false);
        this.mFbLoginBtn = view.findViewById(R.id.btn_facebook_login);
        this.mValvavoLoginBtn = (CustomFontButton) view.findViewById(R.id.btn_login);
        this.mGooglePlusLogin = view.findViewById(R.id.btn_google_login);
        // A subclass that overrides getClickListener changes these three buttons, but not
        // Facebook, which is bound to this fragment directly.
        this.mGooglePlusLogin.setOnClickListener(getClickListener());
        this.mSignUpBtn = (CustomFontButton) view.findViewById(R.id.btn_signup);
        this.mSignUpBtn.setText(getSignUpButtonText());
        this.mSignUpBtn.setOnClickListener(getClickListener());
        this.mValvavoLoginBtn.setOnClickListener(getClickListener());
        this.mFbLoginBtn.setOnClickListener(this);
        this.mBannerImage = (ImageView) view.findViewById(R.id.login_hero_image);
        this.mTitle = (CustomFontTextView) view.findViewById(R.id.title);
        this.mSyncTitle = (CustomFontTextView) view.findViewById(R.id.be_in_sync_title);
        this.mSubTitle = (CustomFontTextView) view.findViewById(R.id.sub_title);
        this.mBeYouImage = (ImageView) view.findViewById(R.id.be_you_img);
        // Must come after mBannerImage is found above, since the image URL is sized for that view.
        displayBanner();
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the activity's back handling, which brings back the auth fragment
                // below or finishes the activity.
                ValvavoAuthLandingFragment.this.mActivity.onBackPressed();
            }
        });
        populateText(view);
        return view;
    }

    public void populateText(View view) {
        // All three extras must be non-blank; if any is blank nothing here changes, matching the
        // fallback condition in displayBanner.
        if (!StringHelper.isBlank(getActivity().getIntent().getStringExtra("title")) && !StringHelper.isBlank(getActivity().getIntent().getStringExtra("subtitle")) && !StringHelper.isBlank(getActivity().getIntent().getStringExtra("bannerUrl"))) {
            if (this.mTitle != null) {
                this.mTitle.setText(getActivity().getIntent().getStringExtra("title"));
                this.mTitle.setVisibility(View.VISIBLE);
                // Assumes the sync title view exists whenever the title view does.
                this.mSyncTitle.setVisibility(View.GONE);
            }
            if (this.mSubTitle != null) {
                SpannableStringBuilder Builder = new SpannableStringBuilder(getActivity().getIntent().getStringExtra("subtitle"));
                // The first "{bolded}" in the subtitle is swapped for the bold text and styled.
                // For "Get {bolded} off" with bold "20%", the placeholder spans 4 to 12, the
                // result is "Get 20% off" and the span covers 4 to 7.
                if (!StringHelper.isBlank(getActivity().getIntent().getStringExtra(SUBTITLE_BOLD_TEXT))) {
                    Matcher m = Pattern.compile("\\{bolded\\}").matcher(getActivity().getIntent().getStringExtra("subtitle"));
                    String bold = getActivity().getIntent().getStringExtra(SUBTITLE_BOLD_TEXT);
                    if (m.find()) {
                        Builder.replace(m.start(), m.end(), bold);
                        // m.start() still holds after the replace because text before it is
                        // unchanged; the end is taken from the bold text length, not m.end().
                        Builder.setSpan(new CustomTypefaceSpan(2), m.start(), m.start() + bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Set even when there is no bold text or no placeholder, in which case the
                // subtitle shows as given.
                this.mSubTitle.setText(Builder);
                this.mSubTitle.setVisibility(View.VISIBLE);
            }
            if (this.mBeYouImage != null) {
                this.mBeYouImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook for subclasses to supply a different click handler.
     */
    protected OnClickListener getClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        Fragment mainFragment;
        switch (v.getId()) {
            case R.id.btn_signup:
                AppHelper.openLoginFragment(getContext(), ValvavoSignUpFragment.class.getName());
                AnalyticsTracker.trackEvent(null, "Login Screen", "Sign Up");
                return;
            case R.id.btn_login:
                // Retained, added on top of the landing fragment, and put on the back stack under
                // TAG.
                mainFragment = new ValvavoMainLoginFragment();
                mainFragment.setRetainInstance(true);
                if (((FragmentActivity) this.mActivity).getSupportFragmentManager().beginTransaction() != null) {
                    ((FragmentActivity) this.mActivity).getSupportFragmentManager().beginTransaction().addToBackStack(TAG).add(R.id.fragment_container, mainFragment, TAG).commit();
                }
                AnalyticsTracker.trackEvent(null, "Login Screen", "Login");
                return;
            case R.id.btn_google_login:
                AnalyticsTracker.trackEvent(null, "Login Screen", "Google");
                // The number is passed unchanged to the base class Google login method.
                loginWithGplus(81);
                return;
            case R.id.btn_facebook_login:
                AnalyticsTracker.trackEvent(null, "Login Screen", "Facebook");
                loginWithFb(55);
                return;
            default:
                return;
        }
    }

    private void displayBanner() {
        String imageUrl = null;
        // Any blank extra falls back to the RemoteConfig login image, so banner and text come from
        // the same source.
        if (StringHelper.isBlank(getActivity().getIntent().getStringExtra("title")) || StringHelper.isBlank(getActivity().getIntent().getStringExtra("subtitle")) || StringHelper.isBlank(getActivity().getIntent().getStringExtra("bannerUrl"))) {
            imageUrl = RemoteConfig.getInstance(this.mActivity).getLoginImage();
        } else {
            imageUrl = getActivity().getIntent().getStringExtra("bannerUrl");
        }
        // A blank URL from either source leaves the banner image untouched.
        if (!StringHelper.isBlank(imageUrl)) {
            String imagePath = AppHelper.buildImageUrlForView(imageUrl, this.mBannerImage, this.mActivity);
            ImageLoader2.loadWithoutPlaceholder(ImageLoader2.requestManager(this), this.mBannerImage, imagePath);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, including returns from other screens.
        AnalyticsTracker.trackScreenView(null, "LoginScreen", getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void executeResult(BaseRequest request) {
        super.executeResult(request);
    }

    static {
        TAG = "com.valvavo.android.login.ValvavoAuthLandingFragment";
    }
}
