/*
 * Hosts a paged category screen: a ViewPager filled by BrandsPagerAdapter with a sliding tab
 * strip, a navigation drawer, a bottom navigation bar and cart and wishlist action items. The page
 * shown is kept in currentTab, which comes from the "tab" intent extra or saved state, follows
 * onPageSelected and is saved under "tab". Page scrolls blend tab and status bar colors from
 * two-entry arrays whose second entry onBackgroundColor replaces. Cart taps pass a sale-mode check
 * before openCart, which opens a web cart link or falls back to CartWishListActivity. Login and
 * update-state callbacks rebuild the drawer adapter, and each listener is added and removed in
 * paired lifecycle methods.
 */
package com.valvavo.android.view.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.login.LoginListener;
import com.valvavo.android.login.LoginListenerHub;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.InAppUpdateManager;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.BrandsPagerAdapter;
import com.valvavo.android.view.fragment.BrandsFragment;
import com.valvavo.android.view.widget.SlidingTabLayout;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

public class NewCategoryActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, LoginListener,
        InAppUpdateManager.UpdateStateListener,
        PendingCallback.ResultListener,
        BrandsFragment.ScrollCallback,
        RefreshActionItem.RefreshActionListener {
    /**
     * Equals this class's fully qualified name, written as two literals that the compiler joins
     * into one constant.
     */
    public static final String CLASS_NAME = "com.valvavo.android.view.activity." +
            "NewCategoryActivity";

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;
    private LinearLayout bottomBar;  // Need to hide bottomBar on scroll down

    /**
     * True while the bottom bar is slid off. onScroll flips it only on a real change, so repeated
     * scrolls in one direction start no new animation.
     */
    private boolean bottomBarHidden = false;
    private BrandsPagerAdapter pagerAdapter;

    /**
     * Index of the page shown. It is 0 until the "tab" extra, restored state or onPageSelected
     * changes it, and onSaveInstanceState saves it under "tab".
     */
    private int currentTab = 0;

    /**
     * Created in initColors, which onCreate runs before setupViewPager, so it exists before the
     * pager can report a scroll.
     */
    private ArgbEvaluator colorEvaluator;

    /**
     * Index 0 is the first page's color and index 1 the second's. Both start equal, so paging
     * shows no blend until onBackgroundColor changes index 1.
     */
    private int[] tabColors = new int[2];
    /**
     * Same two-entry layout as tabColors, for the status bar. onBackgroundColor sets index 1 to
     * the new background darkened by NavigationHelper.darkenColor.
     */
    private int[] statusBarColors = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        initToolbar();
        setupDrawer();
        showHamburgerIcon();

        initColors();

        // Add a login listener to monitor logins
        LoginListenerHub.getInstance().addListener(this);

        bottomBar = (LinearLayout) findViewById(R.id.render_bottombar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);

        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setTabViewIds(R.layout.tab_layout, R.id.tab_textv);
        // Tabs share the strip's width evenly except on large screens.
        slidingTabs.setDistributeEvenly(!Valvavo.isLargeScreen);
        // Every tab gets a white indicator and a transparent divider, whatever its position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.white);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.transparent);
            }
        });

        setupViewPager();
        NavigationHelper.setupBottomTab(this, bottomBar, 1, false, "Nav Category");

        // This runs only on a fresh start. After recreation onRestoreInstanceState selects the
        // saved tab instead, so the launching intent does not override it and the screen view is
        // not tracked again.
        if (savedInstanceState == null) {
            onIntentRequested(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener call in onCreate, so login results stop reaching this
        // activity once it is destroyed.
        super.onDestroy();
        // Remove login listener
        LoginListenerHub.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to the running screen goes through the same handling as a launch,
        // so its "tab" extra switches the page.
        onIntentRequested(intent);
    }

    private void initColors() {
        colorEvaluator = new ArgbEvaluator();

        tabColors[0] = FeatureFlags.getColor(this, R.color.primary_black);
        tabColors[1] = tabColors[0];

        // The status bar pair also starts equal, so its blend stays flat until onBackgroundColor
        // changes index 1.
        statusBarColors[0] = FeatureFlags.getColor(this, R.color.status_bar_color_dark_15181);
        statusBarColors[1] = statusBarColors[0];
    }

    private void onIntentRequested(Intent intent) {
        // Without a "tab" extra currentTab keeps its value, which is 0 on a fresh start.
        if (intent != null && intent.hasExtra("tab")) {
            currentTab = intent.getIntExtra("tab", currentTab);
        }

        String screenName = "Categories Tab";

        // Only index 1 is tracked as "Brand Tab"; any other index, for example 0 or 2, is tracked
        // as "Categories Tab".
        if (currentTab == 1)
            screenName = "Brand Tab";

        AnalyticsTracker.trackScreenView(null, screenName, this);

        selectTab(currentTab);
    }

    private void selectTab(int position) {
        // ViewPager calls onPageSelected when the page actually changes, which writes the position
        // back into currentTab.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the tab stored by onSaveInstanceState; a bundle without the key gives 0.
        currentTab = savedInstanceState == null ? currentTab : savedInstanceState.getInt("tab");
        selectTab(currentTab);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", currentTab);

        super.onSaveInstanceState(outState);
    }

    /**
     * Setup view pager part of this activity
     */
    private void setupViewPager() {
        // The same RemoteConfig flag hides the tab strip when the brand store is off and is also
        // passed to the adapter.
        if (!RemoteConfig.getInstance(this).isBrandStoreEnabled()) {
            slidingTabs.setVisibility(View.GONE);
        }

        pagerAdapter = new BrandsPagerAdapter(getSupportFragmentManager(), this,
                RemoteConfig.getInstance(this).isBrandStoreEnabled());

        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.menu == null)
            this.menu = menu;

        toggleSearchItem(false);

        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // Inflated into the menu just cleared, so a menu passed in again does not collect
        // duplicate items.
        getMenuInflater().inflate(R.menu.menu_category_brand_activity, menu);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setToolbarTitle(" ");

        MenuItem itemCart = menu.findItem(R.id.menu_cart);

        // Cart and wishlist use RefreshActionItem action views, and with this activity as their
        // listener their taps reach onRefreshButtonClick.
        refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(itemCart);
        refreshItem.setMenuItem(itemCart);
        refreshItem.setRefreshActionListener(this);

        MenuItem itemWishList = menu.findItem(R.id.menu_wishlist);

        secondRefreshItem = (RefreshActionItem) MenuItemCompat.getActionView(itemWishList);
        secondRefreshItem.setMenuItem(itemWishList);
        secondRefreshItem.setRefreshActionListener(this);

        // Badges are drawn only after both action views exist. onResume and onLoginResult redraw
        // them on the items kept in refreshItem and secondRefreshItem.
        updateCartBadges(this, refreshItem, secondRefreshItem);

        this.menu = menu;

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("is_from_tab_clicked", false)) {
                // This removes transition of this activity when clicked from bottom tab
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);

        // Invalidating makes the framework rebuild the options menu, so onCreateOptionsMenu and
        // onPrepareOptionsMenu run again.
        supportInvalidateOptionsMenu();

        // When the bottom bar holds a view at index 1, that view is removed and setupBottomTab is
        // called again with index 1. A bar with one child or none is left unchanged.
        if (bottomBar.getChildAt(1) != null) {
            bottomBar.removeViewAt(1);

            NavigationHelper.setupBottomTab(this, bottomBar, 1, false, "Nav Category");
        }

        updateCartBadges(this, refreshItem, secondRefreshItem);
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, a back press only closes it. Otherwise the inherited back handling
        // runs and NavigationHelper.openHome follows.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();

            NavigationHelper.openHome(this);
        }
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem buttonView) {
        int id = buttonView.getId();

        // In sale mode the cart opens only while a sale is active. Otherwise handlePushMessage
        // gets a PendingCallback with this activity as its listener: onSuccess retries openCart
        // and onFailure does nothing. Outside sale mode the cart opens directly.
        if (id == R.id.menu_cart) {
            // This will open Cart
            if (RemoteConfig.getInstance(this).isSaleMode()) {
                if (SaleModeManager.getInstance().isSaleActive()) {
                    openCart();
                } else {
                    AppHelper.handlePushMessage(this, new PendingCallback(this));
                }
            } else // This will open Cart
                openCart();
        } else if (id == R.id.menu_wishlist) {
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "Wishlist");
            openWishlistScreen();
        }
    }

    private void openCart() {
        // checkAndLoad is given page index 0 and a callback. Every callback method first checks
        // isFinishingOrDestroyed, so nothing runs on a screen that is finishing or destroyed.
        serviceManager.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int pageIndex) {
                if (!isFinishingOrDestroyed()) {
                    String cartUrl = ReturnManager.getAddToCartLink(NewCategoryActivity.this);

                    // A blank cart link is treated like a failure: onError opens
                    // CartWishListActivity instead of a web page.
                    if (StringHelper.isBlank(cartUrl))
                        onError(pageIndex);
                    else
                        openWebPage(cartUrl, "");
                }
            }

            @Override
            public void onError(int pageIndex) {
                if (!isFinishingOrDestroyed()) {
                    openCartWishList();
                }
            }

            @Override
            public void onLoadingFinished() {
                if (!isFinishingOrDestroyed()) {
                    hideProgressDialog();
                }
            }
        });
    }

    private void openCartWishList() {
        Intent cartIntent = new Intent(NewCategoryActivity.this, CartWishListActivity.class);
        // Asks CartWishListActivity to land on the cart and passes on this screen's drawer value;
        // the cart event is tracked after the start request.
        cartIntent.putExtra("landing_on_for_cart", true);
        cartIntent.putExtra("drawer", getDrawer());
        startActivity(cartIntent);

        AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "cart");
    }

    @Override
    public void onSuccess(Object success) {
        // This will re check for the CART
        openCart();
    }

    @Override
    public void onFailure(Object reason) {
        // We will now do nothing
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int size = menu.size();

        if (drawerAdapter != null)
            drawerAdapter.notifyDataSetChanged();

        // While the left drawer is open every menu item is hidden. Each item shows again once the
        // drawer is closed and the menu is prepared anew.
        boolean drawerOpen = (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT));

        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            AnalyticsTracker.trackEvent(null, "Juice", "Search");
            openSearchActivity(null, false, "Search_Juice", false);
            return true;
        } else if (id == R.id.menu_cart) {
            // Same sale-mode rule as onRefreshButtonClick; both paths must be changed together to
            // keep cart opening consistent.
            if (RemoteConfig.getInstance(this).isSaleMode()) {
                if (SaleModeManager.getInstance().isSaleActive()) {
                    openCart();
                } else {
                    AppHelper.handlePushMessage(this, new PendingCallback(this));
                }
            } else // This will open Cart
                openCart();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setTabBarColor(int color) {
    }

    @Override
    public void onBackgroundColor(int count) {
        tabColors[1] = count;
        statusBarColors[1] = NavigationHelper.darkenColor(count, 12);

        if (viewPager.getCurrentItem() == 1) {
            animateColors();
        }
    }

    private void animateColors() {
        // Both animators run 500 ms from the index 0 colors to the index 1 colors, so the bars
        // always fade in from the first page's colors rather than from whatever is shown.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(colorEvaluator, tabColors[0],
                tabColors[1]);

        ValueAnimator statusAnimation = ValueAnimator.ofObject(colorEvaluator, statusBarColors[0],
                statusBarColors[1]);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setTabBarColor((int) animator.getAnimatedValue());
            }
        });

        statusAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setStatusBarColor((int) animator.getAnimatedValue());
            }
        });

        // Now animate this Colors
        colorAnimation.setDuration(500L).start();
        statusAnimation.setDuration(500L).start();
    }

    @Override
    public void onScroll(boolean show) {
        // show true slides the bar back to its resting place and false slides it down by its own
        // height. The hidden flag makes a second call in the same direction, say two hides in a
        // row, do nothing.
        if (show) {
            if (bottomBarHidden) {
                bottomBarHidden = false;

                if (bottomBar != null)
                    bottomBar.animate().translationY(0);
            }
        } else {
            if (!bottomBarHidden) {
                bottomBarHidden = true;

                if (bottomBar != null) {
                    bottomBar.animate().translationY(bottomBar.getHeight());
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Track the selected page so it is saved and restored
        currentTab = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 as page position moves toward the next one, so position
        // 0 at offset 0.5 gives the color halfway between tabColors[0] and tabColors[1]. The
        // modulo wraps pages past the arrays, so page 2 uses entry 0 and page 3 uses entry 1. The
        // last page has no next page and takes its own entry unblended.
        if (position < pagerAdapter.getCount() - 1) {
            // Blend the colors of the current page into those of the next one
            setTabBarColor((Integer) colorEvaluator.evaluate(positionOffset,
                    tabColors[position % tabColors.length],
                    tabColors[(position + 1) % tabColors.length]));

            setStatusBarColor((Integer) colorEvaluator.evaluate(positionOffset,
                    statusBarColors[position % statusBarColors.length],
                    statusBarColors[(position + 1) % statusBarColors.length]));
        } else {
            // Last page: use its own colors
            setTabBarColor(tabColors[position % tabColors.length]);

            setStatusBarColor(statusBarColors[position % statusBarColors.length]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A state change while the bar is hidden calls onScroll(true), since
        // bottomBarHidden is true here, so the bar returns when paging starts.
        if (bottomBarHidden)
            onScroll(bottomBarHidden);
    }

    @Override
    public void onBlock(ResponseHolder response) {
        super.onBlock(response);

        // Only status 6 or 4 on request 41 logs out here; every other response is left to the
        // inherited handling run by super.
        if ((response.getStatusCode() == 6 || response.getStatusCode() == 4) &&
                response.getPageIndex() == 41) {
            AppHelper.logout(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The update listener is held only between onStart and onStop, so update state changes
        // reach this screen only while it is started.
        InAppUpdateManager.getInstance(this).addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        InAppUpdateManager.getInstance(this).removeListener(this);
    }

    protected void setStatusBarColor(int color) {
    }

    @Override
    public void onLoginResult(CheckoutDetails result, boolean success) {
        // Badges are redrawn on every login result, and a failed result also sends a "logout"
        // analytics event.
        updateCartBadges(this, refreshItem, secondRefreshItem);

        if (!success) {
            AnalyticsEvents.sendEvent("logout", "categories", "categories");
        }

        // The drawer adapter is rebuilt and given the kept selection again, the same steps
        // onStateChanged takes, before openVerifyIfNeeded runs.
        drawerAdapter = NavigationHelper.buildDrawerAdapter(this, drawerListView);

        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }

        NavigationHelper.openVerifyIfNeeded(this);
    }

    @Override
    public void onStateChanged(InAppUpdateManager.UpdateState currentState) {
        drawerAdapter = NavigationHelper.buildDrawerAdapter(this, drawerListView);

        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
    }
}
