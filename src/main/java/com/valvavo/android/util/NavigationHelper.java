/*
 * Static helpers that open app screens and compute UI values. URLs go through routeDeepLink, which
 * sends each one to the main page for a segment, a deep-link intent, an external app or browser,
 * the in-app web view, or a catalog link, in that order of checks. The drawer list is built from
 * the remote-config Drawer and adjusted for login state, session flags and update availability.
 * Badge helpers write the cached Valvavo.cartCount, and the countdown, spacing, image-ratio and
 * view-height helpers turn server values and display metrics into text spans and pixel sizes.
 * Nothing in the class keeps its own state: each call reads context, preferences or singletons
 * afresh.
 */
package com.valvavo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.deeplink.DeepLinkIntentFactory;
import com.valvavo.android.deeplink.DeepLinkUri;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.mainmenu.Drawer;
import com.valvavo.android.model.response.mainmenu.MenuNode;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.ValvavoPointsActivity;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;
import com.valvavo.android.view.activity.PhonePeActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.adapter.MenuAdapter;
import com.valvavo.android.view.widget.render.BottomTabWidget;
import com.valvavo.android.view.widget.render.RenderWidget;
import com.valvavo.android.view.widget.render.RenderWidgetFactory;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Holds only static members, so every helper takes the Context or views it works on as a
 * parameter.
 */
public class NavigationHelper {

    /**
     * Shortest entry point: routes the URL with no payload, no position and no analytics tracker.
     */
    public static void openDeepLink(Context context, String name, String url) {
        openDeepLinkWithData(context, name, url, null, null, null);
    }

    /**
     * Same routing as openDeepLink, but the tracker's bundle for the event is attached when the
     * link opens the main page or a catalog.
     */
    public static void openDeepLinkWithEvent(Context context, String urlName, String url, WeakReference<AnalyticsTracker> contextWeakReference, MynacoEvent event) {
        openDeepLinkWithData(context, urlName, url, null, contextWeakReference, event);
    }

    /**
     * Every public openDeepLink variant funnels into routeDeepLink, and this one passes -1 as the
     * position.
     */
    public static void openDeepLinkWithData(Context context, String urlName, String url, Parcelable parcelable, WeakReference<AnalyticsTracker> contextWeakReference, MynacoEvent event) {
        routeDeepLink(context, urlName, url, parcelable, -1, false, false, contextWeakReference, event);
    }

    /**
     * The index is handed on to openCategoryLink as its type argument when the URL falls through
     * to the catalog branch.
     */
    public static void openDeepLinkAt(Context context, String urlName, String url, int index, WeakReference<AnalyticsTracker> contextWeakReference, MynacoEvent event) {
        routeDeepLink(context, urlName, url, null, index, false, false, contextWeakReference, event);
    }

    private static void routeDeepLink(Context context, String urlName, String url, Parcelable parcelable, int index, boolean clearTaskRootAfterDeeplink, boolean isFromTabClicked, WeakReference<AnalyticsTracker> contextWeakReference, MynacoEvent event) {
        // A blank URL is ignored and nothing is opened.
        if (!StringHelper.isBlank(url)) {
            // The segment check must come before the generic deep-link check, because
            // getSegmentFromUrl only returns text for URLs that AppHelper.isValvavoDeepLink
            // already accepts; reversing them would open segment links as ordinary deep links.
            String segment = getSegmentFromUrl(url);
            if (!StringHelper.isBlank(segment)) {
                openMainPage(context, segment, contextWeakReference, event);
            } else if (AppHelper.isValvavoDeepLink(url)) {
                // Tab clicks are passed on as an extra, and the new-task flag is never requested
                // from this path.
                openDeepLinkIntent(context, url, parcelable, isFromTabClicked, false);
            } else if (AppHelper.isMyntraExternalUrl(url)) {
                NavigationHelper.openUrlExternal(context, url);
            } else if (AppHelper.isExternalHttpUrl(url)) {
                NavigationHelper.openWebPage(context, url, urlName);
            } else {
                NavigationHelper.openCategoryLink(context, "", url, index, contextWeakReference, event);
            }
        }
    }

    /**
     * Shows the expired-offer toast when ServerClock reports the end time has passed, and returns
     * true when the server time is outside the window built from the millisecond bounds.
     */
    public static boolean hasTimeElapsedOrToast(Context context, long startTimeInSeconds, long endTimeInSeconds) {
        // Both bounds arrive in seconds and are scaled by 1000, so 1700 seconds becomes 1,700,000
        // ms.
        long startMillis = startTimeInSeconds * 1000L;
        long endMillis = 1000L * endTimeInSeconds;
        if (ServerClock.getInstance().hasPassed(endTimeInSeconds)) {
            Toast.makeText(context, context.getString(R.string.msg_offer_expired), Toast.LENGTH_SHORT).show();
        }
        return ServerClock.getInstance().isWithinWindow(startMillis, endMillis) != true;
    }

    /**
     * The end time is scaled by 1000 before ServerClock measures the gap from the server's current
     * time.
     */
    public static long getRemainingTime(Context context, long endTimeInMillis) {
        return ServerClock.getInstance().millisUntil(endTimeInMillis * 1000L);
    }

    /**
     * The value is passed to ServerClock unscaled, unlike getRemainingTime.
     */
    public static long getRemainingSeconds(Context context, long elapsedTimeInMillis) {
        return ServerClock.getInstance().millisUntil(elapsedTimeInMillis);
    }

