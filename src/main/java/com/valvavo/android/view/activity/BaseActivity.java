/*
 * Base activity that the app's screens extend, bundling lifecycle bookkeeping, toolbar and
 * navigation drawer setup, the search box with its suggestion list, switching between loading,
 * content and empty views, message dialogs, cart and wishlist badges, and navigation to other
 * screens. Screen state survives recreation in two ways: view visibilities and search text go into
 * the instance Bundle, while the object from saveState() is parked in the static savedStates map
 * under the class name until the next onCreate. A drawer tap flows through onItemClick, then
 * handleDrawerItemClick after a delay, then dispatchMenuNode, which picks an action from the
 * node's icon string. Request results arrive through the executeResult overloads or
 * handleTrackedResult and end in onBlock. Subclasses customise behaviour by overriding empty or
 * default hooks such as saveState, restoreState, canRestoreViews, onRestoreReady, onRequestResult,
 * openUrlInPlace, getTitleText and getSubtitleText.
 */
package com.valvavo.android.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.cache2.EventBus;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.login.ValvavoAuthActivity;
import com.valvavo.android.login.ValvavoMainLoginCheckoutFragment;
import com.valvavo.android.login.ValvavoMainLoginFragment;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.details.ItemDetail;
import com.valvavo.android.model.response.mainmenu.Drawer;
import com.valvavo.android.model.response.mainmenu.MenuNode;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.RecentSearchesStore;
import com.valvavo.android.order.myorder.ValvavoMyOrderTabActivity;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.AbTestManager;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.InAppUpdateManager;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PromotionalMessagesConfig;
import com.valvavo.android.util.PromptConfig;
import com.valvavo.android.util.PromptRequest;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;
import com.valvavo.android.view.activity.callbacks.BlockListener;
import com.valvavo.android.view.activity.callbacks.MessageListener;
import com.valvavo.android.view.adapter.MenuAdapter;
import com.valvavo.android.view.adapter.SearchSuggestionAdapter;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.ImageSearchView;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements the search, suggestion, focus, list-click, request, message, block, dialog and
 * image-search callbacks, so every subclass screen gets the default handling below and can
 * override any of it.
 */
