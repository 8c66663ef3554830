/*
 * Builds the app's bottom navigation bar as a TabLayout and turns tab taps into screen navigation
 * plus analytics. Each bind runs populateSection. It clears the old tabs and rebuilds tabItems
 * from the parallel arrays tabIcons, tabTitles and tabUrls. It then creates one custom tab view
 * per title, taken from the section's catalog nodes when a section is given and from tabTitles
 * otherwise. Inbox and The Juice are skipped when those features are off, and their tabItems
 * entries are removed so that, with the default titles, a tab's position still indexes tabItems.
 * onTabSelected reads that entry to open its deep link, and trackTabClick maps it back to an
 * analytics name.
 */
package com.valvavo.android.view.widget.render;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.deeplink.DeepLinkIntentFactory;
import com.valvavo.android.deeplink.DeepLinkUri;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.DeepLinkActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * bottom tab layout
 */
public class BottomTabWidget extends TabLayout implements TabLayout.OnTabSelectedListener, RenderWidget {

    /**
     * One drawable per default tab, in tabTitles order. createTab indexes it by the title's place
     * in the full list, hidden tabs included. populateSection swaps in a tooltip set when
     * fromToolTip is true.
     */
    private int[] tabIcons =
        {R.drawable.home_drawable, R.drawable.categories_drawable, R.drawable.juice_drawable, R.drawable.notification_drawable, R.drawable.mesection_drawable};

    /**
     * Number of entries populateTabItems copies from each parallel array, so it must not exceed
     * the length of tabIcons, tabTitles or tabUrls.
     */
    private static int tabCount = 5;

    /**
     * Indexes 0, 2 and 3 are also checked by position elsewhere: Home always relaunches the main
     * activity, and The Juice and Inbox are hidden when their features are off.
     */
    public static String[] tabTitles = {"Home", "Categories", "The Juice", "Inbox", "Me"};

    /**
     * Deep links opened by onTabSelected, in tabTitles order.
     */
    private String[] tabUrls = {
        "valvavo://in/",
        "valvavo://in/categories",
        "valvavo://in/articlelist",
        "valvavo://in/nc",
        "valvavo://in/me"
    };

    /**
     * Looked up by tab title in trackTabClick, in the same order as tabTitles.
     */
    private String[] tabAnalyticsNames = {"Home", "CategoriesTab", "Juice", "Notification", "Me"};

    /**
     * Tabs actually shown, in display order. removeTabItem drops entries for hidden tabs, so
     * Tab.getPosition() indexes this list.
     */
    private ArrayList<TabItem> tabItems;

    /**
     * Title of the tab whose screen hosts this bar. Its tab view is drawn selected, and tapping
     * that tab again does not reopen its link.
     */
    private String selectedTab;

    /**
     * Category passed to AnalyticsTracker for every tab click.
     */
    private String gaCategory;

    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoListener;

    //object to bind tab items
    private class TabItem {
        String title;
        int iconRes;
        String url;
    }

    public BottomTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When non-null, setupTabs builds one tab per catalog node of this section instead of the
     * default titles.
     */
    private Product2 section;

    /**
     * Tooltip mode gives a transparent background, blank titles and the tooltip icon set, and the
     * default tabs get no selection listener.
     */
    private boolean fromToolTip;

    public void setIsFromToolTip(boolean fromToolTip) {
        this.fromToolTip = fromToolTip;
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoListener) {
        this.mynacoListener = mynacoListener;
    }

    public void onSectionChanged(Product2 section) {
    }

    /**
     * bindItem only forwards to the empty onSectionChanged, while bindSection and bindWidget both
     * rebuild the whole bar.
     */
    @Override
    public void bindItem(Object bindeableItem) {
        onSectionChanged((Product2) bindeableItem);
    }

    @Override
    public void bindSection(Object bindeableItem) {
        refreshSection((Product2) bindeableItem);
    }

    @Override
    public void bindWidget(Object bindeableItem) {
        populateSection((Product2) bindeableItem);
    }

    public void setSelectedTab(String title) {
        selectedTab = title;
    }

    /**
     * Must run before setupTabs, because each createTab call may prune the list it builds here.
     */
    private void populateTabItems() {
        tabItems = new ArrayList<>();
        TabItem tabItem;
        for (int i = 0; i < tabCount; i++) {
            tabItem = new TabItem();
            tabItem.iconRes = tabIcons[i];
            tabItem.title = tabTitles[i];
            tabItem.url = tabUrls[i];
            tabItems.add(tabItem);
        }
    }

