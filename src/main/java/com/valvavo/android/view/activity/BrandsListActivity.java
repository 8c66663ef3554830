package com.valvavo.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.p;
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
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.constants.ApiEndpoints;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.handler.BrandsResponseHandler;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.Brand;
import com.valvavo.android.model.response.BrandsResponse;
import com.valvavo.android.utils.AppState;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.adapter.BrandsAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Screen listing every brand under sticky index headers, with a search box that narrows the list
 * by name. Tapping a row opens either a web page or the brand catalog.
 */
public class BrandsListActivity extends BaseActivity implements p.e, SearchView.c_2 {

    private StickyListHeadersListView brandsListView;
    private BrandsResponse brandsData;

    /**
     * brandNames, brandIds and brandUrls are parallel lists: entry i in each belongs to the same
     * brand, in index-key order.
     */
    ArrayList<String> brandNames;
    private ArrayList<String> brandUrls;
    ArrayList<String> brandIds;
    /**
     * filteredUrls and filteredNames hold the rows currently shown. Clicks resolve their position
     * against these lists, not the full ones.
     */
    private ArrayList<String> filteredUrls;
    BrandsAdapter brandsAdapter;
    private ArrayList<String> filteredNames;
    private String searchText = "";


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

        // brandsData is only set when restored state supplies it, so a fresh screen fetches the
        // list and a restored one skips the request.
        if (brandsData == null) {
            showProgress((View) null, true);
            // request code 20 identifies the brands list response
            new ApiRequest(this)
                    .setUrl(ApiEndpoints.getBrandsApi.getUrl(this), getRequestHeaders())
                    .setRequestCode(20).setParser(new BrandsResponseHandler())
                    .setListener(this).execute();

        }

        brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // The bounds check keeps a click that lands while the filter is shrinking the list
                // from reading past the end.
                if (position >= 0 && position < filteredUrls.size()) {
                    String url = filteredUrls.get(position);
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
        AnalyticsTracker.trackScreen(getIntent().getExtras(), "ShopBrands");
    }


    /**
     * Flattens the map into the three parallel lists by walking the index keys in order. Each call
     * appends, so calling it twice duplicates every brand.
     */
    @Override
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
        // The filtered lists alias the full lists rather than copying them, so an empty search
        // shows every brand.
        filteredNames = brandNames;
        filteredUrls = brandUrls;
        brandsAdapter = new BrandsAdapter(this, brandNames, brandIds);
        brandsListView.setAdapter(brandsAdapter);
        hideProgress(null, true);

        // Reapplies a search restored from saved state once the data has arrived.
        if (!searchText.equalsIgnoreCase("")) {
            filterBrands(brandNames);
        }
    }

    @Override
    public void refreshAdapter() {
        brandsAdapter = new BrandsAdapter(this, brandNames, brandIds);
        brandsListView.setAdapter(brandsAdapter);

        filteredUrls = brandUrls;
        filteredNames = brandNames;
    }


    @Override
    public void onResponse(ApiResponse result) {
        super.onResponse(result);

        refreshAdapterIfNeeded();

        if (result.getResponseType() == 1) {
            showMessage("");
        } else if (result.getResponseType() == 6) {
            switch (result.getRequestCode()) {
                case 20:
                    // The raw response is cached under BRANDS_RESPONSE_KEY before it is parsed.
                    AppUtils.saveString(this, AppConstants.BRANDS_RESPONSE_KEY, result.getRawData().toString());

                    if (result.getResponseType() == 6) {
                        brandsData = (BrandsResponse) result.getData();
                        populateBrands();
                    } else {
                        showErrorView((View) null, (String) null, true);
                    }
                    break;

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openBrandCatalog(int position) {
        Bundle data1 = new Bundle();
        data1.putString("url", filteredUrls.get(position));
        data1.putString("action_bar_header_value1", filteredNames.get(position));
        data1.putString("action_bar_header_value2", "");
        data1.putString(this.getString(R.string.frag_tag), filteredUrls.get(position));
        data1.putString("source_activity", "BrandsListActivity");
        data1.putString("extra_source_activity", " url: " + filteredUrls.get(position));

        Intent intent = new Intent(BrandsListActivity.this, CatalogActivity.class);
        intent.putExtras(data1);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.brand_menu, menu);

        if (optionsMenu != null) {
            optionsMenu.clear();
        }

        getSupportActionBar().a("Brands");
        setupSearchMenu(R.id.search, menu, null, this,
                null, false);
        searchView.setOnQueryTextListener(this);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setImeActionLabel("Search", 66);
        ImageView imgMicrophone = (ImageView) searchView.findViewById(R.id.search_voice_btn);
        imgMicrophone.setVisibility(View.GONE);
        getSupportActionBar().e(false);
        getSupportActionBar().f(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().d();
        return true;
    }

    /**
     * To filter search list with search term
     */
    private void filterBrands(ArrayList<String> brands) {
        if (brands != null && brandsAdapter != null) {
            final ArrayList<String> matchedNames = new ArrayList<>();
            final ArrayList<String> matchedIds = new ArrayList<>();
            // The URLs are rebuilt in step with matchedNames, so a clicked position maps to the
            // same brand. For example, searching "ad" among [Adidas, Puma, Nadia] keeps indexes 0
            // and 2.
            filteredUrls = new ArrayList<>();
            for (int listIter = 0; listIter < brands.size(); listIter++) {
                Pattern p = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(brandNames.get(listIter));
                if (m.find()) {
                    matchedNames.add(brands.get(listIter));
                    matchedIds.add(brandIds.get(listIter));
                    filteredUrls.add(brandUrls.get(listIter));
                }
            }
            filteredNames = matchedNames;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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

    @Override
    public boolean a(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean b(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean b(String newText) {
        searchText = newText.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                filterBrands(brandNames);
            }
        }).start();
        return super.b(newText);
    }


    @Override
    public boolean a(String query) {
        AppUtils.hideKeyboard((Context) BrandsListActivity.this);
        return true;
    }

    @Override
    public void onDialogNegativeClick(int requestCode, Object extraData) {
        finish();
    }


    @Override
    protected void saveState(Bundle outState) {
        outState.putString("search_text", searchText);
        super.saveState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // This can be null if the bundle has no "search_text" entry, and populateBrands then calls
        // equalsIgnoreCase on it.
        searchText = savedInstanceState.getString("search_text");
        super.restoreState(savedInstanceState);
    }

    @Override
    protected boolean hasData() {
        return brandsData != null;
    }

    @Override
    protected Object getData() {
        return brandsData;
    }

    @Override
    protected void setData(Object data) {
        brandsData = (BrandsResponse) data;
    }


}