    /**
     * Both bounds go to ServerClock exactly as given, with no scaling.
     */
    public static boolean isWithinOffer(Context context, long startTimeInSeconds, long endTimeInSeconds) {
        return ServerClock.getInstance().isWithinWindow(startTimeInSeconds, endTimeInSeconds);
    }

    public static void openPhonePe(Activity activity, boolean isFromMe) {
        Intent intent = new Intent(activity, PhonePeActivity.class);
        intent.putExtra("isFromMe", isFromMe);
        // Request code 103 comes back in the calling activity's onActivityResult, so the caller
        // must match on that value.
        activity.startActivityForResult(intent, 103);
    }

    public static void openValvavoPoints(Activity activity, boolean isFromMe, SearchResult searchResult) {
        Intent intent = new Intent(activity, ValvavoPointsActivity.class);
        intent.putExtra("isFromMe", isFromMe);
        intent.putExtra("valvavo_points_data", searchResult);
        activity.startActivity(intent);
    }

    /**
     * Always read fresh from RemoteConfig, so it returns null whenever remote config has no
     * drawer.
     */
    public static Drawer getDrawer(Context context) {
        return RemoteConfig.getInstance(context).getDrawer();
    }

    public static MenuAdapter populateDrawerMenu(Context context, ListView listView) {
        return buildDrawerAdapter(context, listView);
    }

    /**
     * Builds the whole drawer list and installs it on the ListView, returning null without
     * touching the view when either the view or the remote drawer is missing.
     */
    public static MenuAdapter buildDrawerAdapter(Context context, ListView listView) {
        if (listView == null || getDrawer(context) == null)
            return null;

        // Works on a Drawer built from the remote one, so the key edits, inserts and removals
        // below go to that object rather than to the one RemoteConfig returned.
        Drawer drawer = new Drawer(getDrawer(context));
        // Only the first quick link whose icon is "signin" is adjusted, and the break stops the
        // loop after it.
        if (drawer.getQuickLinksMenu() != null && drawer.getQuickLinksMenu().size() > 0) {
            for (int i = 0; i < drawer.getQuickLinksMenu().size(); i++) {
                MenuNode menuNode = drawer.getQuickLinksMenu().get(i);
                if (menuNode != null && menuNode.getMeta() != null && !StringHelper.isBlank(menuNode.getMeta().getIcon())) {
                    if (menuNode.getMeta().getIcon().equalsIgnoreCase("signin")) {
                        // Swaps the label to match login state: a logged-in user sees "Logout" in
                        // place of the login screen name, and a logged-out user sees the login
                        // screen name in place of "Logout". Any other key is left as it is.
                        if (AppHelper.isLoggedIn(context) && menuNode.getMeta().getKey().equalsIgnoreCase(AppConstants.loginScreenName)) {
                            menuNode.getMeta().setKey("Logout");
                        } else if (!AppHelper.isLoggedIn(context) && (menuNode.getMeta().getKey().equalsIgnoreCase("Logout"))) {
                            menuNode.getMeta().setKey(AppConstants.loginScreenName);
                        }
                        drawer.getQuickLinksMenu().set(i, menuNode);
                        break;
                    }
                }
            }
        }
        // When logged in, the account-detail entry is added once at its configured index; the
        // contains check stops a second insert on repeated builds.
        if (AppHelper.isLoggedIn(context) && drawer.getQuickLinksMenu() != null && drawer.getQuickLinksMenu().size() > 0 && !drawer.getQuickLinksMenu().contains(drawer.getAccountDetailDrawerMenu())) {
            // List.add(index, item) accepts an index equal to the size, so both branches put the
            // entry at the configured position; with 5 quick links and index 5 it is appended at
            // the end.
            if (drawer.getQuickLinksMenu().size() == drawer.getAccountDetailDrawerMenuIndex())
                drawer.getQuickLinksMenu().add(drawer.getAccountDetailDrawerMenu());
            else
                drawer.getQuickLinksMenu().add(drawer.getAccountDetailDrawerMenuIndex(), drawer.getAccountDetailDrawerMenu());
        } else if (!AppHelper.isLoggedIn(context) && drawer.getQuickLinksMenu() != null && drawer.getQuickLinksMenu().size() > 0 && drawer.getQuickLinksMenu().contains(drawer.getAccountDetailDrawerMenu())) {
            // When logged out, the entry at the configured index is removed only if its icon
            // matches the account-detail icon, so an unrelated item at that position stays.
            MenuNode menuNode = drawer.getQuickLinksMenu().get(drawer.getAccountDetailDrawerMenuIndex());
            if (menuNode.getMeta().getIcon().equalsIgnoreCase(drawer.getAccountDetailDrawerMenu().getMeta().getIcon()))
                drawer.getQuickLinksMenu().remove(drawer.getAccountDetailDrawerMenuIndex());
        }

        // Final drawer order: login header, first-level items, arrivals/sales/brands, a header
        // slider, quick links, another header slider, support items, share and feedback, then
        // settings when a session is active.
        ArrayList<MenuNode> allMenuItems = drawer.getFirstleveMenu();
        // Puts the login header at position 0 of the first-level list before the other sections
        // are added after it.
        insertLoginItem(allMenuItems, context);
        allMenuItems.addAll(drawer.getArrivalSalesBrandsMenu());
        allMenuItems.add(drawer.getHeaderSliderMenu(""));
        // Quick links are added only after the sign-in label and account entry are adjusted above,
        // so the list shows the current login state.
        allMenuItems.addAll(drawer.getQuickLinksMenu());
        allMenuItems.add(drawer.getHeaderSliderMenu(""));
        for (MenuNode node : drawer.getSupportMenu()) {
            if (node.getMeta().getIcon().equalsIgnoreCase("update")) {
                // the update entry is shown only when an update is available
                if (InAppUpdateManager.getInstance(context).isUpdateAvailable()) {
                    allMenuItems.add(node);
                }
            } else {
                allMenuItems.add(node);
            }
        }

        // Settings is shown only while SessionFlags.sessionActive is true, matching the guard in
        // openSettings.
        allMenuItems.addAll(drawer.getShareAndFeedBackMenu());
        if (SessionFlags.sessionActive) {
            allMenuItems.add(drawer.getSettingDrawerMenuItem());
        }

        // The adapter gets the quick links list as well as the full list.
        MenuAdapter adapter = new MenuAdapter(context, allMenuItems, drawer.getQuickLinksMenu());
        try {
            // If the ListView throws IllegalStateException when the adapter is set, the adapter
            // already on the view is returned instead and the error is logged.
            listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            adapter = (MenuAdapter) listView.getAdapter();
            Logger.logException(e);
        }
        return adapter;
    }