    private void setupTabs() {
        setBackgroundColor(Color.WHITE);
        if (fromToolTip) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // count advances for every title, including ones createTab hides, so it stays the title's
        // index into tabIcons. Example: with The Juice disabled, Inbox still gets count 3 and icon
        // tabIcons[3].
        int count = 0;
        if (section != null) {
            for (CatalogNode catalogNode : section.getCatalogNodes()) {
                createTab(count, catalogNode.getDescription());
                count++;
            }
            // The listener is attached only after all tabs exist, so adding tabs cannot trigger
            // navigation.
            this.setOnTabSelectedListener(this);
        } else {
            count = 0;
            for (String title : tabTitles) {
                createTab(count, title);
                count++;
            }
            // In tooltip mode the default tabs get no listener, so taps on them neither navigate
            // nor log.
            if (fromToolTip == false) {
                this.setOnTabSelectedListener(this);
            }
        }
    }

    /**
     * Returns true and drops the matching tabItems entry for Inbox when notifications are off or
     * for The Juice when that feature is off. Titles compare ignoring case.
     */
    private boolean hideUnavailableTab(String title) {
        if ((title.equalsIgnoreCase(tabTitles[3]) && !AppHelper.isNotificationEnabled(getContext())) ||
            (title.equalsIgnoreCase(tabTitles[2]) && !AppHelper.isJuiceEnabled(getContext()))) {
            removeTabItem(title);
            return true;
        } else {
            return false;
        }
    }

    private void createTab(int position, String title) {
        if (hideUnavailableTab(title))
            return;

        Tab tab = newTab();
        // Added unselected so that adding a tab does not select it. The selected look comes from
        // setSelected on the custom view below.
        addTab(tab, false);
        tab.setCustomView(R.layout.tabbar_item);

        CustomFontTextView noti_title = (CustomFontTextView) tab.getCustomView().findViewById(R.id.tab_textview);
        ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.icon);
        BadgeView badge = (BadgeView) tab.getCustomView().findViewById(R.id.notification_count);
        badge.setVisibility(View.GONE);
        // Because the title is blanked before the checks below, in tooltip mode the Inbox badge
        // never shows and a tab is marked selected only if selectedTab is empty.
        if (fromToolTip == true)
            title = "";
        noti_title.setText(title);

        // position is the title's index in the full list, not the visible tab index.
        icon.setImageDrawable(getContext().getResources().getDrawable(tabIcons[position]));

