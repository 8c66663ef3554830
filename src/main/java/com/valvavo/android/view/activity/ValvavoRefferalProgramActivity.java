/*
 * Shows the user's referral code screen: it loads referral data through CacheRouter, fills in the
 * code, banner and subtitle links, and lets the user copy the code or share an invite. Both
 * request results reach onBlock, either through executeResult or through handleTrackedResult, and
 * are dropped once the activity is finishing or destroyed. onBlock dispatches on page index 141
 * (referral data) and 140 (shortened link), the same values passed to setRequestId. The loaded
 * referralInfo is shared state that every later step reads: content, clicks, invites and sharing.
 * Inviting may first fetch a shortened link and store it in referralInfo, then share.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.ProductDetails3;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.dialog.ReferralCodeDialog;
import com.valvavo.android.view.widget.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ValvavoRefferalProgramActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Bottom tab bar; it is set up in initViews and then hidden on this screen.
     */
    private LinearLayout bottomBar;

    private TextView referralCodeView;

    private TextView subTitleView;

    /**
     * Referral data from the request with id 141; null until it loads. After a successful
     * shortened-link request it also holds that link in its category and has in-stock set.
     */
    private ProductDetails3 referralInfo;

    private ScaleImageView bannerImage;

    /**
     * The last dialog shown; it is kept so that showMessagesDialog can skip opening a second copy
     * while one is visible.
     */
    private ReferralCodeDialog messagesDialog;

    /**
     * Starting toolbar background alpha; 0 makes the toolbar fully transparent.
     */
    private int backgroundAlpha = 0;

    /**
     * Casts every BaseRequest result to TrackedRequest so that it follows the same guarded path
     * into onBlock.
     */
    @Override
    public void executeResult(BaseRequest request) {
        handleTrackedResult((TrackedRequest)request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "CustomerRefferalAccount", this);
        // The layout must be set before setupToolbar and initViews, because both look up views in
        // it. Loading starts only after the views are bound.
        setContentView(R.layout.activity_valvavo_refferal_program);
        setupToolbar();
        // mutate() gives this toolbar its own copy of the drawable state, so the alpha does not
        // change other users of the same background drawable.
        toolbar.getBackground().mutate().setAlpha(backgroundAlpha);
        initViews();
        loadReferralData();
    }

    @Override
    protected void setupToolbar()
    {
        // onCreateOptionsMenu calls this again: setting the action bar anew would invalidate the
        // menu, which calls onCreateOptionsMenu again, without end.
        if (getSupportActionBar() == null) {
            super.setupToolbar();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && drawerLayout == null){
            actionBar.setHomeAsUpIndicator(R.drawable.ic_header_cross);
        }
    }

    private void loadReferralData()
    {
        // Shows the loading interstitial and hides the content until onBlock either fills it in or
        // finishes the activity.
        setInterstitialVisible((View) null, true);
        findViewById(R.id.content_root_view).setVisibility(View.GONE);
        CacheRouter.getInstance().fetchReferralCodeData(this, getActivityKey()).onTaskResult(this).setRequestId(141).execute();
    }

    protected boolean hasContent()
    {
        return referralInfo != null;
    }

    protected void showContent()
    {
        findViewById(R.id.content_root_view).setVisibility(View.VISIBLE);
        loadBanner();
        // The name field of the referral data is shown as the referral code itself.
        referralCodeView.setText(referralInfo.getName());

        if (!StringHelper.isBlank(referralInfo.getMaterial()))
        {
            SpannableStringBuilder ssb = new SpannableStringBuilder(referralInfo.getMaterial());

            // With images, the subtitle gets a "learn more" link that opens the messages dialog.
            // Without images it falls back to a terms link from remote config, shown only when
            // both its URL and its label are non-blank.
            if (!AppHelper.isListEmpty(referralInfo.getImages()))
            {
                // The label has its own leading space and another is appended before it, so
                // material "Earn rewards." becomes "Earn rewards.  Learn more" with two spaces.
                SpannableString learnMoreSpannable = new SpannableString(" " + getResources().getString(R.string.learn_more));
                learnMoreSpannable.setSpan(new CustomTypefaceSpan(0), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                learnMoreSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_f68c24)), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                learnMoreSpannable.setSpan(new CustomTypefaceSpan(2), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                learnMoreSpannable.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        showMessagesDialog();
                        if (!StringHelper.isBlank(referralInfo.getName())) {
                            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Referral", "ReferralInitiated", referralInfo.getName(), null);
                        }
                        widget.invalidate();
                    }

                    // Overriding without calling super drops the default link underline and link
                    // colour, so the orange ForegroundColorSpan decides how the label looks.
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.append(" ").append(learnMoreSpannable);
            }
            else {
                final String webUrl = RemoteConfig.getInstance(this).getRefferalModel().getTncLinkUrl();
                final String webUrlLabel = RemoteConfig.getInstance(this).getRefferalModel().getTncLinkTitle();
                if (!StringHelper.isBlank(webUrlLabel) && !StringHelper.isBlank(webUrl)) {
                    SpannableString learnMoreSpannable = new SpannableString(" " + webUrlLabel);
                    learnMoreSpannable.setSpan(new CustomTypefaceSpan(0), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    learnMoreSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_f68c24)), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    learnMoreSpannable.setSpan(new CustomTypefaceSpan(2), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    learnMoreSpannable.setSpan(new ClickableSpan() {
                        public void onClick(View widget) {
                            NavigationHelper.openWebPage(ValvavoRefferalProgramActivity.this, webUrl, getString(R.string.guess_terms_condition));
                        }

                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(" ").append(learnMoreSpannable);
                }
            }
            // LinkMovementMethod is needed for taps on the ClickableSpan to reach onClick; without
            // it the label is only styled text.
            subTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            subTitleView.setText(ssb);
            subTitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            // When the material text is blank, the whole subtitle is hidden, including any link.
            subTitleView.setVisibility(View.GONE);
        }

    }

    private void initViews()
    {
        bottomBar = (LinearLayout)findViewById(R.id.render_bottombar);
        NavigationHelper.setupBottomTab(this, bottomBar, 1, false, "Referral");
        bottomBar.setVisibility(View.GONE);
        bannerImage = (ScaleImageView)findViewById(R.id.main_referral_banner_image);
        referralCodeView = (TextView)findViewById(R.id.txt_refferal_code);
        subTitleView = (TextView)findViewById(R.id.txt_sub_title);
        referralCodeView.setOnClickListener(this);
        findViewById(R.id.btn_invite_friends).setOnClickListener(this);
    }

    private void loadBanner()
    {
        // The banner URL comes from remote config, not from the referral response. Nothing loads
        // when it is blank.
        String bannerImageUrl = RemoteConfig.getInstance(this).getRefferalModel().getBanner();
        if (!StringHelper.isBlank(bannerImageUrl))
        {
            String imageUrl = AppHelper.buildImageUrlForView(bannerImageUrl, bannerImage, this);
            ImageLoader2.load(ImageLoader2.requestManager(this), bannerImage, imageUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has no items. This only re-applies the toolbar setup, which the guard in
        // setupToolbar keeps from looping.
        setupToolbar();
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        // Home finishes the activity with the slide-out animation but still passes the item to the
        // base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBlock(ResponseHolder responseHolder)
    {
        // If the referral response fails, is not selected, or has a blank code, the activity shows
        // the response message and closes.
        if (responseHolder.getPageIndex() == 141)
        {
            setInterstitialVisible((View) null, false);
            if (responseHolder.getCallback().isSelected()) {
                referralInfo = ((ProductDetails3)responseHolder.getRawData());
                if ((referralInfo != null) && (!StringHelper.isBlank(referralInfo.getName()))) {
                    showContent();
                    return;
                }
            }
            showMessage(responseHolder.getMessage());
            finish();
        }
        else if (responseHolder.getPageIndex() == 140) {
            // Only when getMaxRetries() equals 6 does the String raw data replace the category and
            // in-stock get set, which makes later invites share at once. The share goes out in
            // either case.
            if (responseHolder.getMaxRetries() == 6) {
                referralInfo.setCategory((String)responseHolder.getRawData());
                referralInfo.setInStock(true);
            }
            hideProgressDialog();
            shareReferral();
        }

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_invite_friends:
                inviteFriends();
                break;
            case R.id.txt_refferal_code:
                // Reads referralInfo directly, so it relies on the data having loaded before the
                // code view is tapped.
                AppHelper.copyToClipboard(this, referralInfo.getName());
                AppHelper.showToast(this, getString(R.string.your_referral_code) + referralInfo.getName() + getString(R.string.has_been_copied));
                break;
        }
    }

    private void inviteFriends()
    {
        if (referralInfo.isInStock()) {
            shareReferral();
        } else if ((referralInfo.getCategory() != null) && (!referralInfo.getCategory().toLowerCase().contains("link.example"))) {
            showLoading("Loading");
            requestShortUrl(referralInfo.getCategory());
        } else {
            shareReferral();
        }
    }

    private void showMessagesDialog()
    {
        // A new dialog is created only when none exists or the previous one is no longer visible,
        // so repeated taps do not stack dialogs.
        if ((this.messagesDialog == null) || (!this.messagesDialog.isVisible())) {
            this.messagesDialog = ReferralCodeDialog.newInstance(referralInfo);
            this.messagesDialog.setRetainInstance(true);
            this.messagesDialog.show(getSupportFragmentManager(), "com.valvavo.dialog.ReferralMessagesDialog");
        }
    }

    private void shareReferral()
    {

        String subject = this.referralInfo.getDescription();
        // A blank description falls back to the generic invite string. The chooser title below
        // still uses the raw description.
        if (StringHelper.isBlank(subject)) {
            subject = getString(R.string.invites_you_to_earn);
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.SUBJECT", subject);

        StringBuilder extraTextString = new StringBuilder(referralInfo.getUrl());
        if (!extraTextString.toString().endsWith(" ")) {
            extraTextString.append(" ");
        }
        extraTextString.append(referralInfo.getCategory());
        shareIntent.putExtra("android.intent.extra.TEXT", extraTextString.toString());
        startActivity(Intent.createChooser(shareIntent, referralInfo.getDescription()));
    }

    private void requestShortUrl(String bitlyUrl)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The category is wrapped in a store URL before shortening, and the result comes back
            // to onBlock under id 140. If building the JSON fails, nothing is sent and the
            // exception is only printed.
            jsonObject.put("url", "http://www.store.example/?url=" + bitlyUrl);
            ChainedRequest chainedRequest = CacheRouter.getInstance().fetchTinyUrl(this, getActivityKey(), jsonObject);
            chainedRequest.onTaskResult(this);
            chainedRequest.setRequestId(140);
            chainedRequest.execute();
            return;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void handleTrackedResult(TrackedRequest trackedRequest) {
        // Results that arrive after the activity starts finishing are ignored, so onBlock never
        // touches views or calls finish on a dying activity.
        if (!isFinishingOrDestroyed()) {
            onBlock(trackedRequest.getResponse());
        }
    }

    @Override
    public void executeResult(ChainedRequest chainedRequest) {
        if (!isFinishingOrDestroyed())
            onBlock(chainedRequest.getResponse());
    }
}