    /**
     * Keeps exactly one login header at index 0: an existing header there is replaced and
     * otherwise a new one is inserted, so calling it twice does not stack headers.
     */
    public static void insertLoginItem(ArrayList<MenuNode> menuNodes, Context context) {
        if (menuNodes == null) {
            return;
        }
        MenuNode loginNode = new MenuNode();
        loginNode.setLoginHeader(true);

        // A logged-in user's header shows the first name as its key and the credits text as its
        // name, and a guest sees "Login/Sign up".
        if (AppHelper.isLoggedIn(context)) {
            loginNode.getMeta().setKey(AppHelper.getUserFirstName(context));
            loginNode.getMeta().setName(AppHelper.getValvavoCreditsText(context));
        } else {
            loginNode.getMeta().setKey("Login/Sign up");
        }

        if (menuNodes.size() > 0 && menuNodes.get(0).isLoginHeader()) {
            menuNodes.set(0, loginNode);
        } else {
            menuNodes.add(0, loginNode);
        }
    }

    /**
     * Refreshes both badges in turn; the cart step also rewrites Valvavo.cartCount.
     */
    public static void updateCartBadges(Context context, RefreshActionItem refreshActionItemCart, RefreshActionItem refreshActionItemWishlist) {
        updateCartBadge(context, refreshActionItemCart);
        updateWishlistBadge(refreshActionItemWishlist);
    }

    public static void updateWishlistBadge(RefreshActionItem refreshActionItemWishlist) {
        // The badge shows the size of Valvavo.getPendingMessages(); a count of zero hides the badge
        // instead of showing "0".
        int whishlistCount = Valvavo.getPendingMessages().size();
        if (refreshActionItemWishlist != null && whishlistCount > 0) {
            refreshActionItemWishlist.showBadge(whishlistCount + "");
        } else if (refreshActionItemWishlist != null) {
            refreshActionItemWishlist.hideBadge();
        }
    }

    /**
     * Converts each entry in order, so the result has the same length and order as the input.
     */
    public static ArrayList<CatalogNode> toRecommendedList(ArrayList<AddressEntry> list) {
        ArrayList<CatalogNode> result = new ArrayList<CatalogNode>();

        for (int i = 0; i < list.size(); i++) {
            result.add(toRecommendedItem(list.get(i)));
        }

        return result;
    }

    /**
     * Marks the item with source "Recommended", which makes resolveSource choose
     * AppHelper.buildProductImageUrl for its image.
     */
    public static CatalogNode toRecommendedItem(AddressEntry entry) {
        CatalogNode o = new CatalogNode();
        o.setSource("Recommended");
        o.setName(entry.getName());
        o.setBrand(entry.getBrand());
        o.setUrl(buildAppUrl(entry.getSku()));
        o.setSelected(false);
        o.setImageUrl(entry.getImageUrl());
        o.setSku(entry.getSku());
        // Prices get a "Rs. " prefix, so "999" becomes "Rs. 999"; blank price fields are left
        // unset on the node rather than set to a bare prefix.
        if (!StringHelper.isBlank(entry.getPrice())) {
            o.setPrice("Rs. " + entry.getPrice());
        }
        if (!StringHelper.isBlank(entry.getSpecialPrice())) {
            o.setSpecialPrice("Rs. " + entry.getSpecialPrice());
        }
        if (!StringHelper.isBlank(entry.getDiscount())) {
            o.setDiscount(entry.getDiscount());
        }

        return o;
    }

    /**
     * Plain concatenation with no encoding or null check, so a null argument yields the prefix
     * followed by "null".
     */
    public static String buildAppUrl(String url) {
        final String URL = "VALVAVO://in/d/";
        return URL + url;
    }

    /**
     * Returns the text after the last '/' only for links that AppHelper.isValvavoDeepLink accepts
     * and that contain "segment"; a link ending in "/segment/women" gives "women", and a trailing
     * slash gives "". Any other URL gives "".
     */
    public static String getSegmentFromUrl(String url) {
        if (AppHelper.isValvavoDeepLink(url) && url.contains("segment")) {
            try {
                return url.substring(url.lastIndexOf('/') + 1);
            } catch (IndexOutOfBoundsException e) {
                Logger.logError("Segment deeplink is not correct", e);
                return "";
            }
        }
        return "";
    }

