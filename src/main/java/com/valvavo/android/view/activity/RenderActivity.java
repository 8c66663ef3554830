/*
 * Hosts pages drawn by RenderFragment and picks the page that each incoming intent asks for. It
 * always makes sure a fragment tagged "home" exists first. It then either shows ProductGroup data
 * already cached in RemoteConfig, or starts an ApiLoader request whose answer comes back through
 * onResponseReceived. pageHistory holds the URL templates of requests still in flight, newest at
 * index 0, so a repeated request is skipped and only the newest answer is shown. currentPage
 * tracks the label of the shown page and is saved under "key" so it survives recreation. The cart
 * and wishlist toolbar items are RefreshActionItems whose clicks lead here to the cart flow
 * (through ReturnManager) or the wishlist.
 */
package com.valvavo.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupWindow;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.instantapps.InstantApps;
import com.google.gson.JsonElement;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.ApiLoader;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.broadcasts.BroadcastListener;
import com.valvavo.android.broadcasts.BroadcastManager;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.response.store.ResponseStore;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.RefreshCallback;
import com.valvavo.android.view.fragment.RenderFragment;
import com.valvavo.android.view.fragment.YouTubeVideoFragment;
import com.valvavo.android.voice.VoiceAction;
import com.valvavo.android.voice.VoiceManager;
import com.valvavo.android.voice.VoiceListener;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RenderActivity extends BaseActivity
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    BroadcastListener, PendingCallback.ResultListener, VoiceListener,
    RenderFragment.OnRenderAttachedListener, RefreshActionItem.RefreshActionListener {

  /**
   * Built in onCreate only while still null; it registers this activity for connection callbacks
   * and the credentials API, with auto-manage tied to this activity.
   */
  protected GoogleApiClient googleApiClient;
  /**
   * Stays null until setFragmentHost is called; refreshCurrentPage does nothing while it is null.
   */
  protected RefreshCallback fragmentHost = null;
  /**
   * Starts as "home" and is later set to the raw page label in showPageFromResponse, so its case
   * can vary; readers compare it with equalsIgnoreCase.
   */
  private String currentPage = PageKey.HOME.name().toLowerCase();
  private PopupWindow voiceSearchPopup;
  private ReturnManager sessionService;
  /**
   * URL templates of page loads still pending, newest first; 3 is only the starting capacity, not
   * a limit.
   */
  private ArrayList<String> pageHistory = new ArrayList<>(3);

  /**
   * The names are lowercased to form fragment tags and page keys, e.g. HOME becomes "home".
   */
  public enum PageKey {
    HOME, SEGMENT, SHOP
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.render_drawer_support);
    // Only a fresh start resolves a page from the intent; on recreation only currentPage is
    // restored from the bundle.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      // The fallback intent carries no "extra_page", so resolvePageFragment resolves it to the
      // home page.
      if (intent == null) {
        intent = createRenderIntent();
      }
      resolvePageFragment(intent);
    } else {
      // This is null when the bundle has no "key"; onNewIntent checks currentPage for null before
      // using it.
      String savedKey = savedInstanceState.getString("key");
      currentPage = savedKey;
    }
    if (googleApiClient == null) {
      buildGoogleApiClient();
    }
    NavigationHelper.enableTranslucentStatusBar(this);
    sessionService = new ReturnManager(this);
    // Registered here and removed in onDestroy, so the two calls must stay paired.
    BroadcastManager.getInstance().addListener(this);
    trackUserEmail();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    boolean forceRefresh = false;
    // The page is scrolled to the top only when a bottom-tab intent arrives while home is already
    // current, e.g. currentPage "home" matches "HOME" ignoring case.
    if (intent.getBooleanExtra("FROM_BOTTOM_TAB", false)) {
      boolean isHome = currentPage != null && currentPage.equalsIgnoreCase(PageKey.HOME.name());
      forceRefresh = isHome;
    }
    // This can be null because openPage returns null while a page is still loading.
    RenderFragment fragment = resolvePageFragment(intent);
    if (fragment != null && forceRefresh) {
      fragment.scrollToTop();
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("key", currentPage);
  }

  private Intent createRenderIntent() {
    Intent intent = new Intent(this, RenderActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  @Override protected void onResume() {
    super.onResume();
    // The cart and wishlist badges are refreshed on every resume so that counts changed on other
    // screens show up.
    updateCartBadges(this, refreshItem, secondRefreshItem);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.render_menu, menu);
    MenuItem cartItem = menu.findItem(R.id.menu_cart);
    // The cart item's action view is used as a RefreshActionItem; its clicks reach
    // onRefreshButtonClick.
    refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(cartItem);
    refreshItem.setMenuItem(cartItem);
    refreshItem.setRefreshActionListener(this);
    // The voice mic is forced visible only outside an instant app and when remote config enables
    // voice filtering; otherwise it keeps its state from the menu resource.
    if (!InstantApps.isInstantApp(this) && RemoteConfig.getInstance(this).isVoiceFilterEnabled()) {
      MenuItem voiceMenu = menu.findItem(R.id.menu_voice_mic);
      voiceMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      voiceMenu.setVisible(true);
    }
    MenuItem wishMenu = menu.findItem(R.id.menu_wishlist);
    secondRefreshItem = (RefreshActionItem) MenuItemCompat.getActionView(wishMenu);
    secondRefreshItem.setMenuItem(wishMenu);
    secondRefreshItem.setRefreshActionListener(this);
    // Badges are also set here because the menu items may not exist yet when onResume runs.
    updateCartBadges(this, refreshItem, secondRefreshItem);
    this.menu = menu;
    return true;
  }

  /**
   * Shows the page requested by the intent, making sure the home page stays at the bottom of the
   * back stack.
   */
  private RenderFragment resolvePageFragment(Intent intent) {
    // For example, extra_page "segment" first ensures home, then opens "segment" on top; with no
    // extra, only home is handled.
    String requestedPage;
    if (intent.hasExtra("extra_page")) {
      requestedPage = intent.getStringExtra("extra_page");
    } else {
      requestedPage = PageKey.HOME.name().toLowerCase();
    }
    RenderFragment base =
        ensureHomeFragment(PageKey.HOME.name().toLowerCase(), requestedPage);
    if (!requestedPage.equalsIgnoreCase(PageKey.HOME.name())) {
      String urlTemplate = NavigationHelper.buildUrlTemplate(this, requestedPage);
      // The result replaces base and is null while the page is still being fetched.
      base = openPage(urlTemplate, requestedPage);
    }
    return base;
  }

  /**
   * Makes sure there is a home {@link RenderFragment} at the bottom of the back stack, popping
   * back to it when the home page itself is requested.
   */
  private RenderFragment ensureHomeFragment(String homeUrlTemplate, String requestedPage) {
    String homePage = PageKey.HOME.name().toLowerCase();
    FragmentManager manager = getSupportFragmentManager();
    // The home fragment is found by the lowercase tag "home".
    RenderFragment fragment = (RenderFragment) manager.findFragmentByTag(homePage);
    if (fragment == null) {
      // The page key itself is passed as homeUrlTemplate, so it serves both to build the URL and
      // to look up the cache.
      String urlTemplate = NavigationHelper.buildUrlTemplate(this, homeUrlTemplate);
      ResponseStore pageData = RemoteConfig.getInstance(this).getPageData();
      ProductGroup page = null;
      if (homeUrlTemplate != null && pageData != null) {
        page = pageData.getEntry(homeUrlTemplate);
      }
      // With no cached data, a fragment that shows progress is added and asked to load the page
      // itself, unlike openPage, which uses ApiLoader.
      if (page == null) {
        fragment = createFragment(urlTemplate, homeUrlTemplate);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.render_fragment_container, fragment, homePage);
        transaction.commit();
        manager.executePendingTransactions();
        fragment.loadPage(urlTemplate, homeUrlTemplate);
      } else {
        fragment = showPageFromResponse(urlTemplate, homeUrlTemplate, page);
      }
    } else if (homeUrlTemplate.equalsIgnoreCase(requestedPage)) {
      popToPage(manager, homeUrlTemplate);
    }
    return fragment;
  }

  /**
   * Creates a {@link RenderFragment} that shows a progress indicator while loading
   */
  private RenderFragment createFragment(String urlTemplate, final String pageName) {
    return buildFragment(urlTemplate, pageName, true);
  }

  private RenderFragment buildFragment(String url, String pageName, boolean showProgress) {
    RenderFragment fragment = new RenderFragment();
    // A retained instance keeps the fragment object across configuration changes.
    fragment.setRetainInstance(true);
    fragment.setHasOptionsMenu(false);
    Bundle args = new Bundle();
    args.putBoolean("Progress", showProgress);
    args.putString("URL_KEY", url);
    args.putString("PAGE_KEY", pageName);
    // "should_refresh" is copied only for URLs that ApiLoader matches as a segment. The extra is
    // then removed from the activity intent, so later fragments built from the same intent don't
    // see it.
    if (getIntent() != null && ApiLoader.matchesSegment(this, url)) {
      args.putBoolean("should_refresh", this.getIntent().getBooleanExtra("should_refresh", false));
    }
    this.getIntent().removeExtra("should_refresh");
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Opens a
   * {@link ProductGroup}. If its data is already available, display it.
   * Otherwise, fetch it unless a request for it is already pending.
   */
  private RenderFragment openPage(String urlTemplate, final String pageName) {
    ResponseStore pageData = RemoteConfig.getInstance(this).getPageData();
    ProductGroup page = null;
    // Cached pages are looked up by page name, not by URL template.
    if (pageName != null && pageData != null) {
      page = pageData.getEntry(pageName);
    }
    if (page == null) {
      // If the same template is already pending, nothing happens; a repeated tap does not send a
      // second request.
      if (!isInHistory(urlTemplate)) {
        FragmentManager manager = getSupportFragmentManager();
        // Whatever fragment already sits in the container is reused to show progress; a new one,
        // tagged with currentPage, is made only when the container is empty.
        RenderFragment fragment = (RenderFragment) manager.findFragmentById(R.id.render_fragment_container);
        if (fragment == null) {
          fragment = createFragment(urlTemplate, pageName);
          FragmentTransaction transaction = manager.beginTransaction();
          transaction.replace(R.id.render_fragment_container, fragment, currentPage);
          transaction.commit();
          manager.executePendingTransactions();
        }
        fragment.showProgress();
        // The template goes in at index 0, which onResponseReceived compares against to keep only
        // the newest request.
        addToHistory(urlTemplate);
        // The answer arrives later in onResponseReceived, so this path returns null.
        new ApiLoader(this).loadPage(urlTemplate, pageName, this);
      }
    } else {
      // The page title, not the key, is passed on as pageName, and popToPage matches against it.
      return showPageFromResponse(urlTemplate, page.getTitle(), page);
    }
    return null;
  }

  private RenderFragment showPageFromResponse(String urlTemplate, final String pageName,
      ProductGroup page) {
    if (null != page) {
      // The tag comes from the label, defaulting to HOME, and is lowercased: label "Segment" gives
      // tag "segment", which the SEGMENT check below then matches.
      String tag = page.getLabel() == null ? PageKey.HOME.name() : page.getLabel();
      tag = tag.toLowerCase();
      FragmentManager manager = getSupportFragmentManager();
      RenderFragment renderFragment = (RenderFragment) manager.findFragmentByTag(tag);
      // There are three cases. With no fragment for this tag, one is built without progress, since
      // the data is already here. An existing fragment showing a different title is re-rendered in
      // place and then popped to. The same page is only popped to.
      if (renderFragment == null) {
        renderFragment = buildFragment(urlTemplate, pageName, false);
        renderFragment.setPage(page);
        FragmentTransaction transaction = manager.beginTransaction();
        Object fragment = manager.findFragmentById(R.id.render_fragment_container);
        // The first fragment in an empty container is added plainly; when one is already present,
        // the transaction also gets fade animation resources and an a(null) call.
        if (fragment == null) {
          transaction.replace(R.id.render_fragment_container, renderFragment, tag);
        } else {
          transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in,
              R.anim.abc_fade_out);
          transaction.replace(R.id.render_fragment_container, renderFragment, tag);
          transaction.addToBackStack((String) null);
        }
        transaction.commit();
        manager.executePendingTransactions();
      } else if (renderFragment.getPage() == null
          || !pageName.equalsIgnoreCase(renderFragment.getPage().getTitle())) {
        renderFragment.storePageArguments(urlTemplate, page.getTitle());
        renderFragment.renderPage(page);
        popToPage(manager, pageName);
      } else {
        popToPage(manager, pageName);
      }
      // The screen name is "Segment" joined directly to the page title, and is tracked only for
      // the segment tag.
      if (PageKey.SEGMENT.name().equalsIgnoreCase(tag)) {
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Segment" + page.getTitle(), this);
      }
      // The unlowercased label is stored, and it may be null.
      currentPage = page.getLabel();
      return renderFragment;
    }
    return null;
  }

  private void popToPage(FragmentManager manager, final String pageName) {
    List<Fragment> fragments = manager.getFragments();
    // The walk runs from the top down to index 1, so index 0 is never examined.
    // YouTubeVideoFragment and non-RenderFragment entries are skipped. The walk stops at the first
    // RenderFragment whose title matches pageName, and each non-matching one triggers one d()
    // call.
    for (int i = fragments.size() - 1; i > 0; i--) {
      if (!(fragments.get(i) instanceof YouTubeVideoFragment)) {
        if (fragments.get(i) instanceof RenderFragment) {
          RenderFragment frag = (RenderFragment) fragments.get(i);
          if (frag != null) {
            if (frag.getPage() != null && pageName.equalsIgnoreCase(frag.getPage().getTitle())) {
              return;
            } else {
              try {
                manager.popBackStack();
              } catch (IllegalStateException e) {
                // An IllegalStateException from that call is logged and the walk goes on.
                Logger.logException(e);
              }
            }
          }
        }
      }
    }
  }

  private void trackUserEmail() {
    if (AppHelper.isLoggedIn(this)) {
      // The stored value is read under "email_encrypted" and sent only while logged in; it is null
      // when absent.
      AnalyticsTracker.setUserId(
          PreferenceManager.getDefaultSharedPreferences(this).getString("email_encrypted", null));
    }
  }

  @Override public void onBlock(ResponseHolder responseHolder) {
    super.onBlock(responseHolder);
    // Only responses with page index 218 are handled, and progress is hidden for every such
    // response before its retry value is checked.
    if (responseHolder.getPageIndex() == 218) {
      RenderFragment renderFragment =
          (RenderFragment) getSupportFragmentManager().findFragmentById(R.id.render_fragment_container);
      if (null != renderFragment) {
        renderFragment.hideProgress();
      }
      if (responseHolder.getMaxRetries() == 6) {
        // The raw data is cast to a ProductGroup array, and only its first element is used.
        ProductGroup[] pages = (ProductGroup[]) responseHolder.getRawData();
        ProductGroup page = null;
        if (pages != null && pages.length != 0) page = pages[0];
        if (page != null) {
          // The extra is read as the URL template and compared with the newest pending one.
          String pageUrl = (String) responseHolder.getExtra();
          // Only the most recently requested page is shown
          if (pageUrl.equalsIgnoreCase(getPageHistory().get(0))) {
            showPageFromResponse(pageUrl, page.getTitle(), page);
          }
          // The entry is removed even when not shown. For example, open A then B gives history [B,
          // A]; A's answer arrives, is not at index 0, and is dropped; B's is then shown.
          removeFromHistory(pageUrl);
        } else {
          removeFromHistory((String) responseHolder.getExtra());
        }
      } else if (responseHolder.getMaxRetries() == 5) {
        // On this outcome the pending entry is cleared so the same page can be requested again,
        // and the response message is shown.
        removeFromHistory((String) responseHolder.getExtra());
        showMessage(responseHolder.getMessage());
      }
    }
  }

  private boolean isInHistory(String urlTemplate) {
    // ArrayList.contains uses equals, so templates match here case-sensitively, unlike the
    // page-name comparisons elsewhere.
    return getPageHistory().contains(urlTemplate);
  }

  private ArrayList<String> getPageHistory() {
    return pageHistory;
  }

  private void removeFromHistory(String urlTemplate) {
    getPageHistory().remove(urlTemplate);
  }

  private void addToHistory(String urlTemplate) {
    getPageHistory().add(0, urlTemplate);
  }

  @Override public void onBackPressed() {
    // If the start-gravity drawer check passes, back closes the drawer and nothing else happens;
    // otherwise a segment-tagged fragment logs an analytics event before the default back
    // handling.
    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawers();
    } else {
      Fragment popularSubCategoryFragment =
          getSupportFragmentManager().findFragmentByTag(PageKey.SEGMENT.name().toLowerCase());
      if (popularSubCategoryFragment != null) {
        // The event category is "Segment|" followed by selectedItem, which onPageLoaded sets.
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "Segment" + "|" + selectedItem,
            "BacktoHome", "Back button", null);
      }
      super.onBackPressed();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_voice_mic) {
      // The popup is anchored to the cart item and kept so that onStop can dismiss it.
      voiceSearchPopup = AppHelper.showVoicePopup(refreshItem, this, this);
      VoiceManager.getInstance().setListener(this);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onRefreshButtonClick(RefreshActionItem buttonView) {
    switch (buttonView.getId()) {
      case R.id.menu_cart:
        AnalyticsEvents.sendEvent("shopping_bag", "bag",
            NavigationHelper.getCartCount(RenderActivity.this) + "");
        // In sale mode with no active sale, the click goes through handlePushMessage with a
        // PendingCallback; its success reaches onSuccess3, which then calls showBagOrLogin.
        if (RemoteConfig.getInstance(RenderActivity.this).isSaleMode()) {
          if (!SaleModeManager.getInstance().isSaleActive()) {
            AppHelper.handlePushMessage(this, new PendingCallback(this));
          } else {
            showBagOrLogin();
          }
        } else {
          showBagOrLogin();
        }
        break;
      case R.id.menu_wishlist:
        // The wishlist size is sent as text in the event value.
        AnalyticsEvents.sendEvent("shopping_bag", "wishlist", Valvavo.getWishlist().size() + "");
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "Wishlist");
        openWishlistScreen();
        break;
      default:
        break;
    }
  }

  @Override public void onPageLoaded(ProductGroup pageResponse) {
    // The toolbar is set on every page load, but the navigation drawer is set up only once; later
    // loads just repeat the two drawerToggle calls.
    setSupportActionBar((Toolbar) findViewById(R.id.render_toolbar));
    if (drawerLayout == null) {
      setupDrawer();
      setHomeScreen(false);
    } else {
      drawerToggle.setDrawerIndicatorEnabled(true);
      drawerToggle.syncState();
    }
    if (drawerAdapter != null && pageResponse != null) {
      // This title is later used in the back-press analytics category.
      selectedItem = pageResponse.getTitle();
      drawerAdapter.setSelectedKey(selectedItem);
    }
  }

  @Override public void onStop() {
    // The voice popup is dismissed before the activity stops so it does not outlive the visible
    // screen.
    if (voiceSearchPopup != null) {
      voiceSearchPopup.dismiss();
    }
    super.onStop();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    BroadcastManager.getInstance().removeListener(this);
  }

  private void buildGoogleApiClient() {
    googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
        .enableAutoManage(this, this)
        .addApi(Auth.CREDENTIALS_API)
        .build();
  }

  /**
   * Sets the callback through which the hosted page can be refreshed.
   */
  public void setFragmentHost(RefreshCallback refreshCallback) {
    this.fragmentHost = refreshCallback;
  }

  public void refreshCurrentPage() {
    if (fragmentHost != null) {
      fragmentHost.onRefreshed();
    }
  }

  private void showBagOrLogin() {
    // Every callback first checks isActivityClosed, so nothing happens on screen after the
    // activity is closed.
    sessionService.checkAndLoad(0, new ReturnManager.ReturnCallback() {

      @Override public void onUserMigrated(int identifier) {
        if (!RenderActivity.this.isFinishingOrDestroyed()) {
          String cartLink = ReturnManager.getAddToCartLink(RenderActivity.this);
          // A blank cart link falls back to onError, which opens the cart activity instead of a
          // deep link.
          if (StringHelper.isBlank(cartLink)) {
            onError(identifier);
          } else {
            NavigationHelper.openDeepLink(RenderActivity.this, "", cartLink);
          }
        }
      }

      @Override public void onError(int identifier) {
        if (!RenderActivity.this.isFinishingOrDestroyed()) {
          RenderActivity.this.openCartActivity();
        }
      }

      @Override public void onLoadingFinished() {
        if (!RenderActivity.this.isFinishingOrDestroyed()) {
          RenderActivity.this.hideProgressDialog();
        }
      }
    });
  }

  private void openCartActivity() {
    Intent intnt = new Intent(RenderActivity.this, CartWishListActivity.class);
    // These extras tell CartWishListActivity to land on the cart and pass on the current drawer
    // state.
    intnt.putExtra("landing_on_for_cart", true);
    intnt.putExtra("drawer", getDrawer());
    startActivity(intnt);
    AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "cart");
  }

  /**
   * Reached when the PendingCallback started in onRefreshButtonClick succeeds.
   */
  @Override public void onSuccess(Object identifier) {
    showBagOrLogin();
  }

  @Override public void onFailure(Object identifier) {

  }

  @Override public void onConnected(Bundle bundle) {

  }

  @Override public void onConnectionSuspended(int i) {

  }

  @Override public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  @Override
  public void dispatchAction(VoiceAction voiceAction, String voiceQuery, HashMap<String, JsonElement> userData) {
    // The spoken query is passed on with "VoiceSearch" and "RenderActivity" as labels; voiceAction
    // and userData are not used.
    AppHelper.startVoiceSearch(this, voiceQuery, "VoiceSearch", "RenderActivity");
  }

  @Override
  public boolean canShowUpdatePopup() {
    // Returns the same drawerLayout.isDrawerOpen(Gravity.START) check used in onBackPressed, and false when
    // there is no drawer.
    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
      return true;
    }
    return false;
  }

  @Override public void onListeningStarted() {

  }

  @Override public void onListeningFinished() {

  }

  @Override public void onListeningCanceled() {

  }

  @Override public void showMessage(String textToShow) {

  }

  @Override public Activity getCallerActivity() {
    return this;
  }

  @Override
  public void onPhoneVerified() {

  }

  @Override public void onOtpBackPressed() {

  }
}
