/*
 * Shows a grid of recommended products passed in the launching intent and lets the user toggle
 * each one in or out of the wishlist. Each new intent and each view-state restore rebuild the
 * screen in the same order: toolbar, grid sizes measured from the display, item clicks, then the
 * adapter. Wishlist changes go out as CacheRouter requests with this activity as listener, and
 * onBlock routes the replies. A successful add or remove updates Valvavo's pending set, the
 * ShortListStore database and the grid together, so toggleWishList's next choice follows. Toolbar
 * action views open the cart or the cart/wishlist screen.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.ApiResponses;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.ProductGridAdapter;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendationActivity extends BaseActivity implements RefreshActionItem.RefreshActionListener {

    /**
     * Null until bindRecommendations runs with non-null data; refreshAfterResponse checks for
     * that.
     */
    private ProductGridAdapter adapter;
    /**
     * Read from the "recommendation_data" intent extra; the item click listener indexes its
     * address list by grid position.
     */
    private AddressGroup recommendationData;

    /**
     * Pixel sizes set by computeGridDimensions; the image pair is handed to the adapter in
     * bindRecommendations and kept in the saved bundle.
     */
    private int columnWidth;
    private int imageWidth;
    private int imageHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onIntentRequested(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntentRequested(intent);
    }

    /**
     * A null intent returns early and leaves the current screen as is. setContentView comes first
     * so that findViewById finds the grid of the new layout. computeGridDimensions must run before
     * setColumnWidth and bindRecommendations, because both read the sizes it sets.
     */
    private void onIntentRequested(Intent intent) {
        if (intent == null) {
            return;
        }
        setContentView(R.layout.activity_recommendation);
        applyStatusBarColor(R.color.color_dark_gray);

        recommendationData = intent.getParcelableExtra("recommendation_data");

        setupToolbar();

        computeGridDimensions();

        GridView gridView = (GridView) findViewById(R.id.gridItems);
        gridView.setColumnWidth(columnWidth);

        onDone();

        bindRecommendations();
    }

    /**
     * Dispatches on getMaxRetries, then on getPageIndex; page indexes 13 and 30 equal the values
     * that requestAddToWishList and requestRemoveFromWishList pass to setRetryCount. Only the 6
     * branch applies wishlist changes. The 4 branch also hides the progress dialog. Branches 1 and
     * 5 redraw, then show the error response for 58 or the joined warnings for 13.
     */
    @Override
    public void onBlock(ResponseHolder response) {
        super.onBlock(response);
        if (response.getMaxRetries() == 6) {
            switch (response.getPageIndex()) {
                case 13: {
                    // When the callback is not selected, nothing happens. When the extra is not an
                    // entry with a sku, only the row is redrawn.
                    if (response.getCallback().isSelected()) {
                        Object obj = response.getExtra();
                        if (obj != null && obj instanceof AddressEntry) {
                            AddressEntry entry = (AddressEntry) obj;
                            if (!StringHelper.isBlank(entry.getSku())) {
                                String sku = entry.getSku();

                                // Adding the sku to Valvavo's pending set makes toggleWishList
                                // send a delete next time. The short-list row stored with "TRUE"
                                // records the same fact, and the store is closed right after.
                                entry.setAddressType(AppConstants.pendingRetryCount);
                                BigDataEvents.sendWishlistAdd(this, entry.getSku(), entry.getName());
                                Toast.makeText(this, getString(R.string.msg_local_shortlist), Toast.LENGTH_SHORT).show();
                                Valvavo.addPendingMessage(sku);

                                ShortListStore store = ShortListStore.getInstance(getApplicationContext());
                                store.addToShortList(sku, "TRUE");
                                store.closeDatabase();
                                broadcastShortlistChange(true, sku);

                                // Redraws the grid so the item shows its new state; the return
                                // skips the fallback refresh below.
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        refreshAfterResponse(response);
                    }
                }
                break;
                case 30: {
                    if (response.getCallback().isSelected()) {
                        Object obj = response.getExtra();
                        if (obj != null && obj instanceof AddressEntry) {
                            AddressEntry entry = (AddressEntry) obj;

                            if (!StringHelper.isBlank(entry.getSku())) {

                                String sku = entry.getSku();

                                // Mirrors the add case: it drops the sku from the pending set and
                                // the short list, so the next toggle sends an add.
                                BigDataEvents.sendWishlistRemove(this, entry.getSku(), entry.getName());
                                entry.setAddressType(AppConstants.pendingRetryCount);
                                Toast.makeText(this, getString(R.string.msg_remove_shortlist), Toast.LENGTH_SHORT).show();
                                Valvavo.removePendingMessage(sku);
                                ShortListStore store = ShortListStore.getInstance(this);
                                store.removeFromShortList(sku);
                                store.closeDatabase();

                                broadcastShortlistChange(false, sku);

                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        refreshAfterResponse(response);
                    }
                }
                break;
                case 58: {
                    // The raw data is cast without a check, so a 58 reply must carry an
                    // ApiResponses.MenuLabel.
                    ApiResponses.MenuLabel catalogLabel = (ApiResponses.MenuLabel) response.getRawData();

                    // A label message is shown and only a redraw follows; without one, the add
                    // goes ahead.
                    if (catalogLabel.hasMessage()) {
                        Toast.makeText(RecommendationActivity.this, catalogLabel.getMessage(), Toast.LENGTH_SHORT).show();
                        refreshAfterResponse(response);
                    } else {
                        // Guests are capped: with a limit of 10 and 10 skus already pending, the
                        // add is dropped and the login screen opens with the limit text. Logged-in
                        // users skip the cap.
                        if (!AppHelper.isLoggedIn(RecommendationActivity.this)) {
                            if (Valvavo.getPendingMessages().size() < AppHelper.getWishlistLimit(this)) {
                                handleWishListAdd(response);
                            } else {
                                refreshAfterResponse(response);
                                String message = getString(R.string.wish_list_max_limit_dia_text);
                                AppHelper.openLoginWithMessage(RecommendationActivity.this, message, false);
                            }
                        } else {
                            handleWishListAdd(response);
                        }
                    }
                }
                break;

            }
        } else if (response.getMaxRetries() == 4) {
            hideProgressDialog();
            refreshAfterResponse(response);
        } else if (response.getMaxRetries() == 1 || response.getMaxRetries() == 5) {
            refreshAfterResponse(response);
            if (response.getPageIndex() == 58) {
                showErrorResponse(response);
                return;
            } else if (response.getPageIndex() == 13) {
                AppHelper.showJoinedMessages(this, response.getWarnings());
            }
        }
    }

    /**
     * Resets the entry's address type before toggling, as the other reply paths do, and ignores
     * extras that are not an AddressEntry.
     */
    private void handleWishListAdd(ResponseHolder response) {
        Object obj = response.getExtra();
        if (obj != null && obj instanceof AddressEntry) {
            AddressEntry item = (AddressEntry) obj;
            item.setAddressType(AppConstants.pendingRetryCount);
            toggleWishList(item);
        }
    }

    /**
     * Resets the entry, if any, and redraws the grid; the null check covers replies that arrive
     * before an adapter exists.
     */
    public void refreshAfterResponse(ResponseHolder holder) {
        Object obj = holder.getExtra();
        if (obj != null && obj instanceof AddressEntry) {
            AddressEntry item = (AddressEntry) obj;
            item.setAddressType(AppConstants.pendingRetryCount);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses add or delete by whether the sku is in Valvavo's pending set. It then logs an
     * AddToWishList event in both cases, with the launching intent's extras.
     */
    public void toggleWishList(AddressEntry item) {
        String sku = item.getSku();
        if (!Valvavo.getPendingMessages().contains(sku)) {
            requestAddToWishList(item);
        } else {
            requestRemoveFromWishList(item);
        }

        // The price must be numeric text: "499" parses straight to 499, while "499.99" goes
        // through double and truncates to 499.
        long productPrice;
        if (!item.getPrice().contains(".")) {
            productPrice = Long.parseLong(item.getPrice());
        } else {
            productPrice = (long) Double.parseDouble(item.getPrice());
        }

        AnalyticsTracker.trackEvent(getIntent().getExtras(), null, "AddToWishList", sku, productPrice);
    }

    /**
     * The item is attached with setPayload, and onBlock expects an AddressEntry as the reply's
     * extra.
     */
    public void requestAddToWishList(AddressEntry item) {
        HashMap requestMap = AppHelper.buildTrackingMap(item.getSku(), "", null);
        CacheRouter.getInstance().updateWishlist(this, requestMap, getActivityKey(), "add")
                .setPayload(item).setListener(this).setRetryCount(13).execute();
    }

    public void requestRemoveFromWishList(AddressEntry item) {
        HashMap requestMap = AppHelper.buildTrackingMap(item.getSku(), "", null);
        CacheRouter.getInstance().updateWishlist(this, requestMap, getActivityKey(), "delete")
                .setPayload(item).setListener(this).setRetryCount(30).execute();
    }

    /**
     * The index order is the contract with restoreState: index 0 holds the recommendation data.
     */
    @Override
    protected Object saveState() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(recommendationData);
        list.add(columnWidth);
        list.add(imageHeight);
        list.add(imageWidth);
        return list;
    }

    /**
     * Reads only index 0; the sizes come back through the bundle in onInstanceRestored and are
     * recomputed in restoreViewStates.
     */
    @Override
    protected void restoreState(Object obj) {
        ArrayList array = (ArrayList) obj;
        recommendationData = (AddressGroup) array.get(0);
    }

    @Override
    protected void onInstanceRestored(Bundle args) {

        // The keys must match saveViewStates exactly, including their spelling. A mismatch silently
        // restores 0.
        columnWidth = (int) args.getInt("mColumnWidth");
        imageHeight = (int) args.getInt("mImageHeight");
        imageWidth = (int) args.getInt("mInageWidth");
        super.onInstanceRestored(args);
    }

    @Override
    protected void saveViewStates(Bundle outState) {
        // These keys are read back in onInstanceRestored.
        outState.putInt("mColumnWidth", columnWidth);
        outState.putInt("mImageHeight", imageHeight);
        outState.putInt("mInageWidth", imageWidth);
        super.saveViewStates(outState);
    }

    /**
     * Reads recommendationData at click time, so grid positions must line up with getAddresses();
     * the clicked sku opens the product screen.
     */
    private void onDone() {
        GridView gridView = (GridView) findViewById(R.id.gridItems);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressEntry item = (AddressEntry) recommendationData.getAddresses().get(position);
                NavigationHelper.openProductBySku(RecommendationActivity.this, item.getSku());
            }
        });
    }


    /**
     * Null data leaves the title, the Up button and the adapter untouched. A new adapter is built
     * on each call, so a new intent replaces the old list rather than merging into it.
     */
    private void bindRecommendations() {
        if (recommendationData == null) {
            return;
        }
        setTitleText(recommendationData.getTitle());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new ProductGridAdapter(this, recommendationData);
        adapter.setImageSize(imageHeight, imageWidth);
        GridView gridView = (GridView) findViewById(R.id.gridItems);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // Column width and image size derived from screen width, margins and spacing
    private void computeGridDimensions() {

        Resources resources = getResources();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        float cols = resources.getInteger(R.integer.catalog_page_col_count);
        float horizontalSpace = resources.getDimension(R.dimen.home_cards_horizontal_spacing);
        float margins = resources.getDimension(R.dimen.home_page_margins);
        float mPadding = resources.getDimension(R.dimen.card_content_padding);
        // The inner cast truncates the pixel space before the float division. For example, width
        // 1080 with 2 columns, margins 16, spacing 8 and padding 8 gives (1080 - (32 + 8)) / 2 =
        // 520 for the column. The image width is then 520 - 16 = 504, and the height is 504 * 1.45
        // = 730.8, cast to 730.
        columnWidth = (int) ((int) (screenWidth - (2 * margins + (cols - 1) * horizontalSpace)) / cols);

        imageWidth = (int) (columnWidth - 2 * mPadding);

        imageHeight = (int) ((imageWidth) * 1.45);
    }

    /**
     * Clears and re-inflates on every call, so repeated menu invalidation does not stack duplicate
     * items; only the first Menu instance is kept in the menu field. Both action views send their
     * clicks to onRefreshButtonClick and get their badges from updateCartBadges.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (this.menu == null) {
            this.menu = menu;
        }

        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_recommendation, menu);
        MenuItem cartItem = menu.findItem(R.id.menu_cart);
        refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(cartItem);
        refreshItem.setMenuItem(cartItem);
        refreshItem.setRefreshActionListener(this);


        MenuItem secondCartItem = menu.findItem(R.id.connect_plus);
        secondRefreshItem = (RefreshActionItem) MenuItemCompat.getActionView(secondCartItem);
        secondRefreshItem.setMenuItem(secondCartItem);
        secondRefreshItem.setRefreshActionListener(this);

        updateCartBadges(this, refreshItem, secondRefreshItem);
        return true;
    }

    /**
     * For the cart button, checkAndLoad decides between a web page and the native cart, and every
     * callback first checks isFinishingOrDestroyed so nothing runs on a closing activity. The
     * other button opens the cart/wishlist screen for result 100, without the cart landing flag
     * that openCart sets.
     */
    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        if (sender.getId() == R.id.menu_cart) {
            serviceManager.checkAndLoad(0, new ReturnManager.ReturnCallback() {
                @Override
                public void onUserMigrated(int id) {
                    if (!isFinishingOrDestroyed()) {
                        String msg = ReturnManager.getAddToCartLink(RecommendationActivity.this);
                        // A blank link falls back to onError, which opens the native cart.
                        if (StringHelper.isBlank(msg)) {
                            onError(id);
                        } else {
                            openWebPage(msg, "");
                        }
                    }
                }

                @Override
                public void onError(int id) {
                    if (!isFinishingOrDestroyed()) {
                        openCart();
                    }
                }

                @Override
                public void onLoadingFinished() {
                    if (!isFinishingOrDestroyed()) {
                        hideProgressDialog();
                    }
                }
            });
        } else if (sender.getId() == R.id.connect_plus) {
            Intent intent = new Intent(this, CartWishListActivity.class);
            intent.putExtras(buildReferrerBundle(null));
            startActivityForResult(intent, 100);
        }
    }

    private void openCart() {
        Intent cartIntent = new Intent(this, CartWishListActivity.class);
        cartIntent.putExtra("landing_on_for_cart", true);
        cartIntent.putExtras(buildReferrerBundle(null));
        startActivity(cartIntent);
    }

    /**
     * Treats the Up arrow like Back, then returns the default parent intent.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return super.getSupportParentActivityIntent();
    }

    /**
     * Repeats the setup of onIntentRequested, without reloading the layout or reading an intent,
     * using the restored recommendationData.
     */
    @Override
    protected void restoreViewStates(Bundle args) {
        super.restoreViewStates(args);

        setupToolbar();

        computeGridDimensions();

        GridView gridView = (GridView) findViewById(R.id.gridItems);
        gridView.setColumnWidth(columnWidth);

        onDone();

        bindRecommendations();
    }
}