        // The unread badge appears only on Inbox with notifications enabled, and a count of 0 or
        // less keeps it hidden. Example: 7 unread sets the badge text 7 inside a normal-weight
        // typeface span.
        if (AppHelper.isNotificationEnabled(getContext()) && title.equalsIgnoreCase(tabTitles[3])) {
            int count = Valvavo.getUnreadCount();
            if (count > 0) {
                SpannableString spanString = new SpannableString(String.valueOf(count));
                spanString.setSpan(new CustomTypefaceSpan(Typeface.NORMAL), 0, String.valueOf(count).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                badge.setText(spanString);
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
        // selectedTab is dereferenced here, so setSelectedTab must be called before binding.
        if (selectedTab.equalsIgnoreCase(title)) {
            tab.getCustomView().setSelected(true);
        }
    }

    /**
     * Removes the last entry whose title matches, ignoring case. With no match, the placeholder
     * TabItem is not in the list and the list is unchanged.
     */
    private void removeTabItem(String title) {
        TabItem deleteTab = new TabItem();
        for (TabItem item : tabItems) {
            if (item.title.equalsIgnoreCase(title))
                deleteTab = item;
        }
        if (deleteTab != null)
            tabItems.remove(deleteTab);
    }

    /**
     * Any tooltip icon set must keep the five-entry order of tabIcons. The section argument is
     * stored, so setupTabs builds its catalog nodes' tabs, or the default tabs for a null section.
     */
    public void populateSection(Product2 section) {
        this.section = section;

        if(fromToolTip){
            tabIcons = new int[]{
                R.drawable.home_cs_drawable,
                R.drawable.categories_white,
                R.drawable.juice_cs_drawable,
                R.drawable.notification_cs_drawable,
                R.drawable.user_cs_drawable};
        }

        // Old tabs and the listener are cleared before rebuilding, so a rebind does not append to
        // the old row.
        clearTabs();

        if (tabItems != null)
            tabItems.clear();

        populateTabItems();
        setupTabs();
    }

    public void refreshSection(Product2 section) {
        populateSection(section);
    }

    /**
     * The listener is detached first, so selection changes caused by removing tabs do not reach
     * onTabSelected and navigate.
     */
    private void clearTabs() {
        setOnTabSelectedListener((TabLayout.OnTabSelectedListener) null);
        while (getTabCount() > 0) {
            removeTab(getTabAt(0));
        }
    }

    @Override
    public void onTabSelected(final Tab tab) {
        // position indexes tabItems, which matches the visible tabs when the default titles are
        // used.
        int position = tab.getPosition();
        String url = tabItems.get(position).url;
        // The first tab always relaunches the main activity. The flag tells it whether this bar
        // already sits on Home.
        if (position == 0) {
            openMainActivity(selectedTab.equals(tabTitles[0]));

        } else if (tabTitles[2].equalsIgnoreCase(tabItems.get(position).title)) {
            // In an instant app The Juice is not opened. The user gets the app's install prompt
            // and then the Instant Apps prompt, with a post-install intent for the article list
            // and request code 100.
            if (getContext() instanceof Activity && InstantApps.isInstantApp(getContext())) {
                AppHelper.showInstallPrompt((Activity) getContext());
                Intent wishListIntent = new Intent(getContext(), DeepLinkActivity.class);
                wishListIntent.setData(Uri.parse("valvavo://in/articlelist"));
                InstantApps.showInstallPrompt((Activity) getContext(), wishListIntent, 100, "");
            } else {
                // A link opens only when no tab is current or the tapped tab is not the current
                // one. Tapping the current screen's tab only logs.
                if (StringHelper.isBlank(selectedTab) || !selectedTab.equalsIgnoreCase(tabItems.get(position).title)) {
                    openUrl(getContext(), url);
                }
            }
        } else {
            // Same rule as the Juice branch above.
            if (StringHelper.isBlank(selectedTab) || !selectedTab.equalsIgnoreCase(tabItems.get(position).title)) {
                openUrl(getContext(), url);
            }
        }

        // Every selection is logged, whether or not it navigated.
        trackTabClick(position);
    }

    /**
     * Resolves the link through DeepLinkIntentFactory, and a null intent falls back to the home
     * screen. The intent carries the raw url and CLEAR_TOP, so an existing target activity in the
     * stack is reused and the activities above it are closed. Transitions are set to none. Any
     * exception, such as a malformed url, is logged and swallowed, which leaves the user on the
     * current screen.
     */
    public void openUrl(Context context, String url) {
        try {
            URI fullUrl = new URI(url);
            DeepLinkUri newFullUrl = new DeepLinkUri(context, fullUrl);
            Intent intent = DeepLinkIntentFactory.createDeepLinkIntent(context, newFullUrl);
            if (intent == null) {
                NavigationHelper.openHome(context);
            } else {
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                }
            }
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
    }

    /**
     * Only Home reacts to a repeat tap by relaunching the main activity. Every reselection is
     * still logged.
     */
    @Override
    public void onTabReselected(Tab tab) {
        int position = tab.getPosition();
        if (position == 0) {
            openMainActivity(selectedTab.equals(tabTitles[0]));
        }
        trackTabClick(position);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP brings an existing main activity to the front instead of stacking
     * a new one. NEW_TASK lets the start succeed from a non-Activity context.
     */
    private void openMainActivity(boolean fromBottomTab) {

        Intent intent = new Intent(getContext(), ValvavoMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FROM_BOTTOM_TAB", fromBottomTab);
        getContext().startActivity(intent);

        if (getContext() instanceof Activity)
            ((Activity) getContext()).overridePendingTransition(0, 0);
    }

    @Override
    public int convertDpToPx(float dp) {
        return 0;
    }

    /**
     * position indexes tabItems, which counts visible tabs; the tab title maps it back to its
     * entry in tabAnalyticsNames. The Me comparison uses reference equality, which
     * holds because both operands are the same constant literal.
     */
    private void trackTabClick(int position) {
        // Example: with The Juice hidden, tabItems is Home, Categories, Inbox, Me. Position 2
        // gives the title Inbox, which is index 3 in tabTitles, so screenType is Notification.
        String screenType = tabAnalyticsNames[Arrays.asList(tabTitles).indexOf(tabItems.get(position).title)];
        AnalyticsEvents.sendEvent("footer_menu", "bottom_category_menu", screenType);
        if (screenType == "Me") {
            // Only the Me tab also reports whether the user is logged in or a guest.
            AnalyticsTracker.trackEvent(null, gaCategory, screenType, AppHelper.isLoggedIn(getContext()) ? "Logged In" : "Guest", null);
        } else {
            AnalyticsTracker.trackEvent((Bundle) null, gaCategory, screenType);
        }
    }

    public String getGaCategory() {
        return gaCategory;
    }

    public void setGaCategory(String gaCategory) {
        this.gaCategory = gaCategory;
    }

    @Override
    public View getView() {
        return this;
    }
}