public abstract class BaseActivity extends com.valvavo.android.app.BaseActivity
        implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        RequestListener, ChainedRequest.ResultCallback2, MessageListener, BlockListener, DataDialog.DialogListener,
        ImageSearchView.OnCollapsedListener, ImageSearchView.OnExpandedListener {

    /**
     * Bundle keys for the search box text and its expanded flag. saveViewStates writes them only
     * while the search view is expanded, and onCreate reads them back only when the text key is
     * present.
     */
    private static final String SEARCH_STRING = "searchText";
    private static final String SEARCH_STATE = "searchState";

    /**
     * Static, so one map serves every BaseActivity instance in the process, keyed by fully
     * qualified class name. onSaveInstanceState writes saveState() here and onCreate reads and
     * removes it. Two live instances of the same class share one slot, and the last save wins.
     * After the process ends the map starts empty, so restoreState is not called on that
     * recreation.
     */
    protected static HashMap<String, Object> savedStates = new HashMap<String, Object>();

    /**
     * Shared by all instances. onStart sets it false and onStop sets it true, so it holds whatever
     * the most recent start or stop call on any screen left in it.
     */
    public static boolean isStopped = true;
    /** True while the last screen brought to the front is the bag, read by DeepLinkActivity. */
    public static boolean sCartActive;
    protected MessageDialog messageDialog;
    /**
     * Receive the search text and expanded flag restored from the Bundle in onCreate.
     */
    private String searchText = null;
    private boolean searchState = false;

    /**
     * Drawer menu nodes. openSearchResult replaces this list with the drawer adapter's list only
     * when it is already non-empty.
     */
    public ArrayList<MenuNode> menuItems = new ArrayList<MenuNode>();
    /**
     * Key of the highlighted drawer entry, applied to the drawer adapter in setupDrawer and
     * onResume and passed to the catalog screen as "selected_item".
     */
    public String selectedItem = "";
    public ImageSearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Set by runSearch: -1 for typed or saved searches, and the 1-based list position for
     * autosuggest picks.
     */
    private int searchPosition;
    /**
     * Read through isFromSearch in openSearchResult. Together with isHomeScreen it decides between
     * opening a new catalog screen and loading the URL in place.
     */
    private boolean fromSearch = false;
    public ListView drawerListView;
    public MenuAdapter drawerAdapter = null;
    public DrawerLayout drawerLayout;
    public ProgressDialog progressDialog;
    /**
     * Set only after super.onDestroy. Combined with isFinishing it forms isFinishingOrDestroyed,
     * which guards callbacks that may arrive after the screen is gone.
     */
    protected boolean isDestroyed;
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Action view used for the cart badge. secondRefreshItem below is the wishlist badge passed to
     * updateWishlistBadge.
     */
    public RefreshActionItem refreshItem;
    public RefreshActionItem secondRefreshItem;
    public boolean isLoading;
    /**
     * Options menu that onCollapsed and onExpanded walk to show or hide every item. While it is
     * null, both methods do nothing.
     */
    public Menu menu;
    protected Toolbar toolbar;
    private SharedPreferences preferences;

    /**
     * Set through setHomeScreen. When true, openSearchResult always opens a catalog screen, and
     * the "new_arrivals" drawer action does nothing.
     */
    public boolean isHomeScreen;
    /** The screen this activity reports to analytics; screens that track themselves fill it. */
    protected Screen screenTrackingInfo = new Screen();

    /**
     * Created in onCreate before super.onCreate. updateCartBadges and onPrepareOptionsMenu
     * dereference it, so neither may run before onCreate.
     */
    ReturnManager serviceManager;

    /**
     * Hook for subclasses. onPostCreate calls it with (-1, null) on a fresh start, or when a
     * recreated screen could neither restore its views nor post itself to EventBus.
     * resumePendingAction calls it with a parked action and its data.
     */
    protected void onRequestResult(int requestId, Object payload) {

    }

    /**
     * Casts without checking, so a BaseRequest that is not a TrackedRequest throws
     * ClassCastException here.
     */
    @Override
    public void executeResult(BaseRequest request) {
        handleTrackedResult((TrackedRequest) request);
    }

    /**
     * Responses are dropped once the screen is finishing or destroyed. Otherwise they go to
     * onBlock. logoutUser registers this activity as the callback of its ChainedRequest.
     */
    @Override
    public void executeResult(ChainedRequest request) {
        if (!isFinishingOrDestroyed()) {
            onBlock(request.getResponse());
        }
    }

    /**
     * The fully qualified class name. It is used as the EventBus key in onPostCreate and as the
     * tag handed to the logout request.
     */
    public String getActivityKey() {
        return getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Timing logs are written only while SessionFlags.sessionActive is set. The value is
        // milliseconds since Valvavo.appStartTime.
        if (SessionFlags.sessionActive) {
            Log.d("Time analysis", "BaseActivity onCreate after " + (System.currentTimeMillis() - Valvavo.appStartTime) + " ms");
        }

        // A non-null Bundle means the screen is being recreated. The subclass hook runs first,
        // then the search text is read, then the parked state object is handed to restoreState.
        if (savedInstanceState != null) {
            onInstanceRestored(savedInstanceState);

            Object mState = savedStates.get(getClass().getName());
            if (savedInstanceState.containsKey(SEARCH_STRING)) {
                searchText = savedInstanceState.getString(SEARCH_STRING);
                searchState = savedInstanceState.getBoolean(SEARCH_STATE);
            }
            if (mState != null) {
                restoreState(mState);
            }
            // Removed even when the stored value was null, so a later recreation never sees a
            // stale object from an earlier save.
            savedStates.remove(getClass().getName());
        }

        // Small screens are locked to portrait unless test mode is on. Large screens, or any
        // screen in test mode, may rotate.
        if (!Valvavo.isLargeScreen && !AppConstants.isTestMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        serviceManager = new ReturnManager(this);

        super.onCreate(savedInstanceState);

        if (SessionFlags.sessionActive) {
            Log.d("Time analysis", "BaseActivity onCreate completes " + (System.currentTimeMillis() - Valvavo.appStartTime) + " ms");
        }
        // Runs on every creation, including recreation after a configuration change, so the prompt
        // requests are rebuilt each time.
        initStartupPrompts();
    }

    /**
     * Builds four prompt requests, each at HIGH priority, and hands them to applyFeatureFlags,
     * then refreshes AbTestManager. The first three take a configured interval and pass true as
     * the last argument. The fourth takes the fixed value 1000000 and passes false.
     */
    private void initStartupPrompts() {

        //Version Control
        PromptRequest versionControlRequest = AppHelper.buildFilterRequest("versioncontrol",
                PromptConfig.PromptPriority.HIGH,
                com.valvavo.switchmanager.config.RemoteConfig.getDefaultInterval(),
                Valvavo.getInstance(),
                true);

        //Promotional Messages
        PromptRequest promotionalRequest = AppHelper.buildFilterRequest("promotional-messages",
                PromptConfig.PromptPriority.HIGH,
                PromotionalMessagesConfig.getCacheDurationMillis(),
                Valvavo.getInstance(),
                true);

        //Mobile Apps
        PromptRequest mobileAppsRequest = AppHelper.buildFilterRequest("mobileapps",
                PromptConfig.PromptPriority.HIGH,
                MobileAppsConfig.getCacheDurationMillis(),
                Valvavo.getInstance(),
                true);

        PromptRequest magasinRequest = AppHelper.buildFilterRequest("beacon_magasin_initialial_call",
                PromptConfig.PromptPriority.HIGH,
                1000000,
                Valvavo.getInstance(),
                false);

        // A raw HashMap keyed by PromptRequest, so duplicates collapse by the requests'
        // equals/hashCode. Every value starts false. HashMap keeps no insertion order, so the
        // order of the put calls below does not set any processing order.
        HashMap<PromptRequest, Boolean> filters = new HashMap();

        filters.put(magasinRequest, false);
        filters.put(versionControlRequest, false);
        filters.put(promotionalRequest, false);
        filters.put(mobileAppsRequest, false);

        Valvavo.getInstance().applyFeatureFlags(filters);

        AbTestManager.refresh();
    }

    /**
     * Needs an action bar to be in place, through setupToolbar or the theme, because
     * getSupportActionBar() is used without a null check.
     */
    protected void resetActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().show();
    }

    /**
     * Runs after the subclass onCreate, so the view lookups below see the subclass layout.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // On recreation the activity first posts itself to EventBus under its class key. The
            // returned flag decides the fallback taken below.
            boolean isStored = new EventBus().post(getActivityKey(), this);

            restoreViewStates(savedInstanceState);
            // If the subclass can rebuild its views, onRestoreReady runs. If it cannot and nothing
            // was stored, the screen loads as if fresh through onRequestResult(-1, null), and the
            // early return skips drawer syncing. If it cannot but something was stored, neither
            // hook runs.
            if (canRestoreViews()) {
                onRestoreReady();
            } else if (!isStored) {
                onRequestResult(-1, null);
                return;
            }
        } else {
            onRequestResult(-1, null);
        }

        // Syncs the hamburger icon with the drawer's restored open or closed state. This only
        // happens when setupDrawer created a toggle.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Default false. A subclass returns true when it can redraw its views from restored state
     * without reloading.
     */
    protected boolean canRestoreViews() {
        return false;
    }

    protected void onRestoreReady() {
    }

    /**
     * Leaves the default action bar in place when the layout has no R.id.toolbar.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Each value is a saved View visibility, and -1 means the view was absent at save time.
     * Interstitial, content and empty are treated as visible only for 0 (View.VISIBLE) and gone
     * otherwise. Because showing any one of the three hides the other two, the content and empty
     * calls that follow can override an interstitial that was just shown.
     */
    protected void restoreViewStates(Bundle savedInstanceState) {

        int isInterstitial = savedInstanceState.getInt("interestialView", -1);
        int isContent = savedInstanceState.getInt("contentView", -1);
        int isEmpty = savedInstanceState.getInt("emptyView", -1);
        int isPageLoader = savedInstanceState.getInt("inPageLoader", -1);

        if (isInterstitial != -1) {
            // The loading interstitial comes back only if under 2000 ms of elapsedRealtime have
            // passed since the save. For example, saved at 50000 and restored at 53000 gives 3000,
            // so it stays hidden. A missing timestamp defaults to 0, which also hides it.
            if (SystemClock.elapsedRealtime() - savedInstanceState.getLong("app_leaving_time") > 2000L) {
                setInterstitialVisible(null, false);
            } else {
                setInterstitialVisible(null, isInterstitial == 0);
            }
        }
        if (isContent != -1) {
            setContentVisible(null, isContent == 0);
        }
        if (isEmpty != -1) {
            setEmptyViewState(null, null, isEmpty == 0);
        }
        // The in-page loader gets its raw saved visibility, so INVISIBLE is restored as INVISIBLE
        // rather than being folded into visible or gone.
        if (isPageLoader != -1 && findViewById(R.id.in_page_loader) != null) {
            findViewById(R.id.in_page_loader).setVisibility(isPageLoader);
        }
    }

    /**
     * Default null. Whatever this returns is kept in the static savedStates map, not in the
     * Bundle, so it does not need to be Parcelable.
     */
    protected Object saveState() {
        return null;
    }

    protected void restoreState(Object state) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the screen paused as soon as state is saved. showDialogWithTarget then refuses to
        // show dialogs, since a fragment transaction committed after onSaveInstanceState throws
        // IllegalStateException.
        isPaused = true;

        // Timestamp that restoreViewStates compares against to decide whether the interstitial
        // returns.
        outState.putLong("app_leaving_time", SystemClock.elapsedRealtime());

        saveViewStates(outState);

        // Always writes an entry for this class, even when saveState() returns null.
        savedStates.put(getClass().getName(), saveState());
        super.onSaveInstanceState(outState);
        if (SessionFlags.sessionActive) {
            Log.d("BaseActivity", "onSavedInstanceState " + getScreenLabel());
        }
    }

    /**
     * Writes only the views present in the current layout. An absent view leaves no key, which
     * restoreViewStates reads as -1.
     */
    protected void saveViewStates(Bundle savedInstanceState) {

        View interstitial = findViewById(R.id.interestial_view);
        View content = findViewById(R.id.content_root_view);
        View empty = findViewById(R.id.empty_view);
        View pager = findViewById(R.id.in_page_loader);

        // The search text is saved only while the search view is expanded, so a collapsed search
        // box leaves no search keys in the Bundle.
        if (searchView != null && searchView.isExpanded()) {
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            savedInstanceState.putString(SEARCH_STRING, autoCompleteTextView.getText().toString());
            savedInstanceState.putBoolean(SEARCH_STATE, searchView.isExpanded());
        }

        if (empty != null) {
            savedInstanceState.putInt("emptyView", empty.getVisibility());
        }

        if (interstitial != null) {
            savedInstanceState.putInt("interestialView", interstitial.getVisibility());
        }

        if (content != null) {
            savedInstanceState.putInt("contentView", content.getVisibility());
        }

        if (pager != null) {
            savedInstanceState.putInt("inPageLoader", pager.getVisibility());
        }
    }

    protected void onInstanceRestored(Bundle savedState) {

    }

    /**
     * Always non-cancelable.
     */
    public void showLoading(String msg) {
        showProgressDialog(msg, false);
    }

    /**
     * Shows nothing while the device is offline. The dialog is built once and reused, so the
     * cancelable flag and key listener come from the first call only. Later calls only change the
     * message and show the dialog again if it is hidden.
     */
    public void showProgressDialog(String msg, boolean isCancelable) {
        try {
            if (AppHelper.isNetworkConnected(this)) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                            R.drawable.custom_spinner_for_progressbar));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setCancelable(isCancelable);
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Consumes the camera and search keys so they do nothing while the
                            // spinner is up. Other keys, including back, go on to the dialog's
                            // normal handling.
                            if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) {
                                return true;
                            }
                            return false;
                        }
                    });
                }
                progressDialog.setMessage(msg);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            if (SessionFlags.sessionActive) {
                e.printStackTrace();
            }
        }
    }

    public boolean isProgressShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    /**
     * Skips dismissing while the activity is finishing. The interstitial is hidden in every case,
     * but content is not shown again, so callers that need it must call setContentVisible.
     */
    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }

            setInterstitialVisible(null, false);
        } catch (Exception e) {
            if (SessionFlags.sessionActive) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as hideProgressDialog, except the interstitial is looked up inside the given view, or
     * in the activity when v is null.
     */
    public void removeProgressDialog(View v) {
        try {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
            setInterstitialVisible(v, false);
        } catch (Exception e) {
            if (SessionFlags.sessionActive) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepareSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onPrepareSupportNavigateUpTaskStack(builder);
    }

    /**
     * A null or empty message falls back to the generic error text, but only when connected.
     * Offline, an empty message shows nothing.
     */
    public void showMessage(String errormsg) {

        if (TextUtils.isEmpty(errormsg)) {
            if (AppHelper.isNetworkConnected(this)) {
                AppHelper.showToast(this, getResources().getString(R.string.common_error_msg));
            }
        } else {
            AppHelper.showToast(this, errormsg);
        }
    }

    /**
     * For an EditText, the caret is also moved to the end of its text.
     */
    public void showErrorAndFocus(String errormsg, View v) {
        showMessage(errormsg);
        requestViewFocus(v);
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * The drawing rect is in the view's own coordinates. Passing it to requestRectangleOnScreen
     * asks scrolling parents to bring the whole view on screen.
     */
    public void requestViewFocus(View v) {
        if (v != null) {
            v.requestFocus();
            Rect r = new Rect();
            v.getDrawingRect(r);
            v.requestRectangleOnScreen(r);
        }
    }

    public void showErrorAndDismiss(String errormsg) {
        showMessage(errormsg);
        hideProgressDialog();
    }

    /**
     * Joins warnings with no separator, so ["A.", "B."] becomes "A.B.". Warnings are skipped when
     * the holder is null or its max retries equal 8. A null message then makes showMessage fall
     * back to the generic error text.
     */
    protected void showErrorResponse(ResponseHolder holder) {
        String msg = null;
        if (holder != null && holder.getMaxRetries() != 8) {
            if (holder.getWarnings() != null && holder.getWarnings().size() > 0) {
                for (int i = 0; i < holder.getWarnings().size(); i++) {
                    if (msg == null) {
                        msg = holder.getWarnings().get(i);
                    } else {
                        msg += holder.getWarnings().get(i);
                    }
                }
            }
        }
        showErrorAndDismiss(msg);
    }

    /**
     * Width in pixels of the default display, not of this window.
     */
    public int getDisplayWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public void setSubtitleText(String string) {
        if (string == null) {
            getSupportActionBar().setSubtitle((CharSequence) null);
        } else {
            getSupportActionBar().setSubtitle(string);
        }
    }

    /**
     * Shows every menu item again, then lets subclasses adjust through onMenuItemsVisible.
     */
    @Override
    public void onCollapsed() {
        if (menu != null) {
            int itemCount = menu.size();
            for (int i = 0; i < itemCount; i++) {
                menu.getItem(i).setVisible(true);
            }
            onMenuItemsVisible();
        }
    }

    /**
     * Hides every menu item while search is expanded. The analytics event is sent only when a menu
     * has been assigned.
     */
    @Override
    public void onExpanded() {
        if (menu != null) {
            int itemCount = menu.size();
            for (int i = 0; i < itemCount; i++) {
                menu.getItem(i).setVisible(false);
            }
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "Search");
        }
    }

    public void onMenuItemsVisible() {
    }

    public void showAlertMessage(String msg) {
        showMessage(msg);
    }

    /**
     * Reads the cached cart count from default SharedPreferences, returning 0 when the key is
     * absent.
     */
    public int getCachedCartCount() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt(AppConstants.cartCountKey, 0);

    }

    @Override
    protected void onResume() {
        // Cleared before anything else so dialogs can be shown again. sCartActive is recomputed on
        // every resume, so it follows the screen that most recently came to the front.
        isPaused = false;
        sCartActive = this instanceof CartWishListActivity;

        if (searchView != null) {
            searchView.updateImageSearchVisibility();
        }
        if (Valvavo.isAppInBackground() && AppHelper.isLoggedIn(this)) {
            AppHelper.showToast(this, Valvavo.lastBackgroundCheckTime);
        }
        super.onResume();

        // Refreshes the cart badge on every resume, with no wishlist item, then rebuilds the
        // drawer menu and reapplies the selected entry.
        updateCartBadges(this, refreshItem, null);
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }

    }

    /**
     * With clearCount set, the cart badge is hidden. Otherwise it is recomputed. The wishlist
     * badge is updated in both cases.
     */
    private void applyBadgeUpdate(Context context, RefreshActionItem refreshItem,
                                  RefreshActionItem secondRefreshItem, boolean clearCount) {
        if (clearCount) {
            NavigationHelper.hideCartBadge(refreshItem);
        } else {
            NavigationHelper.updateCartBadge(context, refreshItem);
        }
        NavigationHelper.updateWishlistBadge(secondRefreshItem);
    }

    /**
     * Results arrive through ReturnManager callbacks, possibly after the screen has closed, so
     * each branch checks isFinishingOrDestroyed. onUserMigrated clears the cart badge, onError
     * recomputes it, and onLoadingFinished hides the progress dialog, which also hides the
     * interstitial.
     */
    public void updateCartBadges(final Context context, final RefreshActionItem refreshItem1,
                                  final RefreshActionItem refreshItem2) {
        serviceManager.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int pageIndex) {

                if (!isFinishingOrDestroyed()) {
                    applyBadgeUpdate(context, refreshItem1, refreshItem2, true);
                }
            }

            @Override
            public void onError(int pageIndex) {
                if (!isFinishingOrDestroyed()) {
                    applyBadgeUpdate(context, refreshItem1, refreshItem2, false);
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
    protected void onRestart() {
        // Same background check and toast as onResume, done before super.onRestart.
        if (Valvavo.isAppInBackground() && AppHelper.isLoggedIn(this)) {
            AppHelper.showToast(this, Valvavo.lastBackgroundCheckTime);
        }
        super.onRestart();
    }

    /**
     * Applies results only when the query the response was made for (the holder's extra) equals
     * the current trimmed text, ignoring case. A response for "sho" that arrives after the user
     * typed "shoe" is dropped. The raw data cast is unchecked.
     */
    public void updateSearchSuggestions(ResponseHolder holder) {
        if (searchView == null) {
            return;
        }
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        ArrayList<SearchSuggestion> items = (ArrayList<SearchSuggestion>) holder.getRawData();
        SearchSuggestionAdapter adapter = (SearchSuggestionAdapter) autoComplete.getAdapter();
        String query = autoComplete.getText().toString().trim();
        if (adapter != null && holder.getExtra() != null
                && holder.getExtra().toString().equalsIgnoreCase(query)) {
            adapter.setShowHeader(false);
            adapter.setItems(items, query);
        }
    }

    /**
     * Does nothing while finishing or paused, and needs searchView to be set. Passing empty=true
     * clears the list with the header off. Otherwise the items are shown with the header on, and
     * onSuggestionClick reads the header flag to tell saved searches from autosuggest.
     */
    public void showSuggestions(ArrayList<SearchSuggestion> items, boolean empty) {
        if (isFinishing() || isPaused) {
            return;
        }

        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        SearchSuggestionAdapter adapter = (SearchSuggestionAdapter) autoComplete.getAdapter();
        if (adapter != null) {
            if (!empty) {
                adapter.setShowHeader(true);
                adapter.setItems(items, autoComplete.getText().toString());
            } else {
                adapter.setShowHeader(false);
                adapter.setItems(null, autoComplete.getText().toString());
            }
            autoComplete.showDropDown();
        }
    }

    /**
     * Opens the store, adds the query and closes it again on each call.
     */
    public void saveRecentSearch(String query) {
        final RecentSearchesStore dbHandler = new RecentSearchesStore(getApplicationContext());
        dbHandler.addRecentSearch(query);
        dbHandler.close();
    }

    /**
     * Returns a HashSet that always starts with a placeholder suggestion whose sku is blank, so
     * the result never has fewer than one entry. Stored searches are added after it. Order is not
     * kept, and entries equal under SearchSuggestion.equals collapse.
     */
    public Set<SearchSuggestion> loadRecentSearches() {
        RecentSearchesStore dbHandler = new RecentSearchesStore(getApplicationContext());
        Set<SearchSuggestion> recList = new HashSet<>();
        SearchSuggestion temp = new SearchSuggestion();
        temp.setSku("");
        recList.add(temp);

        Set<SearchSuggestion> list = dbHandler.getRecentSearches();

        if (list != null && list.size() > 0) {
            recList.addAll(list);
        }
        dbHandler.close();
        return recList;
    }

    @Override
    public void onFocusChange(final View view, boolean hasFocus) {
        // Gaining focus with empty text resets the text and posts showDropDown, so the drop-down
        // opens after the focus change finishes. Any failure in that posted call is ignored.
        // Losing focus clears the suggestions.
        if (hasFocus) {
            // Assumes this listener is attached only to AutoCompleteTextView fields.
            AutoCompleteTextView autoTv = (AutoCompleteTextView) view;
            if (autoTv.getText().length() == 0) {
                autoTv.setText("");
                autoTv.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isFinishing() && !isDestroyed) {
                                ((AutoCompleteTextView) view).showDropDown();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else {
            showSuggestions(null, true);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing wishlist screen and drops the screens above it.
     * Referrer extras are added before the header, so same-named keys from the header bundle win.
     * The result comes back under request code 100.
     */
    public void openWishlistScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_header_value1", "Saved Items");
        Intent prn = new Intent(getApplicationContext(), CartWishListActivity.class);
        prn.putExtras(buildReferrerBundle(null));
        prn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        prn.putExtras(bundle);
        startActivityForResult(prn, 100);
    }

    public void openStaticPage(String url, String descr) {

        openWebPage(url, descr);

    }

    public void openWebPage(String url, String descr) {

        Intent prn = new Intent(getApplicationContext(), ValvavoWebViewActivity.class);
        // The URL goes through appendMobileAppFlag before the web view screen receives it.
        prn.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(url));
        prn.putExtra("web_page_header_title", descr);
        startActivity(prn);
    }

    public void openWebPageWithSkus(String url, String descr, ArrayList skuList) {
        Intent prn = new Intent(getApplicationContext(), ValvavoWebViewActivity.class);
        prn.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(url));
        prn.putExtra("web_page_header_title", descr);
        prn.putExtra("simple_sku", skuList);
        startActivity(prn);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Set after super.onDestroy. From here on, isFinishingOrDestroyed returns true for late
        // callbacks.
        isDestroyed = true;

        // Recycles the content view tree and then requests a garbage collection.
        AppHelper.recycleViewTree(findViewById(android.R.id.content), true);
        System.gc();

    }

    public void onCartError(int errorCode, Object message) {
        // Only error code 222 is acted on. Every other code is ignored here.
        if (errorCode == 222) {
            handleCartUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SessionFlags.sessionActive) {
            Log.d("BaseActivity", "onPause " + getScreenLabel());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
        // Registration here is paired with unregistration in onStop, so only started screens
        // receive shortlist broadcasts. LocalBroadcastManager keeps them inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                shortlistReceiver,
                new IntentFilter("shortlist_handler"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is sampled before dispatch. The keyboard check below runs only when an EditText
        // held focus when the touch began.
        View v = getCurrentFocus();
        boolean ret = false;
        // Exceptions thrown while dispatching are printed and swallowed, and the touch then
        // reports unhandled (false).
        try {
            ret = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            if (w == null) {
                return ret;
            }
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts screen coordinates into the focused view's parent coordinates. With the
            // field at screen x 100 and left 20, a touch at raw x 50 gives 50 + 20 - 100 = -30,
            // which is left of 20 and so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // hide the keyboard when a touch ends outside the focused field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                final InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    //shortlist self receiver
    private BroadcastReceiver shortlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or blank sku is passed on as an empty string, and a missing added flag as
            // false.
            String sku = "";
            if (!StringHelper.isBlank(intent.getStringExtra("sku"))) {
                sku = intent.getStringExtra("sku");
            }
            onShortlistChanged(intent.getBooleanExtra("isItemAdded", false), sku);

        }
    };

    /**
     * Needs R.id.drawer_layout in the layout and an action bar, because both are used without null
     * checks. The drawer starts closed, and the adapter is rebuilt with the current selected key.
     */
    public void setupDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerLayout
                .setStatusBarBackgroundColor(AppHelper.getThemeAttrResource(this, R.attr.jBgColor));

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                R.string.drawer_closed) {

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer clears the first-launch flag. The analytics calls and the
                // Mynaco event are sent only from ValvavoMainActivity.
                AppPreferences.getInstance(BaseActivity.this).setBoolean("isDrawerFirstLaunch", false);
                supportInvalidateOptionsMenu();
                if (BaseActivity.this instanceof ValvavoMainActivity) {
                    AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "Drawer");
                    AnalyticsEvents.sendEvent("top_navigation_menu", "hamburger_menu", "hamburger_click");
                    AnalyticsTracker.trackScreenView(getIntent().getExtras(), "LeftMenu", getApplicationContext());
                    track(buildLeftMenuOpenEvent());
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of the real offset stops the toggle icon from animating toward
                // an arrow while the drawer slides.
                super.onDrawerSlide(drawerView, 0.0F);
            }
        };

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.closeDrawers();
        drawerListView = (ListView) findViewById(R.id.left_drawer);
        drawerToggle.syncState();

        drawerAdapter = NavigationHelper.buildDrawerAdapter(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            // Keeps the toggle's icon and sizing in step after rotation or other configuration
            // changes.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button to open or close the drawer. Other items go to the
        // default handling.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true tells SearchView the submit has been handled, so it does not fire its own
     * search intent.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        AppHelper.hideKeyboard(this);
        runSearch(query, "KeywordSearch", -1);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to SearchView's default handling. Suggestions are refreshed
        // through updateSearchSuggestions and showSuggestions instead.
        return false;
    }

    /**
     * When the header is shown, the list holds saved searches, tracked as "SavedSearch" with
     * position -1. Otherwise it holds autosuggest results, tracked with a 1-based position, so
     * list position 2 is reported as 3.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        SearchSuggestionAdapter adapter = (SearchSuggestionAdapter) ((SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text)).getAdapter();
        String item = adapter.getItemAt(position).toString();

        AppHelper.hideKeyboard(this);

        if (adapter.isShowHeader()) { //recent saved searches
            runSearch(item, "SavedSearch", -1);
        } else {                     //SEARCH AutoSuggest
            runSearch(item, "SearchAutoSuggest", position + 1);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Selecting a suggestion, for example with a key, runs the same search as tapping it.
        onSuggestionClick(position);
        return true;
    }

    /**
     * Null queries and a query equal to the recent-search label are ignored. setQuery with false
     * fills the box without submitting, so onQueryTextSubmit is not re-entered. The encoding made
     * with the false flag is the one passed to openSearchResult, after the search item is
     * collapsed. Failures are printed and swallowed.
     */
    public void runSearch(String searchQuery, String action, int pos) {
        if (searchQuery != null) {

            try {
                if (searchQuery.equalsIgnoreCase(getString(R.string.recent_search_string))) {
                    return;
                }

                searchView.setQuery(searchQuery, false);
                searchView.clearFocus();

                String encodedQuoery = AppHelper.encodeUrlParam(this, searchQuery, false);
                AppHelper.encodeUrlParam(this, searchQuery, true);

                searchPosition = pos;
                toggleSearchItem(false);
                openSearchResult("", encodedQuoery, true, action);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //callback for cart change
    @Override
    public void onBlock(ResponseHolder holder) {

        // Only page index 41 is handled here: the progress dialog is hidden and any non-blank
        // message is shown as a toast. Other indexes are left to subclasses that override this.
        if (holder.getPageIndex() == 41) {
            hideProgressDialog();
            if (!StringHelper.isBlank(holder.getMessage())) {
                AppHelper.showToast(this, holder.getMessage());
            }
        }
    }

    /**
     * Forwards the response to every fragment that implements BlockListener and is visible and
     * resumed at that moment. Null entries in the fragment list are skipped.
     */
    protected void dispatchResponse(ResponseHolder holder) {

        if (getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                Fragment frag = getSupportFragmentManager().getFragments().get(i);
                if (frag != null && frag.isVisible() && frag instanceof BlockListener && frag.isResumed()) {
                    ((BlockListener) frag).onBlock(holder);
                }
            }
        }
    }

    @Override
    public void onDialogPositiveClick(int dialogId, DialogFragment dialog, View clickedView) {
        // 1017 is the id showCartErrorDialog uses, so its positive button leads back to the cart.
        // For 1018 the positive path records a cancel and closes this screen.
        switch (dialogId) {
            case 1013:
                handleCartUpdate();
                break;

            case 1017:
                openCartClearStack();
                break;

            case 1018:
                AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "UpdatePopup", "Cancel", null);
                finish();
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(int dialogId, DialogFragment dialog, View clickedView) {
        // For 1018 and 1023 the negative button opens the store listing, records an update and
        // closes this screen. Other ids do nothing.
        switch (dialogId) {
            case 1018:
            case 1023:
                openPlayStore();
                AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home", "UpdatePopup", "Update", null);
                finish();
                break;
        }
    }

    @Override
    public boolean isUrlClickable(int dialogId, DialogFragment dialog) {
        return false;
    }

    @Override
    public void onDialogListItemClick(int dialogId, DialogFragment dialog, AdapterView<?> parent, View view,
                                      int position, long id) {
    }

    @Override
    public void onDialogTitleSideClick(int dialogId, DialogFragment dialog, View clickedView) {
    }

    @Override
    public void onDialogUrlClick(int dialogId, DialogFragment dialog, String url) {
    }

    /**
     * Matches the screen label against string resources, ignoring case. Cart and shortlist labels
     * open login with mode 403, and checkout labels open checkout login. Any other label,
     * including the empty default, does nothing.
     */
    private void handleCartUpdate() {

        String scrName = getScreenLabel();

        if (scrName.equalsIgnoreCase(getString(R.string.cart_list_activity))
                || scrName.equalsIgnoreCase(getString(R.string.shortlist_activity))) {
            openLoginScreen(403);
        } else if (isCheckoutScreen(scrName)) {
            openCheckoutLogin();
        }
    }

    private boolean isCheckoutScreen(String screenName) {

        if (screenName.equalsIgnoreCase(getString(R.string.checkout_activity))
                || screenName.equalsIgnoreCase(getString(R.string.checkout_payment_activity))
                || screenName.equalsIgnoreCase(getString(R.string.order_summary_activity))) {
            return true;
        }


        return false;
    }

    /**
     * The first matching instanceof wins, so a subclass of a listed screen gets that screen's
     * label. Screens not listed get an empty string.
     */
    public String getScreenLabel() {

        String temp = "";
        if (this instanceof ValvavoMainActivity) {
            temp = getString(R.string.valvavo_main_activity);
        } else if (this instanceof CatalogActivity) {
            temp = getString(R.string.catalog_activity);
        } else if (this instanceof ProductDetailsActivity) {
            temp = getString(R.string.product_detail_activity);
        } else if (this instanceof CheckOutActivity) {
            temp = getString(R.string.checkout_activity);
        } else if (this instanceof ReviewOrderActivity) {
            temp = getString(R.string.review_order_activity);
        } else if (this instanceof CheckoutPaymentActivity) {
            temp = getString(R.string.checkout_payment_activity);
        } else if (this instanceof PaymentWebViewActivity) {
            temp = getString(R.string.payment_webview_Activity);
        } else if (this instanceof ThankYouActivity) {
            temp = getString(R.string.thankyou_Activity);
        } else if (this instanceof RefineActivity) {
            temp = getString(R.string.refine_Activity);
        } else if (this instanceof OrderSummaryActivity) {
            temp = getString(R.string.order_summary_activity);
        }

        return temp;
    }

    public String getUserUid() {
        return AppHelper.getUserId(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent means this existing instance is coming back to the front, so dialogs are
        // allowed again before it resumes. The intent is also recorded as an app open.
        isPaused = false;
        AppHelper.trackAppOpen(intent, this);
    }

    @Override
    public void onStop() {
        isStopped = true;
        // Unregistered before super.onStop, matching the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.shortlistReceiver);
        super.onStop();
        if (SessionFlags.sessionActive) {
            Log.d("BaseActivity", "onStop " + getScreenLabel());
        }
    }

    public void onShortlistChanged(boolean addRemove, String sku) {
        // Both arguments are ignored. Any shortlist change refreshes the cart and wishlist badges.
        updateCartBadges(this, refreshItem, secondRefreshItem);
    }

    /**
     * False collapses the search action view and true expands it. Nothing happens while
     * searchMenuItem is null.
     */
    public void toggleSearchItem(boolean restore) {
        if (searchMenuItem != null) {
            if (!restore) {
                MenuItemCompat.collapseActionView(searchMenuItem);
            } else {
                MenuItemCompat.expandActionView(searchMenuItem);
            }
        }
    }

    /**
     * Sends the action and extras that shortlistReceiver reads, so every started BaseActivity
     * screen, including the sender, refreshes its badges.
     */
    public void broadcastShortlistChange(boolean isItemAdded, String sku) {

        Intent intent = new Intent("shortlist_handler");
        intent.putExtra("isItemAdded", isItemAdded);
        intent.putExtra("sku", sku);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Opens the drawer at the start edge, then closes it 3000 ms later if it is still open.
     * Nothing happens when the screen has no drawer.
     */
    protected void closeDrawerDelayed(View view) {
        if (drawerLayout == null) {
            return;
        }

        drawerLayout.openDrawer(Gravity.START);
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                }
            }
        }, 3000L);
    }


    public void showCartErrorDialog(String msg, String stacktrace, boolean cancellable) {
        // Uses dialog id 1017, whose positive click goes back to the cart through
        // openCartClearStack. The "try again" negative button is added only when the dialog is
        // cancellable.
        DialogParams alert = new DialogParams(1017, msg, null, stacktrace);

        if (cancellable) {
            alert.setNegativeButton(getString(R.string.try_again));
        }

        alert.setPositiveButton(getString(R.string.back_to_cart));

        alert.setThemeId(3);
        showDialog(alert);
    }

    protected void openCartClearStack() {

        // CLEAR_TOP with SINGLE_TOP returns to an existing cart screen, and this screen is then
        // finished.
        Intent prn = new Intent(this, CartWishListActivity.class);
        prn.putExtras(buildReferrerBundle(null));
        prn.putExtra("landing_on_for_cart", true);
        prn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(prn);
        finish();
    }

    /**
     * Single OK button. The dialog is marked not dismissable, and the cancellable argument is
     * passed through.
     */
    public MessageDialog showAlert(int id, String header, String info, boolean cancellable) {
        return showDialogWithButtons(id, header, info, getString(R.string.ok), false, null, cancellable);
    }

    /**
     * The neutral flag maps to setDismissable. A null or empty positive label leaves the positive
     * button unset.
     */
    protected MessageDialog showDialogWithButtons(int id, String header, String info, String positiveButton, boolean neutral, Fragment target, boolean cancellable) {
        DialogParams param = new DialogParams(id, header, null, info);
        param.setDismissable(neutral);
        param.setCancelable(cancellable);

        if (!TextUtils.isEmpty(positiveButton)) {
            param.setPositiveButton(positiveButton);
        }

        return showDialogWithTarget(param, target);
    }

    public MessageDialog showDialog(DialogParams param) {
        return showDialogWithTarget(param, null);
    }

    /**
     * Returns null without showing anything while paused, which covers the time after
     * onSaveInstanceState. A failure during show is logged and reported, and the unshown dialog is
     * still returned.
     */
    public MessageDialog showDialogWithTarget(DialogParams param, Fragment target) {
        if (isPaused) {
            return null;
        }

        MessageDialog dlg = MessageDialog.newInstance(param);

        if (target != null) {
            dlg.setTargetFragment(target, 0);
        }

        try {
            dlg.show(getSupportFragmentManager(), param.getDialogTag());
        } catch (Exception e) {
            Log.e("JB", "Error while displaying alert message dialog with message : " + param.getHeader(), e);

            AppHelper.logException("Exception while displaying alert message dialog in base activity. Message to be shown  : " + param.getHeader()
                    + "       Message from exception : " + e.getMessage(), false);
        }

        return dlg;
    }

    protected AppPreferences getPreferences() {
        return AppPreferences.getInstance(this);
    }

    @Override
    public void onMessage(String msg) {

        // Fills the search box without submitting and focuses it. Nothing happens when there is no
        // search view.
        if (searchView != null) {
            searchView.setQuery(msg, false);
            searchView.requestFocus();
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Search", "TapAhead");
        }
    }

    /**
     * Interstitial, content and empty view are mutually exclusive. Showing one hides the other
     * two, while hiding one leaves the others as they are. The nested calls always pass false, so
     * the recursion stops after one level. A null v means the lookup runs over the whole activity.
     */
    public void setInterstitialVisible(View v, boolean s) {
        View interstitial = null;

        if (v == null) {
            interstitial = findViewById(R.id.interestial_view);
        } else {
            interstitial = v.findViewById(R.id.interestial_view);
        }

        if (interstitial != null) {
            interstitial.setVisibility(s ? View.VISIBLE : View.GONE);
        }

        if (s) {
            setContentVisible(v, false);
            setEmptyViewState(v, null, false);
        }
    }

    /**
     * Showing content hides the interstitial and the empty view. For example,
     * setContentVisible(null, true) calls setInterstitialVisible(null, false) and
     * setEmptyViewState(null, null, false), and neither of those recurses further.
     */
    public void setContentVisible(View v, boolean s) {
        View contentView;

        if (v == null) {
            contentView = findViewById(R.id.content_root_view);
        } else {
            contentView = v.findViewById(R.id.content_root_view);
        }

        if (contentView != null) {
            contentView.setVisibility(s ? View.VISIBLE : View.GONE);
        }

        if (s) {
            setInterstitialVisible(v, false);
            setEmptyViewState(v, null, false);
        }
    }

    public void setEmptyViewState(View v, String empText, boolean isEmpty) {
        View emptyView;

        if (v == null) {
            emptyView = findViewById(R.id.empty_view);
        } else {
            emptyView = v.findViewById(R.id.empty_view);
        }

        // A non-blank text is written to the empty view, which must then be a TextView. A blank
        // text keeps the previous text.
        if (emptyView != null) {
            if (!StringHelper.isBlank(empText)) {
                ((TextView) emptyView).setText(empText);
            }

            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }

        if (isEmpty) {
            setInterstitialVisible(v, false);
            setContentVisible(v, false);
        }
    }

    public boolean isPausedState() {
        return isPaused;
    }

    /**
     * Returns true as soon as any of title, subtitle or a non-empty variant list is present. A
     * null item returns false.
     */
    public boolean hasItemDetails(ItemDetail item) {
        if (item == null) {
            return false;
        }

        if (!StringHelper.isBlank(item.getTitle())) {
            return true;
        }

        if (!StringHelper.isBlank(item.getSubtitle())) {
            return true;
        }

        if (item.getVariants() != null && item.getVariants().size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * The title is shown only when getTitleText returns non-blank text. The subtitle is only ever
     * set here, never cleared. The up button is enabled only on screens without a drawer, where
     * the drawer toggle would otherwise own that button.
     */
    protected void applyActionBarDefaults() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowHomeEnabled(false);

        if (!StringHelper.isBlank(getTitleText())) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getTitleText());
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (!StringHelper.isBlank(getSubtitleText())) {
            actionBar.setSubtitle(getSubtitleText());
        }

        if (drawerLayout == null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected String getTitleText() {
        return null;
    }

    protected String getSubtitleText() {
        return null;
    }

    public void setTitleText(String string) {
        if (string == null) {
            getSupportActionBar().setTitle((CharSequence) null);
        } else {
            getSupportActionBar().setTitle(string);
        }
    }

    public void setToolbarTitle(String title) {
        setTitleText(title);
    }

    public void setToolbarSubtitle(String subtitle) {
        setSubtitleText(subtitle);
    }

    protected void initToolbar() {
        setupToolbar();
    }

    public boolean isActivityDestroyed() {
        return isFinishingOrDestroyed();
    }

    public int getToolbarHeight() {
        // Returns 0 before the first layout pass, and needs R.id.toolbar to be present in the
        // layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Log.e("Action Bar Height : ", "" + toolbar.getHeight());
        return toolbar.getHeight();
    }

    public void setTransparentStatusBar() {
        // Has an effect only on API 21 and above, where status bar colour can be set. Older
        // versions keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    public boolean isFromSearch() {
        return fromSearch;
    }

    public void setFromSearch(boolean s) {
        fromSearch = s;
    }

    public void openSearchPopup(View view) {
        // Implement in derived classes

    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through getResources().
     */
    protected void applyStatusBarColor(int statusBarColor) {
        Window window = getWindow();
        if (window != null && NavigationHelper.isLollipopOrLater()) {
            window.setStatusBarColor(getResources().getColor(statusBarColor));
        }
    }

    public void showHamburgerIcon() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.hamburger));
        }
    }

    @Override
    public boolean isFinishingOrDestroyed() {
        return (isFinishing() || this.isDestroyed);
    }


    public void handleTrackedResult(TrackedRequest request) {
        // A response whose max retries equal 8 has its message shown even if the screen is
        // closing. onBlock runs only while the screen is alive.
        if (request.getResponse().getMaxRetries() == 8) {
            showMessageFromResponse(request.getResponse().getMessage());
        }

        if (!isFinishingOrDestroyed()) {
            onBlock(request.getResponse());
        }
    }

    protected void showMessageFromResponse(String msgFromResponse) {
        showMessage(msgFromResponse);
    }

    //For setting nested menu items
    public ArrayList<MenuNode> getSupportMenuItems() {
        // Reads the drawer from the RemoteConfig singleton on every call.
        return getDrawer().getSupportMenu();
    }

    //For setting nested menu items
    public ArrayList<MenuNode> getShareMenuItems() {
        // Returns null when the version flag is off or no drawer is configured.
        ArrayList<MenuNode> list = null;
        if (AppHelper.isVersionFlagEnabled(this) && getDrawer() != null) {
            list = getDrawer().getShareAndFeedBackMenu();
        }
        return list;
    }

    public Drawer getDrawer() {
        return RemoteConfig.getInstance(this).getDrawer();
    }

    /**
     * The action comes from the node's icon string, trimmed and compared ignoring case. The
     * "signin" type is split by the meta key into logout and login. A name that is a Valvavo deep
     * link is the last resort, and unmatched nodes otherwise do nothing.
     */
    public void dispatchMenuNode(MenuNode node) {

        String type = node.getMeta().getIcon().trim();
        if (type.equalsIgnoreCase(RenderActivity.PageKey.HOME.name())) {
            // "Home" does nothing on the main screen. From anywhere else, the main screen is
            // reused with the screens above it cleared.
            if (!(this instanceof ValvavoMainActivity)) {
                Intent prn = new Intent(this, ValvavoMainActivity.class);
                prn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                prn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                prn.putExtra("move_to_home_screen", true);
                startActivity(prn);
            }
        } else if (type.equalsIgnoreCase("static_page")) {
            openSearchResult("", node.getMeta().getName(), false, "");
        } else if (type.equalsIgnoreCase("new_arrivals")) {

            // Does nothing on the home screen. Elsewhere it returns to the main screen and also
            // finishes this one.
            if (!isHomeScreen) {
                Intent prn = new Intent(this, ValvavoMainActivity.class);
                prn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                prn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                prn.putExtra(AppConstants.isFromCatalogScreenKey, true);
                prn.putExtra("move_to_home_screen", true);
                startActivity(prn);
                finish();
            }
        } else if (type.equalsIgnoreCase("Call Us")) {
            callUs();
        } else if (type.equalsIgnoreCase("Settings")) {

            NavigationHelper.openSettings(this);

        } else if (type.equalsIgnoreCase("feedback")) {
            AppHelper.sendFeedbackEmail(this);
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "drawer", "SendFeedback");

        } else if (type.equalsIgnoreCase("rate_this_app")) {
            openPlayStore();
        } else if (type.equalsIgnoreCase("Your Wishlist")) {
            openWishlistScreen();
        } else if (type.equalsIgnoreCase("signin") && node.getMeta().getKey().equalsIgnoreCase("Logout")) {
            logoutUser();
        } else if (type.equalsIgnoreCase("account_detail")) {
            openAccountSection();
        } else if (type.equalsIgnoreCase("share_with_friends")) {
            shareAppFromDrawer();
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "drawer", "ShareApp");
        } else if (type.equalsIgnoreCase("track_order")) {
            openTrackOrder();
        } else if (type.equalsIgnoreCase("invite_and_earn")) {
            openReferralScreen();
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Referral", "ReferralChecked");
        } else if (type.equalsIgnoreCase("gift_card")) {
            openGiftCards(null);
        } else if (type.equalsIgnoreCase("signin") && node.getMeta().getKey().equalsIgnoreCase(AppConstants.loginScreenName)) {
            openLoginScreen(401);

        } else if (type.equalsIgnoreCase("YOUR CART")) {
            Intent prn = new Intent(this, CartWishListActivity.class);
            prn.putExtras(buildReferrerBundle(null));
            prn.putExtra("landing_on_for_cart", true);
            startActivity(prn);
        } else if (type.equalsIgnoreCase("contact_us") || type.equalsIgnoreCase("FAQ")
                || type.equalsIgnoreCase("about_us")) {
            openStaticPage(node.getMeta().getName(), node.getMeta().getKey());
        } else if(type.equalsIgnoreCase("update")){
            AnalyticsEvents.sendEvent("top_navigation_menu", "In App Update", "IAU clicked");
            // Request code 1818 is matched in onActivityResult to learn the outcome of the update
            // flow.
            InAppUpdateManager.getInstance(this).startUpdateFlow(this, 1818);
        } else if (AppHelper.isValvavoDeepLink(node.getMeta().getName())) {
            NavigationHelper.openDeepLinkNoExtras(this, node.getMeta().getName());
        }

        // Clears the per-type "new" marker after the first tap. The key is "menu_" plus the type,
        // for example "menu_gift_card", and it defaults to the node's isNew value, so a new node
        // is set to false once used.
        if (AppPreferences.getInstance(this).getBooleanOrDefault("menu_" + type,
                node.getMeta().isNew())) {
            AppPreferences.getInstance(this).setBoolean("menu_" + type, false);
        }
    }

    protected void openAccountSection() {
        Intent intent = new Intent(getApplicationContext(), AccountSectionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
    }

    /**
     * Offline, only an error message is shown. Online, the logout request is sent with id 41 and
     * this activity as callback and payload. The local referral codes, migration data and user
     * token are then cleared straight away, without waiting for the response.
     */
    protected void logoutUser() {
        if (AppHelper.isNetworkConnected(this)) {
            AnalyticsEvents.sendEvent("logout", "user_query", "User logout click");
            showLoading("Loading");
            ChainedRequest request = CacheRouter.getInstance().logoutUser(this, (HashMap) null, getActivityKey());
            // When the router returns no request, the local sign-out below still runs.
            if (request != null) {
                request.setPayload(this).setCallback(this).setRequestId(41).execute();
            }

            clearReferralCodes();
            WebHelper.clearMigrationData(this);

            RemoteConfig.getInstance(this).setBannerEnabled(true);
            AppHelper.clearUserToken(this);

            AppHelper.logout(this);
        } else {
            showMessage(getString(R.string.cb_no_internet));
        }
    }

    private void clearReferralCodes() {
        RemoteConfig.getInstance(this).getRefferalModel().setUserReferralCode("");
        RemoteConfig.getInstance(this).getRefferalModel().setInviteFriendsShareURL("");
    }

    public void openTrackOrder() {
        // Signed-in users go straight to their orders. Guests are sent to login with mode 405, and
        // each path records its own analytics.
        if (AppHelper.isLoggedIn(this)) {
            Intent prn = new Intent(getApplicationContext(), ValvavoMyOrderTabActivity.class);
            prn.putExtra("is_coming_from_track_order", true);
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "drawer", "TrackOrder", "Logged In", null);
            AnalyticsEvents.sendEvent("Me", "orders", "My Orders");
            startActivity(prn);
            overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
        } else {
            openLoginScreen(405);
            AnalyticsEvents.sendEvent("Me", "orders", "Track Order");
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "drawer", "TrackOrder", "Guest", null);
        }
    }

    /**
     * The option type is used both as the "screen_mode" extra and as the request code, so results
     * come back to onActivityResult under 401, 403 or 405 from the callers here.
     */
    public void openLoginScreen(int optionType) {
        Intent intent = new Intent(this, ValvavoAuthActivity.class);
        intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
        intent.putExtra("screen_mode", optionType);
        startActivityForResult(intent, optionType);
    }

    /**
     * Sends login with the referral text and banner from RemoteConfig, and names the referral
     * screen under "cpnname".
     */
    public void openReferralLogin() {

        Intent intent = new Intent();
        intent.setClass(this, ValvavoAuthActivity.class);
        intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
        intent.putExtra("fragMessage", getString(R.string.referral_login_message));
        intent.putExtra("cpnname",
                new ComponentName(this, ValvavoRefferalProgramActivity.class));
        intent.putExtra("title", getString(R.string.invite_your_friends));
        intent.putExtra("subtitle", RemoteConfig.getInstance(this).getRefferalModel().getReferLoginText());
        intent.putExtra("bannerUrl", RemoteConfig.getInstance(this).getRefferalModel().getBanner());
        intent.putExtra("subtitle_bold_text", RemoteConfig.getInstance(this).getRefferalModel().getReferLoginBoldText());
        startActivity(intent);

    }

    /**
     * Names the target screen under "cpnname" with a generic "login to continue" message. No
     * result is requested.
     */
    protected void openLoginFor(Class targetActivity) {

        Intent intent = new Intent();
        intent.setClass(this, ValvavoAuthActivity.class);
        intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
        intent.putExtra("fragMessage", getString(R.string.login_to_continue));
        intent.putExtra("cpnname", new ComponentName(this, targetActivity));
        startActivity(intent);
    }

    /**
     * Opens the checkout login fragment in mode 404, naming the cart screen under "cpnname", and
     * finishes this screen.
     */
    public void openCheckoutLogin() {

        Intent prn = new Intent(this,
                ValvavoAuthActivity.class);
        prn.putExtra("fragName", ValvavoMainLoginCheckoutFragment.class.getName());
        prn.putExtra("cpnname", new ComponentName(this, CartWishListActivity.class));
        prn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        prn.putExtra("screen_mode", 404);
        startActivity(prn);
        this.finish();
    }

    private void callUs() {
        // Dials the support number from RemoteConfig only when the SIM is ready. Otherwise an
        // alert is shown.
        if (AppHelper.isSimReady(this)) {
            AppHelper.dialPhone(this, RemoteConfig.getInstance(this).getSupportPhone());
        } else {
            showAlertMessage("Either sim card is not available or not ready for the call.");
        }
    }

    protected void openPlayStore() {
        // Falls back to the store's web page for this package name when the helper returns false.
        if (!AppHelper.openPlayStoreListing(this)) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    private void shareAppFromDrawer() {
        if (!AppHelper.shareApp(this)) {
            showAlertMessage("Unable to open share intent.");
        }
    }

    protected void openGiftCards(ArrayList<Promotion2> giftCards) {

        // Offline, only a toast is shown. Guests are routed to login for the gift card screen.
        // Signed-in users open it directly with request code 1022.
        if (AppHelper.isNetworkConnected(this)) {
            if (!AppHelper.isLoggedIn(this)) {
                openLoginFor(GiftCardActivity.class);
            } else {
                Intent prn = new Intent(this, GiftCardActivity.class);
                prn.putExtra("gift_cards", giftCards);
                startActivityForResult(prn, 1022);
            }
        } else {
            AppHelper.showToast(this, getString(R.string.error_internet_not_working));
        }
    }

    protected void openReferralScreen() {

        if (AppHelper.isNetworkConnected(this)) {
            if (!AppHelper.isLoggedIn(this)) {
                openReferralLogin();
            } else {

                Intent prn = new Intent(this, ValvavoRefferalProgramActivity.class);
                startActivity(prn);
            }
        } else {
            AppHelper.showToast(this, getString(R.string.error_internet_not_working));
        }
    }

    public void openSearchWithQuery(String query) {
        AnalyticsEvents.sendEvent("search", "search_bar", "search_bar_click");
        // The query goes in as the third argument, so when it is not blank it reaches the search
        // screen as SEARCH_GA_EVENT_EXTRA rather than as search_string.
        openSearchActivity(null, false, query, false);
    }

    public void openSearchResult(String title, String url, boolean search, String action) {
        // For search launches this needs searchView to be set, and it ignores the recent-search
        // label.
        if (search && searchView.getQuery().toString().equalsIgnoreCase(getResources().getString(R.string.recent_search_string))) {
            return;
        }

        // Screens that are neither home nor reached from search load the URL themselves through
        // openUrlInPlace. Otherwise a new catalog screen is opened.
        if (!isHomeScreen && !isFromSearch()) {
            openUrlInPlace(url);
        } else {
            Bundle bundle = new Bundle();

            // A null URL is stored as an empty string under "url", while the frag_tag key below
            // receives it unchanged.
            bundle.putString("url", url == null ? "" : url);
            bundle.putString("action_bar_header_value1", title);
            bundle.putString("action_bar_header_value2", "");
            bundle.putBoolean("is_search", search);

            // The menu list is refreshed from the drawer adapter only when it already has entries,
            // and that adapter must be a MenuAdapter.
            if (drawerListView != null && menuItems != null && menuItems.size() > 0) {
                menuItems = ((MenuAdapter) drawerListView
                        .getAdapter()).getMenuList();
                bundle.putString("selected_item", selectedItem);
            }

            if (searchView != null) {
                bundle.putString("search_string", searchView.getQuery().toString());
                bundle.putString("ga_search_action_key", action);
            }

            bundle.putString(getString(R.string.frag_tag), url);
            Intent prn = new Intent(getApplicationContext(),
                    CatalogActivity.class);
            // Referrer extras go in first, so same-named keys from the bundle added afterwards
            // replace them.
            prn.putExtras(buildReferrerBundle(null));
            bundle.putString("source_activity", "ValvavoMainActivity");
            bundle.putString("extra_source_activity", " url: " + url);
            prn.putExtras(bundle);
            startActivity(prn);
        }
    }

    protected void openUrlInPlace(String url) {
        //Implement in derived Class.
    }

    public void openSearchActivity(String submittedString, boolean isFromCatalog, String action, boolean is_search) {


        Intent intent = new Intent(this, ValvavoSearchActivity.class);
        boolean isFromHome = false;

        if (this instanceof ValvavoMainActivity) {
            isFromHome = true;
        }

        intent.putExtra("isFromHome", isFromHome);
        if (!StringHelper.isBlank(submittedString)) {
            intent.putExtra("search_string", submittedString);
        }

        if (isFromCatalog) {
            intent.putExtra("from_catalog", isFromCatalog);

        }

        if (is_search) {
            intent.putExtra("is_search", is_search);
        }

        if (!StringHelper.isBlank(action)) {
            intent.putExtra("SEARCH_GA_EVENT_EXTRA", action);
        }

        // setFlags replaces all flags, so with the new search enabled the intent carries only
        // REORDER_TO_FRONT and loses NO_ANIMATION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (FeatureFlags.isNewSearchEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        startActivity(intent);

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The badge is set later, from a callback. super's result is returned at once, so the menu
        // first appears with the badge it already had. Migration hides the cart badge, an error
        // redraws it from the cached count, and finishing hides the progress dialog.
        serviceManager.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int pageIndex) {


                if (!isFinishingOrDestroyed()) {
                    updateCartMenuItem(menu, true);

                }
            }

            @Override
            public void onError(int pageIndex) {
                if (!isFinishingOrDestroyed()) {
                    updateCartMenuItem(menu, false);
                }
            }

            @Override
            public void onLoadingFinished() {
                if (!isFinishingOrDestroyed()) {
                    hideProgressDialog();
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Does nothing unless the cart item's action view is a RefreshActionItem. The shared
     * Valvavo.sessionCount is overwritten with the cached count. The badge is hidden when
     * clearCount is set or the count is 0 or less, and a count of 3 shows "3".
     */
    private void updateCartMenuItem(Menu menu, boolean clearCount) {
        MenuItem cartItem = menu.findItem(R.id.menu_cart);

        if (cartItem != null && MenuItemCompat.getActionView(cartItem) instanceof RefreshActionItem) {
            RefreshActionItem refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(cartItem);
            Valvavo.sessionCount = getCachedCartCount();
            if (clearCount || Valvavo.sessionCount <= 0) {
                refreshItem.hideBadge();
            } else {
                refreshItem.showBadge("" + Valvavo.sessionCount);
            }
        }
    }

    /**
     * Needs drawerListView, so setupDrawer must run first. Only screens that call this register
     * for drawer item clicks.
     */
    public void setHomeScreen(boolean isHomeScreen) {
        this.isHomeScreen = isHomeScreen;
        drawerListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // The drawer starts closing at once, and the tapped item is handled 400 ms later on the
        // list's handler.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDrawerItemClick(parent, view, pos, id);
            }
        }, 400L);
        drawerLayout.closeDrawers();
    }

    /**
     * The row's tag must be a MenuNode. A hidden depth-1 node opens a deep link, other hidden
     * nodes go to dispatchMenuNode, and visible nodes open login with mode 401. Both the analytics
     * event and the Mynaco event are sent first.
     */
    private void handleDrawerItemClick(AdapterView<?> parent, View view, int pos, long id) {

        MenuNode menuNode = (MenuNode) view.getTag();
        AnalyticsEvents.sendEvent("top_navigation_menu", "hamburger_menu", menuNode.getMeta().getKey());

        track(buildLevel1ClickEvent(menuNode.getMeta().getKey()));

        if (menuNode.getDepth() == 1 && !menuNode.isVisible()) {
            NavigationHelper.openDeepLink(this, menuNode.getMeta().getKey(), menuNode.getMeta().getName());
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "drawer", "Segment", menuNode.getMeta().getIcon(), null);
        } else if (!menuNode.isVisible()) {
            dispatchMenuNode(menuNode);
        } else {
            AnalyticsTracker.trackEvent(null, "drawer", "LoginClicked");
            openLoginScreen(401);
        }
    }

    /**
     * Overwrites the inherited currentScreen object in place, including setting its url to null,
     * before building the event. The same object is reused by buildLeftMenuOpenEvent.
     */
    private MynacoEvent buildLevel1ClickEvent(String menuKey) {

        Map<String, Object> baseEventData = new HashMap<>();
        baseEventData.put("event_payload_version", "1.1.0");
        baseEventData.put("eventType", "entity_event");
        baseEventData.put("event_meta_version", "1.3.0");

        baseEventData.put("eventName", "Level1LeftNavClick");
        baseEventData.put("eventCategory", "Menu");

        currentScreen.screenName = "Left Menu";
        currentScreen.screenType = "menu";
        currentScreen.variant = "native";
        currentScreen.url = null;

        HashMap<String, Object> userData = new HashMap<>();
        userData.put("item_clicked", menuKey);

        return MynacoEventBuilder
                .with()
                .add(baseEventData)
                .addScreen(currentScreen)
                .addUserData(userData)
                .build();
    }

    private MynacoEvent buildLeftMenuOpenEvent() {

        Map<String, Object> baseEventData = new HashMap<>();
        baseEventData.put("event_payload_version", "1.1.0");
        baseEventData.put("eventType", "entity_event");
        baseEventData.put("event_meta_version", "1.3.0");

        baseEventData.put("eventName", "LeftBurgerMenuOpen");
        baseEventData.put("eventCategory", "Menu");

        // url is not reset here, so the event carries whatever url the shared currentScreen last
        // held.
        currentScreen.screenName = "/stream";
        currentScreen.screenType = "left-burger-menu-open";
        currentScreen.variant = "native";

        return MynacoEventBuilder
                .with()
                .add(baseEventData)
                .addScreen(currentScreen)
                .build();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // 1818 is the in-app update flow started from the drawer's "update" entry. Acceptance
        // clears the update-available flag, and any other result checks for an update again. super
        // runs for every request code.
        if (requestCode == 1818) {
            if (resultCode == RESULT_OK) {
                //Update accepted
                AnalyticsEvents.sendEvent("In App Update", "Update clicked");
                InAppUpdateManager.getInstance(this).updateAvailable = false;
            } else {
                InAppUpdateManager.getInstance(this).checkForUpdate(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** An action parked until a session request succeeds, and its data. */
    public int pendingAction;
    public Object pendingData;

    /** Hands the parked action to the screen's request result hook and clears it. */
    public void resumePendingAction(BaseActivity activity, int action, Object data) {
        pendingAction = 0;
        pendingData = null;
        activity.onRequestResult(action, data);
    }

    /**
     * Results of the older request stack come back to the screen here; the screens that send such
     * requests override it.
     */
    public void onApiResponse(com.valvavo.android.model.response.ApiResponse apiResponse) {
    }
}
