/*
 * Shows every brand from the brands API in a sticky-header list and lets the user narrow it with a
 * search field in the action bar. onCreate sends the request when no data is held yet.
 * handleTrackedResult caches the payload and calls populateBrands, which flattens the response
 * into parallel name, id and URL lists and binds the adapter. Each keystroke reruns filterBrands
 * on a background thread, which posts the matched subset to the UI thread. Row clicks read from
 * those filtered lists and open either a web page or the catalog screen. The query survives state
 * saves, so a restored search is reapplied once data arrives.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.handler.BrandsResponseHandler;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.Brand;
import com.valvavo.android.model.response.BrandsResponse;
import com.valvavo.android.utils.AppState;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.adapter.BrandsAdapter;
import com.valvavo.android.view.widget.ImageSearchView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BrandsListActivity extends BaseActivity implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    private StickyListHeadersListView brandsListView;
    private BrandsResponse brandsData;

    /**
     * Parallel lists filled by populateBrands: index i of brandNames, brandIds and brandUrls all
     * describe the same brand, and filterBrands relies on that to copy matching entries across.
     */
    ArrayList<String> brandNames;
    private ArrayList<String> brandUrls;
    ArrayList<String> brandIds;
    /**
     * filteredUrls and filteredNames are either the very list objects brandUrls and brandNames (no
     * filter) or the matched subset from filterBrands. Their indexes match the adapter's rows,
     * which is why row clicks read from them.
     */
    private ArrayList<String> filteredUrls;
    BrandsAdapter brandsAdapter;
    private ArrayList<String> filteredNames;
    /**
     * Current query, where the empty string means no filter. It starts empty, so populateBrands
     * skips filtering unless a query was typed or restored.
     */
    private String searchText = "";
    private AppState appState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands_list);
        initToolbar();

        brandUrls = new ArrayList<>();
        brandNames = new ArrayList<>();
        brandIds = new ArrayList<>();
        filteredUrls = new ArrayList<>();
        appState = AppState.getInstance();
        filteredNames = new ArrayList<>();

        brandsListView = (StickyListHeadersListView) findViewById(R.id.content_root_view);

        // Requests only when no response is held yet; the interstitial stays up until
        // populateBrands hides it.
        if (brandsData == null) {
            setInterstitialVisible((View) null, true);
            // request code 20 identifies the brands list response
            new TrackedRequest(this)
                    .createRequest(ApiEndpoint.getBrandsApi.getApiUrl(this), getActivityKey())
                    .setMethod(20).setListener(new BrandsResponseHandler())
                    .setCallback(this).execute();

        }

        brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // The position indexes the filtered lists, which match what the adapter shows
                // after a search; the bounds check drops clicks outside them.
                if (position >= 0 && position < filteredUrls.size()) {
                    String url = filteredUrls.get(position);
                    // External URLs open in a web page; anything else opens the catalog screen for
                    // the same filtered position.
                    if (AppUtils.isExternalUrl(url)) {
                        openWebPage(url, "Brands");
                    } else {
                        openBrandCatalog(position);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "ShopBrands", this);
    }


    /**
     * Walks the index keys in order and appends each key's brands to the three parallel lists, so
     * list order follows getIndexKeys. Example: keys [A, N] with A → [Adidas] and N → [Nike,
     * Nivea] gives names [Adidas, Nike, Nivea], with ids and urls in the same order.
     */
    protected void populateBrands() {
        LinkedHashMap<String, ArrayList<Brand>> brandsMap = brandsData.getBrandsMap();
        ArrayList<String> index = brandsData.getIndexKeys();
        for (int i = 0; i < index.size(); i++) {
            ArrayList<Brand> brandList = brandsMap.get(index.get(i));
            for (int j = 0; j < brandList.size(); j++) {
                brandNames.add(brandList.get(j).getName());
                brandIds.add(brandList.get(j).getId());
                brandUrls.add(brandList.get(j).getUrl());
            }
        }
        // The filtered lists start as the full lists themselves, so row positions map straight to
        // brandUrls until a filter runs.
        filteredNames = brandNames;
        filteredUrls = brandUrls;
        brandsAdapter = new BrandsAdapter(this, brandNames, brandIds);
        brandsListView.setAdapter(brandsAdapter);
        setInterstitialVisible(null, false);
        setContentVisible(null, true);

        // A query typed before the data arrived, or restored from saved state, is applied right
        // away.
        if (!searchText.equalsIgnoreCase("")) {
            filterBrands(brandNames);
        }
    }

    /**
     * Rebinds a fresh adapter over the full lists and points the filtered lists back at them. Any
     * active search filter is dropped from the view, while searchText keeps its value.
     */
    public void refreshAdapter() {
        brandsAdapter = new BrandsAdapter(this, brandNames, brandIds);
        brandsListView.setAdapter(brandsAdapter);

        filteredUrls = brandUrls;
        filteredNames = brandNames;
    }


    @Override
    public void handleTrackedResult(TrackedRequest request) {
        super.handleTrackedResult(request);
        ResponseHolder result = request.getResponse();

        // Rebinds only when populateBrands has already built an adapter, that is, on a later
        // response.
        if (brandsAdapter != null) {
            refreshAdapter();
        }

        // The value from getMaxRetries() selects the outcome: 1 shows a message, and 6 handles the
        // payload by its getPageIndex() code.
        if (result.getMaxRetries() == 1) {
            showMessage("");
        } else if (result.getMaxRetries() == 6) {
            switch (result.getPageIndex()) {
                case 20:
                    // The raw payload is stored as a string under BRANDS_RESPONSE_KEY before it is
                    // parsed.
                    AppUtils.saveString(this, AppConstants.BRANDS_RESPONSE_KEY, String.valueOf(result.getPayload()));

                    if (result.getMaxRetries() == 6) {
                        // The parsed BrandsResponse becomes the activity's data, and
                        // populateBrands builds the list from it.
                        brandsData = (BrandsResponse) result.getRawData();
                        populateBrands();
                    } else {
                        setEmptyViewState((View) null, (String) null, true);
                    }
                    break;

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, but the item is still passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the URL and name from the filtered lists, so the position must come from the rows
     * currently shown. The URL also serves as the fragment tag extra.
     */
    private void openBrandCatalog(int position) {
        Bundle extras = new Bundle();
        extras.putString("url", filteredUrls.get(position));
        extras.putString("action_bar_header_value1", filteredNames.get(position));
        extras.putString("action_bar_header_value2", "");
        extras.putString(this.getString(R.string.frag_tag), filteredUrls.get(position));
        extras.putString("source_activity", "BrandsListActivity");
        extras.putString("extra_source_activity", " url: " + filteredUrls.get(position));

        Intent intent = new Intent(BrandsListActivity.this, CatalogActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // this.menu now refers to menu, so the clear below always runs and removes the items just
        // inflated from brand_menu. The only item left is the search action that setupSearchMenu
        // adds.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.brand_menu, menu);

        if (this.menu != null) {
            this.menu.clear();
        }

        getSupportActionBar().setTitle("Brands");
        setupSearchMenu(R.id.search, menu, null, this,
                null, false);
        // Query changes and submits come back to this activity's onQueryTextChange and
        // onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setImeActionLabel("Search", 66);
        ImageView imgMicrophone = (ImageView) searchView.findViewById(R.id.search_voice_btn);
        // The voice button is hidden, leaving typed text as the only way to search.
        imgMicrophone.setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        return true;
    }

    /**
     * To filter search list with search term
     */
    private void filterBrands(ArrayList<String> brands) {
        if (brands != null && brandsAdapter != null) {
            final ArrayList<String> matchedNames = new ArrayList<>();
            final ArrayList<String> matchedIds = new ArrayList<>();
            final ArrayList<String> matchedUrls = new ArrayList<>();
            // Compares each name to searchText as a literal, case-insensitive substring;
            // Pattern.quote keeps characters such as '.' or '+' from acting as regex syntax.
            // Names, ids and URLs are read from the full lists at the same index, so the argument
            // must be parallel to them, as brandNames is. Example: names [Adidas, Nike, Puma] with
            // query "i" match Adidas and Nike, and an empty query matches every name.
            for (int listIter = 0; listIter < brands.size(); listIter++) {
                Pattern p = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(brandNames.get(listIter));
                if (m.find()) {
                    matchedNames.add(brands.get(listIter));
                    matchedIds.add(brandIds.get(listIter));
                    matchedUrls.add(brandUrls.get(listIter));
                }
            }
            // Matching runs on the caller's thread, which is a background thread when called from
            // onQueryTextChange. For that reason the fields and views are changed only on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    filteredUrls = matchedUrls;
                    filteredNames = matchedNames;
                    // No match shows the empty view with the no-result text; otherwise the empty
                    // view is hidden when the layout has one.
                    if (matchedNames.size() == 0) {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.empty_view))
                                .setText(getString(R.string.brand_search_no_result_found));
                    } else if (findViewById(R.id.empty_view) != null) {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                    brandsAdapter.updateData(matchedIds, matchedNames);
                }
            });
        }
    }

    /**
     * Adds the search action with the given id to the menu, its view kept as searchView: the bar's
     * search icon, which opens the field in place (no collapsible action view, so the expand
     * listener, which refuses to expand, is not asked).
     */
    private void setupSearchMenu(int id, Menu menu, String hint, MenuItemCompat.OnActionExpandListener expandListener,
            String query, boolean expanded) {
        // The new view is kept in the inherited searchView field, which onCreateOptionsMenu then
        // configures.
        searchView = new ImageSearchView(this);
        if (hint != null) {
            searchView.setQueryHint(hint);
        }
        MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, "Search");
        item.setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setActionView(item, searchView);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setOnActionExpandListener(item, expandListener);
        // The only caller passes expanded as false and hint as null, so neither branch runs there.
        if (expanded) {
            MenuItemCompat.expandActionView(item);
            searchView.setQuery(query, false);
        }
    }

    /**
     * Returning false vetoes expanding the search action view.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return false;
    }

    /**
     * Returning false also vetoes collapsing it.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change starts its own thread running filterBrands, which posts its result back to
        // the UI thread.
        searchText = newText.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                filterBrands(brandNames);
            }
        }).start();
        return super.onQueryTextChange(newText);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because filtering already happened as the text
        // changed; returning true marks the submit as handled.
        AppUtils.hideKeyboard(BrandsListActivity.this);
        return true;
    }

    @Override
    public void onDialogNegativeClick(int requestCode, DialogFragment dialog, View clickedView) {
        // A negative dialog answer closes the screen.
        finish();
    }


    @Override
    protected void saveViewStates(Bundle outState) {
        // The query is saved so that populateBrands can reapply it after recreation.
        outState.putString("search_text", searchText);
        super.saveViewStates(outState);
    }

    @Override
    protected void restoreViewStates(Bundle savedInstanceState) {
        searchText = savedInstanceState.getString("search_text");
        super.restoreViewStates(savedInstanceState);
    }

    /**
     * Base-class hooks: hasData reports whether a response is held, and setData needs a
     * BrandsResponse because it casts.
     */
    protected boolean hasData() {
        return brandsData != null;
    }

    protected Object getData() {
        return brandsData;
    }

    protected void setData(Object data) {
        brandsData = (BrandsResponse) data;
    }


}
