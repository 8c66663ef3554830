/*
 * Turns a parsed deep link into an Android Intent for the matching screen. createDeepLinkIntent
 * first runs trackDeepLink, which sends analytics and stores UTM data. It then switches on the
 * link's page code and reads the path segments, query parameters and extras to fill the Intent,
 * using the public helper factories for catalog, product, cart, wishlist and visibility screens.
 * Many branches check login state. For a guest they target ValvavoAuthActivity and put a "cpnname"
 * ComponentName naming the screen to continue to after login. Some codes yield null: an unknown
 * code, a user who is already logged in, or a failed gate. Others only cause a side effect, such
 * as opening settings, showing an install prompt or enabling in-app updates.
 */
package com.valvavo.android.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.login.ValvavoAuthActivity;
import com.valvavo.android.login.ValvavoMainLoginCheckoutFragment;
import com.valvavo.android.login.ValvavoMainLoginFragment;
import com.valvavo.android.login.ValvavoSignUpFragment;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.InAppUpdateManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.order.myorder.ValvavoMyOrderTabActivity;
import com.valvavo.android.order.myreturn.MyReturnListTabActivity;
import com.valvavo.android.view.activity.AccountSectionActivity;
import com.valvavo.android.view.activity.BrandDetailActivity;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.CategoriesActivity;
import com.valvavo.android.view.activity.DeepLinkActivity;
import com.valvavo.android.view.activity.DeeplinkVisibilityActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.ValvavoOTPActivity;
import com.valvavo.android.view.activity.ValvavoRefferalProgramActivity;
import com.valvavo.android.view.activity.ValvavoSearchActivity;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;
import com.valvavo.android.view.activity.JuiceArticleDetailActivity;
import com.valvavo.android.view.activity.JuiceArticleListActivity;
import com.valvavo.android.view.activity.LuxuryWebViewActivity;
import com.valvavo.android.view.activity.MyProfileActivity;
import com.valvavo.android.view.activity.NewCategoryActivity;
import com.valvavo.android.view.activity.NewsletterUnsubscribeActivity;
import com.valvavo.android.view.activity.OrderTrackingLoginWithPackageCancellationActivity;
import com.valvavo.android.view.activity.OrderTrackingOrderDetailWithPackageCancelationActivity;
import com.valvavo.android.view.activity.PersonalizedCatalogActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.PushkarInboxActivity;
import com.valvavo.android.view.activity.RatingsActivity;
import com.valvavo.android.view.activity.RecommendationActivity;
import com.valvavo.android.view.activity.ReturnOrderDetailActivity;
import com.valvavo.android.view.activity.VideoActivity;
import com.jalrafen.mynaco.builders.resultset.Referrer;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Each result depends on the arguments plus app-wide
 * state read through AppHelper, RemoteConfig, MobileAppsConfig, FeatureFlags and SessionFlags.
 */
public class DeepLinkIntentFactory {
    /**
     * Returns null when the link or its page is missing, when the page code matches no case, or
     * when the chosen branch builds nothing. Callers must be ready for null. The "segment" case
     * can return early with a brand intent; every other path ends at the final return.
     */
    public static Intent createDeepLinkIntent(Context context, DeepLinkUri deepLinkUri) {
        Intent intent = null;
        // This check runs before tracking, so a link without a page code is neither tracked nor
        // routed.
        if (deepLinkUri == null || StringHelper.isBlank(deepLinkUri.getPage())) {
            return null;
        }
        // Tracking runs before routing. Analytics, the UTM launch event and stored UTM values are
        // therefore recorded even for codes that return no intent, such as "jsettings", "install"
        // or "iau".
        trackDeepLink(context, deepLinkUri.getExtras(), deepLinkUri.getUri());
        switch (deepLinkUri.getPage()) {
            // "c" and "n" share one route. Multi-segment paths, or a single segment with a
            // trailing slash, go to the filtered visibility screen; anything else becomes a
            // catalog URL.
            case "c":
            case "n":
                StringBuffer url = new StringBuffer();

                // With segments ["men","shoes"], or ["shoes"] and a URI path ending in "/", the
                // link goes to createFilteredVisibilityIntent. With ["shoes"] and no trailing
                // slash, it falls to the catalog branch.
                if (deepLinkUri.getPathSegments().length > 1 || (deepLinkUri.getPathSegments().length == 1 && deepLinkUri.getUri().getPath().endsWith("/"))) {
                    intent = createFilteredVisibilityIntent(context, deepLinkUri);

                } else {
                    if (deepLinkUri.getPathSegments() != null) {
                        // Only zero or one segment reaches this loop. The join therefore yields ""
                        // or that single segment; for example ["shoes"] gives "shoes", with no
                        // slash added after the last item.
                        for (int index = 0; index < deepLinkUri.getPathSegments().length; index++) {
                            url.append(deepLinkUri.getPathSegments()[index]);
                            url.append(index < (deepLinkUri.getPathSegments().length - 1) ? "/" : "");

                        }
                    }
                    // The presence test uses the decoded query, but the raw, still percent-encoded
                    // query is appended. For example, "sort=price%20asc" stays encoded, giving
                    // "shoes?sort=price%20asc".
                    if (!StringHelper.isBlank(deepLinkUri.getUri().getQuery())) {
                        url.append("?");
                        url.append(deepLinkUri.getUri().getRawQuery());
                    }
                    // The catalog screen receives a relative path plus optional query, not a full
                    // URL.
                    intent = createCatalogIntent(context, url.toString());
                }
                break;
            // Builds a full web URL from the query parameters alone; the path segments are
            // ignored.
            case "weblink":
                StringBuilder webLink = new StringBuilder("");
                HashMap<String, String> urlParam = deepLinkUri.getQueryParams();

                // With no parameters, webLink stays empty and the web view intent is still created
                // with an empty URL extra.
                if (urlParam != null && urlParam.size() > 0) {
                    // The first parameter value is the base url, the rest are appended as query params
                    boolean isFirst = true;
                    // The loop walks keySet() of a HashMap, so "first" means first in that map's
                    // iteration order.
                    for (String key : urlParam.keySet()) {
                        String value = urlParam.get(key);
                        if (isFirst) {
                            webLink.append(value);
                            isFirst = false;
                            continue;
                        }

                        // Each later pair is added through AppHelper.appendQueryParam to the URL
                        // built so far, and the builder is replaced with the returned string.
                        webLink = new StringBuilder(AppHelper.appendQueryParam(webLink.toString(), new String[]{key, value}));
                    }
                }

                // Every weblink opens in ValvavoWebViewActivity with the fixed header title
                // "Storefront".
                intent = new Intent(context, ValvavoWebViewActivity.class);
                intent.putExtra("static_web_page_url", webLink.toString());
                intent.putExtra("web_page_header_title", "Storefront");
                break;
            // Only the first segment is used as the catalog path. A link with no segments leaves
            // the intent null.
            case "s":
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0)
                    intent = createPathCatalogIntent(context, deepLinkUri.getPathSegments()[0]);
                break;
            // The first segment "isLoginRequired", matched without regard to case, asks for login
            // before the cart opens. A user who is already logged in cancels that request, so
            // createCartIntent(true) is used only for guests.
            case "cart":
                boolean isLoginRequired = false;
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0 && deepLinkUri.getPathSegments()[0].equalsIgnoreCase("isLoginRequired")) {
                    isLoginRequired = true;
                }

