/*
 * Shows a product list fetched from a url given in the intent, with a toolbar menu for cart,
 * categories, search and wishlist. onCreate sets up an empty list with its adapter and sends a
 * request tagged 238. onBlock receives the response, hides the spinner, and either hands the
 * products and header to the adapter or shows an error toast. The cart action runs a check through
 * serviceManager and then opens a web page or the cart list.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.parser2.WidgetSectionParser;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.PersonalizedCatalogAdapter;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.ArrayList;

public class PersonalizedCatalogActivity extends BaseActivity implements RefreshActionItem.RefreshActionListener {

    /**
     * Created over the initially empty catalogItems list; results arrive later through updateData
     * rather than through that list.
     */
    private PersonalizedCatalogAdapter catalogAdapter;
    private String categoryFilter = null;
    private ProgressBar progressBar;
    private ArrayList<Product2> catalogItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalized_catalog);
        setupToolbar();
        setTitleText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until onBlock runs, which hides it on success and on failure
        // alike.
        progressBar.setVisibility(View.VISIBLE);
        catalogItems = new ArrayList<Product2>();
        catalogAdapter = new PersonalizedCatalogAdapter(this, catalogItems, categoryFilter);

        RecyclerView catalogRecyclerView = (RecyclerView) findViewById(R.id.personalized_catalog_recycler_view);
        catalogRecyclerView.setNestedScrollingEnabled(false);
        catalogRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        catalogRecyclerView.setAdapter(catalogAdapter);

        // With a blank url loadCatalog sends nothing, so onBlock is not reached from this screen
        // and the spinner remains.
        String catalogUrl = getIntent().getStringExtra("url");
        loadCatalog(catalogUrl);
    }

    private void loadCatalog(String catalogUrl) {
        if (!StringHelper.isBlank(catalogUrl)) {
            // The activity is both payload and callback, so the response comes back through
            // onBlock; id 238 is the value onBlock checks against the page index.
            ChainedRequest catalogRequest = CacheRouter.getInstance().fetchWithListener(this,
                catalogUrl, getActivityKey(), null, new WidgetSectionParser(this));
            catalogRequest.setPayload(this).setCallback(this);
            catalogRequest.setRequestId(238);
            catalogRequest.execute();
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
        progressBar.setVisibility(View.GONE);
        // Status 6 is the success case, and page index 238 confirms the response belongs to this
        // request before its raw data is cast to ProductGroup.
        if (6 == responseHolder.getStatusCode()) {
            if (responseHolder.getPageIndex() == 238) {
                ProductGroup catalog = (ProductGroup) responseHolder.getRawData();
                catalogAdapter.updateData(catalog.getProducts(), catalog.getHeader());
            }
        } else {
            // On failure a non-blank request id from the response is shown as the toast text;
            // otherwise the response message is shown.
            if (!StringHelper.isBlank(responseHolder.getRequestId())) {
                Toast.makeText(this, responseHolder.getRequestId(),
                    Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, responseHolder.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept from the first call only, and clearing before inflating stops items
        // from doubling when the menu is rebuilt.
        if (null == this.menu) {
            this.menu = menu;
        }
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_personalized_catalog, menu);

        MenuItem item = menu.findItem(R.id.menu_cart);
        // The cart item's action view is a RefreshActionItem whose clicks reach
        // onRefreshButtonClick; updateCartBadges then refreshes the badge counts.
        refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(item);
        refreshItem.setMenuItem(item);
        refreshItem.setRefreshActionListener(this);

        menu.findItem(R.id.connect_plus);
        updateCartBadges(this, refreshItem, secondRefreshItem);
        return true;
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        // Only the cart action is handled; other senders are ignored.
        if (sender.getId() == R.id.menu_cart) {
            onDone();
        }
    }

    private void onDone() {
        // Each callback first checks isFinishingOrDestroyed so nothing runs after the screen has
        // closed.
        serviceManager.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int requestId) {
                if (!isFinishingOrDestroyed()) {
                    String postUrl = ReturnManager.getAddToCartLink(PersonalizedCatalogActivity.this);
                    // A blank add-to-cart link falls back to onError, which opens the cart list.
                    if (StringHelper.isBlank(postUrl)) {
                        onError(requestId);
                    } else {
                        PersonalizedCatalogActivity.this.openWebPage(postUrl, "");
                    }
                }
            }

            @Override
            public void onError(int requestId) {
                if (!isFinishingOrDestroyed()) {
                    openCartList();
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

    private void openCartList() {
        Intent intent = new Intent(this, CartWishListActivity.class);
        intent.putExtras(buildReferrerBundle(null));
        intent.putExtra("landing_on_for_cart", true);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each branch starts its navigation, then falls through to the superclass, whose result is
        // returned.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.categories) {
            NavigationHelper.openInternal(this, "valvavo://in/categories", null);

        } else if (itemId == R.id.search) {
            openSearchWithQuery("Search_Catalog");
        } else if (itemId == R.id.connect_plus) {
            openWishlistScreen();
        }
        return super.onOptionsItemSelected(item);
    }
}