    /**
     * Makes the first occurrence of the unit in the plain builder superscript and half size. The
     * indexes are taken from the plain StringBuilder, so it must hold the same text as the
     * spannable builder up to that unit.
     */
    private static void setSuperScriptUnit(SpannableStringBuilder spannableStringBuilder, StringBuilder stringBuilder, String unit) {
        spannableStringBuilder.setSpan(new SuperscriptSpan(), stringBuilder.indexOf(unit), stringBuilder.indexOf(unit) + String.valueOf(unit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), stringBuilder.indexOf(unit), stringBuilder.indexOf(unit) + String.valueOf(unit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Renders a duration as "HHhr : MMmin : SSsec" with each part in its own colour and the units
     * raised. For example 3,725,000 ms gives 3725 seconds, which becomes hours 1, minutes 2 and
     * seconds 5, shown as "01hr : 02min : 05sec".
     */
    public static void showCountdown(Context context, long mElapsedTimeInMillis, TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        StringBuilder finalstringBuilder = new StringBuilder("");

        // Hours are not reduced modulo 24, so 90,000,000 ms shows as "25hr".
        int seconds = (int) (mElapsedTimeInMillis / 1000) % 60;
        int minutes = (int) ((mElapsedTimeInMillis / (1000 * 60)) % 60);
        int hours = (int) (mElapsedTimeInMillis / 1000) / 3600;

        String strMinutesAndSeconds;
        // Single-digit values are padded with a leading zero, and zero is written as "00".
        if (hours == 0) {
            finalstringBuilder.append("00hr");
        } else if (hours < 10) {
            finalstringBuilder.append("0" + hours + "hr");
        } else {
            finalstringBuilder.append(hours + "hr");
        }

        spannableStringBuilder.append(finalstringBuilder);

        // The orange span covers only the hours text, because this runs before anything else is
        // appended.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_orange)), 0, finalstringBuilder.length(), 0);
        setSuperScriptUnit(spannableStringBuilder, finalstringBuilder, "hr");

        // The plain builder keeps an exact copy of the displayed text, so the index lookups in
        // setSuperScriptUnit stay correct after the minutes are appended separately as a
        // SpannableString.
        finalstringBuilder.append(" : ");
        strMinutesAndSeconds = " : ";
        if (minutes == 0) {
            finalstringBuilder.append("00min");
            strMinutesAndSeconds += "00min";
        } else if (minutes < 10) {
            finalstringBuilder.append("0" + minutes + "min");
            strMinutesAndSeconds += "0" + minutes + "min";
        } else {
            finalstringBuilder.append(minutes + "min");
            strMinutesAndSeconds += minutes + "min";
        }
        SpannableString minute = new SpannableString(strMinutesAndSeconds);
        minute.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ffb643)), 0, minute.length(), 0);
        spannableStringBuilder.append(minute);

        setSuperScriptUnit(spannableStringBuilder, finalstringBuilder, "min");

        finalstringBuilder.append(" : ");
        strMinutesAndSeconds = " : ";
        if (seconds == 0) {
            finalstringBuilder.append("00sec");
            strMinutesAndSeconds += "00sec";
        } else if (seconds < 10) {
            finalstringBuilder.append("0" + seconds + "sec");
            strMinutesAndSeconds += "0" + seconds + "sec";
        } else {
            finalstringBuilder.append(seconds + "sec");
            strMinutesAndSeconds += seconds + "sec";
        }
        SpannableString second = new SpannableString(strMinutesAndSeconds);
        second.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ffd470)), 0, second.length(), 0);
        spannableStringBuilder.append(second);

        setSuperScriptUnit(spannableStringBuilder, finalstringBuilder, "sec");

        textView.setText(spannableStringBuilder);
    }

    /**
     * Sources "Recommended" and "RecentlyViewed", and any source containing "deal_widget", use
     * buildProductImageUrl. A null or other source uses buildImageUrlForView. Because a
     * deal_widget source is renamed first, the "deal_widget" case is never reached.
     */
    public static String resolveSource(String url, View imageView, String source, Context context) {
        String returnedUrl;
        if (source == null) {
            returnedUrl = AppHelper.buildImageUrlForView(url, imageView, context);
        } else {
            if (source.contains("deal_widget")) {
                source = "RecentlyViewed";
            }
            switch (source) {
                case "Recommended":
                    returnedUrl = AppHelper.buildProductImageUrl(url, imageView, context);
                    break;
                case "RecentlyViewed":
                    returnedUrl = AppHelper.buildProductImageUrl(url, imageView, context);
                    break;
                case "deal_widget":
                    returnedUrl = AppHelper.buildProductImageUrl(url, imageView, context);
                    break;
                default:
                    returnedUrl = AppHelper.buildImageUrlForView(url, imageView, context);
            }

        }
        return returnedUrl;
    }

    /**
     * Links that start with the prefix tested here (compared case-insensitively) are first offered
     * to openInMyntraApp. If that fails, or for any other URL, a generic view intent is used.
     * Returns false only when no activity can handle it.
     */
    public static boolean openUrlExternal(Context context, String url) {
        if (url != null && url.toLowerCase().startsWith("https://www.jalrafen.com")) {
            if (openInMyntraApp(context, url)) {
                return true;
            }
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
            return true;
        }
        return false;
    }

    private static boolean openInMyntraApp(Context context, String url) {
        Intent intent;
        if (AppHelper.isPackageInstalled("com.jalrafen.android", context)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.jalrafen.android");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.jalrafen.android"));
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * The "screen" preference is written before any check, so it is updated to "login" or "signup"
     * even when the verify screen is not opened.
     */
    public static void openVerifyIfNeeded(Context context) {
        int flag = 128;
        AppPreferences.getInstance().putString("screen", "login");
        if (AppHelper.isNewUser(context)) {
            flag = 1;
            AppPreferences.getInstance().putString("screen", "signup");
        }
        // Verification opens only when the user is logged in, the phone is not verified, and
        // VerificationFlags reports the chosen flag (1 for new users, 128 otherwise).
        if (AppHelper.isLoggedIn(context) && !AppHelper.isUserPhoneVerified(context)
                && VerificationFlags.isVerificationFlagSet(flag)) {
            NavigationHelper.openInternal(context, "valvavo://in/verify/", null);
        }
    }

    public static void openVerify(Context context, String comingFrom) {
        NavigationHelper.openInternal(context, "valvavo://in/verify/" + comingFrom, null);
    }

    public static void openInternal(Context context, String url, Parcelable parcelable) {
        openDeepLinkIntent(context, url, parcelable, false, false);
    }

    /**
     * Maps a deep link to its screen through DeepLinkIntentFactory and falls back to openHome when
     * no intent is produced. A malformed URI is only logged and opens nothing.
     */
    public static void openDeepLinkIntent(Context context, String url, Parcelable parcelable, boolean isFromTabClicked, boolean clearTaskRootAfterDeeplink) {
        try {
            URI uri = new URI(url);
            Intent intent = DeepLinkIntentFactory.createDeepLinkIntent(context, new DeepLinkUri(context, uri));
            if (null == intent) {
                openHome(context);
            } else {
                if (parcelable != null) {
                    // The payload goes under "_INTENT_EXTRA_DATA", the key the target screen reads
                    // it from.
                    intent.putExtra("_INTENT_EXTRA_DATA", parcelable);
                }
                if (isFromTabClicked)
                    intent.putExtra("is_from_tab_clicked", true);
                if (clearTaskRootAfterDeeplink) {
                    // FLAG_ACTIVITY_NEW_TASK is added only on request.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The original URL is set as the intent data so the target screen can parse it
                // again.
                intent.setData(Uri.parse(url));
                if (null != context) {
                    context.startActivity(intent);
                }
            }
        } catch (URISyntaxException e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike openDeepLinkIntent, an unmapped link opens nothing rather than falling back to home,
     * and no extras or flags are added.
     */
    public static void openDeepLinkNoExtras(Context context, String url) {
        try {
            URI uri = new URI(url);
            Intent intent = DeepLinkIntentFactory.createDeepLinkIntent(context, new DeepLinkUri(context, uri));
            if (null != intent) {
                intent.setData(Uri.parse(url));
                if (null != context) {
                    context.startActivity(intent);
                }
            }
        } catch (URISyntaxException e) {
            Logger.logException(e);
        }
    }

    public static void openWebPage(Context context, String url, String title) {
        Intent webPageIntent = new Intent(context, ValvavoWebViewActivity.class);
        // The URL goes through AppHelper.appendMobileAppFlag before the web view receives it, and
        // the title is used for its header.
        webPageIntent.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(url));
        webPageIntent.putExtra("web_page_header_title", title);
        context.startActivity(webPageIntent);
    }

    public static void openCategoryLink(Context context, String name, String url, int type, WeakReference<AnalyticsTracker> contextWeakReference, MynacoEvent event) {
        try {
            if (url == null) {
                DeepLinkIntentFactory.createCatalogIntent(context, null);
            } else {
                if (url.contains("/find")) {
                    url = url.replace("/find", "");
                }
                // Only the URL that gets the prefix is trimmed; http URLs keep any surrounding
                // spaces, which can make new URI(url) fail and end in the logging catch.
                if (!url.startsWith("http")) {
                    url = "valvavo://in/c" + url.trim();
                }
                URI uri = new URI(url);
                Intent intent = DeepLinkIntentFactory.createDeepLinkIntent(context, new DeepLinkUri(context, uri));
                // When the factory maps the link, analytics extras are attached if the tracker is
                // still alive. Otherwise DeepLinkIntentFactory.createCatalogIntent is called with
                // the normalised URL.
                if (null != intent) {
                    intent.setData(Uri.parse(url));
                    if (null != contextWeakReference && null != contextWeakReference.get()) {
                        intent.putExtras(contextWeakReference.get().createBundle(event));
                    }
                    context.startActivity(intent);
                } else {
                    DeepLinkIntentFactory.createCatalogIntent(context, url);
                }
            }
        } catch (URISyntaxException uriSyntaxException) {
            Logger.logException(uriSyntaxException);
        }
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a running main activity, so it receives the new
     * page key through onNewIntent instead of a fresh instance being created.
     */
    public static void openMainPage(Context context, String key, WeakReference<AnalyticsTracker> contextWeakReference, MynacoEvent event) {

        Intent mainPageIntent = new Intent(context, ValvavoMainActivity.class);
        mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainPageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainPageIntent.putExtra("extra_page", key);
        // Analytics extras are added only while the weak reference still points to a live tracker.
        if (null != contextWeakReference && null != contextWeakReference.get()) {
            mainPageIntent.putExtras(contextWeakReference.get().createBundle(event));
        }

        context.startActivity(mainPageIntent);

    }

    /**
     * NEW_TASK lets this start from a non-activity context, and the extras tell the main activity
     * that it was opened from the deep-link path and should skip the login splash.
     */
    public static void openDeepLinkCleared(Context context) {
        Intent intent = new Intent(context, ValvavoMainActivity.class);
        final int intentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(intentFlags);
        intent.putExtra("source_activity", "DeepLinkActivity");
        intent.putExtra("show_login_splash", false);
        context.startActivity(intent);
    }

    /**
     * An offer is over outside its window; a bound of 0 leaves that side open.
     */
    public static boolean isOfferExpired(Context context, long startTime, long endTime) {
        long now = System.currentTimeMillis();
        // Compares against the device clock in milliseconds, so both bounds must be in ms. For
        // example startTime 0 and an endTime one second ago gives true.
        return (startTime > 0 && now < startTime) || (endTime > 0 && now > endTime);
    }

    /**
     * Casts away the fraction, so 10 dp at density 2.75 gives 27 px, not 27.5.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Same conversion for a float dp value; the result is still truncated to an int.
     */
    public static int dpToPxFloat(Context context, float v) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (v * displayMetrics.density);
    }


    /**
     * Returns the total pixel gap that applyViewHeightWithRatio subtracts from the usable width
     * for a widget type, with spacing given in dp. Types not listed get 0.
     */
    public static float getSpacingForType(Context context, int mWidgetType, float spacing, int side, float ratio, float maxCount) {
        float px = dpToPxFloat(context, spacing);
        float result = 0F;
        switch (mWidgetType) {
            case -1003:
            case 2:
            case 3:
                // One gap between each pair of side-by-side items, so side 3 with 12 px spacing
                // gives 24 px.
                result = (px * (side - 1));
                break;
            case 4:
            case 7:
            case 9:
            case 13:
            case 20:
                result = (px * 2);
                break;
            case 5:
            case 10:
            case 21:
                result = (px * 3);
                break;
            case 1:
            case 8:
            case 19:
                result = 0;
                break;
            case 16:
                // The gap count comes from the item ratio: ratio 0.25 gives 1/0.25 + 1 = 5 gaps.
                result = (px * (int) ((1 / ratio) + 1));
                break;
            case 17:
            case 18:
                result = px;
                break;
            case 22:
                // The gap count is the whole part of maxCount, minus one when there is no
                // fractional part. 2.5 gives 2 gaps and 3.0 gives 2 gaps.
                float scaledCount = maxCount * 10;
                int numFloats;
                if (scaledCount % 10 > 0) {
                    numFloats = (int) (scaledCount / 10);
                } else {
                    numFloats = (int) (scaledCount / 10 - 1);
                }
                result = px * (numFloats);
                break;
            default:
                result = 0;
        }

        return result;
    }

    /**
     * Returns the share of the usable width that one item takes for a widget type, with 1 for
     * unlisted types.
     */
    public static float getImageRatio(int type, String apiName) {
        float result = 1F;
        switch (type) {
            case 4:
            case 9:
            case 13:
            case 20:
                result = 0.8F;
                break;
            case 5:
            case 10:
            case 21:
                result = 0.4F;
                break;
            case 17:
                result = 0.95F;
                break;
            case 18:
                result = 0.95F;
                break;
            case 16:
                // The value after 'p' in the API name is read as a percentage, so a trailing "30"
                // gives 0.3. A blank value or one that fails to parse gives 0.25.
                String percentageNumber = AppHelper.getPartAfterChar(apiName, 'p');
                if (!StringHelper.isBlank(percentageNumber)) {
                    float floatPercentVal = 0;
                    try {
                        floatPercentVal = Float.parseFloat(percentageNumber);
                    } catch (Exception e) {
                        Logger.logMessage("Illegal percentage val in api name");
                        return 0.25f;
                    }
                    result = floatPercentVal * 0.01f;
                } else {
                    result = 0.25F; // default value
                }
                break;
            default:
                result = 1F;
        }
        return result;
    }


    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Truncates, so 0.5 of a 1080 px screen gives 540.
     */
    public static int getPercentWidth(Context context, float v) {
        return (int) (getScreenWidth(context) * v);
    }

    public static void enableTranslucentStatusBar(Activity ac) {
        // Does nothing below Lollipop, where these window flags are not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ac.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int applyViewHeight(Context context, int type, float hotSpot, int p, float api_spacing, View view, int homeSpacing, boolean matchParent, int side, String apiName) {
        return applyViewHeightWithRatio(context, type, hotSpot, p, api_spacing, view, homeSpacing, matchParent, side, apiName, 0);
    }

    /**
     * Sizes a widget view from the screen width and returns the height it set. Returns 0 and
     * leaves the view alone when hotSpot is not positive.
     */
    public static int applyViewHeightWithRatio(Context context, int type, float hotSpot, int p, float api_spacing, View view, int homeSpacing,
                                               boolean matchParent, int side, String apiName, float ratio) {
        int result = 0;
        if (hotSpot > 0) {
            int width = getScreenWidth(context);
            float ratio_alt = getImageRatio(type, apiName);
            // For this type the passed ratio is turned into a factor by toPercentFactor instead of
            // the table in getImageRatio.
            if (type == 22) {
                ratio_alt = toPercentFactor(ratio);
            }
            // Types 17 and 18 use the full screen width; all others subtract both side paddings
            // and the type's spacing. For example 1080 px at density 3 with p 8 and type 4 spacing
            // 4 dp gives 1080 - 48 - 24 = 1008.
            if (type != 17 && type != 18) {
                width = width - (dpToPx(context, p) * 2) - (int) getSpacingForType(context, type, api_spacing, side, ratio_alt, ratio);
            }
            int itemWidth;
            if (type == 4 || type == 5 || type == 9 || type == 10 || type == 13 || type == 18
                    || type == 17 || type == 20 || type == 21 || type == 16 || type == 22) {
                // Ratio-based types take a share of the width (1008 × 0.8 = 806 for type 4), and
                // the rest split it evenly across |side| columns.
                itemWidth = (int) (width * ratio_alt);
            } else {
                itemWidth = (int) (width / (Math.abs(side)));
            }
            // Height is the item width scaled by hotSpot plus homeSpacing, so 806 × 1.2 gives 967
            // px.
            result = (int) (itemWidth * hotSpot) + homeSpacing;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // With no existing params, a matchParent of true sizes the width to the item and false
            // fills the parent width. Existing params keep their width unless matchParent is true.
            if (params == null) {
                if (matchParent) {
                    params = new ViewGroup.LayoutParams(itemWidth, result);
                } else {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
                }
            } else {
                if (matchParent) {
                    params.width = itemWidth;
                }
                params.height = result;
            }
            view.setLayoutParams(params);
        }
        return result;
    }

    /**
     * Always asks for an item-sized width by passing true for matchParent.
     */
    public static int applyViewHeightForType(Context context, int type, float hotSpot, int p, float api_spacing, View view, int homeSpacing,
                                             int side, String apiName, float ratio) {
        return applyViewHeightWithRatio(context, type, hotSpot, p, api_spacing, view, homeSpacing, true, side, apiName, ratio);
    }

    public static int applyViewHeightDefault(Context context, int type, float hotSpot, int p, float api_spacing, View view, int homeSpacing,
                                             String apiName, float ratio) {
        return applyViewHeightForType(context, type, hotSpot, p, api_spacing, view, 0, homeSpacing, apiName, ratio);
    }

    public static int applyViewHeightSimple(Context context, int type, float hotSpot, int p, float api_spacing, View view, int homeSpacing, String apiName) {
        return applyViewHeightForType(context, type, hotSpot, p, api_spacing, view, 0, homeSpacing, apiName, 0);
    }

    /**
     * Does nothing for a null container. Otherwise it removes any view at index 1 before appending
     * a new tab widget, so with one fixed child at index 0 a repeated call replaces the old tab
     * bar instead of stacking another.
     */
    public static void setupBottomTab(Context context, LinearLayout container, int index, boolean isFromToolTip, String from) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            if (container.getChildAt(1) != null) {
                container.removeViewAt(1);
            }
            // The widget made for code -1001 is cast to BottomTabWidget, and index must be a valid
            // position in BottomTabWidget.tabTitles.
            RenderWidget widget = RenderWidgetFactory.createWidget(context, container, -1001);
            BottomTabWidget bottomTabWidget = ((BottomTabWidget) widget);
            bottomTabWidget.setSelectedTab(BottomTabWidget.tabTitles[index]);
            bottomTabWidget.setIsFromToolTip(isFromToolTip);
            widget.bindWidget(null);
            bottomTabWidget.setGaCategory(from);
            container.addView(widget.getView());
        }
    }

    public static void updateCartBadge(Context context, RefreshActionItem refreshActionItemCart) {
        // The cart count is cached in Valvavo.cartCount from default preferences (0 when unset)
        // before the badge is drawn.
        Valvavo.cartCount = getCartCount(context);
        if (refreshActionItemCart != null && Valvavo.cartCount > 0) {
            refreshActionItemCart.showBadge(Valvavo.cartCount + "");
        } else if (refreshActionItemCart != null) {
            refreshActionItemCart.hideBadge();
        }
    }

    public static void hideCartBadge(RefreshActionItem refreshActionItemCart) {
        if (refreshActionItemCart != null) {
            refreshActionItemCart.hideBadge();
        }
    }

    /**
     * Reads the default shared preferences and returns 0 when no count has been stored.
     */
    public static int getCartCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.cartCountKey, 0);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 when the resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Returns 0 when the theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static void openProductDetails(Context context, String itemSku, String imageUrl, String itemName, String brandName, String itemPrice, Bundle optionalData) {
        openProductDetailsWithEvent(context, itemSku, imageUrl, itemName, brandName, itemPrice, optionalData, null);
    }

    /**
     * Opens the product screen with caller values that fill only missing keys, so anything already
     * in optionalData takes precedence.
     */
    public static void openProductDetailsWithEvent(Context context, String itemSku, String imageUrl, String itemName, String brandName, String itemPrice, Bundle optionalData, AnalyticsTracker tracker) {
        Intent productDetailIntent = new Intent(context, ProductDetailsActivity.class);
        if (optionalData == null) {
            optionalData = new Bundle();
        }

        putIfAbsent(optionalData, "url", itemSku);
        putIfAbsent(optionalData, AppConstants.pdpCallerSku, itemSku);
        putIfAbsent(optionalData, AppConstants.pdpCallerName, itemName);
        putIfAbsent(optionalData, AppConstants.pdpCallerBrand, brandName);
        // Tracker extras are added before optionalData, so a key present in both ends up with the
        // optionalData value.
        if (tracker != null) {
            productDetailIntent.putExtras(tracker.createBundle(null));
        }
        // The price has "Rs." removed, is passed through AppHelper.getPrefixBeforeDot and then
        // trimmed before it is stored.
        if (itemPrice != null) {
            itemPrice = itemPrice.replace("Rs.", "");
            putIfAbsent(optionalData, AppConstants.pdpCallerPrice, AppHelper.getPrefixBeforeDot(itemPrice).trim());
        }
        if (imageUrl != null && optionalData.getString(AppConstants.pdpCallerImage) == null) {
            optionalData.putString(AppConstants.pdpCallerImage, imageUrl);
        }
        productDetailIntent.putExtras(optionalData);
        context.startActivity(productDetailIntent);
        return;
    }

    /**
     * Keeps any existing non-null value of any type and writes the string only when the key is
     * absent or maps to null.
     */
    public static void putIfAbsent(Bundle bundle, String data, String defaultvalue) {
        if (bundle.get(data) == null) {
            bundle.putString(data, defaultvalue);
        }
    }

    public static void openSettings(Context context) {
        // Opens the settings action only during an active session and only when some activity
        // resolves it.
        if(SessionFlags.sessionActive) {
            Intent settingsIntent = new Intent("com.valvavo.android.SETTINGS");
            if (settingsIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(settingsIntent);
            }
        }
    }


    public static void openSearchResults(Context context,String searchedString,String searchUrl,String gaActionString)
    {
        final Bundle bundle = new Bundle();
        // A null search URL becomes "" under "url", while the fragment-tag key still receives the
        // raw value, which may be null.
        bundle.putString("url", searchUrl == null ? "" : searchUrl);
        bundle.putString("action_bar_header_value1", "");
        bundle.putString("action_bar_header_value2", "");
        bundle.putBoolean("is_search", true);
        bundle.putString("search_string", searchedString);
        bundle.putString("ga_search_action_key", gaActionString);
        bundle.putString(context.getString(R.string.frag_tag), searchUrl);

        final Intent catalogIntent = new Intent(context, CatalogActivity.class);
        bundle.putString("source_activity", "ValvavoMainActivity");
        bundle.putString("extra_source_activity", " url: " + searchUrl);
        catalogIntent.putExtras(bundle);
        context.startActivity(catalogIntent);
    }


    public static void openProductBySku(Context context,String productSku)
    {
        Bundle bundle = new Bundle();
        final Intent productDetailsIntent = new Intent(context, ProductDetailsActivity.class);
        productDetailsIntent.putExtra("url", productSku);
        bundle.putString("source_activity", "ValvavoMainActivity");
        bundle.putString("extra_source_activity", " sku: " + productSku);
        // setFlags replaces all flags, leaving only CLEAR_TOP on this intent.
        productDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        productDetailsIntent.putExtras(bundle);
        context.startActivity(productDetailsIntent);
    }


    public static void openSavedItems(Context context)
    {
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_header_value1", "Saved Items");
        Intent wishListIntent = new Intent(context, CartWishListActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing saved-items screen to the front rather than
        // stacking another.
        wishListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wishListIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        wishListIntent.putExtras(bundle);
        context.startActivity(wishListIntent);
    }

    /**
     * Uses the remote page-key template whenever it mentions the page name. Otherwise it builds a
     * per-page format string, so "home" gives "home_%1$s," ready for String.format.
     */
    public static String buildUrlTemplate(Context context, String targetPageName) {

        String preDefinedTemplate = RemoteConfig.getInstance(context).getPageKeys();

        if (preDefinedTemplate.contains(targetPageName))
            return preDefinedTemplate;
        else
            return targetPageName + "_%1$s,";
    }

    /**
     * Lowers lightness by percent points, with a floor of 0. For example 20 on lightness 0.5 gives
     * 0.3.
     */
    public static int darkenColor(int srcColor, int percent) {
        final float[] hsv = new float[3];
        Color.colorToHSV(srcColor, hsv);
        float[] hsl = hsvToHsl(hsv);
        hsl[2] -= percent / 100f;
        if (hsl[2] < 0f) {
            hsl[2] = 0f;
        }
        return Color.HSVToColor(hslToHsv(hsl));
    }

    // Converts an HSV triple to HSL.
    private static float[] hsvToHsl(float[] hsv) {
        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];
        float maxVal = v * (2f - s);
        float sNew = s * v / (maxVal < 1 ? maxVal : (2 - maxVal));
        return new float[]{
                h, sNew > 1 ? 1 : sNew, maxVal / 2
        };
    }

    // Converts an HSL triple back to HSV.
    private static float[] hslToHsv(float[] hsl) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        float s2 = s * (l < .5 ? l : (1 - l));
        return new float[]{
                h, 2 * s2 / (l + s2), l + s2
        };
    }


    public static void openHome(Context context) {
        final Intent intent = new Intent(context, ValvavoMainActivity.class);
        // CLEAR_TOP removes any screens above an existing main activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openHomeCleared(Context context) {
        final Intent intent = new Intent(context, ValvavoMainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack and starts the main activity fresh,
        // which also works from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns 100 divided by the value, scaled by 0.01, so 50 gives 0.02, 25 gives 0.04, and 0
     * gives 1.
     */
    private static float toPercentFactor(float percentage) {
        return (percentage != 0 ? 100 / percentage : 100) * 0.01f;
    }


}
