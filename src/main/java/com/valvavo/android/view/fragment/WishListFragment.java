/*
 * Shows the user's wish list as a paged grid with a bid-count header, and handles removing items,
 * clearing the list and moving items to the bag. Every network call is sent through CacheRouter
 * with this fragment as callback, and executeResult passes each response to onItemRemoved, which
 * switches on response.getPageIndex(). Paging state lives on the host CartWishListActivity: page
 * index, loaded count, item ids, page-loading and dirty flags. The scroll listener and the
 * response handler both read and update that state. Views are looked up in onCreateView, and most
 * later methods dereference them, so they assume that step has already run.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.ProductDetails;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.SizingHelpActivity;
import com.valvavo.android.view.activity.callbacks.IndexedEventListener;
import com.valvavo.android.view.adapter.WishListAdapter;
import com.valvavo.android.view.dialog.AlertDialogFragment;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.CustomSwipeToRefreshView;
import com.valvavo.android.view.widget.GridSpacingDecoration2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wish-list screen that shows the shortlisted items as a paged grid. It also shows a bid count and
 * history link, and only for users who are logged in and for whom AppHelper.isGuessThePriceEnabled holds. Network
 * results come back through executeResult and are routed by request code in onItemRemoved.
 */
public class WishListFragment extends com.valvavo.android.cart.WishListFragment implements PendingCallback.ResultListener, IndexedEventListener {
    private RecyclerView recyclerView;
    private WishListAdapter adapter;
    private GridSpacingDecoration2 itemDecoration;
    private Menu optionsMenu;
    private CustomSwipeToRefreshView refreshView;
    private CustomFontTextView emptyView;
    private CustomFontTextView bidHistoryView;
    private RelativeLayout bidLayout;
    private CustomFontTextView bidCountView;
    /**
     * Item height, item width, column width and span count are filled in by computeGridSize, in
     * pixels except spanCount, which comes from an integer resource.
     */
    private int itemHeight;
    private int itemWidth;
    private int columnWidth;
    private int spanCount;
    /**
     * Pixel value of 85dp, set as the grid's top margin when the bid header is shown so the first
     * row is not drawn under it.
     */
    private int topMargin;

    /**
     * Set in onDialogTitleSideClick before the sizing-help screen opens, and read back in
     * onActivityResult for request 46.
     */
    private MenuEntry selectedItem;

