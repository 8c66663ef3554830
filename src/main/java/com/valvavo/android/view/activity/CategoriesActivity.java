/*
 * Hosts the category browsing screen in one of two modes chosen by the TO_OPEN_NEW_CATEGORY extra:
 * a SubCategoryFragment without toolbar setup, or a CategoryFragment under the toolbar. The mode
 * flag also steers back handling and whether onResume reports the screen as visible. Both the cart
 * menu item and the refresh action item pass through the same sale-mode gate before loadCart.
 * loadCart asks ReturnManager for an add-to-cart link and opens it as a deep link, falling back to
 * CartWishListActivity. The activity registers with LoginListenerHub in onCreate and unregisters
 * in onDestroy, and login results rebuild the drawer and cart badge.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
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
import com.valvavo.android.view.fragment.CategoryFragment;
import com.valvavo.android.view.fragment.SubCategoryFragment;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

public class CategoriesActivity extends BaseActivity implements LoginListener, InAppUpdateManager.UpdateStateListener,
        PendingCallback.ResultListener, RefreshActionItem.RefreshActionListener {

    public static final String TAG = CategoriesActivity.class.getName();
    private LinearLayout bottomBar;
    private CategoryFragment categoryFragment;
    /**
     * Created in onCreate and used only by loadCart.
     */
    private ReturnManager cartService;
    /**
     * Read once in onCreate from the intent; false selects the CategoryFragment mode, true the
     * SubCategoryFragment mode.
     */
    private boolean openNewCategory = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removeListener in onDestroy, and while registered
        // onLoginResult is the entry point for login changes.
        LoginListenerHub.getInstance().addListener(this);
        setContentView(R.layout.activity_categories);
        String selectedPosition = getIntent().getStringExtra("SELECTED_CATEGORY");
        openNewCategory = getIntent().getBooleanExtra("TO_OPEN_NEW_CATEGORY", false);
        bottomBar = (LinearLayout) findViewById(R.id.render_bottombar);
        NavigationHelper.setupBottomTab(this, bottomBar, 1, false, "Nav Category");
        cartService = new ReturnManager(CategoriesActivity.this);
        if (openNewCategory) {
            // The sub-category fragment is built only when the check under its activityName tag
            // yields null; its arguments carry the selected category and the clicked position,
            // which defaults to 0 when the extra is absent.
            if (getSupportFragmentManager().findFragmentByTag(SubCategoryFragment.activityName) == null) {
                Fragment fragment = new SubCategoryFragment();
                fragment.setRetainInstance(true);
                Bundle args = new Bundle();
                args.putString("SELECTED_CATEGORY", selectedPosition);
                args.putInt("CLICKED_POSITION", getIntent() != null ? getIntent().getIntExtra("CLICKED_POSITION", 0) : 0);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.search_screen, fragment, SubCategoryFragment.activityName).commit();
            }
        } else {
            // Only the category mode calls initToolbar.
            initToolbar();
            // Same pattern under TAG; the fragment is marked setRetainInstance(true) so its
            // instance is kept across configuration changes.
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                categoryFragment = new CategoryFragment();
                categoryFragment.setRetainInstance(true);
                Bundle args = new Bundle();
                args.putString("SELECTED_CATEGORY", selectedPosition);
                categoryFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.search_screen, categoryFragment, TAG).commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginListenerHub.getInstance().removeListener(this);
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem refreshActionItem) {
        // Only the cart action item reacts. In sale mode with no active sale, the cart is not
        // loaded directly; a PendingCallback is handed to AppHelper.handlePushMessage, and its
        // onSuccess later calls loadCart.
        if (refreshActionItem.getId() == R.id.menu_cart) {
            if (RemoteConfig.getInstance(this).isSaleMode()) {
                if (SaleModeManager.getInstance().isSaleActive()) {
                    loadCart();
                } else {
                    AppHelper.handlePushMessage(this, new PendingCallback(this));
                }
            } else {
                loadCart();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.menu == null) {
            this.menu = menu;
        }
        toggleSearchItem(false);
        menu.clear();
        getMenuInflater().inflate(R.menu.category_menu_list, menu);
        MenuItem item = menu.findItem(R.id.menu_cart);
        // The cart item's action view is a RefreshActionItem. Setting this activity as its
        // listener makes taps on it arrive in onRefreshButtonClick, and updateCartBadges paints
        // the current count on it.
        refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(item);
        refreshItem.setMenuItem(item);
        refreshItem.setRefreshActionListener(this);
        NavigationHelper.updateCartBadges(this, refreshItem, secondRefreshItem);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.search:
                AnalyticsTracker.trackEvent(null, "Nav Category", "CategoriesTab");
                openSearchActivity(null, false, "Search_Categories", false);
                return true;
            // Same sale-mode gate as onRefreshButtonClick, so the menu item and the action view
            // behave identically.
            case R.id.menu_cart:
                if (RemoteConfig.getInstance(this).isSaleMode()) {
                    if (SaleModeManager.getInstance().isSaleActive()) {
                        loadCart();
                    } else {
                        AppHelper.handlePushMessage(this, new PendingCallback(this));
                    }
                } else {
                    loadCart();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onLoginResult(CheckoutDetails checkoutDetails, boolean success) {
        // After a login or logout the badge count and drawer entries can change, so both are
        // rebuilt and the previously selected drawer position is restored; a failed result is
        // reported as a logout event.
        updateCartBadges(this, refreshItem, secondRefreshItem);
        if (!success) {
            AnalyticsEvents.sendEvent("logout", "categories", "categories");
        }
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
        NavigationHelper.openVerifyIfNeeded(this);
    }

    @Override
    public void onStateChanged(InAppUpdateManager.UpdateState state) {
        // Rebuilds the drawer so its entries reflect the new update state, keeping the selected
        // position.
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
    }

    private void loadCart() {
        // Page 0 is requested. Every callback checks isActivityFinished, so no navigation or
        // loader change happens after the activity has gone.
        cartService.checkAndLoad(0, new ReturnManager.ReturnCallback() {

            @Override
            public void onUserMigrated(int page) {
                if (!isFinishingOrDestroyed()) {
                    String addToBagLink = ReturnManager.getAddToCartLink(CategoriesActivity.this);
                    // A blank link is handled like an error, so the user still lands on the cart
                    // screen instead of nothing.
                    if (StringHelper.isBlank(addToBagLink)) {
                        onError(page);
                    } else {
                        NavigationHelper.openDeepLink(CategoriesActivity.this, "", addToBagLink);
                    }
                }
            }

            @Override
            public void onError(int page) {
                if (!isFinishingOrDestroyed()) {
                    openCartScreen();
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

    @Override
    public void onSuccess(Object messageObject) {
        // Reached when handlePushMessage reports success for the PendingCallback created in the
        // sale-mode branch; onFailure leaves the user where they are.
        loadCart();
    }

    @Override
    public void onFailure(Object messageObject) {
    }

    private void openCartScreen() {
        // CartWishListActivity receives landing_on_for_cart and the drawer state; the analytics
        // event uses this activity's own intent extras.
        Intent cartIntent = new Intent(CategoriesActivity.this, CartWishListActivity.class);
        cartIntent.putExtra("landing_on_for_cart", true);
        cartIntent.putExtra("drawer", getDrawer());
        cartIntent.putExtras(createBundle(null));
        startActivity(cartIntent);
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "Nav Category", "cart");
    }

    public void onDone() {
        updateCartBadges(this, refreshItem, secondRefreshItem);
        hideProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // In new-category mode back finishes with a left-to-right slide; otherwise an open drawer
        // is closed, and any other press goes to super.onBackPressed.
        if (openNewCategory) {
            finish();
            overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBlock(ResponseHolder response) {
        super.onBlock(response);
        // Logout happens only for page index 41 when the max-retries value is 6 or 4; all other
        // responses are left to the base class.
        if (response.getMaxRetries() == 6
                || response.getMaxRetries() == 4) {
            switch (response.getPageIndex()) {
                case 41:
                    AppHelper.logout(this);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index 1 is the tab index passed to setupBottomTab in onCreate; when a child exists there
        // it is removed and the tab rebuilt, so returning to the screen redraws it.
        if (bottomBar.getChildAt(1) != null) {
            bottomBar.removeViewAt(1);
            NavigationHelper.setupBottomTab(this, bottomBar, 1, false, "Nav Category");
        }
        updateCartBadges(this, refreshItem, secondRefreshItem);
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
        // onScreenVisible is reported only in the category mode.
        if(!openNewCategory)
        trackScreen();
    }
}
