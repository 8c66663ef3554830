/*
 * Shows the user's account screen: a banner with a profile picture, name, email and credits, above
 * rows that open other screens such as orders, returns, exchanges, saved addresses, cards, bank
 * details, referrals and logout. onCreate sets things up in a fixed order: toolbar and bottom tab
 * first, then view lookup, listeners, picture, user text and banner sizes. Scrolling the parallax
 * view fades the toolbar background in, and the current opacity is kept in alphaValue so it can be
 * saved with view state. onClick logs an analytics event for each row and then starts the matching
 * activity, while onBlock handles API replies.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ad4screen.sdk.Tag;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.OrderList;
import com.valvavo.android.model.response.ReturnOrderSingleItem;
import com.valvavo.android.model.response.account.AccountInfo;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.widget.AccountParallaxScrollView;

import java.util.ArrayList;

/**
 * The activity is its own click listener for all the rows, so onClick dispatches on the tapped
 * view's id.
 */
@Tag(name = "ACCOUNT")
public class AccountDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout bannerImageContainer;
    private Toolbar  toolbar;
    private Drawable toolbarBackground;
    private TextView userNameText;
    private TextView userEmailText;
    private TextView myOrdersText;
    private TextView valvavoCreditsText;
    private ImageView bannerImage;
    private Drawable  userPictureDrawable;
    private LinearLayout bottomBar;
    private TextView myOrdersLabel;
    /**
     * selectedTab, accountInfo, responseWrapper and returnOrderItems are only read and written
     * here through saveState and restoreState, which carry them as one ordered list.
     */
    private int selectedTab = 0;
    private AccountInfo accountInfo;
    private AccountParallaxScrollView parallaxScrollView;
    private OrderList               responseWrapper;
    private ArrayList<ReturnOrderSingleItem> returnOrderItems;
    /**
     * Toolbar background opacity from 0 (transparent) to 255 (opaque); it starts at 0 and the
     * scroll listener updates it.
     */
    private int alphaValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_account_details);
        setupToolbar();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // mutate() gives this toolbar its own drawable state, so setAlpha here and in the scroll
        // listener does not change other drawables loaded from the same resource.
        toolbarBackground = (Drawable) toolbar.getBackground().mutate();
        toolbarBackground.setAlpha(alphaValue);
        bottomBar = (LinearLayout) findViewById(R.id.render_bottombar);
        // Index 4 and the "Account" label pick this screen's tab in the bottom bar; onResume makes
        // the same call when it rebuilds the bar.
        NavigationHelper.setupBottomTab(this, bottomBar, 4, false, "Account");

        // Below API 17 the drawable's invalidations go to drawableCallback, which sets it again as
        // the action bar background so each alpha change is applied there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbarBackground.setCallback(drawableCallback);
        }

        // Order matters: setClickListeners, bindUserInfo and adjustBannerLayout use fields that
        // findViews assigns, so calling them before it would throw NullPointerException.
        findViews();
        setClickListeners();
        loadProfilePicture();
        bindUserInfo();
        adjustBannerLayout();
        updateEarnCreditsVisibility();

    }

    /**
     * GONE rather than INVISIBLE, so the invite-and-earn row takes no space when the referral
     * program is off.
     */
    private void updateEarnCreditsVisibility() {
        boolean isCreditsEnabled = AppUtils.isReferralProgramEnabled(this);
        if (isCreditsEnabled) {
            findViewById(R.id.txtEarnFreeCreditsCards).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtEarnFreeCreditsCards).setVisibility(View.GONE);
        }
    }

    /**
     * The banner container gets the height from AppUtils.getBannerHeight and the account image
     * frame 110 pixels more; for example a 400 px banner gives a 510 px frame. Fresh LayoutParams
     * replace the ones from XML, so any RelativeLayout rules on these two views no longer apply.
     */
    private void adjustBannerLayout() {
        int bannerHeight = AppUtils.getBannerHeight(this);
        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newLayoutParams.height = bannerHeight;
        bannerImageContainer.setLayoutParams(newLayoutParams);
        RelativeLayout.LayoutParams newLayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newLayoutParams2.height = bannerHeight + 110;
        findViewById(R.id.frame_accountImage).setLayoutParams(newLayoutParams2);
    }

    /**
     * Fills credits, name and email from AppUtils. The banner image is loaded only when a user
     * image path is stored, from the base URL followed by the path AppUtils.buildImagePath builds;
     * with no path the banner keeps what the layout gives it.
     */
    private void bindUserInfo() {
        valvavoCreditsText.setText(AppUtils.getValvavoCredits(this));
        userNameText.setText(AppUtils.getUserName(this));
        userEmailText.setText(AppUtils.getUserEmail(this));
        String imageUrl = AppHelper.getUserImagePath(this);
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader2.load(ImageLoader2.requestManager(this), bannerImage, AppConstants.IMAGE_BASE_URL + AppUtils.buildImagePath(imageUrl, this));
        }
    }

    /**
     * Caches the views the other setup steps need; the picture view is brought to the front so it
     * draws over the banner it overlaps.
     */
    private void findViews() {
        valvavoCreditsText = (CustomFontTextView) findViewById(R.id.txtUserValvavoCredits);
        userNameText = (CustomFontTextView) findViewById(R.id.txtUserName);
        userEmailText = (CustomFontTextView) findViewById(R.id.txtUserEmailAddress);
        myOrdersText = (CustomFontTextView) findViewById(R.id.txtMyOrders);
        myOrdersLabel = (CustomFontTextView) findViewById(R.id.txtMyOrders);
        parallaxScrollView = (AccountParallaxScrollView) findViewById(R.id.scroll_accountparallax);
        bannerImage = (ImageView) findViewById(R.id.main_banner_image);
        bannerImageContainer = (RelativeLayout) findViewById(R.id.main_banner_image_temp);
        ImageView imgEditProfile = (ImageView) findViewById(R.id.user_picture_view);
        imgEditProfile.bringToFront();
        // When bank details are disabled the row is removed from layout; setClickListeners still
        // attaches a listener to it, but a GONE view cannot be tapped.
        if (!AppUtils.isBankDetailsEnabled(this)) {
            findViewById(R.id.txtBankDetails).setVisibility(View.GONE);
        } else {
            findViewById(R.id.txtBankDetails).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the rows' taps to onClick and hooks the scroll listener that drives the toolbar fade.
     */
    private void setClickListeners() {
        valvavoCreditsText.setOnClickListener(this);
        myOrdersText.setOnClickListener(this);
        myOrdersLabel.setOnClickListener(this);
        findViewById(R.id.card_my_returns).setOnClickListener(this);
        findViewById(R.id.card_my_exchange).setOnClickListener(this);
        findViewById(R.id.card_myorders).setOnClickListener(this);
        findViewById(R.id.txtLogout).setOnClickListener(this);
        findViewById(R.id.card_logout).setOnClickListener(this);
        findViewById(R.id.txtSavedAddresses).setOnClickListener(this);
        findViewById(R.id.txtSavedCards).setOnClickListener(this);
        findViewById(R.id.txtBankDetails).setOnClickListener(this);
        findViewById(R.id.txtEarnFreeCreditsCards).setOnClickListener(this);
        findViewById(R.id.img_edit_profile).setOnClickListener(this);
        parallaxScrollView.setOnScrollChangedListener(mScrollChangedListener);

    }

    /**
     * Picks the profile drawable: the default image when logged out, otherwise a bitmap drawn from
     * an off-screen text view holding the uppercase first letter of the user name, e.g. a name
     * starting with "k" shows "K". When logged in with an empty name, userPictureDrawable is not
     * assigned here, so setProfileImage receives null unless an earlier call set it.
     */
    private void loadProfilePicture() {
        if (!AppUtils.isLoggedIn(this)) {
            userPictureDrawable = getResources().getDrawable(
                    R.drawable.user_pic_def);
        } else {
            // Logged-in users get a picture made from the first letter of their name
            CustomFontTextView textView = new CustomFontTextView(this);
            // setTextSize(float) uses scaled pixels, so the letter size follows the user's font
            // scale.
            textView.setTextSize(30);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getResources().getColor(R.color.primary_orange));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            String userName = AppUtils.getUserName(this);
            if (!StringUtils.isEmpty(userName)) {
                userName = userName.toUpperCase();
                textView.setText(userName.substring(0, 1));

                // The bitmap is square, with both sides taken from the profile picture dimension.
                int size = getResources().getDimensionPixelOffset(R.dimen.account_user_profile_pic_height_width);
                final Bitmap bmp = AppUtils.createBitmapFromView(textView, size, size);
                userPictureDrawable = new BitmapDrawable(bmp);
            }
        }
        AppUtils.setProfileImage(this, (ImageView) findViewById(R.id.user_picture_view), userPictureDrawable);
    }


    protected boolean shouldShowToolbar() {
        return true;
    }

    protected void onExtraData(int extraData, Object data) {

    }

    /**
     * Index 0 is selectedTab (boxed to Integer), 1 accountInfo, 2 responseWrapper, 3
     * returnOrderItems; restoreState reads the same indices, so the two methods must change
     * together.
     */
    @Override
    protected Object saveState() {
        ArrayList savedObjects = new ArrayList();
        savedObjects.add(selectedTab);
        savedObjects.add(accountInfo);
        savedObjects.add(responseWrapper);
        savedObjects.add(returnOrderItems);

        return savedObjects;
    }

    /**
     * When the bottom bar has a child at index 1, that child is removed and setupBottomTab runs
     * again, so the tab bar is rebuilt on each return to the screen; the null check avoids
     * removing a view that is not there.
     */
    @Override
    protected void onResume() {
        AppUtils.onScreenResumed(this);
        if (bottomBar.getChildAt(1) != null) {
            bottomBar.removeViewAt(1);
            NavigationHelper.setupBottomTab(this, bottomBar, 4, false, "Account");
        }
        super.onResume();
    }

    @Override
    protected void restoreState(Object activityState) {
        // The casts assume the object came from saveState; (int) unboxes the Integer stored for
        // selectedTab.
        ArrayList savedObjects = (ArrayList) activityState;
        selectedTab = (int) savedObjects.get(0);
        accountInfo = (AccountInfo) savedObjects.get(1);
        responseWrapper = (OrderList) savedObjects.get(2);
        returnOrderItems = (ArrayList<ReturnOrderSingleItem>) savedObjects.get(3);
    }

    @Override
    protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);
        // With no saved key the opacity falls back to 0, fully transparent.
        alphaValue = savedInstanceState.getInt("alphaValue", 0);

    }

    @Override
    protected void saveViewStates(Bundle outState) {
        super.saveViewStates(outState);
        outState.putInt("alphaValue", alphaValue);
    }

    @Override
    public void onBlock(ResponseHolder apiResponse) {
        super.onBlock(apiResponse);
        // The progress dialog is hidden for every reply, whether it succeeded or not.
        hideProgressDialog();
        // A success of request 41 (logout) clears the session and closes the screen. Other
        // successful requests are ignored silently.
        if (apiResponse.getMaxRetries() == 6) {
            switch (apiResponse.getPageIndex()) {
                case 41:
                    AppUtils.clearUserSession(this);
                    finish();
                    overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
                    break;
            }
        } else {
            // Otherwise all warnings are joined with no separator, e.g. ["A", "B"] gives "AB";
            // with no warnings errorMessage stays null and showMessage is called with null.
            String errorMessage = null;
            if (apiResponse.getWarnings() != null && apiResponse.getWarnings().size() > 0) {
                for (int counter = 0; counter < apiResponse.getWarnings().size(); counter++) {
                    if (errorMessage == null) {
                        errorMessage = apiResponse.getWarnings().get(counter);
                    } else {
                        errorMessage = errorMessage + apiResponse.getWarnings().get(counter);
                    }
                }
            }
            showMessage(errorMessage);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The "is_from_tab_clicked" extra picks between no transition and the slide-left exit used
        // elsewhere on this screen.
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_tab_clicked", false)) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        super.onBackPressed();
    }

    protected String getActivityTitle() {
        return getResources().getString(R.string.account_detail_activity_title);
    }

    /**
     * No menu items are inflated; only the toolbar title is set, and returning true lets the menu
     * be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setToolbarTitle(getActivityTitle());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button closes the screen with the same exit animation as back; every item still
        // reaches the superclass.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view named "CustomerAccount" is reported on each start, with the launching
        // intent's extras, which may be null.
        Bundle data = getIntent().getExtras();
        AnalyticsTracker.trackScreenView(data, "CustomerAccount", this);
    }

    @Override
    public void onClick(View v) {
        Bundle data = getIntent().getExtras();
        // The label is always empty; events differ only by the name buildScreenName builds, e.g.
        // "Loggedin|Me|MyOrders".
        String labelString = "";
        switch (v.getId()) {
            // Edit profile, saved addresses, saved cards and bank details all open
            // MyProfileActivity; openMyProfile picks the tab from the view id.
            case R.id.img_edit_profile:
                AnalyticsTracker.trackEvent(data, buildScreenName("PersonalInfo"), labelString);
                openMyProfile(v.getId());
                break;
            case R.id.card_myorders:
            case R.id.txtMyOrders:
                AnalyticsTracker.trackEvent(data, buildScreenName("MyOrders"), labelString);
                Intent in = new Intent(AccountDetailsActivity.this, MyOrdersActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                break;
            case R.id.card_my_returns:
            case R.id.txtMyReturns:
                AnalyticsTracker.trackEvent(data, buildScreenName("ReturnOrder"), labelString);
                Intent inReturn = new Intent(AccountDetailsActivity.this, ReturnOrderActivity.class);
                startActivity(inReturn);
                overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                break;
            case R.id.card_my_exchange:
            case R.id.txtMyExchange:
                AnalyticsTracker.trackEvent(data, buildScreenName("ExchangeOrder"), labelString);
                Intent inExchange = new Intent(AccountDetailsActivity.this, ExchangeOrderActivity.class);
                startActivity(inExchange);
                overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                break;
            case R.id.txtSavedAddresses:
                AnalyticsTracker.trackEvent(data, buildScreenName("SavedAddress"), labelString);
                openMyProfile(v.getId());
                break;
            case R.id.txtSavedCards:
                AnalyticsTracker.trackEvent(data, buildScreenName("CardDetails"), labelString);
                openMyProfile(v.getId());
                break;
            case R.id.txtEarnFreeCreditsCards:
                AnalyticsTracker.trackEvent(data, buildScreenName("InvitenEarn"), labelString);
                openReferralProgram();
                break;
            case R.id.txtBankDetails:
                AnalyticsTracker.trackEvent(data, buildScreenName("BankDetails"), labelString);
                openMyProfile(v.getId());
                break;
            case R.id.card_logout:
            case R.id.txtLogout:
                AnalyticsTracker.trackEvent(data, buildScreenName("Logout"), labelString);
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Prefixes the event name with login state and "|Me|", e.g. "ReturnOrder" while logged out
     * gives "LoggedOff|Me|ReturnOrder".
     */
    private String buildScreenName(String screenName) {
        return (AppUtils.isLoggedIn(this) ? "Loggedin" : "LoggedOff") + "|Me|" + screenName;
    }

    private void openReferralProgram() {
        Intent intent = new Intent(this, ValvavoRefferalProgramActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);

    }

    /**
     * Maps the tapped view to the tab sent as "current_tab_index"; an id not listed leaves tab at
     * 0.
     */
    private void openMyProfile(int id) {
        int tab = 0;
        switch (id) {
            case R.id.img_edit_profile:
                tab = MyProfileActivity.TAB_PROFILE;
                break;
            case R.id.txtSavedAddresses:
                tab = MyProfileActivity.TAB_ADDRESSES;
                break;
            case R.id.txtSavedCards:
                tab = MyProfileActivity.TAB_CARDS;
                break;
            case R.id.txtBankDetails:
                tab = MyProfileActivity.TAB_BANK_DETAILS;
                break;
            default:
                break;
        }
        Intent editProfileIntent = new Intent(this, MyProfileActivity.class);
        editProfileIntent.putExtra("current_tab_index", tab);
        startActivity(editProfileIntent);
        overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
    }

    private void logout() {
        logoutUser();
    }

    /**
     * Maps vertical scroll to toolbar opacity: levelY is clamped to 0..(banner height minus
     * toolbar height) and scaled to 0..255. For example a 600 px banner and a 150 px toolbar give
     * a maximum of 450, so levelY 225 gives alpha 0.5 and 127.
     */
    private AccountParallaxScrollView.OnScrollChangedListener mScrollChangedListener =
            new AccountParallaxScrollView.OnScrollChangedListener() {

                @Override
                public void onScrollChanged(ScrollView scrollView, int levelX,
                        int levelY, int oldlevelX, int oldlevelY) {
                    float alpha;

                    // Fade the toolbar background in as the banner scrolls away
                    View main = findViewById(R.id.main_banner_image);
                    int maxScrollAlpha = main.getHeight()
                            - findViewById(R.id.toolbar).getHeight();
                    int scrollAmount = Math.min(Math.max(levelY, 0), maxScrollAlpha);
                    // If the banner is as tall as the toolbar, 0 / 0f is NaN and the int cast
                    // gives 0; if it is shorter, both values are the same negative number, giving
                    // 1 and so 255.
                    alpha = scrollAmount / (float) maxScrollAlpha;
                    int dynamicAlpha = (int) (alpha * 255);
                    // Kept so saveViewStates can store the current toolbar opacity under
                    // "alphaValue".
                    alphaValue = dynamicAlpha;
                    toolbarBackground.setAlpha(dynamicAlpha);

                }
            };

    /**
     * Installed only below API 17; each invalidation sets the drawable again as the action bar
     * background. The drawable schedules nothing, so the other two methods are empty.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }

    };
}