                if (isLoginRequired && AppHelper.isUserLoggedIn(context)) {
                    isLoginRequired = false;
                }
                intent = createCartIntent(context, isLoginRequired);
                break;
            case "w":
                intent = createWishlistIntent(context);
                break;
            // Uses three routes on the first segment. ["pid","ABC"] opens product detail for "ABC"
            // with isPid true. ["12345"] opens product detail with isPid false. Any other value,
            // including a lone ["pid"], goes to the visibility screen with that segment as the
            // SKU. No segments leaves the intent null.
            case "d":
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0 && deepLinkUri.getPathSegments()[0] != null) {
                    if (deepLinkUri.getPathSegments()[0].equalsIgnoreCase("pid") && deepLinkUri.getPathSegments().length > 1) {
                        intent = createProductDetailIntent(context, deepLinkUri.getPathSegments()[1], true);
                    } else if (deepLinkUri.getPathSegments()[0].matches("[0-9]+")) {
                        intent = createProductDetailIntent(context, deepLinkUri.getPathSegments()[0], false);
                    } else {
                        // The java.net.URI is re-parsed into an android.net.Uri so it can be set
                        // as the intent's data.
                        intent = createVisibilityIntent(context, deepLinkUri.getPathSegments()[0], null, Uri.parse(deepLinkUri.getUri().toString()));
                    }
                }
                break;
            // "r" opens sign-up for guests. A logged-in user gets a toast, but only when the
            // context is an Activity, and the method returns null.
            case "r":
                if (AppHelper.isUserLoggedIn(context)) {
                    if (context instanceof Activity)
                        AppHelper.showToast((Activity) context, R.string.user_already_logged_in);
                } else {
                    intent = new Intent(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoSignUpFragment.class.getName());
                    // A non-blank first segment is passed on as the referral code for the sign-up
                    // form.
                    if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0 && !StringHelper.isBlank(deepLinkUri.getPathSegments()[0])) {
                        intent.putExtra("referral_code_from_utm", deepLinkUri.getPathSegments()[0]);
                    }
                }
                break;
            // "l" opens the main login for guests. A logged-in user gets the same toast-or-nothing
            // handling as "r".
            case "l":
                if (AppHelper.isUserLoggedIn(context)) {
                    if (context instanceof Activity)
                        AppHelper.showToast((Activity) context, R.string.user_already_logged_in);
                } else {
                    intent = new Intent(context, ValvavoAuthActivity.class);
                    // Sets the RemoteConfig page key to "deeplink" as a side effect while the
                    // intent is built, whether or not the caller starts it.
                    RemoteConfig.getInstance(context).setPageKey("deeplink");
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                }
                break;
            // The account screen always opens; for a guest, screen_mode 401 is added.
            case "me":
                intent = new Intent(context, AccountSectionActivity.class);
                if (!AppHelper.isUserLoggedIn(context))
                    intent.putExtra("screen_mode", 401);
                // Only extras carrying is_from_tab_clicked true add the carry-on flag and
                // component, which name AccountSectionActivity.
                if (deepLinkUri.getExtras() != null && deepLinkUri.getExtras().getBoolean("is_from_tab_clicked", false)) {
                    intent.putExtra("is_from_tab_clicked", true);
                    intent.putExtra("_INTENT_EXTRA_DEEPLINK_CARRY_ON", true);
                    intent.putExtra("_INTENT_EXTRA_DEEPLINK_CARRY_ON_COMPONENT", new ComponentName(context, AccountSectionActivity.class));
                }
                break;
            // "rt" handles returns. For a logged-in user, a first segment of "history" (any case)
            // opens the return list; any other value, or no segment, opens the return detail
            // screen.
            case "rt":
                if (AppHelper.isUserLoggedIn(context)) {
                    if ((deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) && (deepLinkUri.getPathSegments()[0] != null && deepLinkUri.getPathSegments()[0].equalsIgnoreCase("history"))) {
                        intent = new Intent(context, MyReturnListTabActivity.class);
                        intent.putExtra("_INTENT_EXTRA_DEEPLINK_RETUN_HISTORY", true);
                    } else {
                        intent = new Intent(context, ReturnOrderDetailActivity.class);
                    }
                } else {
                    intent = new Intent(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    // For a guest with any segment, login continues to the return list with the
                    // history flag, whatever the segment says.
                    if ((deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0)) {
                        ComponentName componentName = new ComponentName(context, MyReturnListTabActivity.class);
                        intent.putExtra("_INTENT_EXTRA_DEEPLINK_RETUN_HISTORY", true);
                        intent.putExtra("cpnname", componentName);
                    }
                }
                // Runs for every branch above, so the first segment is stored as the return id
                // even when it is "history". For ["R1","O9"] the extras get return id "R1" and
                // order id "O9".
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) {
                    intent.putExtra("_INTENT_EXTRA_RETURN_ID", deepLinkUri.getPathSegments()[0]);
                    if (deepLinkUri.getPathSegments().length > 1)
                        intent.putExtra("_INTENT_EXTRA_ORDER_ID", deepLinkUri.getPathSegments()[1]);
                }
                break;
            // Order tracking. Reads "email" and "order_nr" (keys matched without regard to case)
            // from the query and URL-decodes them as UTF-8. A path segment then replaces the order
            // number.
            case "ot":
                intent = new Intent(context, ValvavoMyOrderTabActivity.class);
                String orderNo = null;
                String emailId = null;
                // Both the query parsing and the path override sit in one try. If decoding throws
                // on malformed percent escapes, the path segment is not applied, the error is
                // logged and the intent is still returned.
                try {
                    final HashMap<String, String> queryParams = deepLinkUri.getQueryParams();
                    if (queryParams != null && queryParams.size() > 0) {
                        final Set<String> strings = queryParams.keySet();
                        Iterator<String> iterator = strings.iterator();
                        while (iterator.hasNext()) {
                            String keyParam = iterator.next();
                            String value = queryParams.get(keyParam);
                            if ("email".equalsIgnoreCase(keyParam))
                                emailId = URLDecoder.decode(value, "utf-8");
                            if ("order_nr".equalsIgnoreCase(keyParam))
                                orderNo = URLDecoder.decode(value, "utf-8");
                        }
                    }
                    // An order number in the path takes precedence over the query parameter
                    if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0)
                        orderNo = deepLinkUri.getPathSegments()[0];
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // Blank values are left off the intent rather than passed as empty strings.
                if (!StringHelper.isBlank(orderNo))
                    intent.putExtra("order_no_frm_deeplink", orderNo);

                if (!StringHelper.isBlank(emailId))
                    intent.putExtra("order_email_frm_deeplink", emailId);

                // a guest tracks the order by the number and email the link carries
                if (!AppHelper.isUserLoggedIn(context)) {
                    // setClass swaps only the target, so the order number and email extras put
                    // above go to the guest tracking screen as well.
                    intent.setClass(context, OrderTrackingLoginWithPackageCancellationActivity.class);
                }
                break;
            // The referral value from the first segment is put before the login check. A guest
            // keeps it after setClass redirects the same intent to login.
            case "referral":
                intent = new Intent(context, ValvavoRefferalProgramActivity.class);
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0 && !StringHelper.isBlank(deepLinkUri.getPathSegments()[0])) {
                    intent.putExtra("value", deepLinkUri.getPathSegments()[0]);
                }
                // For guests, login shows referral-specific title, message, subtitle, bold text
                // and banner. These are read from RemoteConfig's referral config and continue to
                // the referral screen.
                if (!AppHelper.isUserLoggedIn(context)) {
                    intent.setClass(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    intent.putExtra("fragMessage", context.getString(R.string.referral_login_message));
                    intent.putExtra("cpnname", new ComponentName(context, ValvavoRefferalProgramActivity.class));
                    intent.putExtra("title", context.getString(R.string.invite_your_friends));
                    intent.putExtra("subtitle", RemoteConfig.getInstance(context).getReferralConfig().getReferLoginText());
                    intent.putExtra("bannerUrl", RemoteConfig.getInstance(context).getReferralConfig().getBanner());
                    intent.putExtra("subtitle_bold_text", RemoteConfig.getInstance(context).getReferralConfig().getReferLoginBoldText());
                }
                break;
            // The two conditions lead to the same steps. Either one increments the stored rating
            // count, saves the current time and sends a rating event before opening the rating
            // screen; if neither holds, the intent stays null.
            case "rate":
                if (AppHelper.isRatingCountReached(context)) {
                    AppHelper.incrementRatingCount(context);
                    AppHelper.saveRatingShownTime(context, System.currentTimeMillis());
                    // The event label is the count after the increment; for example, a stored
                    // count of 2 is reported as "3".
                    AnalyticsTracker.trackEvent(null, "Play Store Rating", "Rating Shown", String.valueOf(AppHelper.getRatingCount(context)));
                    intent = new Intent(context, RatingsActivity.class);
                } else if (AppHelper.isRatingReviewDue(context)) {
                    AppHelper.incrementRatingCount(context);
                    AppHelper.saveRatingShownTime(context, System.currentTimeMillis());
                    AnalyticsTracker.trackEvent(null, "Play Store Rating", "Rating Shown", String.valueOf(AppHelper.getRatingCount(context)));
                    intent = new Intent(context, RatingsActivity.class);
                }
                break;
            // Opens the inbox with an explicit null Parcelable under "drawer".
            case "nc":
                intent = new Intent(context, PushkarInboxActivity.class);
                intent.putExtra("drawer", (Parcelable) null);
                break;
            // Opens settings directly only in developer mode. This case always returns null.
            case "jsettings":
                if (SessionFlags.isDeveloperMode)
                    NavigationHelper.openSettings(context);
                break;
            // The OTP screen opens only for a logged-in user whose phone is not yet verified and
            // when OTP is enabled. Otherwise the result is null.
            case "verify":
                if (AppHelper.isUserLoggedIn(context) && !AppHelper.isPhoneVerified(context) && AppHelper.isOtpEnabled()) {
                    intent = new Intent(context, ValvavoOTPActivity.class);
                    if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length >= 1) {
                        String phoneNo = deepLinkUri.getPathSegments()[0];
                        intent.putExtra("phone", phoneNo);
                    }
                }
                break;
            // Package tracking. Both branches carry the first segment as the order number; a guest
            // logs in first, then continues to the order detail screen.
            case "pt":
                if (AppHelper.isUserLoggedIn(context)) {
                    intent = new Intent(context, OrderTrackingOrderDetailWithPackageCancelationActivity.class);
                    if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0)
                        intent.putExtra("order_no_frm_deeplink", deepLinkUri.getPathSegments()[0]);
                } else {
                    intent = new Intent();
                    intent.setClass(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    intent.putExtra("cpnname", new ComponentName(context, OrderTrackingOrderDetailWithPackageCancelationActivity.class));
                    if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0)
                        intent.putExtra("order_no_frm_deeplink", deepLinkUri.getPathSegments()[0]);
                }
                // A second segment is passed as the product SKU, so ["O1","SKU9"] sets order "O1"
                // and SKU "SKU9" on whichever intent was built.
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 1) {
                    intent.putExtra("product_sku", deepLinkUri.getPathSegments()[1]);
                }
                break;
            // A guest's login continues to the account section, not to the profile screen a
            // logged-in user would get.
            case "personal":
                if (AppHelper.isUserLoggedIn(context)) {
                    intent = new Intent(context, MyProfileActivity.class);
                } else {
                    intent = new Intent(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    intent.putExtra("cpnname", new ComponentName(context, AccountSectionActivity.class));
                }
                break;
            // With a segment, brand detail opens with that segment as the brand id and a Deeplink
            // referrer. Without one, the category screen opens on tab 1 with CLEAR_TOP.
            case "bs":
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length >= 1) {
                    intent = new Intent(context, BrandDetailActivity.class);
                    intent.putExtras(createReferreralBundle());
                    String brandId = deepLinkUri.getPathSegments()[0];
                    intent.putExtra("brand", brandId);
                } else {
                    intent = new Intent(context, NewCategoryActivity.class);
                    intent.putExtra("tab", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case "sl":
                intent = new Intent(context, ValvavoSearchActivity.class);
                intent.putExtra("is_search", true);
                intent.putExtra("SEARCH_GA_EVENT_EXTRA", "shortcuts");
                // setFlags replaces all flags, so it must come before the optional addFlags.
                // Reversing the order would drop REORDER_TO_FRONT.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (FeatureFlags.isReorderToFrontEnabled())
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            case "subscription":
                intent = new Intent(context, NewsletterUnsubscribeActivity.class);
                break;
            // Either category activity gets CLEAR_TOP, so an existing instance in the task is
            // reused instead of stacked.
            case "categories":
                if (AppHelper.isNewCategoryEnabled(context))
                    intent = new Intent(context, NewCategoryActivity.class);
                else
                    intent = new Intent(context, CategoriesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            // Each segment is appended to WEB_BASE_URL followed by "/". Segments ["sale","men"]
            // give base + "sale/men/"; with no segments the base URL is used as is.
            case "fswv":
                StringBuilder urlWebViewBuilder = new StringBuilder(AppConstants.WEB_BASE_URL);
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) {
                    String[] pathSegments = deepLinkUri.getPathSegments();
                    for (String pathSegment : pathSegments) {
                        urlWebViewBuilder.append(pathSegment).append("/");
                    }
                }
                String urlLuxuryWebView = urlWebViewBuilder.toString();

                // Every query pair is added with AppHelper.appendQueryParam, in the HashMap's key
                // order.
                HashMap<String, String> urlParamL = deepLinkUri.getQueryParams();
                if (urlParamL != null && urlParamL.size() > 0) {
                    for (String key : urlParamL.keySet()) {
                        String value = urlParamL.get(key);
                        urlLuxuryWebView = AppHelper.appendQueryParam(urlLuxuryWebView, new String[]{key, value});
                    }
                }
                // createLuxuryWebIntent also appends the mobile version parameter to the URL.
                intent = createLuxuryWebIntent(context, urlLuxuryWebView);
                // For a guest, the same intent, with its URL extra, is redirected to login and
                // continues to the luxury web view.
                if (!AppHelper.isUserLoggedIn(context)) {
                    intent.setClass(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    intent.putExtra("cpnname", new ComponentName(context, LuxuryWebViewActivity.class));
                }
                break;
            // Builds the URL like "fswv" but opens ValvavoWebViewActivity. The URL is passed
            // through AppHelper.prepareWebUrl, and the header comes from a "title" parameter.
            case "wv":
                StringBuilder urlWebView = new StringBuilder(AppConstants.WEB_BASE_URL);
                String webTitle = null;

                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) {
                    String[] pathSegments = deepLinkUri.getPathSegments();
                    for (String pathSegment : pathSegments) {
                        urlWebView.append(pathSegment).append("/");
                    }
                }
                HashMap<String, String> webViewParams = deepLinkUri.getQueryParams();

                if (webViewParams != null && webViewParams.size() > 0) {

                    // A "title" parameter is both appended to the URL and used as the header.
                    // Without it, the header extra is null.
                    for (String key : webViewParams.keySet()) {
                        String value = webViewParams.get(key);
                        urlWebView = new StringBuilder(AppHelper.appendQueryParam(urlWebView.toString(), new String[]{key, value}));
                        try {
                            if (key.equals("title")) {
                                webTitle = value;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            Logger.logError("invalid url params." + e.getStackTrace());
                        }
                    }
                }

                intent = new Intent(context, ValvavoWebViewActivity.class);
                intent.putExtra("static_web_page_url", AppHelper.prepareWebUrl(urlWebView.toString()));
                intent.putExtra("web_page_header_title", webTitle);

                break;
            // The config value "juice_web_enabled" defaults to "1", which opens the article in the
            // web view. Any other value opens the native detail screen with the first segment as
            // article id.
            case "article":
                if (MobileAppsConfig.getInstance().getValue("configuration",
                        "juice_web_enabled", "1")
                        .equalsIgnoreCase("1")) {
                    intent = createJuiceArticleIntent(context, deepLinkUri);
                } else {
                    intent = new Intent(context, JuiceArticleDetailActivity.class);
                    if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) {
                        intent.putExtra("article_id", deepLinkUri.getPathSegments()[0]);
                    }
                    // NEW_TASK with CLEAR_TOP lets the native screen start from a non-Activity
                    // context and clears anything above an existing instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            // Uses the same config switch as "article"; with segments, the web route opens an
            // article page rather than the list.
            case "articlelist":
                if (MobileAppsConfig.getInstance().getValue("configuration",
                        "juice_web_enabled", "1")
                        .equalsIgnoreCase("1")) {
                    intent = createJuiceArticleIntent(context, deepLinkUri);
                } else {
                    intent = new Intent(context, JuiceArticleListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            // Runs only when video is enabled; otherwise the result is null.
            case "video":
                if (AppHelper.isVideoEnabled()) {
                    intent = new Intent(context, VideoActivity.class);
                    Bundle bundle = deepLinkUri.getExtras();
                    // The recommendation data comes from the "_INTENT_EXTRA_DATA" parcelable in
                    // the link's extras, when extras exist.
                    if (bundle != null) {
                        intent.putExtra("recommendation_data", (Parcelable) bundle.getParcelable("_INTENT_EXTRA_DATA"));
                    }
                    // Only the first key in keySet order becomes the "url" extra, as "key=value";
                    // ?v=abc gives "v=abc" and any other pairs are dropped.
                    final HashMap<String, String> queryParams = deepLinkUri.getQueryParams();
                    final String[] extras = queryParams.keySet().toArray(new String[0]);
                    if (queryParams.size() > 0)
                        intent.putExtra("url", extras[0] + "=" + queryParams.get(extras[0]));

                }
                break;
            // Without a "_INTENT_EXTRA_DATA" extra, the intent stays null.
            case "rall":
                if (deepLinkUri.getExtras() != null && deepLinkUri.getExtras().containsKey("_INTENT_EXTRA_DATA")) {
                    intent = new Intent(context, RecommendationActivity.class);
                    intent.putExtra("recommendation_data", (Parcelable) deepLinkUri.getExtras().getParcelable("_INTENT_EXTRA_DATA"));
                }
                break;
            // With no segments, the main screen opens with no extras.
            case "segment":
                intent = new Intent(context, ValvavoMainActivity.class);
                if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) {
                    // ["sis","B7"] returns brand detail for "B7" at once. A lone ["sis"] does not
                    // match and lands on segment page "sis".
                    if (deepLinkUri.getPathSegments().length > 1 && deepLinkUri.getPathSegments()[0].equals("sis")) {
                        intent = new Intent(context, BrandDetailActivity.class);
                        intent.putExtras(createReferreralBundle());
                        String brandId = deepLinkUri.getPathSegments()[1];
                        intent.putExtra("brand", brandId);
                        return intent;
                    }
                    // The first segment is passed both as the page and as the segment page name.
                    // NEW_TASK with CLEAR_TOP resets the task to this main screen.
                    intent.putExtra("extra_page", deepLinkUri.getPathSegments()[0]);
                    intent.putExtra("land_on_segment_from_deep_link", true);
                    intent.putExtra("segment_page_name", deepLinkUri.getPathSegments()[0]);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            // Credits live in the account section. A guest logs in first and continues there.
            case "credits":
                if (AppHelper.isUserLoggedIn(context)) {
                    intent = new Intent(context, AccountSectionActivity.class);
                    intent.putExtra("is_coming_from_deeplink_for_credits", true);
                } else {
                    intent = new Intent(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    intent.putExtra("cpnname", new ComponentName(context, AccountSectionActivity.class));
                }
                break;
            // A logged-in user gets the order tab screen flagged as coming from track order. A
            // guest logs in first and continues to that screen.
            case "orderhistory":
                if (AppHelper.isUserLoggedIn(context)) {
                    intent = new Intent(context, ValvavoMyOrderTabActivity.class);
                    intent.putExtra("is_coming_from_track_order", true);
                } else {
                    intent = new Intent(context, ValvavoAuthActivity.class);
                    intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
                    intent.putExtra("cpnname", new ComponentName(context, ValvavoMyOrderTabActivity.class));
                }
                break;
            // Without a "url" query parameter the intent stays null. With one, its value is
            // decoded with Uri.decode before use.
            case "pct":
                HashMap<String, String> queryParam = deepLinkUri.getQueryParams();
                if (queryParam.containsKey("url")) {
                    intent = new Intent(context, PersonalizedCatalogActivity.class);
                    String encodedUrl = queryParam.get("url");
                    String decodedUrl = Uri.decode(encodedUrl);
                    intent.putExtra("url", decodedUrl);
                }
                break;
            // Only an instant app launched from an Activity shows the install prompt. The prompt
            // uses request code 100 and an install intent aimed at DeepLinkActivity with the app's
            // root deep link as data. This case always returns null.
            case "install":
                if (context instanceof Activity && InstantApps.isInstantApp(context)) {
                    final Activity activity = (Activity) context;
                    AppHelper.prepareInstantAppInstall(activity);
                    Intent installIntent = new Intent(context, DeepLinkActivity.class);
                    installIntent.setData(Uri.parse("storefront://in/"));
                    InstantApps.showInstallPrompt(activity, installIntent, 100, "");
                }
                break;
            // Only enables the in-app update manager when the context is an Activity, and always
            // returns null.
            case "iau":
                if (context instanceof Activity) {
                    InAppUpdateManager.getInstance(context).setEnabled(true);
                }
                break;
        }
        return intent;
    }

    /**
     * Creates a web view intent for a Juice article, or for the article list when no article id is given.
     */
    private static Intent createJuiceArticleIntent(Context context, DeepLinkUri deepLinkUri) {
        String listPage = MobileAppsConfig.getInstance()
                .getValue("configuration",
                        "juice_list_page",
                        "https://www.storefront.example/juicestyle/");

        String articleUrl = listPage;

        if (deepLinkUri.getPathSegments() != null && deepLinkUri.getPathSegments().length > 0) {
            String detailPage = MobileAppsConfig.getInstance().getValue("configuration",
                    "juice_detail_page", "https://www.storefront.example/juicestyle/article/{article-id}");
            articleUrl = StringHelper.replaceAllPairs(detailPage, "{article-id}", deepLinkUri.getPathSegments()[0]);
        }

        return createLuxuryWebIntent(context, articleUrl);
    }

    /**
     * Creates a luxury web view activity intent for the given url.
     */
    private static Intent createLuxuryWebIntent(Context context, String compatibleUrl) {
        Intent luxuryIntent = new Intent(context, LuxuryWebViewActivity.class);
        compatibleUrl = AppHelper.appendMobileVersion(compatibleUrl, "2");
        luxuryIntent.putExtra("static_web_page_url", compatibleUrl);
        return luxuryIntent;
    }

    /**
     * The same URL string is stored under the frag_tag resource key, "url" and the first header
     * value. The second header is left empty, and the source extras mark the link as the origin.
     */
    public static Intent createCatalogIntent(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.frag_tag), url);
        bundle.putBoolean("is_new", false);
        bundle.putString("url", url);
        bundle.putString("action_bar_header_value1", url);
        bundle.putString("action_bar_header_value2", "");
        bundle.putString("source_activity", "DeepLinkActivity");
        bundle.putString("extra_source_activity", " url: " + url);
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Prepends "/" only for the "url" and source extras. The header and frag tag keep the bare
     * path; for example, "sale" gives url "/sale" and header "sale".
     */
    public static Intent createPathCatalogIntent(Context context, String path) {
        Bundle bundle = new Bundle();
        String urlPath = "/" + path;
        bundle.putString("url", urlPath);
        bundle.putString("action_bar_header_value1", path);
        bundle.putString("action_bar_header_value2", "");
        bundle.putString(context.getString(R.string.frag_tag), path);
        bundle.putString("source_activity", "DeepLinkActivity");
        bundle.putString("extra_source_activity", " url: " + urlPath);
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The identifier goes into both "url" and "sku"; isPid tells the detail screen which kind it
     * is. The source label is joined with no separator, giving "... pathArray(startindex)123" for
     * "123".
     */
    public static Intent createProductDetailIntent(Context context, String identifier, boolean isPid) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra("actionField", "Deeplink");
        intent.putExtra("source_activity", "DeepLinkActivity");
        intent.putExtra("extra_source_activity", " pathArray(startindex)" + identifier );
        intent.putExtra("url", identifier);
        intent.putExtra("is_pid", isPid);
        intent.putExtra("sku", identifier);
        return intent;
    }

    /**
     * page_code is fixed to "d". The string argument is stored under "pid"; the only call in this
     * file passes null.
     */
    public static Intent createVisibilityIntent(Context context, String page, String jsonObject, Uri data) {
        Intent intent = new Intent(context, DeeplinkVisibilityActivity.class);
        intent.putExtra("is_new_dp", true);
        intent.putExtra("page_code", "d");
        intent.putExtra("sku", page);
        intent.putExtra("pid", jsonObject);
        intent.setData(data);
        return intent;
    }

    /**
     * True means login is required: checkout login, then the cart. False opens the cart directly,
     * reordering an existing instance to the front, and flags it to land on the cart.
     */
    public static Intent createCartIntent(Context context, boolean isCartIntent) {
        Intent intent = null;
        if (isCartIntent) {
            intent = new Intent(context, ValvavoAuthActivity.class);
            intent.putExtra("fragName", ValvavoMainLoginCheckoutFragment.class.getName());
            intent.putExtra("cpnname", new ComponentName(context, CartWishListActivity.class));
        } else {
            intent = new Intent(context, CartWishListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("landing_on_for_cart", true);
        }
        return intent;
    }

    /**
     * Checks login itself. The wishlist header bundle is added only when the wishlist opens
     * directly; a guest gets login with the wishlist as the continuation.
     */
    public static Intent createWishlistIntent(Context context) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_header_value1", "Your Wishlist");
        if (AppHelper.isUserLoggedIn(context)) {
            intent = new Intent(context, CartWishListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(context, ValvavoAuthActivity.class);
            intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
            intent.putExtra("cpnname", new ComponentName(context, CartWishListActivity.class));
        }
        return intent;
    }

    /**
     * A referrer bundle marking the screen name and type as "Deeplink", stored under "_referrer_"
     * for brand detail screens.
     */
    public static Bundle createReferreralBundle() {
        Bundle bundle = new Bundle();
        Referrer referrer = new Referrer();
        referrer.screenName = "Deeplink";
        referrer.screenType = "Deeplink";
        bundle.putSerializable("_referrer_", referrer);
        return bundle;
    }

    /**
     * The path is "/" plus the segments joined by "/", plus a trailing "/" when the URI path has
     * one; ["men","shoes"] with a trailing slash gives "/men/shoes/". Since the path starts with
     * "/", the path extra is always set.
     */
    public static Intent createFilteredVisibilityIntent(Context context, DeepLinkUri deepLinkUri) {
        StringBuilder path = new StringBuilder("/");
        for (int i = 0; i < deepLinkUri.getPathSegments().length; i++) {
            path.append(deepLinkUri.getPathSegments()[i]);
            path.append((i == deepLinkUri.getPathSegments().length - 1) ? "" : "/");
        }
        if (deepLinkUri.getUri().getPath().endsWith("/"))
            path.append("/");
        HashMap<String, String> queryParams = deepLinkUri.getQueryParams();
        JSONObject jsonObject = new JSONObject();
        if (queryParams != null && queryParams.size() > 0) {
            // Each filter value may hold several options separated by "--"
            for (String key : queryParams.keySet()) {
                String value = queryParams.get(key);
                // Blank keys, blank values and the skipped "u" key are left out of the filter.
                if (!StringHelper.isBlank(key) && !isSkippedParam(key) && !StringHelper.isBlank(value)) {
                    // Splitting on "--" turns color=red--blue into {"color":["red","blue"]}. Blank
                    // pieces are dropped. A value made only of separators, such as "--", still
                    // adds the key with an empty array.
                    String[] values = value.split("--");
                    JSONArray jsonArray = jsonObject.optJSONArray(key);
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    for (String v : values) {
                        if (!StringHelper.isBlank(v)) {
                            jsonArray.put(v);
                        }
                    }
                    try {
                        jsonObject.put(key, jsonArray);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        Intent intent = new Intent(context, DeeplinkVisibilityActivity.class);
        intent.putExtra("is_new_dp", true);
        // Carries the real page code ("c" or "n"), unlike createVisibilityIntent, which always
        // sends "d".
        intent.putExtra("page_code", deepLinkUri.getPage());
        if (path.length() > 0)
            intent.putExtra("path", path.toString());
        // The filter JSON is sent only when at least one key survived.
        if (jsonObject.length() > 0)
            intent.putExtra("filter", jsonObject.toString());
        intent.setData(Uri.parse(deepLinkUri.getUri().toString()));
        return intent;
    }

    /**
     * Skips only the "u" key, matched without regard to case.
     */
    private static boolean isSkippedParam(String key) {
        return key.equalsIgnoreCase("u");
    }

    /**
     * Builds a visibility intent for a known product. The SKU is stored under both
     * AppConstants.PRODUCT_SKU_KEY and "sku", and the data is a "d" page URI ending in the SKU.
     */
    public static Intent createProductVisibilityIntent(Context context, String sku, String productURL, String productName, String productBrand, String price, String categoryCode) {
        Intent intent = new Intent(context, DeeplinkVisibilityActivity.class);

        intent.putExtra("is_new_dp", true);
        intent.putExtra("page_code", "d");

        intent.putExtra(AppConstants.PRODUCT_SKU_KEY, sku);
        intent.putExtra(AppConstants.PRODUCT_NAME_KEY, productName);
        intent.putExtra(AppConstants.PRODUCT_BRAND_KEY, productBrand);
        // Strips "Rs." before formatting and trims the result. Price must not be null, since
        // replace is called on it directly.
        price = AppHelper.formatPrice(price.replace("Rs.", "")).trim();
        intent.putExtra(AppConstants.PRODUCT_PRICE_KEY, price);
        intent.putExtra(AppConstants.PRODUCT_URL_KEY, productURL);
        intent.putExtra("actionField", categoryCode);
        intent.putExtra("sku", sku);
        intent.setData(Uri.parse("storefront://in/d/" + sku));
        return intent;
    }

    /**
     * Starts from a product detail intent with isPid true and adds the same product extras as the
     * visibility version. The categoryCode overwrites the "actionField" value "Deeplink" set by
     * createProductDetailIntent.
     */
    public static Intent createProductCartIntent(Context context, String sku, String productURL, String productName, String productBrand, String price, String categoryCode) {

        Intent intent = createProductDetailIntent(context, sku, true);

        intent.putExtra(AppConstants.PRODUCT_SKU_KEY, sku);
        intent.putExtra(AppConstants.PRODUCT_NAME_KEY, productName);
        intent.putExtra(AppConstants.PRODUCT_BRAND_KEY, productBrand);
        price = AppHelper.formatPrice(price.replace("Rs.", "")).trim();
        intent.putExtra(AppConstants.PRODUCT_PRICE_KEY, price);
        intent.putExtra(AppConstants.PRODUCT_URL_KEY, productURL);
        intent.putExtra("actionField", categoryCode);
        intent.putExtra("sku", sku);
        intent.setData(Uri.parse("storefront://in/d/" + sku));
        return intent;
    }

    /**
     * Extras are tracked first. A UTM launch event is then sent for every link. Query-based steps
     * run only when the link has a query: the UTM params are always stored, while campaign data
     * and the deep link event are sent only when a non-blank campaign string is extracted.
     */
    public static void trackDeepLink(Context context, Bundle extras, URI toast) {
        trackDeepLinkExtras(extras, Uri.parse(toast.toString()));

        String urlUTMCode = toast.getQuery();
        BigDataEvents.sendUtmLaunch(context, toast.toString());

        if (urlUTMCode != null) {
            String utmCampaigns = AppHelper.extractUtmParams(urlUTMCode);
            AppHelper.storeUtmParams(urlUTMCode, context);
            if (!StringHelper.isBlank(utmCampaigns)) {
                AnalyticsTracker.setCampaignData(utmCampaigns);
                // A host and "?" are prefixed so that UrlQuerySanitizer parses the campaign string
                // as a query.
                EcommerceTracker.saveCampaignParams(context, new UrlQuerySanitizer("www.storefront.example/?" + utmCampaigns));
                MynacoEventTracker.sendDeeplinkEvent(context, toast.toString());
            }
        }
    }

    /**
     * A null bundle is replaced with an empty one, so later calls on extras never see null.
     */
    private static void trackDeepLinkExtras(Bundle extras, Uri uri) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBundle("GCM_PAYLOAD", extras);
        // A tracked event needs "extra_ga_category". The action and label are read with getString
        // and may be null.
        if (extras.containsKey("extra_ga_category")) {
            AnalyticsTracker.trackEvent((Bundle) null, extras.getString("extra_ga_category"),
                    extras.getString("extra_ga_action"), extras.getString("extra_ga_label"));
        }


    }

}
