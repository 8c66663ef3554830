/*
 * Runs the product catalog screen: it hosts an ItemGridFragment that shows the products, and wires
 * the toolbar menu, navigation drawer, sort sheet, floating filter buttons and cart badge around
 * it. Wishlist changes and quick add-to-cart both go out as CacheRouter requests with this
 * activity as the callback, and their responses come back through onBlock, which branches on the
 * page index and the getMaxRetries value. The quick add-to-cart path keeps state between calls:
 * loadProduct stores selectedProduct, the detail response fills productResponse, mergeStockSizes
 * folds stock into the product's sizes, and then either a size dialog or a direct pick hands the
 * chosen size to the grid fragment. Wishlist state lives in two places, the in-memory set on
 * Valvavo and the persisted ShortListStore, and each successful add or remove writes both before
 * the grid is redrawn.
 */
package com.valvavo.android.view.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.animation.StaggeredLayoutTransition;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.login.LoginListener;
import com.valvavo.android.login.LoginListenerHub;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.catalog.SortOption;
import com.valvavo.android.model.response.productdetail.SizeChart;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.wishlist.WishListResponse;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.peek.PeekViewFragment;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppUtils;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.SizeAdapter;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.fragment.ItemGridFragment;
import com.valvavo.android.view.fragment.SortByFragment;
import com.valvavo.android.view.widget.SlidingUpPanelLayout;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.CustomData;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CatalogActivity extends BaseActivity implements
        LoginListener,
        PendingCallback.ResultListener,

        SortByFragment.OnSortByFragmentInteractionListener,
        ItemGridFragment.SortListener,
        ItemGridFragment.CatalogListener,
        ItemGridFragment.FilterListener,
        RefreshActionItem.RefreshActionListener {
    
    private boolean isResumed = false;
    /**
     * The hosted grid fragment, created or found by tag in onCreate; many methods check it for
     * null because that tag lookup can find nothing.
     */
    private ItemGridFragment itemsGridFragment; private boolean shouldRefresh = true;
    /**
     * pendingWishlistProduct holds a product waiting for a wishlist toggle; onResume applies it
     * only when the user is logged in and clears it either way, so it is used at most once.
     */
    public boolean isInitialLoad;    public CatalogProduct pendingWishlistProduct = null;
    private SortByFragment sortByFragment;
    /**
     * Product chosen for quick add-to-cart. loadProduct sets it before the detail request, and
     * onBlock, mergeStockSizes and onDialogTitleSideClick read it later, so a second loadProduct
     * before the first response arrives changes which product that response is applied to.
     */
    private CatalogProduct selectedProduct;
    /**
     * Detail response for selectedProduct; its size options carry the stock per size and feed both
     * mergeStockSizes and getTotalStock.
     */
    private Product2 productResponse;
    /**
     * Receives the chosen sort in onSortSelected; onCreate points it at the grid fragment in both
     * of its branches.
     */
    private ItemGridFragment sortListener = itemsGridFragment;
    /**
     * Last catalog handed to this screen. It starts as an empty CatalogResponse, becomes null when
     * the launch extras carry no catalog parcel, and its offset decides whether the grid/list
     * toggles and the filter strip show.
     */
    private CatalogResponse searchResult = new CatalogResponse();
    /**
     * Set when the menu is built, so that the onPrepareOptionsMenu pass that follows is not
     * counted as an overflow tap.
     */
    private boolean menuInflated;
    /**
     * Decides whether the cart opens as a deep link or as CartWishListActivity; created once in
     * onCreate.
     */
    private ReturnManager cartService;
    public boolean isSearch;
    /**
     * Registered in onCreate for the local "update_shortlist" broadcast and unregistered in
     * onDestroy; each broadcast refreshes the cart badges and then reloads the grid.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartBadges(CatalogActivity.this, refreshItem, secondRefreshItem);
            refreshCatalog();
        }
    };
    /**
     * The sensor manager and its start time are set only when shake is enabled; otherwise they
     * stay null and zero.
     */
    private SensorManager sensorManager;
    private long sensorStartTime;
    /**
     * Cart size read in onCreate and again on each onNewIntent, and written to AppPreferences
     * under cartCountKey each time it is read.
     */
    private int cartCount;    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity gets new extras here. The search string goes to the existing grid
        // fragment and is_search is updated, but both steps are skipped when no fragment exists,
        // and a blank search string leaves the current one in place.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (itemsGridFragment != null) {
                String searchString = extras.getString("search_string");
                if (!StringHelper.isBlank(searchString)) {
                    itemsGridFragment.setSearchString(searchString);
                }
                isSearch = extras.getBoolean("is_search");
            }
        }

        // A url extra reloads the catalog in place through updateCatalogData instead of building a
        // new fragment.
        String url = intent.getStringExtra("url");
        if (!StringHelper.isBlank(url)) {
            updateCatalogData(url);
        }
        cartCount=AppUtils.getCartCount(this);
        AppPreferences.getInstance(CatalogActivity.this).putInt(AppConstants.cartCountKey, cartCount);
    }

    /**
     * Returns the toolbar to its plain state: the search item is hidden, the action bar defaults
     * are restored and any progress dialog is dismissed.
     */
    public void onDone() {
        toggleSearchItem(false);
        applyActionBarDefaults();
        hideProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first because the toolbar and drawer setup look up views inside it;
        // the login listener and local receiver registered below are removed again in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_activity);
        initToolbar();
        setupDrawer();
        LoginListenerHub.getInstance().addListener((LoginListener) this);
        LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("update_shortlist"));
        Bundle extras = getIntent().getExtras();
        resetScrollState();
        cartService = new ReturnManager(this);
        // The cart count is read and saved before the fragment is created, so it is in
        // AppPreferences by the time the grid is set up.
        cartCount = AppUtils.getCartCount(this);
        AppPreferences.getInstance(CatalogActivity.this).putInt(AppConstants.cartCountKey, cartCount);
        if(AppUtils.isShakeEnabled(this)) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorStartTime = System.currentTimeMillis();
        }
        // Both the extras and a saved state are needed to reuse the retained fragment by its tag.
        // In every other case a new fragment is added, and that branch reads the tag only when
        // extras are present.
        if (extras != null && savedInstanceState != null) {
            String tag = extras.getString(getResources().getString(R.string.frag_tag));            itemsGridFragment = (ItemGridFragment) getSupportFragmentManager().findFragmentByTag(tag);
            sortListener = itemsGridFragment;
        } else {
            // A new fragment receives the launch extras as its arguments and is retained across
            // configuration changes, which is what lets the tag lookup in the branch above find
            // the same instance after the activity is recreated.
            itemsGridFragment = new ItemGridFragment();
            itemsGridFragment.setArguments(extras);
            itemsGridFragment.setHasOptionsMenu(true);
            itemsGridFragment.setRetainInstance(true);
            sortListener = itemsGridFragment;
            if (extras != null) {
                String searchString = extras.getString("search_string");
                if (!StringHelper.isBlank(searchString)) {
                    itemsGridFragment.setSearchString(searchString);
                }
                // When the extras carry a ready catalog it is given to the fragment directly; when
                // the parcel is absent, getParcelable returns null and searchResult loses its
                // empty default.
                searchResult = extras.getParcelable("_INTENT_EXTRA_DATA");
                if (searchResult != null) {
                    itemsGridFragment.setCatalog(searchResult);
                }
            }
            // With no extras the fragment is added without a tag.
            String tag = extras != null ? extras.getString(getResources().getString(R.string.frag_tag)) : null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.root_layout, itemsGridFragment, tag);
            transaction.commit();
        }
        // The fragment is null here only after a failed tag lookup in the restore branch; in every
        // other case the catalog listener is attached.
        if (itemsGridFragment != null) {
            itemsGridFragment.setCatalogListener(this);
        }
        applyStatusBarColor(R.color.color_dark_gray);
        
        // is_search defaults to false when the extra is absent.
        if(extras!= null) {
            isSearch = extras.getBoolean("is_search");
        }    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, so neither the login hub nor local
        // broadcasts keep calling this activity after it is destroyed.
        LoginListenerHub.getInstance().removeListener((LoginListener) this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes the sliding panel from measured view heights on each focus change. With a 24 px
        // status bar and a 48 px filter strip, the collapsed panel is 72 px tall and dragView gets
        // 72 px of top padding and 48 px of bottom padding.
        SlidingUpPanelLayout mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout); View ctwFilter = findViewById(R.id.ctw_filters);
        int statusBarHeight = AppHelper.getStatusBarHeight(this);
        int filterHeight = ctwFilter.getHeight();
        int filterPanelHeight = statusBarHeight + filterHeight;
        mLayout.setPanelHeight(filterPanelHeight);
        View dragView = findViewById(R.id.dragView);
        dragView.setPadding(0, filterPanelHeight, 0, filterHeight);
    }

    // Copies stock counts from the detail response onto the product's sizes and appends extra in-stock sizes.
    private void mergeStockSizes() {
        if (selectedProduct != null && productResponse != null) {
            ArrayList<Option> productSize = productResponse.getSizeOptions();
            if (productSize != null) {
                ArrayList<Option> databaseSize = selectedProduct.getSizes();
                // a copy: the detail response's own sizes stay whole for the stock count that follows
                ArrayList<Option> optionsSize = new ArrayList<>(productSize);
                if (databaseSize != null && databaseSize.size() > 0 &&
                        optionsSize != null && optionsSize.size() > 0) {
                    // Stock is matched by position, not by label: the n-th size of the product
                    // takes the quantity of the n-th detail option. For product sizes [S, M] and
                    // detail options [S:3, M:0, L:2], S gets 3, M gets 0, and L:2 is left over for
                    // the next loop.
                    for (Option sizeItem : databaseSize) {
                        if (optionsSize.size() > 0) {
                            sizeItem.setQuantity(optionsSize.get(0).getQuantity());
                            optionsSize.remove(0);
                        }
                    }
                    // Leftover detail options are appended only when in stock, so leftovers [L:2,
                    // XL:0] add L and drop XL.
                    for (int size = 0; size < optionsSize.size(); size++) {
                        if (optionsSize.get(size).getQuantity() > 0) {
                            databaseSize.add(optionsSize.get(size));
                        }
                    }
                }
            }
        }
    }    public void setShouldRefresh(boolean refresh) {
        this.shouldRefresh = refresh;
    }    @Override
    public void executeResult(ChainedRequest request) {
        // Chained requests deliver their response through the same onBlock dispatch that direct
        // callbacks use.
        onBlock(request.getResponse());
    }

    @Override
    public void onBlock(ResponseHolder response) {
        super.onBlock(response);
        // Every response, whatever its page index, first dismisses the progress dialog.
        hideProgressDialog();
        // 154 is the request id loadProduct passes to fetchProductDetail. When getMaxRetries is 6
        // the product detail is applied; any other value shows the response warnings as a message.
        if (response.getPageIndex() == 154) {
            if (response.getMaxRetries() == 6) { 
                productResponse = (Product2) response.getRawData();
                mergeStockSizes();
                // More than one size opens the size picker; exactly one size is picked at once if
                // the detail reports any stock, otherwise an out-of-stock message shows; zero
                // sizes do nothing.
                if (selectedProduct != null && selectedProduct.getSizes() != null) {
                    if (selectedProduct.getSizes().size() > 1) {
                        showSizeDialog(selectedProduct, null);
                    } else if (selectedProduct.getSizes().size() == 1) {
                        if (productResponse != null && productResponse.getSizeOptions() != null &&
                                getTotalStock(productResponse) > 0) {
                            Option sizeItem = selectedProduct.getSizes().get(0);
                            sizeItem.setSelected(true);
                            showSelectedSize(selectedProduct, sizeItem);
                        } else
                            AppHelper.showMessage(this, getString(R.string.out_of_stock_msg));
                    }
                }
            } else {
                // Warnings are joined in order with no separator between them; with no warnings
                // errorMessage stays null and showMessage receives null.
                String errorMessage = null;
                if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                    for (int iLoop = 0; iLoop < response.getWarnings().size(); iLoop++) {
                        if (errorMessage == null)
                            errorMessage = response.getWarnings().get(iLoop);
                        else
                            errorMessage += response.getWarnings().get(iLoop);                    }
                }
                showMessage(errorMessage);
            }
        }
        // Dispatch on the page index. Ids 13 and 30 are the request ids that addToWishList and
        // removeFromWishList set.
        if (response.getMaxRetries() == 6) {            int taskId = response.getPageIndex();
            switch (taskId) {
                case 13:
                    // If the response carries no data, nothing is done for this request here.
                    if (response.getRawData() != null) {
                        Object object = response.getExtra();
                        // The response's extra must be the CatalogProduct that was sent; a missing
                        // product or a blank SKU sends the item to restoreWishListItem instead.
                        if (object != null && object instanceof CatalogProduct) {
                            CatalogProduct inputTask = (CatalogProduct) object;
                            if (!StringHelper.isBlank(inputTask.getSku())) {
                                String sku = inputTask.getSku();
                                inputTask.setSource(AppConstants.WISHLIST_SOURCE);
                                BigDataEvents.sendWishlistAdd(this, inputTask.getSku(), inputTask.getProductName());
                                MynacoEventTracker.sendAddListToCollection(inputTask, this, this, currentScreen());
                                AnalyticsEvents.sendEvent("wishlist", "select", inputTask.getSku());
                                Toast.makeText(this, getString(R.string.msg_local_shortlist), Toast.LENGTH_SHORT).show();
                                // The in-memory shortlist and the persisted ShortListStore are
                                // both updated, so the heart state stays the same across restarts.
                                // toggleShortlist reads the in-memory set to decide between add and
                                // remove.
                                Valvavo.addShortlistedSku(sku);
                                ShortListStore shortList = ShortListStore.getInstance(getApplicationContext());
                                shortList.addToShortList(sku, "TRUE");

                                shortList.closeDatabase();
                                AppsFlyerEvents.trackProductClick(getApplicationContext(), "af_add_to_wishlist", inputTask.getBrandName(), inputTask.getCategoryName(), inputTask.getSku(), inputTask.getCategoryName(), inputTask.getSpecialPrice(), AppUtils.getUserId(this));
                                // The grid is redrawn only while the fragment is attached and
                                // visible; the broadcast below goes out either way.
                                if (itemsGridFragment != null && itemsGridFragment.isAdded() && itemsGridFragment.isVisible()) {
                                    itemsGridFragment.refreshGrid();
                                }
                                broadcastShortlistChange(true, sku);
                            } else {
                                restoreWishListItem(response);
                            }
                        } else {
                            restoreWishListItem(response);
                        }
                    }
                    break;
                case 30:
                    if (response.getRawData() != null) {
                        Object object = response.getExtra();
                        if (object != null && object instanceof CatalogProduct) {
                            CatalogProduct inputTask = (CatalogProduct) object;
                            if (!StringHelper.isBlank(inputTask.getSku())) {
                                String sku = inputTask.getSku();
                                inputTask.setSource(AppConstants.WISHLIST_SOURCE);

                                // Removal mirrors the add branch: trackers and a toast first, then
                                // both stores, then a grid refresh and a broadcast carrying false.
                                BigDataEvents.sendWishlistRemove(this, inputTask.getSku(), inputTask.getProductName());
                                AnalyticsEvents.sendEvent("wishlist", "deselect", inputTask.getSku());
                                Toast.makeText(this, getString(R.string.msg_remove_shortlist), Toast.LENGTH_SHORT).show();
                                Valvavo.removeShortlistedSku(sku);
                                ShortListStore shortList = ShortListStore.getInstance(this);
                                shortList.removeFromShortList(sku);
                                shortList.closeDatabase();
                                if (itemsGridFragment != null && itemsGridFragment.isAdded() && itemsGridFragment.isVisible()) {
                                    itemsGridFragment.refreshGrid();
                                }
                                broadcastShortlistChange(false, sku);
                                MynacoEventTracker.sendRemoveFromCollection(inputTask, currentScreen(), this, "catalog");
                            } else {
                                restoreWishListItem(response);
                            }
                        } else {
                            restoreWishListItem(response);
                        }
                    }
                    break;
                case 58:
                    // A failed wishlist sync shows the server message and restores the item.
                    // Otherwise a logged-in user retries the toggle at once, while a guest retries
                    // only below the local limit: with a limit of 10, nine saved SKUs retry, and
                    // ten restore the item and show the limit alert.
                    final WishListResponse hamameliShortList = (WishListResponse) response.getRawData();
                    if (hamameliShortList.isFailed()) {
                        showMessage(hamameliShortList.getMessage());
                        restoreWishListItem(response);
                    } else if(AppUtils.isLoggedIn(this)) {
                        retryWishList(response);
                    }else {
                        if(Valvavo.getShortlistedSkus().size() < AppUtils.getWishListLimit(this)){                            retryWishList(response);
                        }else {
                            restoreWishListItem(response);
                            AppUtils.showAlertDialog(CatalogActivity.this, getString(R.string.wish_list_max_limit_dia_text), false);
                        }
                    }
                    break;
                case 41:
                    // After a cart update the stored cart data is refreshed and the grid is
                    // redrawn.
                    String result = (String) response.getRawData();
                    AppUtils.onCartUpdated(this);
                    itemsGridFragment.refreshGrid();
                    hideProgressDialog();
                    break;
            }
        } else if (response.getMaxRetries() == 4) {
            // When getMaxRetries is 4 the wishlist item is restored whatever the request was; id
            // 41 also refreshes the cart and grid as in the success branch.
            hideProgressDialog();            restoreWishListItem(response);
            if (response.getPageIndex() == 41) {
                AppUtils.onCartUpdated(this);
                itemsGridFragment.refreshGrid();
            }        } else if (response.getMaxRetries() == 1 || response.getMaxRetries() == 5) {
            // For values 1 and 5 only an add request (id 13) shows the response message, and every
            // request has its item restored.
            if (response.getPageIndex() == 13) {
                AppHelper.showMessage(this, response.getMessage());
            }
            restoreWishListItem(response);
        }
    }

    /**
     * Retries by calling toggleShortlist again, so the retry performs whichever action the current
     * shortlist calls for, not necessarily the one first requested.
     */
    private void retryWishList(ResponseHolder response) {
        Object object = response.getExtra();
        if (object != null && object instanceof CatalogProduct) {
            CatalogProduct inputTask = (CatalogProduct) object;
            inputTask.setSource(AppConstants.WISHLIST_SOURCE);
            toggleShortlist(inputTask);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Only the first Menu object is kept in the field; the items themselves are cleared and
        // inflated again on every call.
        if (this.menu == null) {            this.menu = menu;
        }
        menuInflated = true;
        toggleSearchItem(false);
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_catalog, menu);
        MenuItem cartItem = menu.findItem(R.id.menu_cart);
        // The cart item's action view is a RefreshActionItem, and its clicks arrive in
        // onRefreshButtonClick.
        this.refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(cartItem);        this.refreshItem.setMenuItem(cartItem);
        this.refreshItem.setRefreshActionListener(this);
        menu.findItem(R.id.connect_plus);
        updateCartBadges(this, this.refreshItem, secondRefreshItem);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item is hidden while the left drawer is open and shown otherwise; the branches
        // below then hide specific items.
        int size = menu.size();
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
        boolean enable = !(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT));

        for (int i = 0; i < size; i++) {            menu.getItem(i).setVisible(enable);
        }

        // A prepare call that does not directly follow inflation counts as an overflow tap; the
        // flag is cleared so the next call counts.
        if (!menuInflated)
            AnalyticsTracker.trackEvent(null, getScreenName(), "OverflowClicked");
        menuInflated = false;

        // The grid and list items act as one toggle: in grid mode only the list option shows,
        // otherwise only the grid option, provided both items exist.
        if (itemsGridFragment != null && itemsGridFragment.gridMode && menu != null) {
            if (menu.findItem(R.id.grid_view) != null && menu.findItem(R.id.list_view) != null) {
                menu.findItem(R.id.grid_view).setVisible(false);
                menu.findItem(R.id.list_view).setVisible(true);
            }
        } else if(menu!=null && menu.findItem(R.id.grid_view)!=null && menu.findItem(R.id.list_view)!=null){
            menu.findItem(R.id.grid_view).setVisible(true);
            menu.findItem(R.id.list_view).setVisible(false);
        }

        // A catalog offset of 1 hides both toggles, overriding the choice above.
        if (searchResult != null && (searchResult.getOffset() == 1) && menu != null && menu.findItem(R.id.grid_view) != null && menu.findItem(R.id.list_view) != null) {
            menu.findItem(R.id.grid_view).setVisible(false);
            menu.findItem(R.id.list_view).setVisible(false);
        }
        // The voice item is pinned to the toolbar only outside instant apps and when remote config
        // enables it; otherwise it is hidden.
        if (!InstantApps.isInstantApp(this) && RemoteConfig.getInstance(this).isVoiceFilterEnabled()) {
            MenuItem rootMenuItem = menu.findItem(R.id.voice_mic);
            rootMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            rootMenuItem.setVisible(true);
        } else {
            MenuItem rootMenuItem = menu.findItem(R.id.voice_mic);
            rootMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void onDrawerUpdated() {
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the filter menu, and only leaves the screen when
        // neither is open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (isFilterPanelOpen()) {
            setFabOpen(false);
        }else
            super.onBackPressed();
    }

    public void resetScrollState() {
        // commit writes synchronously, so both zeroed values are stored before onCreate continues.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("previousY", 0);
        editor.putInt("scrolledBy", 0);        editor.commit();
    }    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        // In sale mode the item id is ignored: an active sale goes straight to the cart path,
        // otherwise handlePushMessage gets a PendingCallback with no product.
        if (RemoteConfig.getInstance(CatalogActivity.this).isSaleMode()) {
            if (SaleModeManager.getInstance().isSaleActive()) {
                openCartWhenReady();
            } else {
                AppHelper.handlePushMessage(CatalogActivity.this, new PendingCallback(CatalogActivity.this, null));
            }
        } else {
        switch (sender.getId()) {
            case R.id.connect_plus:
                // The saved-items count is logged with the tap before the wishlist screen opens
                // for a result.
                AnalyticsTracker.trackEvent(getIntent().getExtras(), getScreenName(), "SavedItems", ""+Valvavo.getShortlistedSkus().size(), null);
                Intent intent = new Intent(this, CartWishListActivity.class);
                intent.putExtras(buildReferrerBundle(null));
                startActivityForResult(intent, 100);
                break;
            case R.id.menu_cart:
                openCartWhenReady();
                break;
        }
        }
    }

    private void openCartWhenReady() {
        // Each callback first checks isActivityDestroyed, so a reply that arrives after the screen
        // is destroyed starts nothing and touches no views.
        cartService.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int tag) {
                if (isActivityDestroyed()) {
                    return;
                }
                // A blank add-to-cart link falls back to onError, so the user still reaches
                // CartWishListActivity.
                String addToCartLink = ReturnManager.getAddToCartLink(CatalogActivity.this);
                if (StringHelper.isBlank(addToCartLink)) {
                    onError(tag);
                } else {
                    NavigationHelper.openDeepLink(CatalogActivity.this, "", addToCartLink);
                }
            }

            @Override
            public void onError(int tag) {
                if (isActivityDestroyed()) {
                    return;
                }                openCartActivity();
            }

            @Override
            public void onLoadingFinished() {
                if (isActivityDestroyed()) {
                    return;
                }
                hideProgressDialog();
            }
        });
    }

    private void openCartActivity() {
        // landing_on_for_cart is what separates this launch from the wishlist launch in
        // onRefreshButtonClick, which opens the same activity without it.
        AnalyticsTracker.trackEvent(getIntent().getExtras(), getScreenName(), "cart", Valvavo.cartItemCount + "" ,null);
        Intent intent = new Intent(CatalogActivity.this, CartWishListActivity.class);
        intent.putExtras(buildReferrerBundle(null));
        intent.putExtra("landing_on_for_cart", true);
        startActivity(intent);
    }    public void addToWishList(CatalogProduct selectedProduct) {
        // Request id 13 is what onBlock matches for an add, and onBlock expects the response's
        // extra to be this product.
        HashMap<String, Object> param = AppHelper.buildTrackingMap(selectedProduct.getSku(), "", selectedProduct);
        CacheRouter.getInstance().updateWishlist(this, param, getActivityKey(), "add").setCallback(this).setRequestId(13).execute();    }

    /**
     * Request id 30 is what onBlock matches for a removal, with the same product-as-extra
     * expectation as the add.
     */
    public void removeFromWishList(CatalogProduct selectedProduct) {        HashMap<String, Object> param = AppHelper.buildTrackingMap(selectedProduct.getSku(), "", selectedProduct);
        CacheRouter.getInstance().updateWishlist(this, param, getActivityKey(), "delete").setCallback(this).setRequestId(30).execute();    }    public void updateCatalogData(String url) {
        // Without a fragment the url is dropped and the caller is logged, but only when both
        // source extras are present; otherwise the fragment reloads from the url with code 17.
        if (itemsGridFragment == null) {
            if (getIntent().getExtras().getString("source_activity") != null && getIntent().getExtras().getString("extra_source_activity") != null) {
                AppUtils.logError("Error in updateCatalogData of CatalogActivity \r\n mItemsGridFragment=null  \r\n Calling Activity: " + getIntent().getExtras().getString("source_activity") + " \r\n Extras: " + getIntent().getExtras().getString("extra_source_activity"), false);
            }
        } else {
            itemsGridFragment.updateUrl(17, url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu tap first collapses the sliding panel if it is expanded.
        SlidingUpPanelLayout mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        if (mLayout != null && mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mLayout.collapsePanel();
        }

        switch (item.getItemId()) {
            case R.id.categories:
                AnalyticsEvents.sendEvent("top_menu", "options", "categories");
                NavigationHelper.openInternal(this, "valvavo://in/categories", null);
                break;
            case R.id.connect_plus:
                AnalyticsTracker.trackEvent(null, getScreenName(), "SavedItems");
                AnalyticsEvents.sendEvent("top_menu", "options", "Your Wishlist");
                openWishlistScreen();
                break;
            case R.id.grid_view:
                // Switching view mode is ignored until the fragment has a catalog; gridMode is set
                // before toggleViewMode is called.
                if (itemsGridFragment != null && itemsGridFragment.getCatalog() != null) {
                    itemsGridFragment.gridMode = true; AnalyticsEvents.sendEvent("top_menu", "options", "grid_view");
                    itemsGridFragment.toggleViewMode();
                }
                break;
            case R.id.list_view:
                if (itemsGridFragment != null && itemsGridFragment.getCatalog() != null) {
                    itemsGridFragment.gridMode = false;
                    AnalyticsEvents.sendEvent("top_menu", "options", "list_view");
                    itemsGridFragment.toggleViewMode();
                }
                break;
            case R.id.search:
                AnalyticsTracker.trackEvent(null, getScreenName(), "SearchClicked");
                AnalyticsEvents.sendEvent("top_menu", "options", "search");
                openSearchWithQuery("Search_Catalog");
                break;
            case R.id.voice_mic:
                if (itemsGridFragment != null) {
                    // The voice popup is anchored to the toolbar.
                    itemsGridFragment.showPopupAt(toolbar);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getScreenName() {
        // Used as the analytics screen label; with no fragment it falls back to the grid label.
        if (itemsGridFragment != null && itemsGridFragment.isListMode()) {
            return "Catalog|List";
        } else {
            return "Catalog|Grid";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingWishlistProduct != null && AppUtils.isLoggedIn(this)) {
            toggleShortlist(pendingWishlistProduct);
        }
        pendingWishlistProduct = null;
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.hamburger));
        updateCartBadges(this, this.refreshItem, secondRefreshItem);
    }
   
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login dialog that is showing gets every result first, whatever the request and result
        // codes.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("com.valvavo.dialog.LoginDialog");
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        // A successful request 401 rebuilds the drawer and returns early, which also skips
        // clearing the menu config at the end of this method.
        if (requestCode == 401 && resultCode == RESULT_OK) {
            drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
            return;
        }

        // Non-OK results are dispatched on the result code, not the request code: 100 refreshes
        // the badges when the ismodified extra is true, and 101 applies a filter url.
        if (resultCode != RESULT_OK) {
            switch (resultCode) {
                case 100:
                    if (data != null && data.getBooleanExtra("ismodified", false)) {
                        updateCartBadges(CatalogActivity.this, refreshItem, secondRefreshItem);                    }
                    break;
                case 101:
                    if (data != null) {
                        // The filter screen returns its selection as the catalog url. The refine
                        // data handed to it through RemoteConfig is cleared at the end of this
                        // method.
                        if (RemoteConfig.getInstance(this).getMenuConfig() != null) {
                            if (!StringHelper.isBlank(data.getStringExtra("url"))) {
                                itemsGridFragment.updateUrl(18, data.getStringExtra("url"));
                            }
                        }
                    }
                    break;
            }
        } else {
            // Request 12 returning OK closes this screen as well.
            if (requestCode == 12) {
                finish();
            }
            if (requestCode == 46) {
                // Request code 46 is the sizing-help screen opened from the size dialog.
                // findSizeByLabel may return null when no label matches, and that null is passed
                // on to onProductSelected.
                CatalogProduct selectedCatalog = data.getParcelableExtra("catalog_instance");
                AnalyticsTracker.trackEvent(null, "Catalog", "Select Size", data.getStringExtra("selected_size"), null);
                Option selectedOption = findSizeByLabel(selectedCatalog.getSizes(), data.getStringExtra("selected_size"));
                showSelectedSize(selectedCatalog, selectedOption);
            }
        }
        RemoteConfig.getInstance(this).setMenuConfig(null);    }

    /**
     * Exact, case-sensitive match on the label; the first match wins and null means no option
     * matched.
     */
    private Option findSizeByLabel(ArrayList<Option> options, String size) {
        for (int iLoop = 0; iLoop < options.size(); iLoop++) {
            Option option = options.get(iLoop);
            if (option.getLabel().equals(size)) return option;
        }
        return null;
    }

    /**
     * The in-memory shortlist picks the action: a SKU not in it is added, one already in it is
     * removed. Only the request starts here; both stores change when onBlock sees the response.
     */
    public void toggleShortlist(CatalogProduct selectedProduct) {
        String cSKU = selectedProduct.getSku();
        boolean isRemove = false;
        if (!Valvavo.getShortlistedSkus().contains(cSKU)) { selectedProduct.setSource(AppConstants.WISHLIST_SOURCE);
            addToWishList(selectedProduct);
        } else { selectedProduct.setSource(AppConstants.WISHLIST_SOURCE);
            if (itemsGridFragment != null) {
                // This passes the toggled product parameter, which shadows the activity's field.
                itemsGridFragment.applyFacet(selectedProduct);
            }
            removeFromWishList(selectedProduct);            isRemove = true;
        }
        String catalogAnalyticsName = null;
        if (itemsGridFragment != null)
            catalogAnalyticsName = itemsGridFragment.getAnalyticsScreenName();        else catalogAnalyticsName = "Catalog|Grid";
        try {
            // The price text is parsed as a double and truncated, so "1299.50" is logged as 1299;
            // text that does not parse throws, and the catch drops only this analytics event.
            AnalyticsTracker.trackEvent(getIntent().getExtras(), catalogAnalyticsName, (isRemove) ? "RemoveFromWishList" : "AddToWishList",
                    cSKU, Long.valueOf((long) Double.parseDouble(selectedProduct.getPriceText())));
        }catch(Exception e1) {

        }
    }


    /**
     * Called for failed or rejected wishlist responses; it does nothing when the response's extra
     * is not a CatalogProduct.
     */
    public void restoreWishListItem(ResponseHolder response) {
        Object object = response.getExtra();
        if (object != null && object instanceof CatalogProduct) {
            CatalogProduct inputTask = (CatalogProduct) object;
            inputTask.setSource(AppConstants.WISHLIST_SOURCE);
            if (itemsGridFragment != null) {
                itemsGridFragment.refreshGrid();
            }
            // A rollback shows the item's last confirmed wishlist state.
            broadcastShortlistChange(Valvavo.getShortlistedSkus().contains(inputTask.getSku()), inputTask.getSku());
        }
    }


    public void onFloatingMiniButtonClicked(View view) {
        Object object = view.getTag();
        // The tag holds the facet's index in the bucket list, set by updateFab. A missing
        // tag becomes -1.
        int position = (object != null) ? (Integer) object : -1;
        view.getId();
        // The facet is tracked and its refine view opened before the menu closes; a -1 index is
        // passed on unchanged.
        itemsGridFragment.trackFabFilter(position);
        itemsGridFragment.openRefine(position, null);
        setFabOpen(false);
    }

    public void onFloatingButtonClicked(View view) {
        // Toggles the filter menu; the FAB click is tracked only when opening.
        if (!isFilterPanelOpen()) {
            setFabOpen(true);
            AnalyticsTracker.trackEvent(getIntent().getExtras(), itemsGridFragment.getAnalyticsScreenName(), "FABClick", null, null);        } else {
            setFabOpen(false);
        }
    }

    private void setFabOpen(boolean value) {
        // The overlay follows the menu state. The loop leaves the last child of fab_cntr alone and
        // toggles only enabled children, so facet buttons that updateFab disabled stay hidden when
        // the menu opens. The main button's icon switches between cross and filter.
        setOverlayVisible(value);

        ViewGroup layout = (ViewGroup) findViewById(R.id.fab_cntr);
        int enabledCount = layout.getChildCount() - 1;
        for (int i = 0; i < enabledCount; i++) {
            View child = layout.getChildAt(i);
            if (child.isEnabled())
                child.setVisibility((!value) ? View.GONE : View.VISIBLE);
        }
        if (value) {
            ImageView fabButton = (ImageView) findViewById(R.id.fab_filters).findViewById(R.id.fab);
            fabButton.setImageResource(R.drawable.fab_cross);
        } else {
            ImageView fabButton = (ImageView) findViewById(R.id.fab_filters).findViewById(R.id.fab);
            fabButton.setImageResource(R.drawable.fab_filter);
        }
    }

    private boolean isFilterPanelOpen() {
        // There is no separate flag: the menu counts as open whenever fab_all_filters is visible.
        return findViewById(R.id.fab_all_filters).getVisibility() == View.VISIBLE;
    }

    public void setCatalog(CatalogResponse catalog) {
        // The catalog is stored and the overlay closed before the refine check, so a catalog
        // without refine data still updates searchResult.
        searchResult = catalog;
        setOverlayVisible(false);
        if (catalog.getRefineData() == null) return;

        ArrayList<RefineAttribute> data = catalog.getRefineData().getFilters();

        // Maps each facet key to its index in the filter list; a repeated key keeps its last
        // index. For filters [facet_brand, facet_price] the brand button gets tag 0, the price
        // button tag 1, and the discount and category buttons are disabled and hidden.
        Map<String, Integer> map = new HashMap<String, Integer>();
        int count = data.size();
        int iLoop = 0;
        RefineAttribute gender = null;
        for (; iLoop < count; iLoop++) {
            RefineAttribute bucket = data.get(iLoop);
            // The gender bucket is found ignoring case, but the map check below uses the exact
            // key, so the gender branch runs only when the key is exactly facet_gender.
            if (bucket.getKey().equalsIgnoreCase("facet_gender")) {
                gender = bucket;
            }
            map.put(bucket.getKey(), iLoop);
        }
        if (map.containsKey("facet_gender")) {
            if (gender != null) {
                if (AppUtils.isGenderFilterEnabled(this)) {
                    applyFacetFilter(gender.getTitle(), map.get("facet_gender"));
                } else {
                    resetFacetFilters();
                }
            }
        } else {
            resetFacetFilters();
        }
        if (map.containsKey("facet_brand")) {
            updateFab(R.id.fab_brands_parent, map.get("facet_brand"), true);
        } else {
            updateFab(R.id.fab_brands_parent, 0, false);
        }

        if (map.containsKey("facet_price")) {
            updateFab(R.id.fab_price_parent, map.get("facet_price"), true);
        } else {
            updateFab(R.id.fab_price_parent, 0, false);
        }

        if (map.containsKey("facet_discounted")) {
            updateFab(R.id.fab_discounts_parent, map.get("facet_discounted"), true);
        } else {
            updateFab(R.id.fab_discounts_parent, 0, false);
        }

        if (map.containsKey("facet_category")) {
            updateFab(R.id.fab_category_parent, map.get("facet_category"), true);
        } else {
            updateFab(R.id.fab_category_parent, 0, false);
        }

        // The filters button is shown once every facet button is set up; the staggered transition
        // is installed only on Jelly Bean and later.
        View v = findViewById(R.id.fab_filters);
        v.setVisibility(View.VISIBLE);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.fab_cntr);
        if(FeatureFlags.isJellyBeanOrAbove()){viewGroup.setLayoutTransition(new StaggeredLayoutTransition());}

    }

    /**
     * The tag stores the facet index that onFloatingMiniButtonClicked reads. A disabled button is
     * hidden at once; an enabled one keeps its visibility until setFabOpen shows it.
     */
    public void updateFab(int parentId, int firstChildIndex, boolean status) { View V = findViewById(parentId);
        if (V == null) return;
        V.setTag(firstChildIndex);
        V.setEnabled(status);
        if (!status) {
            V.setVisibility(View.GONE);        }
    }

    /**
     * Closing makes the overlay invisible and not clickable. Opening makes it clickable so a tap
     * on it closes the menu, and where transitions are supported reveals it in a circle from its
     * bottom-right corner, for a 1080 by 1920 view growing from radius 0 to 1920.
     */
    private void setOverlayVisible(boolean isOpen) {
        View V = findViewById(R.id.fab_overlay);
        V.setBackgroundResource(R.color.fab_parent_bg_color);
        int visibility = (!isOpen) ? View.INVISIBLE : View.VISIBLE;

        if (visibility == View.INVISIBLE) {
            V.setClickable(false);
            V.setVisibility(visibility);
        } else {
            V.setClickable(true);
            V.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFabOpen(false);
                }
            });
            V.setVisibility(visibility);
            if (FeatureFlags.supportsTransitions()) {
                Animator anim = ViewAnimationUtils.createCircularReveal(V, V.getRight(), V.getBottom(), 0, (float)Math.max(V.getWidth(), V.getHeight()));
                anim.start();
            }
        }

    }

    private void applyFacetFilter(String selectedFilter, int parentIndex) {
    }

    private void resetFacetFilters() {
    }

    public boolean isEmbedded() {
        return false;
    }

    @Override
    public void onSuccess(Object data) {
        // Null data means the session check came from the cart button. Otherwise it carries the
        // product from addToBag.
        if (data != null) {
            loadProduct((CatalogProduct) data);
        } else {            openCartWhenReady();
        }
    }

    public void onDismiss(int dialogCode, Object object) {
    }

    @Override
    public void onFailure(Object object) {
    }    @Override
    public void onDialogListItemClick(int dialogCode, DialogFragment dialogFragment, AdapterView<?> parent,
                                      View view, int position, long id) {
        // Tapping a size that is already selected skips the redraw, but the add still runs.
        if (dialogCode == 1007) {
            // Picking a size adds to the cart at once. getExtras index 0 holds the product and
            // index 1 holds the size chart, which onDialogTitleSideClick reads.
            SizeAdapter adapter = (SizeAdapter) parent.getAdapter();            if (!adapter.isSelected(position)) {
                adapter.select(position);
                adapter.notifyDataSetChanged();
            }
            addToCartWithSizes((CatalogProduct) ((DataDialog) dialogFragment).getExtras().get(0), adapter.getItems());
        }
        super.onDialogListItemClick(dialogCode, dialogFragment, parent, view, position, id);
    }

    @Override
    public void onDialogTitleSideClick(int dialogCode, DialogFragment dialogFragment, View view) {
        if (dialogCode == 1007) {
            // The view tag holds the SKU; without it nothing opens. The sizes come from the
            // selectedProduct field, not the dialog's product extra, and the first selected size's
            // SKU, or null, goes out as add_to_cart_sku.
            String sku = (String) view.getTag();
            ArrayList<Option> sizes = selectedProduct.getSizes();
            if (!StringHelper.isBlank(sku)) {
                String selectedSKU = null;                for (int iLoop = 0; iLoop < sizes.size(); iLoop++) {
                    if (sizes.get(iLoop).isSelected() == true) {
                        selectedSKU = sizes.get(iLoop).getSkuId();
                        break;
                    }
                }
                Intent intent = new Intent(this, SizingHelpActivity.class);
                intent.putExtra("size_chart_instance", (SizeChart) ((DataDialog) dialogFragment).getExtras().get(1));
                intent.putExtra("short_list_item_sku", sku);
                intent.putExtra("is_size_selector", false);                intent.putExtra("add_to_cart_sku", selectedSKU);
                intent.putExtra("catalog_instance", this.selectedProduct);
                intent.putExtra("sample_instance", sizes);
                startActivityForResult(intent, 46);
            }
        }
        super.onDialogTitleSideClick(dialogCode, dialogFragment, view);
    }

    private void addToCartWithSizes(CatalogProduct selProduct, ArrayList<Option> allSizes) {
        // findDefaultSize returns the first selected option or null, and null is still passed on
        // to the grid fragment.
        if (allSizes != null) {            showSelectedSize(selProduct, findDefaultSize(allSizes));
        }
    }

    private Option findDefaultSize(ArrayList<Option> sizes) {
        for (int iLoop = 0; iLoop < sizes.size(); iLoop++) {
            Option config = sizes.get(iLoop);
            if (config.isSelected()) {
                return config;
            }
        }
        return null;
    }

    @Override
    public void onFiltersVisibilityChanged(View child, boolean value) {
        // Showing the filters reveals the filter strip unless the catalog offset is 1 and enables
        // the filters button with tag -1; hiding disables and hides that button and hides the
        // strip.
        if (value) {
            View v = findViewById(R.id.ctw_filters);
            if (v != null) {
                if (searchResult != null && (searchResult.getOffset() == 1)){
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
            updateFab(R.id.fab_filters, -1, true);        } else {
            updateFab(R.id.fab_filters, -1, false);
            if (findViewById(R.id.ctw_filters) != null) {
                findViewById(R.id.ctw_filters).setVisibility(View.GONE);
            }
        }
    }

    public void addToBag(CatalogProduct product) {
        // Sale mode routes the add through handlePushMessage with the product as the callback
        // data; otherwise the product loads at once.
        if(RemoteConfig.getInstance(this).isSaleMode()) {
            AppHelper.handlePushMessage(CatalogActivity.this, new PendingCallback(CatalogActivity.this, product));
        } else {
            loadProduct(product);
        }
    }

    private void loadProduct(CatalogProduct product) {
        // The product is stored in the field before the request starts, because the response
        // handler reads it from there.
        selectedProduct = product;
        showLoading("Loading");
        fetchProductDetail(154);
    }


    private void fetchProductDetail(int mCallBack) {
        // The SKU is appended to the detail endpoint, and the request id given here is the one
        // onBlock checks for.
        String apiUrl = ApiEndpoint.getProductDetailApi.getApiUrl(this) + selectedProduct.getSku();
        CacheRouter.getInstance().postDataRequest(getApplicationContext(), apiUrl, getActivityKey()).setCallback(this).setRequestId(mCallBack).execute();
    }    private void showSizeDialog(CatalogProduct product, SizeChart sizeChart) {
        String sizingInfo = getString(R.string.size_info);
        DialogParams dialogData = new DialogParams(1007, getString(R.string.select_size_dialog_title), sizingInfo, null, null);
        // Only one size dialog at a time: a fragment already under the same tag ends the call.
        if (getSupportFragmentManager().findFragmentByTag(dialogData.getDialogTag()) != null) {
            return;
        }
        Bundle responseBundle = new Bundle();
        responseBundle.putString("short_list_item_sku", product.getSku());
        dialogData.setArguments(responseBundle);
        dialogData.setTitleSideText(sizingInfo);
        // The dialog lists only sizes with quantity above 0, as filled in by mergeStockSizes.
        // Sizes [S:0, M:2, L:1] show M and L; if every size is 0, the out-of-stock message shows
        // instead.
        if (product != null && productResponse != null &&
                productResponse.getSizeOptions() != null && getTotalStock(productResponse) != 0) {
            ArrayList<Option> actualSizes = new ArrayList<>();
            for (int iLoop = 0; iLoop < product.getSizes().size(); iLoop++) {
                if (product.getSizes().get(iLoop).getQuantity() > 0) {
                    actualSizes.add(product.getSizes().get(iLoop));
                }
            }
            if(actualSizes.isEmpty())
            {
                AppHelper.showMessage(this, getString(R.string.out_of_stock_msg));
                return;            }            dialogData.setAdapter(createSizeAdapter(actualSizes));
            SingleChoiceDialog sizeSelectionDialog = SingleChoiceDialog.newInstance(dialogData);
            sizeSelectionDialog.addExtra(product);
            sizeSelectionDialog.addExtra(sizeChart);
            // show throws IllegalStateException once the activity has saved its state; the error
            // is logged and no dialog appears.
            try {
                sizeSelectionDialog.show(getSupportFragmentManager(), dialogData.getDialogTag());
            } catch (IllegalStateException ex) {
                Logger.error(ex.getMessage());
            }
        } else {
            AppHelper.showMessage(this, getString(R.string.out_of_stock_msg));
        }
    }

    // The detail response keeps each size's stock as the option quantity; the total is their sum.
    private int getTotalStock(Product2 product) {
        int total = 0;
        for (Option option : product.getSizeOptions()) {
            total += option.getQuantity();
        }
        return total;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    private ListAdapter createSizeAdapter(ArrayList<Option> options) {
        return new SizeAdapter(this, options);
    }

    /**
     * Builds a ScreenLoad event with fixed event and version names, attaches a data set holding
     * the storefront id to the current screen, and carries the grid position as the first custom
     * variable.
     */
    private void trackScreenLoad(int position) {
        Map<String, Object> header = new HashMap<>();
        header.put("eventName", "ScreenLoad");
        header.put("event_meta_version", "1.3.0");
        header.put("event_payload_version", "1.1.0");
        header.put("eventType", "screen_load_event");
        SingleDataSet dataSet = new SingleDataSet();
        Map<String, Object> body = new HashMap<>();
        body.put("storefront-id","4603");        dataSet.entityAttributes = body;
        currentScreen().dataSet = dataSet;
        CustomData cd = new CustomData();
        cd.variable1 = String.valueOf(position);
        MynacoEvent event = MynacoEventBuilder.with().addScreen(currentScreen()).add(header).addCustomData(cd).build();
        track(event);
    }

    @Override
    public void onFilterSelected(String filters, String itemClicked, boolean isInitialLoad, int position) {
        // Without a current screen nothing is tracked. The screen name joins a search or list
        // prefix with the filters, where null or the text "null" adds nothing, so a list page with
        // filters "Men" becomes "Shopping Page-List Page/Men".
        if(currentScreen == null) {
            return;
        }
        currentScreen.screenName = (isSearch ? "Shopping Page-Search Result Page/" : "Shopping Page-List Page/") + ((filters!=null && !filters.equals("null") )?filters:"");
        currentScreen.url = itemClicked;
        currentScreen.screenType = "list";
        currentScreen.variant = "native";

        this.isInitialLoad = isInitialLoad;
        trackScreenLoad(position);
    }

    public void showSortBy(Sort list) {
        // The sort sheet is added only when none is under "sort_by". It goes on the back stack so
        // Back removes it, and commitAllowingStateLoss lets the commit go through even after state
        // is saved.
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag("sort_by");
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (currentFragment == null) {
            sortByFragment = new SortByFragment();
            sortByFragment.setRetainInstance(true);
            sortByFragment.setSelectedSort(list);
            fragmentTransaction.add(R.id.root_layout, sortByFragment, "sort_by").addToBackStack("sort_by").commitAllowingStateLoss();        }
    }

    @Override
    public void onSortSelected(Sort list, SortOption selectedOption) {
        // The chosen option goes to sortListener, which onCreate sets to the grid fragment.
        if (sortListener != null) {
            sortListener.onResponse(list, selectedOption);
        }
    }    @Override
    public void onSortSelected(Sort list) {
        showSortBy(list);
    }

    public void reloadCatalog() {
        // Same effect as refreshCatalog: the grid is redrawn when the fragment exists.
        if (itemsGridFragment != null) {
            itemsGridFragment.refreshGrid();
        }
    }


    /**
     * Last step of quick add-to-cart: the product and the chosen size, which may be null, go to
     * the grid fragment.
     */
    public void showSelectedSize(CatalogProduct product, Option selectedSizeOption) {        if (itemsGridFragment != null) {
            itemsGridFragment.onProductSelected(product, selectedSizeOption);
        }
    }


    @Override
    public void onLoginResult(CheckoutDetails response, boolean fromSideMenu) {
        // After a login change the badges and drawer are rebuilt and the drawer's selected key is
        // restored; the logout event is sent only when the change did not come from the side menu.
        updateCartBadges(CatalogActivity.this, refreshItem, secondRefreshItem);
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
        if (!fromSideMenu)
            AnalyticsEvents.sendEvent("logout", "Catalog", "Catalog");
        NavigationHelper.openVerifyIfNeeded(this);    }

    public void refreshCatalog() {
        if (itemsGridFragment != null) {
            itemsGridFragment.refreshGrid();
        }
    }

    public void onUpdateStateChanged() {
        // Rebuilds the drawer menu and restores its selected key, as onLoginResult does.
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
    }


    // Forwards touches to an open peek preview and cancels the gesture for the views underneath.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The synthetic ACTION_CANCEL has zero times and coordinates; it only tells the ordinary
        // views that their gesture has ended while the preview handles the touch.
        Fragment peekFragment = getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT");

        if (peekFragment != null
                && peekFragment instanceof PeekViewFragment) {
                ((PeekViewFragment) peekFragment).handleTouchEvent(event);
                return super.dispatchTouchEvent(
                        MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));        }
        return super.dispatchTouchEvent(event);
    }
}