    /**
     * Kept so setupAdapter can remove the previous listener before it adds a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Root view, null until onCreateView runs; setUserVisibleHint checks it so it does not act
     * before the view exists.
     */
    private View fragmentView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_shortlist,
                container, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.content_root_view);
        emptyView = (CustomFontTextView) fragmentView.findViewById(R.id.empty_view);
        bidHistoryView = (CustomFontTextView) fragmentView.findViewById(R.id.txtBidHistory);
        bidLayout = (RelativeLayout) fragmentView.findViewById(R.id.bidlayout);
        refreshView = (CustomSwipeToRefreshView) fragmentView.findViewById(R.id.refresh);
        bidCountView = (CustomFontTextView) fragmentView.findViewById(R.id.txtBidCount);
        // Starting two-column layout; setupAdapter replaces it with one built from the resource
        // span count when the first page is shown.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        topMargin = AppHelper.dpToPx(getContext(), 85);
        if (refreshView != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The spinner's end position is the screen height minus 140dp in pixels; for example
            // 1920px at density 3.0 gives 1920 - 420 = 1500. Pull-to-refresh is disabled, so the
            // spinner only appears through setRefreshing.
            refreshView.setProgressViewEndTarget(true, metrics.heightPixels - (int) (metrics.density * 140));
            refreshView.setEnabled(false);
        }
        bidHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank "gtp_history" config value falls back to the FAQ URL from RemoteConfig
                // with the mobile-app flag appended; otherwise the config value is read again and
                // opened. Both paths send the same two analytics events.
                String gtpUrl = AppHelper.getConfigValue(getContext(), "gtp_history");
                if (StringHelper.isBlank(gtpUrl)) {
                    gtpUrl = RemoteConfig.getInstance(mActivity).getFaqUrl();
                    gtpUrl = AppHelper.appendMobileAppFlag(gtpUrl);
                    AppHelper.openWebPageFromActivity(mActivity, gtpUrl, "");

                } else{
                    AppHelper.openWebPageFromActivity(mActivity, AppHelper.getConfigValue(getContext(), "gtp_history"), "");
                }
                AnalyticsEvents.sendEvent("guess_the_price", "Details", "History");
                AnalyticsTracker.trackEvent(null, "guess_the_price", "Details", "History");
            }
        });
        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_wishlist, menu);
        optionsMenu = menu;
        // The menu resource is inflated before super so the parent sees the full menu, and the
        // reference is kept for later onPrepareOptionsMenu calls.
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Called whenever we call invalidateOptionsMenu()
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu may be null, because onWishListEmpty passes optionsMenu, which stays null until
        // onCreateOptionsMenu runs. Clear-all is hidden on every pass.
        if (menu!=null) {
            MenuItem item = menu.findItem(R.id.menu_clearall);
            if (item!=null) {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    private boolean isListEmpty() {
        // A null list and an empty list are treated the same.
        return wishListItems == null || wishListItems.size() == 0;
    }

    private void loadWishList() {
        // Asks the bid-user endpoint with the "fields"/"points" query pair; the request id 207 is
        // the value the 207 branch of onItemRemoved handles to fill the bid count.
        String bidUserurl = AppHelper.appendQueryParams(
                ApiEndpoint.createBidUserApi.getApiUrl(mActivity),
                new String[]{"fields", "points"}
        );

        CacheRouter.getInstance().fetchBidInfo(getContext(),
                bidUserurl,
                getKeyForCommand())
                .setCallback(this)
                .setRequestId(207)
                .execute();
    }

    private void setRefreshing(boolean toEnable) {
        // Guarded because the refresh view is looked up with findViewById and may be missing from
        // the layout.
        if (refreshView != null) refreshView.setRefreshing(toEnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear-all confirmation uses callback code 1020 and routes its buttons back to this
        // fragment's dialog handlers; other menu items fall through to super.
        if (item.getItemId() == R.id.menu_clearall) {
            DialogParams dialogParams = new DialogParams(
                    1020,
                    null,
                    null,
                    getActivity().getString(R.string.clear_all_dialog_msg));
            dialogParams.setCancelable(false);
            dialogParams.setNegativeText(getActivity().getString(R.string.cancel).toUpperCase());
            dialogParams.setPositiveText(getActivity().getString(R.string.clear_all_wishlist));
            AlertDialogFragment alertDialog =
                    AlertDialogFragment.newInstance(dialogParams);
            alertDialog.setListener(this);
            alertDialog.show(getActivity().getSupportFragmentManager(), dialogParams.getDialogTag());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogPositiveClick(int callbackCode, android.support.v4.app.DialogFragment dialogFragment, View view) {
        super.onDialogPositiveClick(callbackCode, dialogFragment, view);
        // The parent handles the positive button before the empty check runs.
        checkEmpty();
    }

    @Override
    public void onDialogNegativeClick(int callbackCode, android.support.v4.app.DialogFragment dialogFragment, View view) {
        super.onDialogNegativeClick(callbackCode, dialogFragment, view);
    }

    private void checkEmpty() {
        if (isListEmpty()) {
            return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the in-progress network call flag after the fragment is recreated
        if (savedInstanceState != null) {
            // Restores the flag written under the same key in onSaveInstanceState, so a recreated
            // fragment knows a call was still in flight.
            isLoading = savedInstanceState.getBoolean("wishlist_nw_call_in_progress", false);
        }
        // Bid info is only requested when guess-the-price is enabled and the user is logged in;
        // setContentVisible uses the same test for the bid header.
        if(AppHelper.isGuessThePriceEnabled(mActivity) && AppHelper.isLoggedIn(mActivity)) {
            loadWishList();
        }
        // A restored fragment re-renders from the items it already holds. A fresh one with
        // "landing_on_for_cart" true does the same. Any other fresh start runs
        // updateInterstitial(true), which may start a sync and then reloads the list.
        if (savedInstanceState != null) {
            if (getWishListItems() != null && getWishListItems().size() > 0) {
                onWishListEmpty();
            }
            else {
                onWishListEmpty();
            }
        }
        else if (mActivity != null && mActivity.getIntent()!=null && mActivity.getIntent().getExtras()!=null){
            boolean isLandingOnCart = mActivity.getIntent().getExtras().getBoolean("landing_on_for_cart", false);
            if (!isLandingOnCart) {
                updateInterstitial(true);
            } else {
                onWishListEmpty();
            }
        }
        else{
            updateInterstitial(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onViewCreated.
        outState.putBoolean("wishlist_nw_call_in_progress", isLoading);
    }

    /**
     * Handles every response, not just removals. It first hides the overlay, stops the spinner and
     * progress dialogs and clears isLoading, then acts by page index. The cast means the host must
     * be a CartWishListActivity.
     */
    public void onItemRemoved(ResponseHolder response) {
        fragmentView.findViewById(R.id.interestial_view).setVisibility(View.GONE) ;
        ((CartWishListActivity) mActivity).setInterstitialVisible(fragmentView.findViewById(R.id.fl_container),false) ;
        refreshView.setRefreshing(false);
        dismissInterestialProgressDialog();
        removeProgressDialog();
        isLoading = false;
        // Page index values that match no case get only the reset above.
        switch (response.getPageIndex()) {
            case 32:
                updateInterstitial(true);
                break;
            case 207:
                // Only when getMaxRetries() returns 6 is the raw data read, as an Integer count,
                // and shown as text; otherwise the header is left as it was.
                if(response.getMaxRetries() == 6) {
                    int count = (Integer) response.getRawData();
                    bidCountView.setText("" + count);
                }

                break;
            case 30:
                if (response.getMaxRetries() == 6) {
                    // The response extra carries the removed MenuEntry; it is taken out of pending
                    // messages, the local store and the in-memory list before any UI update.
                    MenuEntry menuEntry = (MenuEntry) response.getExtra();
                    Valvavo.removePendingMessage(menuEntry.getSku());
                    ShortListStore shortListStore = ShortListStore.getInstance(getActivity().getApplicationContext());
                    shortListStore.removeFromShortList(menuEntry.getSku());
                    shortListStore.closeDatabase();
                    wishListItems.remove(menuEntry);
                    ((CartWishListActivity) getActivity()).setLoadedCount(((CartWishListActivity) getActivity()).getLoadedCount() - 1);
                    ((CartWishListActivity) getActivity()).getItemIds().remove(Integer.valueOf(AppHelper.parseIntSafe(menuEntry.getSku())));
                    if(listener != null){
                        listener.onItemsLoaded(wishListItems);
                    }
                    // The adapter exists only after the first non-empty render, so without it the
                    // list change is not shown here.
                    if (adapter != null) {
                        adapter.setItems(wishListItems);
                        onWishListEmpty();
                    }
                    trackAddToCart(menuEntry, response.getPageIndex());
                    BigDataEvents.sendWishlistRemove(getActivity(), menuEntry.getSku(), menuEntry.getImageUrl());
                    AnalyticsEvents.sendEvent("wishlist", "remove_from_wishlist", menuEntry.getSku());
                    if (mynacoEventListener != null) {
                        MynacoEventTracker.sendRemoveFromCollection(menuEntry, mynacoEventListener.currentScreen(), getContext(), "wishlist");
                    }
                    showCommonError(getActivity().getString(R.string.msg_remove_shortlist));
                } else {
                    showResponseError(response);
                }
                // Runs on both the 6 path and the error path, so the activity's loading state is
                // always cleared for this case.
                setActivityLoading(false);
                break;
            case 157:
                if (response.getMaxRetries() == 6) {
                    // Clear-all: pending messages, the local store and the in-memory list are all
                    // emptied, and the listener and adapter then see an empty list.
                    Valvavo.clearPendingMessages();
                    ShortListStore shortListStore = ShortListStore.getInstance(getActivity().getApplicationContext());
                    shortListStore.clearShortListForWrite();
                    shortListStore.closeDatabase();
                    wishListItems.clear();
                    if(listener != null){
                        listener.onItemsLoaded(wishListItems);
                    }
                    if (adapter != null) {
                        adapter.setItems(wishListItems);
                        onWishListEmpty();
                    }
                    AnalyticsEvents.sendEvent("wishlist", "clear_wishlist", "clear_all");
                    showCommonError(getActivity().getString(R.string.msg_remove_shortlist));
                } else {
                    showResponseError(response);
                }
                // Re-prepares the menu, which hides clear-all again whether or not the clear
                // succeeded.
                onPrepareOptionsMenu(optionsMenu);
                break;
            case 28:
                if (response.getMaxRetries() == 6) {
                    // Replaces the list with the response data through an unchecked raw ArrayList
                    // cast. onWishListEmpty runs on both branches, so the screen is rendered even
                    // after an error.
                    wishListItems = (ArrayList) response.getRawData();
                    if(listener != null){
                        listener.onItemsLoaded(wishListItems);
                    }
                    BigDataEvents.sendWishlistDetails(getActivity(), wishListItems);
                } else {
                    showResponseError(response);
                }
                onWishListEmpty();
                break;
        }
    }

    private void updateInterstitial(boolean refresh){
        // The sync and overlay only start for a logged-in user when refresh is true;
        // refreshWishList(false) runs in every case.
        if(AppHelper.isLoggedIn(getContext()) && refresh) {
            AppHelper.startPrimarySync(getContext());
            ((CartWishListActivity) mActivity).setInterstitialVisible(fragmentView.findViewById(R.id.fl_container),true) ;
        }
        refreshWishList(false);
    }

    @Override
    protected void onWishListEmpty() {
        // Renders the screen from the current list. When empty, it hides the grid and tracks
        // "EmptyShortlist"; otherwise it shows the grid, (re)builds or appends via setupAdapter
        // and tracks "ShortList".
        if (isListEmpty()) {
            setContentVisible(false);
            if (getActivity().getIntent() != null) {
                AnalyticsTracker.trackScreenView(getActivity().getIntent().getExtras(), "EmptyShortlist", getContext());
            } else {
                AnalyticsTracker.trackScreenView(null, "EmptyShortlist", getContext());
            }
        } else {
            setContentVisible(true);
            setupAdapter();
            AnalyticsTracker.trackScreenView(getActivity().getIntent().getExtras(), "ShortList", getContext());
        }
        // optionsMenu may still be null here; onPrepareOptionsMenu checks for that.
        onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * Example: width 1080, page margins 16 each, column space 12, spanCount 2 give 1080 - 32 - 12
     * = 1036, columnWidth 518, itemWidth 518 - 6 = 512, itemHeight 742 (512 * 1.45 = 742.4, cut to
     * int).
     */
    private void computeGridSize() {
        final Resources resources = getResources();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        spanCount = resources.getInteger(R.integer.catalog_page_col_count);
        float columnSpace = resources.getDimension(R.dimen.home_cards_horizontal_spacing);
        float viewPagerWidth = width -
                2 * resources.getDimension(R.dimen.home_page_margins) - (spanCount - 1) * columnSpace;
        columnWidth = (int) (viewPagerWidth / spanCount);
        float catalogCard2Padding = resources.getDimension(R.dimen.card_content_padding);
        itemWidth = (int) (columnWidth - (columnSpace / 2f));
        itemHeight = (int) ((itemWidth) * 1.45);

    }

    private void setupDecoration() {
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_10);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing);
        // The decoration is built once, with the spanCount from the first call, and reused;
        // removing it before adding keeps repeated setups from stacking spacing.
        if (itemDecoration == null) {
            itemDecoration = new GridSpacingDecoration2(padding,
                    verticalSpacing, spanCount);
        }
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void setupAdapter() {
        // Page 0 builds the adapter, layout and scroll listener from scratch; any later page only
        // appends to the existing adapter.
        if(((CartWishListActivity) getActivity()).getPageIndex() == 0) {
            adapter = new WishListAdapter(getActivity(), wishListItems, this);
            computeGridSize();
            setupDecoration();
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The first position spans the whole row and the rest take one column each;
                    // with 2 spans, item 0 is full width and items 1 and 2 share the next row.
                    if (position == 0) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // Product impressions are built from the list, with setQuantity holding each item's
            // list position (0, 1, 2, ...).
            ArrayList<CatalogProduct> catalogProducts = new ArrayList<>();
            for(int pos=0 ; pos < wishListItems.size() ;pos++){
                CatalogProduct product = new CatalogProduct();
                product.setBrandName(wishListItems.get(pos).getBrandName());
                product.setImageUrl(wishListItems.get(pos).getImageUrl());
                product.setSku(wishListItems.get(pos).getSku());
                product.setSpecialPrice(wishListItems.get(pos).getSpecialPrice());
                product.setPriceText(wishListItems.get(pos).getPrice());
                product.setQuantity(pos);
                catalogProducts.add(product);
            }
            EcommerceTracker.pushProductImpressions(catalogProducts,"Wishlist");
            // Image size is handed to the adapter before it is attached, so the first bind already
            // uses the computed cell size.
            adapter.setImageSize(itemHeight, itemWidth);
            recyclerView.setAdapter(adapter);
            // The previous scroll listener is replaced on every page-0 setup, so repeated fresh
            // loads keep a single listener.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                               @Override
                               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                   super.onScrolled(recyclerView, dx, dy);
                                   // totalItemCount counts adapter rows, while totalLoadedItems
                                   // counts ids held by the activity; paging stops once the ids
                                   // reach the activity's loaded count.
                                   int totalItemCount = layoutManager.getItemCount();
                                   int totalLoadedItems = ((CartWishListActivity) getActivity()).getItemIds().size();
                                   int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                                   int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                   // Request the next page when close to the end of the loaded items
                                   if ( !((CartWishListActivity) getActivity()).isPageLoading() &&
                                           (totalItemCount - lastVisibleItemPosition) < 4 &&
                                           firstVisibleItemPosition >= 0 &&
                                           totalLoadedItems < ((CartWishListActivity) getActivity()).getLoadedCount()) {
                                       // Example: 20 rows with position 17 the last fully visible
                                       // gives 20 - 17 = 3, which is under 4, so if no page is
                                       // loading and fewer ids than the loaded count are held, the
                                       // next page index is set and requested. The expected item
                                       // count is the held ids plus one.
                                       int pageIndex = ((CartWishListActivity) getActivity()).getPageIndex() + 1;
                                       ((CartWishListActivity) getActivity()).setPageIndex(pageIndex);
                                       int expectedQuantityOfItems = totalLoadedItems + 1;
                                       ((CartWishListActivity) getActivity()).setExpectedItemCount(expectedQuantityOfItems);
                                       setRefreshing(true);
                                       requestPage(((CartWishListActivity) getActivity()).getPageIndex(),((CartWishListActivity) getActivity()).getPageSize());
                                       ((CartWishListActivity) getActivity()).setPageLoading(true);
                                   }
                               }

                               @Override
                               public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                   super.onScrollStateChanged(recyclerView, newState);
                               }
                           };
            recyclerView.addOnScrollListener(scrollListener);
        }
        else{
            // Relies on the adapter built on page 0; the append count comes from the activity's
            // cart summary entries.
            refreshView.setRefreshing(false);
            // The append count is the number of entries in the page just added, for example 14.
            int appended = ((CartWishListActivity)getActivity()).getCartSummary().getEntries().size();
            adapter.setItems(wishListItems, appended);
        }
    }

    private void requestPage(int pageIndex, int pageSize) {
        // Page fetches always pass false as the first argument to fetchWishListPage.
        fetchWishListPage(false, pageIndex, pageSize);
    }

    public void setContentVisible(boolean visible) {
        removeProgressDialog();
        // The bid header is only ever made visible here, never hidden.
        if(AppHelper.isGuessThePriceEnabled(mActivity) && AppHelper.isLoggedIn(mActivity)) {
            bidLayout.setVisibility(View.VISIBLE);
        }
        if (!visible) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // The top margin is applied only when the grid is shown with the bid header, leaving
            // room for it above the grid.
            if(AppHelper.isGuessThePriceEnabled(mActivity) && AppHelper.isLoggedIn(mActivity)) {
                ViewGroup.MarginLayoutParams marlayoutParams = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
                marlayoutParams.setMargins(0,topMargin,0,0);
                recyclerView.setLayoutParams(marlayoutParams);
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Warnings are joined with no separator, so ["A", "B"] gives "AB", and no warnings leave error
     * null. The message is shown only when the response has a callback.
     */
    private void showResponseError(ResponseHolder response) {
        try {
            removeProgressDialog();
            String error = null;
            if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                for (int i = 0; i < response.getWarnings().size(); i++) {
                    if (error == null) {
                        error = response.getWarnings().get(i);
                    } else {
                        error = error + response.getWarnings().get(i);
                    }
                }
            }
            if (response.getCallback() != null) {
                showCommonError(error);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onIndexedEvent(int eventCode, Object argument) {
        // The argument is cast to MenuEntry for every event code, so all three cases expect one.
        MenuEntry itemList = (MenuEntry) argument;
        switch (eventCode) {
            // Code 4 removes the item, then sends promotion and quicklist events; the quicklist
            // label is the sku unless a tracking label is set and is not "true" in any letter
            // case.
            case 4:
                removeFromWishList(itemList.getShortListPosition(), itemList);
                AnalyticsTracker.onPromotion("removeFromWL", "productSKU", itemList.getSku());
                AnalyticsTracker.onPromotion("removeFromWL", "productPrice", "" + itemList.getPrice());
                AnalyticsTracker.onPromotion("removeFromWL", "averageRatingTotal", "" + itemList.getAverageRating());
                String label = itemList.getSku();
                if (!StringHelper.isBlank(itemList.getTrackingLabel()) && !itemList.getTrackingLabel().equalsIgnoreCase("true")) {
                    label = itemList.getTrackingLabel();
                }
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "quicklist",
                		"Remove", label, null);
                break;
            case 3:
                // In sale mode the add goes through handlePushMessage with a PendingCallback
                // carrying the item, and onSuccess later calls moveToCart; otherwise sizes are
                // loaded and the item is added straight away.
                if (RemoteConfig.getInstance(getActivity().getApplicationContext()).isSaleMode()) {
                    AppHelper.handlePushMessage(getActivity(), new PendingCallback(this, itemList));
                } else {
                    suppressSizeDialog = false;
                    loadSizesAndAddToBag(itemList);
                }
                break;
            case 2:
                // Code 2 opens size selection; the item's price must parse as a double for the
                // tracking call after it.
                suppressSizeDialog = true;
                showSizeSelection(itemList);
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "quicklist",
                		"SelectSize", itemList.getTrackingLabel(), (long) Double.parseDouble(itemList.getPrice()));
                break;
        }
    }

    private void moveToCart(MenuEntry itemList) {
        // Same steps as the non-sale path of event 3, reached from onSuccess.
        suppressSizeDialog = false;
        loadSizesAndAddToBag(itemList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 46 is started in onDialogTitleSideClick. Every size option whose code equals
            // the returned size is marked selected before applySelectedSize runs; a null
            // selectedItem ends the handling early.
            if (requestCode == 46) {
                String selectedSize = data.getStringExtra("selected_size");
                if (selectedItem == null) {
                    return;
                }
                ArrayList<Option> options = selectedItem.getSizeOptions();
                for (int j = 0; j < selectedItem.getSizeOptions().size(); j++) {
                    if (selectedItem.getSizeOptions().get(j).getCode().equals(selectedSize)) {
                        selectedItem.getSizeOptions().get(j).setSelected(true);
                    }
                }
                AnalyticsTracker.trackEvent(null, "Wishlist", "Select Size", selectedSize, null);
                applySelectedSize(selectedItem, options);
            }
        }
    }

    @Override
    public void onDialogTitleSideClick(int callbackCode, android.support.v4.app.DialogFragment dialogFragment, View view) {
        // For callback code 1007 the view tag holds the sku, and the first dialog extra is kept as
        // selectedItem so onActivityResult can apply the size the help screen returns.
        if (callbackCode == 1007) {
            String itemSku = (String) view.getTag();
            if (!StringHelper.isBlank(itemSku)) {
                SingleChoiceDialog singleChoiceDialog = (SingleChoiceDialog) dialogFragment;
                selectedItem = (MenuEntry) singleChoiceDialog.getExtras().get(0);
                Intent mIntent = new Intent(getActivity(), SizingHelpActivity.class);
                mIntent.putExtra("short_list_item_sku", itemSku);
                mIntent.putExtra("is_size_selector", false);
                mIntent.putExtra("sample_instance", selectedItem.getSizeOptions());
                startActivityForResult(mIntent, 46);
            }
        }
        super.onDialogTitleSideClick(callbackCode, dialogFragment, view);
    }

    @Override
    protected void onResponseReceived(ResponseHolder response) {
        super.onResponseReceived(response);
        // The adapter and view are refreshed only once the adapter exists.
        if (adapter != null) {
            adapter.setItems(wishListItems);
            onWishListEmpty();
        }
    }

    private void removeFromWishList(int shortListPosition, MenuEntry itemToRemove) {

        // Shows the overlay and removes the item locally before sending the delete; the response
        // returns with request id 30, the value the matching branch of onItemRemoved handles.
        fragmentView.findViewById(R.id.interestial_view).setVisibility(View.VISIBLE) ;
        Valvavo.removePendingMessage(itemToRemove.getSku());
        ShortListStore shortListStore = ShortListStore.getInstance(getActivity().getApplicationContext());
        shortListStore.removeFromShortList(itemToRemove.getSku());
        ((BaseActivity) getActivity()).showLoading(null);
        shortListStore.closeDatabase();
        HashMap<String, Object> removeWishListMap =
                AppHelper.buildTrackingMap(itemToRemove.getSku(), "", itemToRemove);

        CacheRouter.getInstance().updateWishlist(getContext(),
                removeWishListMap,
                getKeyForCommand(),
                "delete")
                .setCallback(this)
                .setRequestId(30)
                .execute();
    }


    @Override
    public void setWishListItems(ArrayList<MenuEntry> trackedItems) {
        super.setWishListItems(trackedItems);
        // Each new list set from outside re-renders the screen at once.
        onWishListEmpty();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page becomes visible, the view exists and the activity has flagged
        // the wish list as dirty.
        if (isVisibleToUser && fragmentView!= null  &&((CartWishListActivity) getActivity()).isWishListDirty())
        {
            // we check that the fragment is becoming visible
            onCartItemAdded();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onCartItemAdded() {
        ((CartWishListActivity) getActivity()).setWishListDirty(false);
        // The dirty flag is cleared first, and refresh false reloads the list without starting a
        // sync or the overlay.
        updateInterstitial(false);
    }

    @Override
    public void executeResult(ChainedRequest req) {
        super.executeResult(req);
        ResponseHolder response = req.getResponse();
        // Responses that arrive while the fragment is finishing or being destroyed are dropped so
        // no views are touched.
        if (!isFinishingOrDestroying(response)) {
            onItemRemoved(response);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Called through the PendingCallback built in onIndexedEvent; a null result is ignored.
        if(result!= null) {
            moveToCart((MenuEntry) result);
        }
    }

    @Override
    public void onFailure(Object result) {

    }
}
