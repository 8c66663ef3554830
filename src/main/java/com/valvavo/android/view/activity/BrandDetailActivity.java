/*
 * Brand store screen that reads a brand name, closes when it is blank, and otherwise loads a
 * BrandsFragment pointed at the page API for that brand. The brand is taken from the Intent, then
 * from saved state after recreation, and is replaced by onNewIntent, which reloads the existing
 * fragment rather than adding a new one. The fragment calls back through ScrollCallback to
 * recolour the background, status bar and collapsing-toolbar scrim to match the brand.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.fragment.BrandsFragment;

public class BrandDetailActivity extends BaseActivity implements BrandsFragment.ScrollCallback {

    /**
     * Empty until onCreate fills it; saved under brand so a recreated screen shows the same store.
     */
    private String brand = "";

    private View coordinatorView;

    private AppBarLayout appBarLayout;

    private CollapsingToolbarLayout toolbarLayout;

    private boolean isCollapsed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_detail);
        setupToolbar();
        coordinatorView = findViewById(R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.brand_appbarLayout);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A fresh launch uses the Intent extra, a recreation uses the saved value, so a later
        // onNewIntent brand survives rotation.
        if (savedInstanceState == null) {
            brand = getIntent().getStringExtra("brand");
        } else {
            brand = savedInstanceState.getString("brand");
        }
        // A missing brand finishes the screen; only a valid brand is reported as a screen view.
        if (StringHelper.isBlank(brand)) {
            finish();
        } else {
            AnalyticsTracker.trackScreenView(null, getPageName(), BrandDetailActivity.this);
        }
    }

    /**
     * Analytics name built as "Brand Store|" followed by the brand, for example "Brand Store|X"
     * for brand X.
     */
    public String getBrandName() {
        return brand;
    }

    public String getPageName() {
        return "Brand Store|" + brand;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent makes later getIntent calls return this Intent rather than the one that
            // first launched the screen.
            setIntent(intent);
            brand = intent.getStringExtra("brand");
        }
        if (StringHelper.isBlank(brand)) {
            finish();
        } else {
            loadBrandFragment();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        this.getSupportActionBar().setBackgroundDrawable(
                FeatureFlags.getDrawable(this, R.drawable.action_bar_transparent_drawable));
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                openSearchActivity(null, false, "Search_PDP", false);
                return true;
            case R.id.menu_wishlist:
                openWishlistScreen();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The fragment is loaded here rather than in onCreate, so it is attached after the layout and
     * action bar are set up; this runs even when onCreate has just called finish for a blank
     * brand.
     */
    @Override protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        loadBrandFragment();
    }

    /**
     * Fully expands the app bar each time the screen becomes visible, without animation.
     */
    @Override public void onStart() {
        super.onStart();
        appBarLayout.setExpanded(true, false);
    }

    /**
     * Builds the page API URL with key set to the brand and platform set to android. If a fragment
     * is already in the container it reloads with the new URL and brand; otherwise a new retained
     * fragment gets both as arguments.
     */
    private void loadBrandFragment() {
        String brandUrl = AppHelper.appendQueryParams(ApiEndpoint.getPageApi.getApiUrl(
                this), new String[]{"key", brand, "platform", "android"});
        BrandsFragment fragment =
                (BrandsFragment) getSupportFragmentManager().findFragmentById(R.id.brand_detail_container);
        if (fragment == null) {
            fragment = new BrandsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("brand_url", brandUrl);
            bundle.putString("brand", brand);
            fragment.setArguments(bundle);
            fragment.setRetainInstance(true);
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.brand_detail_container, fragment).commit();
            }
        } else {
            fragment.setBrandAndLoad(brandUrl, brand);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString("brand", brand);
        super.onSaveInstanceState(outState);
    }

    /**
     * The status bar uses the brand colour darkened by 12 through NavigationHelper.darkenColor,
     * and the collapsing toolbar scrim uses the same darker shade so the two match when collapsed.
     */
    @Override
    public void onBackgroundColor(int color) {
        coordinatorView.setBackgroundColor(color);
        int statusBarColor = NavigationHelper.darkenColor(color, 12);
        setStatusBarColor(statusBarColor);
        toolbarLayout.setStatusBarScrimColor(statusBarColor);
    }
    protected void setStatusBarColor(int color) {
        Window window = getWindow();
        if (window != null && NavigationHelper.isLollipopOrLater()) {
            window.setStatusBarColor(color);
        }
    }
    @Override public void onScroll(boolean showMenu) {
        if (showMenu) {
            if (isCollapsed) {
                isCollapsed = false;
            }
        } else {
            if (!isCollapsed) {
                isCollapsed = true;
            }
        }
    }
}
