/*
 * Hosts the cart and wish list as two pages of a swipeable pager with sliding tabs, where page 0
 * is the cart and page 1 is the wish list. onCreate starts a load through ReturnManager, and the
 * adapter is attached only when that load succeeds or fails, with pagination enabled only on
 * success. Dirty flags for the cart and the wish list are set from the landing intent and kept
 * across recreation. onNewIntent returns to a chosen page and tells the matching fragment that an
 * item was added. Loaded wish-list items are pushed to both fragments, found by scanning the
 * fragment manager's list. Touches are sent to a peek fragment while one is present, and
 * screen-tracking names follow the visible page.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valvavo.android.R;
import com.valvavo.android.api.CartDataHolder;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.cart.ItemsLoadedListener;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.response.menu.MenuSection;
import com.valvavo.android.peek.PeekViewFragment;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.WishListPagerAdapter;
import com.valvavo.android.view.fragment.CartListFragment;
import com.valvavo.android.view.fragment.WishListFragment;
import com.valvavo.android.view.widget.CustomViewPager;
import com.valvavo.android.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CartWishListActivity extends BaseActivity
    implements ItemsLoadedListener, PendingCallback.ResultListener, ReturnManager.ReturnCallback,
    CartListFragment.HostCallback, CustomViewPager.HorizontalSwipeListener {

  private Toolbar toolbar;
  private CustomViewPager viewPager;
  private WishListPagerAdapter pagerAdapter;
  /**
   * Page index used by setupPagerAdapter; it is set from the landing page or a restored state,
   * while getCurrentItem reports the pager's live page.
   */
  private int currentItem = 0;
  private ReturnManager apiService;
  /**
   * Dirty flags are only set and read through the accessors here; the page the user lands on
   * starts clean and the other page starts dirty.
   */
  private boolean cartDirty, wishListDirty;
  private boolean loadingOnCart;
  protected int loadedCount = 0;
  protected MenuSection cartSummary = new MenuSection();
  protected ArrayList<Integer> itemIds = new ArrayList<>();
  protected int firstTab = 0;
  protected int secondTab = 1;
  protected boolean refreshing = false;

  public int getLoadedCount() {
    return loadedCount;
  }

  public void setLoadedCount(final int loadedCount) {
    this.loadedCount = loadedCount;
  }

  public MenuSection getCartSummary() {
    return cartSummary;
  }

  public void setCartSummary(final MenuSection cartSummary) {
    this.cartSummary = cartSummary;
  }

  public ArrayList<Integer> getItemIds() {
    return itemIds;
  }

  public void setItemIds(final ArrayList<Integer> itemIds) {
    this.itemIds = itemIds;
  }

  public int getFirstTab() {
    return firstTab;
  }

  public void setFirstTab(final int firstTab) {
    this.firstTab = firstTab;
  }

  public int getSecondTab() {
    return secondTab;
  }

  public void setSecondTab(final int secondTab) {
    this.secondTab = secondTab;
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  public void setRefreshing(final boolean refreshing) {
    this.refreshing = refreshing;
  }

  /** Wish-list page being loaded, its size, and whether a page request is under way. */
  private int pageIndex = 0;
  private int expectedItemCount = 0;
  private boolean pageLoading;

  public int getPageIndex() {
    return pageIndex;
  }

  public void setPageIndex(final int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public int getPageSize() {
    return 14;
  }

  public boolean isPageLoading() {
    return pageLoading;
  }

  public void setPageLoading(final boolean pageLoading) {
    this.pageLoading = pageLoading;
  }

  public void setExpectedItemCount(final int expectedItemCount) {
    this.expectedItemCount = expectedItemCount;
  }

  public void setLoading(final boolean isLoading) {
    if (isLoading) {
      showProgressDialog(getString(R.string.please_wait), false);
    } else {
      hideProgressDialog();
    }
  }

  /** Reloads the bag page, as after an item moved there from the wish list. */
  public void refreshCart() {
    CartListFragment cartListFragment = findCartFragment();
    if (cartListFragment != null) {
      cartListFragment.onCartItemAdded();
    }
  }

  private SlidingTabLayout tabLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_merge_cart_wishlist_layout);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    viewPager = (CustomViewPager) findViewById(R.id.merge_view_pager);
    // Registers this activity for horizontal swipes from the pager, although onHorizontalSwipe
    // does nothing.
    viewPager.setmListener(this);
    apiService = new ReturnManager(this);
    tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
    tabLayout.setTabViewIds(R.layout.tab_layout, R.id.tab_textv);
    // Tabs fill the width evenly on smaller screens and take their natural width on large screens.
    tabLayout.setDistributeEvenly(!Valvavo.isLargeScreen);

    tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override public int getIndicatorColor(int position) {
        return getResources().getColor(R.color.color_F58509);
      }

      @Override public int getDividerColor(int position) {
        return getResources().getColor(R.color.transparent);
      }
    });

    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    updateTitle(0);
    // Load type 0 reports back through onLoadSuccess or onError, and only then does the pager get
    // an adapter, so setCurrentItem calls made before that have no adapter to act on.
    apiService.checkAndLoad(0, this);
    if (savedInstanceState == null) {
      // The landing extra picks the starting page: true lands on the cart (index 0) and marks the
      // wish list dirty; a missing or false value lands on the wish list (index 1) and marks the
      // cart dirty.
      loadingOnCart = getIntent().getBooleanExtra("landing_on_for_cart", false);
      if (loadingOnCart) {
        setCartDirty(false);
        setWishListDirty(true);
        viewPager.setCurrentItem(0);
      } else {
        setCartDirty(true);
        setWishListDirty(false);
        currentItem = 1;
        viewPager.setCurrentItem(1);
      }
    } else {
      // Restored flags default to dirty and to landing on the cart when a key is missing, while
      // the page defaults to 0.
      currentItem = savedInstanceState.getInt("currentItem", 0);
      setWishListDirty(savedInstanceState.getBoolean("isWishListDirty", true));
      setCartDirty(savedInstanceState.getBoolean("isCartDirty", true));
      loadingOnCart = savedInstanceState.getBoolean("isLoadingOnCart", true);
      viewPager.setCurrentItem(currentItem);
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    CartListFragment cartListFragment;
    WishListFragment wishListFragment;
    // Clears fragments stacked above the pages before the switch, so the selected page is the one
    // shown.
    popNonCartFragments(getSupportFragmentManager());
    loadingOnCart = intent.getBooleanExtra("landing_on_for_cart", false);
    // A new intent marks both lists dirty, whichever page it lands on.
    setCartDirty(true);
    setWishListDirty(true);
    if (loadingOnCart) {
      cartListFragment = findCartFragment();
      viewPager.setCurrentItem(0);
      if (cartListFragment != null) {
        cartListFragment.onCartItemAdded();
      }
    } else {
      wishListFragment = findWishListFragment();
      viewPager.setCurrentItem(1);
      if (wishListFragment != null) {
        wishListFragment.onCartItemAdded();
      }
    }
  }

  /*
  * Pops the back stack for every fragment above the first one that is not the cart list
  * */
  private void popNonCartFragments(FragmentManager fragmentManager) {
    // Walks from the top of the list down to index 1, so the fragment at index 0 is never checked,
    // and cart fragments are skipped.
    List<Fragment> fragmentList = fragmentManager.getFragments();
    if (fragmentList != null && fragmentList.size() > 0) {
      for (int i = fragmentList.size() - 1; i > 0; i--) {
        if (!(fragmentList.get(i) instanceof CartListFragment)) {
          fragmentManager.popBackStackImmediate();
        }
      }
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("currentItem", viewPager.getCurrentItem());
    outState.putBoolean("isCartDirty", isCartDirty());
    outState.putBoolean("isWishListDirty", isWishListDirty());
    outState.putBoolean("isLoadingOnCart", loadingOnCart);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Home finishes the activity and still passes the item to the superclass.
        finish();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  private void updateTitle(int page) {
    switch (page) {
      case 0:
        setToolbarTitle(getResources().getString(R.string.shopping_cart));
        break;
      case 1:
        setToolbarTitle(getResources().getString(R.string.shopping_cart));
        break;
    }
  }

  @Override public void setToolbarTitle(String title) {
    // A null title goes through an explicit CharSequence cast to select that overload.
    if (title == null) {
      getSupportActionBar().setTitle((CharSequence) null);
    } else {
      getSupportActionBar().setTitle(title);
    }
  }

  private void setupPagerAdapter(boolean isPaginationEnable) {
    // Pagination in the adapter is enabled only when the load succeeded, as passed from
    // onLoadSuccess or onError.
    pagerAdapter = new WishListPagerAdapter(getSupportFragmentManager(), this, isPaginationEnable);
    pagerAdapter.setListener(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(currentItem);
    tabLayout.setViewPager(viewPager);
  }

  public void selectTab(final int position) {
    if (viewPager != null) {
      viewPager.setCurrentItem(position, true);
      updateScreenName();
    }
  }

  @Override public void onBackPressed() {
    // On the cart page, back is handled only when no cart fragment exists or it reports not ready;
    // otherwise the press is swallowed and the fragment's state decides.
    if (getCurrentItem() == 0) {
      if (findCartFragment() == null || findCartFragment().isCartReady() == false) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Returns the first CartListFragment in list order, or null when the list is null or holds none.
   */
  private CartListFragment findCartFragment() {
    if (getSupportFragmentManager().getFragments() != null) {
      for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
        if (getSupportFragmentManager().getFragments().get(i) instanceof CartListFragment) {
          return (CartListFragment) getSupportFragmentManager().getFragments().get(i);
        }
      }
    }
    return null;
  }

  private WishListFragment findWishListFragment() {
    if (getSupportFragmentManager().getFragments() != null) {
      for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
        if (getSupportFragmentManager().getFragments().get(i) instanceof WishListFragment) {
          return (WishListFragment) getSupportFragmentManager().getFragments().get(i);
        }
      }
    }
    return null;
  }

  private int getCurrentItem() {
    return viewPager.getCurrentItem();
  }

  @Override protected void onResume() {
    super.onResume();
    ((FrameLayout) findViewById(R.id.fl_container)).setForeground(
        new ColorDrawable(Color.parseColor("#00000000")));
  }

  @Override protected void onRestart() {
    super.onRestart();
    // A non-blank gift-wrap preference on return triggers reloadCart; the check reads the default
    // shared preferences.
    if (!StringHelper.isBlank(PreferenceManager.getDefaultSharedPreferences(this)
        .getString(getString(R.string.gift_wrap_activity_opened), ""))) {
      reloadCart();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Clears the shared response cache when this screen is destroyed.
    CartDataHolder.getInstance().clear();
  }

  @Override public void onStart() {
    super.onStart();
    updateScreenName();
  }

  private void reloadCart() {
    CartListFragment cartListFragment = findCartFragment();
    if (cartListFragment != null) {
      // Passes an empty string to the cart fragment's gift-wrap flag, and does nothing when no
      // cart fragment is attached.
      cartListFragment.saveGiftWrapFlag("");
    }
  }

  /**
   * Sends the same list to whichever of the two fragments exist, so a missing fragment does not
   * stop the other from updating.
   */
  @Override public void onItemsLoaded(ArrayList<MenuEntry> items) {
    setWishListDirty(false);
    CartListFragment cartListFragment = findCartFragment();
    if (cartListFragment != null) {
      cartListFragment.setWishListItems(items);
    }
    WishListFragment wishListFragment = findWishListFragment();
    if (wishListFragment != null) {
      wishListFragment.setWishListItems(items);
    }
    setWishListDirty(false);
  }

  public void setPagingDisabled(boolean isPagingDisabled) {
    viewPager.setPagingDisable(isPagingDisabled);
  }

  public void syncTabSelection() {
    tabLayout.setSelectedTab(viewPager.getCurrentItem());
  }

  public boolean isCartDirty() {
    return cartDirty;
  }

  public void setCartDirty(final boolean cartDirty) {
    this.cartDirty = cartDirty;
  }

  public boolean isWishListDirty() {
    return wishListDirty;
  }

  public void setWishListDirty(final boolean wishListDirty) {
    this.wishListDirty = wishListDirty;
  }

  public void showTabs() {
    tabLayout.setVisibility(View.VISIBLE);
  }

  public void hideTabs() {
    tabLayout.setVisibility(View.GONE);
  }

  @Override public void setToolbarVisible(final boolean isVisible) {
    // Paging is turned off while the toolbar is visible and back on when it is hidden.
    viewPager.setPagingDisable(isVisible);
  }

  @Override public boolean dispatchTouchEvent(final MotionEvent ev) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT");
    // While a peek fragment is present, the real event goes only to it, and the view tree gets a
    // synthetic cancel so child views drop any gesture they were tracking.
    if (fragment != null && fragment instanceof PeekViewFragment) {
      ((PeekViewFragment) fragment).handleTouchEvent(ev);
      return super.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override public void onSuccess(Object result) {
    if (viewPager != null) {
      // A successful pending result turns horizontal swiping back on in the pager.
      viewPager.setDisableHorizontalSwipe(false);
    }
  }

  @Override public void onFailure(Object result) {
  }

  public boolean isWaitingForResult() {
    return false;
  }

  @Override public void onUserMigrated(int type) {
    // Both load callbacks skip setup once the activity is destroyed, since the response can arrive
    // after teardown.
    if (!isActivityDestroyed()) {
      setupPagerAdapter(true);
    }
  }

  @Override public void onError(int type) {
    if (!isActivityDestroyed()) {
      setupPagerAdapter(false);
    }
  }

  @Override public void onLoadingFinished() {
    if (!isActivityDestroyed()) {
      hideProgressDialog();
    }
  }

  @Override public void onHorizontalSwipe() {

  }

  private void updateScreenName() {
    // Does nothing until both the pager and the tracking info exist.
    if (viewPager == null || screenTrackingInfo == null) {
      return;
    }

    if (viewPager.getCurrentItem() == 0) {
      // Page 0 is tracked as the cart with the cart API URL; any other page is tracked as the
      // user's wish-list path, and its URL is left unchanged.
      screenTrackingInfo.screenName = "Checkout-Cart";
      screenTrackingInfo.url = ApiEndpoint.getGetCartList.getApiUrl(this);
    } else {
      screenTrackingInfo.screenName =
          "Collection/me/" + AppHelper.getUserId(this) + "/wishlist";
    }
    screenTrackingInfo.dataSet = null;
  }
}
