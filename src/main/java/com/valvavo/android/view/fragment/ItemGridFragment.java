/*
 * Shows a catalog listing as a product grid or list, and drives every request that fills, pages,
 * sorts and filters it. Requests are sent through CacheRouter with a numeric request id, and this
 * fragment is registered as their callback. executeResult and handleBlockResponse branch on the
 * response status and that id, then rebuild the grid from the shared catalog field. prepareItems
 * puts marker rows at the head of the catalog's product list, and every position calculation
 * subtracts them through getHeaderOffset. A scroll listener loads further pages with a growing
 * wait after failures. Voice commands, the refine screen and sort choices change the filter state
 * and reload the same listing.
 */
package com.valvavo.android.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.FbEvents;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.bigdata.BigDataCatalogTracker;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.ProductBundle;
import com.valvavo.android.model.CartSummary;
import com.valvavo.android.model.CatalogIdentifiers;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.ItemGroups;
import com.valvavo.android.model.ProductItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchTerm;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.catalog.SearchSuggestion;
import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.response.catalog.SortOption;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.FilterApplyTask;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;
import com.valvavo.android.view.activity.AddToCartFromCatalog;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.FavShopActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.ShowMeMoreActivity;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.activity.callbacks.ItemClickListener;
import com.valvavo.android.view.activity.callbacks.ResponseHandler;
import com.valvavo.android.view.activity.callbacks.Tag;
import com.valvavo.android.view.activity.callbacks.ViewPositionListener;
import com.valvavo.android.view.adapter.CatalogGridAdapter;
import com.valvavo.android.view.adapter.ItemPosition;
import com.valvavo.android.view.dialog.TncDialog;
import com.valvavo.android.view.viewModels.CatalogViewModel;
import com.valvavo.android.view.widget.CustomSwipeToRefreshView;
import com.valvavo.android.view.widget.ItemSpanSizeLookup;
import com.valvavo.android.view.widget.ProductSpacingDecoration;
import com.valvavo.android.view.widget.SlidingUpPanelLayout;
import com.valvavo.android.view.widget.render.CatalogTabWidget;
import com.valvavo.android.view.widget.render.SaleTimerWidget;
import com.valvavo.android.viewmodel.SaleDetailsViewModel;
import com.valvavo.android.voice.VoiceAction;
import com.valvavo.android.voice.VoiceListener;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.MynacoWidgetBuilder;
import com.jalrafen.mynaco.builders.resultset.CustomData;
import com.jalrafen.mynaco.builders.resultset.DataSet;
import com.jalrafen.mynaco.builders.resultset.Entity;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemGridFragment extends BaseFragment
        implements Animation.AnimationListener, AdapterView.OnItemSelectedListener, ChainedRequest.ResultCallback2, VoiceListener, ResponseHandler, ViewPositionListener, Tag, ItemClickListener, SaleTimerWidget.TimerExpiredListener, RefreshActionItem.RefreshActionListener {
    /**
     * Request code used when the favourite-shops screen is started from the tab bar; its result is
     * recognised in onActivityResult by a result code and an extra, not by this value.
     */
    private final int favShopRequestCode = 102;
    private SaleTimerWidget saleTimerWidget;
    /**
     * Copied from the catalog's total count after the first page and after each appended page.
     */
    private int totalCount = 0;
    private int scrollOffset = 0;
    private String referrerUrl = "";
    private boolean fromSearch = false;
    /**
     * animateSlideDown returns at once while this is true or while an animation is already
     * running.
     */
    private volatile boolean isVisible = true;
    private boolean animating = false;
    private boolean animationDone = true;
    private int animationOffset = 0;
    private CatalogGridAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private Handler handler = new Handler();
    /**
     * True shows two columns and false shows one; toggleViewMode reads it, and it is saved and
     * restored with the instance state.
     */
    public boolean gridMode = true;
    /**
     * The last url handed to loadUrl, taken before any pincode parameter is added;
     * containsAllFacets searches it for category terms.
     */
    private String lastRequestUrl;
    private boolean categoryDrillOpened = false;
    private boolean pendingRefresh = false;
    private String previousUrl;
    /**
     * The card and adapter position reported through onViewPosition; onProductSelected turns the
     * position into a row and column for the add-to-cart screen.
     */
    private View selectedView;
    private int selectedIndex = -1;
    private boolean scrollState = false;
    /**
     * These three are refreshed on every scroll event and sent in the exit event built when the
     * fragment pauses.
     */
    private int lastItemIndex;
    private int lastRowIndex;
    private int lastColumnIndex;
    private int columnCount;
    /**
     * True from the moment a next-page request is sent until its response or failure is handled,
     * so the scroll listener never sends a second one in between.
     */
    private boolean showMoreHit = false;
    private boolean backPressed = false;
    /**
     * Wait in seconds, before another next-page attempt after a failure. Each failed or empty page
     * doubles it and a page with products resets it to 2, so after failures at 2 and 4 seconds the
     * next attempt needs 8000 ms since lastLoadTime.
     */
    private int showMoreFactor = 2;
    /**
     * While true, the scroll listener can load the next page without waiting out the backoff.
     */
    private boolean lastHitSuccessful = true;
    /**
     * Time of the last failed or finished next-page attempt, compared against showMoreFactor
     * seconds.
     */
    private long lastLoadTime;
    /**
     * Set by findSaleTimerItem when a sale matched the listing url; only then is the sale item
     * handed to the product details screen.
     */
    private boolean saleTimerShown = false;
    private ArrayList<SearchTerm> searchTerms;
    private ProductSpacingDecoration itemDecoration;
    private String initialUrl;
    private boolean popBackPending = false;
    private CustomFontTextView totalCountView;
    /**
     * The current response. Its product list starts with marker rows added by prepareItems, and
     * next pages are appended to the same list.
     */
    private CatalogResponse catalog;
    private CatalogViewModel catalogViewModel;
    /**
     * Copy made when the fragment is restored, restored in the error branches for sort and filter
     * reloads and cleared once such a reload completes.
     */
    private CatalogResponse catalogBackup;
    /**
     * Marks a page request in flight; restored with the instance state so the refresh spinner can
     * be shown again.
     */
    private boolean loadingData;
    /**
     * While true, the scroll listener sends no next-page request; set when a page response arrives
     * without usable status, cleared when the list is scrolled back far enough from the end.
     */
    private boolean loadingMore;
    private int itemWidth;
    private int cardHeight;
    /**
     * The product whose show-more action was tapped, kept until its request returns and
     * openShowMeMore uses it.
     */
    private CatalogProduct showMeMoreItem;
    private int cardWidth;
    private Animation slideAnimation;
    /**
     * Filter titles from configuration, or default keys when none are configured; their count caps
     * how many filter tabs are built.
     */
    private String[] facetNames;
    private SortListener sortListener;
    private CatalogTabWidget tabWidget;
    private CatalogListener catalogListener;
    private View rootView;
    private String lastCatalogUrl;
    private int position;
    private PopupWindow popupWindow;
    private RelativeLayout refineTabLayout;
    private ArrayList<SearchSuggestion> nonApplicableFavShops;
    private String searchString;

    private CustomSwipeToRefreshView swipeRefresh;
    private View toolbarView;
    private String sortBy;
    private boolean refineOpen;
    private boolean filtersOpen;
    /**
     * Result of the assisted filter request. The adapter draws it in the row that
     * insertAssistedFacet adds, and it is saved with the instance state.
     */
    private CartSummary assistedFacet;
    /**
     * Set when the catalog's offset is 1; the tab bars stay hidden and buildCatalogUrl returns the
     * bare endpoint.
     */
    private Boolean singleResult = false;
    private ReturnManager requestService;
    private FilterApplyTask favShopTask;
    /**
     * Shops handed to the favourite-shops screen; openFavShop indexes into it with the position
     * that screen returns.
     */
    private ArrayList<SearchSuggestion> favShops;
    private ArrayList<String> categoryNames;
    private boolean fromRefine;

    public ItemGridFragment() {
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public void setCatalogListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * Also marks the single-result case, which is never cleared here once set.
     */
    public void setCatalog(CatalogResponse catalog) {
        this.catalog = catalog;
        if (catalog != null && catalog.getOffset() == 1) {
            singleResult = true;
        }
    }

    /**
     * On a fresh start the first request is sent before the view exists, and the view is built
     * from the response later. On a restore no request is sent and the saved catalog is reused.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            previousUrl = null;
            gridMode = true;
            // Image search builds its listing from stored data and search terms instead of sending
            // the first request.
            if (getArguments().getBoolean("_INTENT_EXTRA_IS_IMAGE_SEARCH_MODE", false))
                parseSearchTerms();
            else
                requestCatalog(-1, null);
        } else {
            // The catalog is not in the bundle: onSaveInstanceState parks it in RemoteConfig as
            // the card config, and it is read back here. Without it the screen cannot be rebuilt,
            // so the activity is closed.
            AppPreferences.getInstance(getContext()).setBoolean("is_smmo_overlay_show", false);
            gridMode = savedInstanceState.getBoolean("current_view_mode");
            catalog = RemoteConfig.getInstance(getActivity()).getCardConfig();
            if (catalog == null) {
                getActivity().finish();
                return;
            }

            categoryDrillOpened = savedInstanceState.getBoolean("categoryDrillOpened");
            previousUrl = savedInstanceState.getString("previous_url");
            // A copy, so later reloads can change the catalog while the backup still holds the
            // restored state.
            catalogBackup = new CatalogResponse(catalog);
            loadingMore = savedInstanceState.getBoolean("is_load_more_data");
            loadingData = savedInstanceState.getBoolean("is_loading_data");
            searchString = savedInstanceState.getString("searchString");
            assistedFacet = (CartSummary) savedInstanceState.get("assisted_facet");
            scrollState = savedInstanceState.getBoolean("scroll_state");
            showMoreHit = savedInstanceState.getBoolean("show_more_hit");
            lastHitSuccessful=savedInstanceState.getBoolean("was_last_hit_successfull");
            showMoreFactor=savedInstanceState.getInt("show_more_factor");
            sortBy = savedInstanceState.getString("sort_by");
        }
        requestService = new ReturnManager(getContext());
        // Runs on both paths, so the backoff starts at 2 seconds even when the bundle held a
        // larger value.
        showMoreFactor = 2;

    }

    /**
     * In image search mode the stored response must parse as JSON before the view is refreshed; a
     * JSONException is printed and the refresh skipped. The store name is then split on spaces and
     * the words "and" and "or" are dropped in any case, so "Shoes and Bags" gives the terms Shoes
     * and Bags. The HashSet removes duplicate terms and does not keep their order.
     */
    private void parseSearchTerms() {
        if (getArguments().getBoolean("_INTENT_EXTRA_IS_IMAGE_SEARCH_MODE",false)) {
            try {
                new JSONObject(AppPreferences.getInstance(getActivity()).getString("_PREF_IMAGE_SEARCH_CURRENT_RESPONSE"));
                refreshCatalogView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashSet<SearchTerm> terms = new HashSet<>();
        String[] terms1 = catalog.getStoreName().split(" ");
        for (String term : terms1) {
            if (!term.equalsIgnoreCase("and") && !term.equalsIgnoreCase("or")) {
                terms.add(new SearchTerm(term, true));
            }
        }
        searchTerms = new ArrayList<>(terms);
    }

    /**
     * The assisted facet is written before the super call and the rest after it. The catalog goes
     * to RemoteConfig rather than the bundle, and onCreate reads it back from there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("assisted_facet", assistedFacet);
        super.onSaveInstanceState(outState);
        outState.putBoolean("current_view_mode", gridMode);
        RemoteConfig.getInstance(getActivity()).setCardConfig(catalog);
        outState.putBoolean("categoryDrillOpened", categoryDrillOpened);
        outState.putBoolean("is_load_more_data", loadingMore);
        outState.putBoolean("is_loading_data", loadingData);
        outState.putString("searchString", searchString);
        outState.putBoolean("scroll_state", scrollState);
        outState.putBoolean("show_more_hit", showMoreHit);
        outState.putString("previous_url", previousUrl);
        outState.putBoolean("was_last_hit_successfull",lastHitSuccessful);
        outState.putInt("show_more_factor",showMoreFactor);
        outState.putString("sort_by", sortBy);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.
                inflate(R.layout.fragment_items_grid, container, false);
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.catalog_recycler_view);
        // Column count from resources; setupRecyclerLayout replaces this layout manager once a
        // catalog is shown.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.catalog_page_col_count)));
        // With no item animator, appended pages and the inserted assisted-facet row appear without
        // animation.
        recyclerView.setItemAnimator(null);

        saleTimerWidget = (SaleTimerWidget) view.findViewById(R.id.sale_timer);
        totalCountView = (CustomFontTextView) view.findViewById(R.id.total_count_view);

        facetNames = AppHelper.getConfigSplitItems(getContext());

        if (facetNames == null) {
            facetNames = AppHelper.getDefaultFilterKeys();
        }

        tabWidget = (CatalogTabWidget) rootView.findViewById(R.id.ctw_filters);
        refineTabLayout = (RelativeLayout) rootView.findViewById(R.id.refineTabImg);


        SlidingUpPanelLayout slidingPaneLayout =
                (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        if (slidingPaneLayout != null) {
            // Opening the panel hides the drag handle and re-enables the view tree; closing it
            // with a catalog loaded is tracked as a sort click.
            slidingPaneLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelOpened(View panel) {
                    rootView.findViewById(R.id.dragView).setVisibility(View
                            .GONE);
                    AppHelper.setViewTreeEnabled(getView(), true);
                }

                @Override
                public void onPanelClosed(View panel) {
                    if (catalog != null) {
                        trackSortClick();
                    }
                }


                @Override
                public void onPanelAnchored(View panel) {

                }

                @Override
                public void onPanelHidden(View panel) {

                }

                @Override
                public void onPanelSlide(View panel, float offset, int slideDirection) {
                    int slidePercent = (int) (offset * 100);
                    if (slidePercent >= 0 && slidePercent <= 100) {
                        return;
                    }

                }


            });
        }
        // On restore the catalog already exists, so the tabs can be built before any response
        // arrives.
        if (savedInstanceState != null) {
            refreshTabs();
        }
        if (Valvavo.isLargeScreen) {
            columnCount = getResources().getInteger(R.integer.catalog_page_col_count);
        }
        // With a catalog the sort subtext is set and panel touch is enabled by
        // updateRefineSubtext; without one the panel stays untouchable until a response runs that
        // method.
        if (catalog != null) {
            if (catalog.getSortSettings() != null) {
                catalog.getSortSettings();
            }

            updateRefineSubtext();
        } else {
            slidingPaneLayout.setTouchEnabled(false);
        }
        // Card sizes must be known before any adapter is created, since updateCatalogUi passes
        // them to it.
        computeItemSizes();
        onInitialize();
        swipeRefresh = (CustomSwipeToRefreshView) view.findViewById(R.id.refresh);
        // Moves the spinner target to near the bottom of the screen and turns the pull gesture
        // off.
        setRefreshingState(false);

        // A restore during a page load shows the spinner again.
        if (loadingData) {
            swipeRefresh.setRefreshing(true);
        }
        if (!StringHelper.isBlank(getActivity().getIntent().getStringExtra(AppConstants.vizuryDeepLinkKey))) {
            referrerUrl = getActivity().getIntent().getStringExtra(AppConstants.vizuryDeepLinkKey);
        }
        toolbarView = rootView.findViewById(R.id.toolbar);

        // Every attached card whose tag holds an ItemPosition with a product is reported to the
        // catalog tracker; views with no tag or no item are skipped.
        this.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                final ItemPosition position = (ItemPosition) view.getTag();
                if (position != null) {
                    final CatalogProduct item = (CatalogProduct) position.getItem();
                    if (item != null) {
                        BigDataCatalogTracker.getInstance().addItem(position);
                    }
                }

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        // A single result has nothing to refine or sort, so both tab bars are hidden.
        if (catalog != null && singleResult) {
            refineTabLayout.setVisibility(View.GONE);
            tabWidget.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Collapses an expanded panel first, then opens the refine screen on the tab named by key and
     * logs the tab and its position.
     */
    private void openFilterTab(SlidingUpPanelLayout slideLayout, String key, int tabPos) {

        if (slideLayout != null && slideLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideLayout.collapsePanel();
        }
        openRefine(-1, key);
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), "Filter clicked", "Tab|" + key + "|" + tabPos, null);

    }

    /**
     * Tab positions match the widget's item list, with Sort at index 0, so a tapped position can
     * be looked up directly. A tab tagged REFINE opens the refine screen, position 0 sends the
     * current sort to the host's SortListener, position 1 opens favourite shops when showFavshop
     * is set, and any other position opens refine on that tab's filter.
     */
    private void setupTabs(final boolean showFavshop) {

        if (catalog != null && singleResult) {
            refineTabLayout.setVisibility(View.GONE);
            tabWidget.setVisibility(View.GONE);
            return;
        }
        refineTabLayout.setVisibility(View.VISIBLE);
        // The filter tabs are hidden while there are products; they are shown again further down
        // only once the first tab has a summary.
        if (catalog != null && catalog.getProducts() != null && catalog.getProducts().size() > 0) {
            tabWidget.setVisibility(View.GONE);
        }
        tabWidget.setOnTabItemClick(new CatalogTabWidget.OnTabItemClickListener() {
            @Override
            public void onItemClick(TabLayout.Tab tab) {
                if (tab.getTag() != null && ((String) tab.getTag()).equalsIgnoreCase("REFINE")) {
                    onRefineClicked();
                } else {
                    if (tab.getPosition() == 0 && sortListener != null) {
                        if (catalog != null) {
                            sortListener.onSortSelected(catalog.getSortSettings());
                        }
                    } else if (showFavshop && tab.getPosition() == 1) {
                        Intent intent = new Intent(getActivity(), FavShopActivity.class);
                        intent.putParcelableArrayListExtra("favshop_arrayList", favShops);
                        intent.putParcelableArrayListExtra("non_applicable_favshops", nonApplicableFavShops);

                        startActivityForResult(intent, favShopRequestCode);
                    } else {
                        // Other tabs open refine on the filter named by that tab's item and mark
                        // the tab selected.
                        openFilterTab((SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout), tabWidget.getItems().get(tab.getPosition()).getName(), tab.getPosition());
                        tab.select();
                    }
                }
            }
        });


        refineTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRefineClicked();
            }
        });
        if (facetNames != null) {
            HashMap<String, FacetItem> tabList = buildFacetTabs(showFavshop);
            if (tabList != null && tabList.size() <= 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                lp.weight = 1;
            }
            // fall back to the first filters when none of the configured names match
            HashMap<String, FacetItem> mTabList = buildFacetTabs(showFavshop);
            // An empty map means no configured name matched a filter title.
            if (mTabList.size() == 0) {
                mTabList = buildFallbackTabs();
            }
            List<FacetItem> items = new ArrayList<>();
            if (mTabList != null && mTabList.size() > 0) {
                for (FacetItem item : mTabList.values()) {
                    items.add(item);
                }
                // sort always takes the first tab
                FacetItem sortItem = new FacetItem();
                sortItem.setName("Sort");
                // The summary is the label of the last sort picked in onResponse, or Relevance
                // before any pick.
                sortItem.setSummary(StringHelper.isBlank(sortBy)?"Relevance":sortBy);
                items.add(0, sortItem);
                tabWidget.populateTabs(items);
            }
            // A null item list throws inside the check; the catch hides the widget in that case.
            try {
                if (tabWidget != null && tabWidget.getItems().get(0) != null && tabWidget.getItems().get(0).getSummary() != null)
                    tabWidget.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                if (tabWidget != null)
                    tabWidget.setVisibility(View.GONE);
            }
        } else {
            new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.weight = 1;
        }


    }

    /**
     * Walks the configured names in order and, for each, takes the first filter whose title
     * matches ignoring case. A tab's summary is the first enabled option key, cut to 16 characters
     * plus "...", followed by " +N" for the other enabled options. With options "Running Shoes
     * Extra Wide", "Red" and "Blue" all enabled the summary is "Running Shoes Ex... +2". The
     * LinkedHashMap keeps tabs in insertion order.
     */
    private HashMap<String, FacetItem> buildFacetTabs(boolean last_used_enabled) {
        HashMap<String, FacetItem> facetContent = new LinkedHashMap<>();
        if (catalog != null && catalog.getRefineData() != null
                && (catalog.getRefineData().getFilters() != null)
                && (catalog.getRefineData().getFilters().size() > 0)) {

            ArrayList<RefineAttribute> filters = catalog.getRefineData()
                    .getFilters();
            int counter;
            // tabs for the configured facet names first
            for (counter = 0; counter < facetNames.length; counter++) {
                // The Last Used tab is put before the second configured name, so it lands in the
                // second position.
                if (counter == 1 && last_used_enabled) {
                    FacetItem cust_row = new FacetItem();
                    cust_row.name = "Last Used";
                    cust_row.summary = "Select";
                    facetContent.put("Last Used", cust_row);
                }
                for (RefineAttribute attr : filters) {
                    if (attr.getTitle().equalsIgnoreCase(facetNames[counter])) {
                        FacetItem cust_item = new FacetItem();
                        cust_item.name = attr.getTitle();
                        ArrayList<FilterOption> options = attr.getOptions();
                        // Category filters take their options from the catalog's separate category
                        // filter.
                        if (attr.getAttribute().equalsIgnoreCase("facet_category")) {
                            options = catalog.getRefineData().getCategoryFilter().getOptions();
                        }
                        StringBuilder summaryBuilder = new StringBuilder("");

                        int enabledCount = 0;
                        boolean firstMatch = true;
                        for (int counter1 = 0; counter1 < options.size(); counter1++) {
                            if (firstMatch) {
                                if (options.get(counter1).isEnabled()) {
                                    if (options.get(counter1).getKey().length() > 16) {
                                        summaryBuilder.append(options.get(counter1).getKey().substring(0, 16));
                                        summaryBuilder.append("...");
                                    } else {
                                        summaryBuilder.append(options.get(counter1).getKey());
                                    }
                                    firstMatch = false;
                                }
                            } else {
                                if (options.get(counter1).isEnabled()) {
                                    enabledCount += 1;
                                }
                            }
                        }

                        // Only options after the first enabled one are counted, so one enabled
                        // option gives no suffix and no hasExtra flag.
                        if (enabledCount > 0) {
                            summaryBuilder.append(" +");
                            summaryBuilder.append(enabledCount);
                            cust_item.hasExtra = true;
                        }
                        cust_item.summary = summaryBuilder.toString().length() < 1 ? "" : summaryBuilder.toString();
                        facetContent.put(cust_item.name, cust_item);
                        break;
                    }
                }

            }
            // fill the remaining tabs with any other filters
            for (RefineAttribute attr : filters) {
                // Filters whose titles were not configured are added only while the map holds
                // fewer tabs than there are configured names. Entries are keyed by title, so
                // repeated puts of the same title overwrite each other. This pass puts two spaces
                // before the plus sign.
                if (facetContent.size() < facetNames.length) {
                    for (counter = 0; counter < facetContent.size(); counter++) {
                        if (!(facetContent.containsKey(attr.getTitle()))) {
                            FacetItem cust_item = new FacetItem();
                            cust_item.name = attr.getTitle();
                            ArrayList<FilterOption> options = attr.getOptions();
                            if (attr.getAttribute().equalsIgnoreCase("facet_category")) {
                                options = catalog.getRefineData().getCategoryFilter().getOptions();
                            }
                            StringBuilder summaryBuilder = new StringBuilder("");

                            int enabledCount = 0;
                            boolean firstMatch = true;
                            for (int counter1 = 0; counter1 < options.size(); counter1++) {
                                if (firstMatch) {
                                    if (options.get(counter1).isEnabled()) {
                                        if (options.get(counter1).getKey().length() > 16) {
                                            summaryBuilder.append(options.get(counter1).getKey().substring(0, 16));
                                            summaryBuilder.append("...");
                                        } else {
                                            summaryBuilder.append(options.get(counter1).getKey());
                                        }
                                        firstMatch = false;
                                    }
                                } else {
                                    if (options.get(counter1).isEnabled()) {
                                        enabledCount += 1;
                                    }
                                }

                            }
                            if (enabledCount > 0) {
                                summaryBuilder.append("  +");
                                summaryBuilder.append(enabledCount);
                                cust_item.hasExtra = true;
                            }
                            cust_item.summary = summaryBuilder.toString().length() < 1 ? "" : summaryBuilder.toString();
                            if (facetContent.size() < facetNames.length) {
                                facetContent.put(cust_item.name, cust_item);
                            }
                        }


                    }
                } else {
                    break;
                }
            }

        }
        if (!last_used_enabled && facetContent.get("Last Used") != null) {
            facetContent.remove("Last Used");
        }
        return facetContent;
    }

    /**
     * Builds tabs in filter order, capped at the smaller of the filter count and the configured
     * name count. With five filters and three names the cap is 3. Summaries follow the same rule
     * as buildFacetTabs.
     */
    private HashMap<String, FacetItem> buildFallbackTabs() {
        HashMap<String, FacetItem> facetContent = new LinkedHashMap<>();
        if (catalog != null && catalog.getRefineData() != null
                && (catalog.getRefineData().getFilters() != null)
                && (catalog.getRefineData().getFilters().size() > 0)) {
            ArrayList<RefineAttribute> filters = catalog.getRefineData()
                    .getFilters();
            int counter;
            int stop_pos = filters.size() > facetNames.length ? facetNames.length : filters.size();
            for (counter = 0; counter < stop_pos; counter++) {
                // The inner loop breaks after its first filter, so this pass puts the entry for
                // the first filter, keyed by its title; the rest come from the next pass.
                for (RefineAttribute attr : filters) {
                    FacetItem cust_item = new FacetItem();
                    cust_item.name = attr.getTitle();
                    ArrayList<FilterOption> options = attr.getOptions();
                    if (attr.getAttribute().equalsIgnoreCase("facet_category")) {
                        options = catalog.getRefineData().getCategoryFilter().getOptions();
                    }
                    StringBuilder summaryBuilder = new StringBuilder("");

                    int enabledCount = 0;
                    boolean firstMatch = true;
                    for (int counter1 = 0; counter1 < options.size(); counter1++) {
                        if (firstMatch) {
                            if (options.get(counter1).isEnabled()) {
                                if (options.get(counter1).getKey().length() > 16) {
                                    summaryBuilder.append(options.get(counter1).getKey().substring(0, 16));
                                    summaryBuilder.append("...");
                                } else {
                                    summaryBuilder.append(options.get(counter1).getKey());
                                }
                                firstMatch = false;
                            }
                        } else {
                            if (options.get(counter1).isEnabled()) {
                                enabledCount += 1;
                            }
                        }
                    }

                    if (enabledCount > 0) {
                        summaryBuilder.append(" +");
                        summaryBuilder.append(enabledCount);
                        cust_item.hasExtra = true;
                    }
                    cust_item.summary = summaryBuilder.toString().length() < 1 ? "" : summaryBuilder.toString();
                    facetContent.put(cust_item.name, cust_item);
                    break;
                }
            }

            // Adds filters with titles not yet present while the map is smaller than the cap.
            for (RefineAttribute attr : filters) {
                if (facetContent.size() < stop_pos) {
                    for (counter = 0; counter < facetContent.size(); counter++) {
                        if (!(facetContent.containsKey(attr.getTitle()))) {
                            FacetItem cust_item = new FacetItem();
                            cust_item.name = attr.getTitle();
                            ArrayList<FilterOption> options = attr.getOptions();
                            if (attr.getAttribute().equalsIgnoreCase("facet_category")) {
                                options = catalog.getRefineData().getCategoryFilter().getOptions();
                            }
                            StringBuilder summaryBuilder = new StringBuilder("");

                            int enabledCount = 0;
                            boolean firstMatch = true;
                            for (int counter1 = 0; counter1 < options.size(); counter1++) {
                                if (firstMatch) {
                                    if (options.get(counter1).isEnabled()) {
                                        if (options.get(counter1).getKey().length() > 16) {
                                            summaryBuilder.append(options.get(counter1).getKey().substring(0, 16));
                                            summaryBuilder.append("...");
                                        } else {
                                            summaryBuilder.append(options.get(counter1).getKey());
                                        }
                                        firstMatch = false;
                                    }
                                } else {
                                    if (options.get(counter1).isEnabled()) {
                                        enabledCount += 1;
                                    }
                                }

                            }
                            if (enabledCount > 0) {
                                summaryBuilder.append("  +");
                                summaryBuilder.append(enabledCount);
                                cust_item.hasExtra = true;
                            }
                            cust_item.summary = summaryBuilder.toString().length() < 1 ? "" : summaryBuilder.toString();
                            if (facetContent.size() < facetNames.length) {
                                facetContent.put(cust_item.name, cust_item);
                            }
                        }


                    }

                } else {
                    break;
                }
            }

        }
        return facetContent;
    }

    /**
     * The host must be a CatalogActivity, since the casts here would fail otherwise.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CatalogActivity) getActivity()).onDone();
        ActionBar actionBar = ((CatalogActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Both arguments are ActionBar.DISPLAY_SHOW_CUSTOM, as value and as mask, so only the
        // custom-view option is switched on and the others are left as they were.
        actionBar.setDisplayOptions(16, 16);
        actionBar.setCustomView(R.layout.catalog_item_title_navigation);
        // A catalog is present here after a restore or a setCatalog call, so the grid is built at
        // once in the saved view mode.
        if (catalog != null) {
            toggleViewMode();
        }
        if (!AppHelper.isNetworkConnected((Context) getActivity())) {
            setProgressVisible(rootView.findViewById(R.id.drawer_layout), false);
        }
    }

    /**
     * Marks the load in progress and requests the next page as request 10. The analytics call
     * reads the total count; a null catalog throws there and is only printed.
     */
    private void loadProducts() {
        loadingData = true;
        requestCatalog(10, null);
        try {
            AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName() + "|Load_Products", "Load_Products", "" + catalog.getTotalCount(), null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also stores oldUrl as previousUrl and as the refine data's url, so later url builds and the
     * share url start from it. With an offset of 1 the bare endpoint is returned. Otherwise the
     * refine data builds the path from the page, sort, identifiers and old url, and it is appended
     * after a slash.
     */
    private String buildCatalogUrl(int page, boolean dontCorrectSpelling, Sort sort, CatalogIdentifiers identifiers, String oldUrl) {
        if (catalog.getRefineData() != null) {
            catalog.getRefineData().setBaseQuery(catalog.getQuery());
        }
        previousUrl = oldUrl;
        if (catalog != null && catalog.getRefineData() != null) {
            catalog.getRefineData().setUrl(previousUrl);
        }
        if (catalog != null && catalog.getOffset() == 1) {
            return ApiEndpoint.getCatalogUrlCreation.getApiUrl(getActivity());
        } else
            return ApiEndpoint.getCatalogUrlCreation.getApiUrl(getActivity()) + "/" + catalog.getRefineData().buildUrl(getActivity(), page, dontCorrectSpelling, sort, identifiers, oldUrl);
    }

    /**
     * Request ids: 10 loads the next page, 17, 18 and 98 go through requestPage, and any other
     * value loads the url argument as request 17. The default case appends rows=24&o=0 after "&"
     * when the url already has a query mark, plain or encoded as %3F, and after "?" otherwise, so
     * "shoes" becomes the endpoint plus "/shoes?rows=24&o=0".
     */
    protected boolean requestCatalog(int pageIndex, String url) {
        boolean startedLoading = false;
        switch (pageIndex) {
            case 10:
                startedLoading = loadUrl(
                        buildCatalogUrl(catalog.getPageNumber(), false,
                                catalog.getSortSettings(),
                                catalog.getIdentifiers(), getArguments()
                                        .getString("url")),
                        pageIndex);
                break;
            case 17:
            case 18:
                dismissProgress();
                startedLoading = requestPage(pageIndex, url, -1);
                break;
            case 98:
                startedLoading = requestPage(pageIndex, url, -1);
                break;
            default:
                String mInitialUrl = null;
                try {
                    String url1 = getArguments().getString("url");
                    if (!StringHelper.isBlank(url1)) {
                        String append = "";
                        if (url1.contains("?") || url1.contains("%3F")) {
                            append = "&rows=24&o=0";
                        } else {
                            append = "?rows=24&o=0";
                        }
                        // Slashes are trimmed so that joining with the endpoint gives a single
                        // separator.
                        url1 = AppHelper.trimSlashes(url1);
                        mInitialUrl = ApiEndpoint.getCatalogUrlCreation.getApiUrl(getActivity()) + "/" + url1 + append;
                        if (AppHelper.isShakeEnabled(getContext())) {
                            AnalyticsEvents.sendEvent("shake", "shake_catalog | default", AppHelper.getShakeRange(getContext()) + "|" + mInitialUrl);
                        }
                    }
                    initialUrl = mInitialUrl;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Without an initial url nothing is requested; the failure is only logged when the
                // caller's names are in the arguments.
                if (mInitialUrl == null) {
                    if (getArguments().getString("source_activity") != null
                            && getArguments().getString("extra_source_activity") != null) {
                        AppHelper.logException("Error in onCreateView in ItemGridFrag \r\n mInitialUrl=null "
                                + " \r\n Calling Activity: "
                                + getArguments().getString("source_activity")
                                + " \r\n Extras: "
                                + getArguments()
                                .getString("extra_source_activity"), false);

                    }
                } else {
                    // Also stores the url in initialUrl before sending it as request 17.
                    startedLoading = loadUrl(stripLeadingSlash(mInitialUrl), 17);
                }

                if (getActivity() instanceof CatalogActivity) {
                    ((CatalogActivity) getActivity()).setShouldRefresh(true);
                }
                break;
        }
        return startedLoading;
    }

    /**
     * The request id set here is the pageIndex that the response handlers switch on. Nothing is
     * sent while the fragment has no activity.
     */
    private boolean loadUrl(String url, int pageIndex) {
        // Recorded before the pincode is added, so containsAllFacets compares against the catalog
        // url alone.
        lastRequestUrl = url;
        // The pincode is joined with "&", so the url is expected to carry a query already, as the
        // rows and offset parameters give it.
        if (AppHelper.isPincodeEnabled()) {
            url = url + "&pincode=" + AppHelper.getSavedPincode(getContext());
        }
        if (getActivity() != null) {
            ChainedRequest request = CacheRouter.getInstance().postRawDataAlternate(getActivity(), null, getClassName(), url);
            request.performRequest(this).setRequestId(pageIndex);
            request.execute();
        }
        return false;
    }

    /**
     * Needs the root view, since it shows the progress overlay and hides the panel and the count.
     * A null url rebuilds the current listing from the catalog with page -1. A given url gets the
     * same rows and offset parameters as the default request and becomes initialUrl.
     */
    private boolean requestPage(int pageIndex, String url, int page) {
        if (rootView == null) return false;

        boolean success = false;
        if (rootView != null) {
            setProgressVisible(rootView
                    .findViewById(R.id.drawer_layout), true);
            rootView.findViewById(R.id.sliding_layout).setVisibility(View.GONE);
        }
        totalCountView.setVisibility(View.GONE);
        if (url == null) {
            success = loadUrl(
                    buildCatalogUrl(page, false, catalog.getSortSettings(), catalog.getIdentifiers(), getArguments().getString("url")), pageIndex);
        } else {
            String url1 = null;
            try {
                String append = "";
                if (url.contains("?") || url.contains("%3F")) {
                    append = "&rows=24&o=0";
                } else {
                    append = "?rows=24&o=0";
                }
                url = AppHelper.trimSlashes(url);
                url1 = ApiEndpoint.getCatalogUrlCreation.getApiUrl(getActivity()) + "/" + url + append;
                initialUrl = url1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            success = loadUrl(url1, pageIndex);
        }
        return success;
    }

    /**
     * The url is stored in the arguments so that later rebuilds, refine and share urls start from
     * it, then it is requested under the given id. Navigation mode 0 is
     * ActionBar.NAVIGATION_MODE_STANDARD.
     */
    public void updateUrl(int pageIndex, String url) {
        getArguments().putString("url", url);
        if (catalog != null && catalog.getRefineData() != null) {
            catalog.getRefineData().setUrl(url);
        }
        requestCatalog(pageIndex, url);
        ActionBar actionBar = ((CatalogActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null)
            actionBar.setNavigationMode(0);
    }

    /**
     * After a re-attach an existing adapter gets the new activity as its context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (adapter != null) {
            adapter.setContext(activity);
        }
    }

    /**
     * The host must implement SortListener or attach fails with a RuntimeException; onDetach
     * clears the reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof SortListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnSortClickedListener");
        }
        this.sortListener = (SortListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sortListener = null;
    }

    /**
     * Passes the fragment's arguments plus product fields, row, column, 1-based position and a
     * card-sized image url to the details screen. is_biddable is true only when the rating is zero
     * or below and the product is a new arrival. actionField is Catalog when the category name is
     * blank and Search otherwise. When a callback is set the click event is tracked and its bundle
     * merged into the intent. The result arrives as request 100.
     */
    private void openProductDetails(FragmentActivity activity, String sku, CatalogProduct item, View view, int row, int col, int index, ProductItem saleItem) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtras(getArguments());
        intent.putExtra("url", item.getSku());
        intent.putExtra("source_activity", "CatalogActivity");
        intent.putExtra("extra_source_activity", "SKU: " + item.getSku());
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.pdpCallerSku, item.getSku());
        bundle.putString(AppConstants.pdpCallerName, item.getBrandName());
        bundle.putString(AppConstants.pdpCallerBrand, item.getImageUrl());
        bundle.putBoolean("is_biddable", (item.getRating() <= 0.0 ? item.isNewArrival() : false));
        if (catalog != null && StringHelper.isBlank(catalog.getCategoryName())) {
            bundle.putString("actionField", "Catalog");
        } else {
            bundle.putString("actionField", "Search");
        }
        bundle.putString(AppConstants.pdpCallerPrice, item.getPriceText());
        bundle.putInt("position", index);
        bundle.putString(AppConstants.pdpCallerSplPrice, item.getSpecialPrice());
        bundle.putString(AppConstants.pdpCallerMaxSavePercent, item.getCurrency());
        bundle.putString(AppConstants.pdpCallerImage, AppHelper.buildImageUrlForView(getContext(), item.getColor(), cardHeight, cardWidth));
        bundle.putInt("item_row", row);
        bundle.putInt("item_column", col);
        // Only a sale that matched this listing's url is passed on.
        if (saleTimerShown)
            bundle.putParcelable("PDP_SALE_TIMER", saleItem);
        intent.putExtras(bundle);
        if (adapter != null) {
            int childCount = recyclerView.getChildCount();
            int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int j = 0; j < childCount; j++) {
                recyclerView.getChildAt(firstVisibleItem + j);
            }
        }
        intent.putExtra(AppConstants.catalogHeading, catalog.getHeading());
        intent.putExtra(AppConstants.catalogFooter, catalog.getFooter());
        intent.putExtra(AppConstants.catalogCouponCode, catalog.getCouponCode());

        if (callbacks != null) {
            final MynacoEvent mynacoEvent = buildProductClickEvent(item);
            callbacks.track(mynacoEvent);
            intent.putExtras(callbacks.createBundle(mynacoEvent));
        }
        startActivityForResult(intent, 100);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A link from ReturnManager opens the web add-to-cart page with the chosen option's code as
     * the only sku. A blank link, or an error, falls back to the in-app add-to-cart screen. Each
     * callback returns at once when the fragment is inactive, since the screen may be gone by
     * then.
     */
    private void startAddToCart(final FragmentActivity activity, final String sku, final CatalogProduct item, final View view, final int row, final int col, final Option option) {
        requestService.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int taskId) {
                if (isFragmentInactive()) {
                    return;
                }
                String link = ReturnManager.getAddToCartLink(getContext());
                if (StringHelper.isBlank(link))
                    onError(taskId);
                else {
                    ArrayList<String> sku = new ArrayList<String>();
                    sku.add(option.getCode());
                    WebHelper.openWebPageWithSkus(link, "", sku, getContext());
                }
            }

            @Override
            public void onError(int taskId) {
                if (isFragmentInactive()) {
                    return;
                }
                openAddToCart(activity, sku, item, view, row, col, option);
            }

            @Override
            public void onLoadingFinished() {
                if (isFragmentInactive()) {
                    return;
                }
                dismissProgress();
            }
        });
    }

    /**
     * Same extras as the details screen, plus the chosen option's code as addToCartSku and its
     * label as the selected size; the sku is passed as the url extra.
     */
    private void openAddToCart(FragmentActivity activity, String sku, CatalogProduct item, View view, int row, int col, Option option) {


        Intent intent = new Intent(activity, AddToCartFromCatalog.class);
        intent.putExtras(getArguments());
        intent.putExtra("url", sku);
        intent.putExtra("source_activity", "CatalogActivity");
        intent.putExtra("extra_source_activity", "SKU: " + item.getSku());
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.pdpCallerSku, item.getSku());
        bundle.putString(AppConstants.pdpCallerName, item.getBrandName());
        bundle.putString(AppConstants.pdpCallerBrand, item.getImageUrl());
        bundle.putString(AppConstants.pdpCallerPrice, item.getPriceText());
        bundle.putBoolean("is_biddable", (item.getRating() <= 0.0 ? item.isNewArrival() : false));
        bundle.putString(AppConstants.pdpCallerSplPrice, item.getSpecialPrice());
        bundle.putString(AppConstants.pdpCallerMaxSavePercent, item.getCurrency());
        bundle.putString("addToCartSku", option.getCode());
        if (catalog != null && StringHelper.isBlank(catalog.getCategoryName())) {
            bundle.putString("actionField", "Catalog");
        } else {
            bundle.putString("actionField", "Search");
        }
        bundle.putString(AppConstants.pdpSizeSelected, option.getLabel());
        bundle.putString(AppConstants.pdpCallerImage, AppHelper.buildImageUrlForView(getContext(), item.getColor(), cardHeight, cardWidth));
        bundle.putInt("item_row", row);
        bundle.putInt("item_column", col);
        intent.putExtras(bundle);
        if (adapter != null) {
            int childCount = recyclerView.getChildCount();
            int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int j = 0; j < childCount; j++) {
                recyclerView.getChildAt(firstVisibleItem + j);
            }
        }
        intent.putExtra(AppConstants.catalogHeading, catalog.getHeading());
        intent.putExtra(AppConstants.catalogFooter, catalog.getFooter());
        intent.putExtra(AppConstants.catalogCouponCode, catalog.getCouponCode());

        startActivityForResult(intent, 100);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs for responses delivered through onBlock. Status 1 dismisses progress and reports the
     * failure by request id. Status 6 applies the response as executeResult does. Status 5 joins
     * the warnings. The keyboard is hidden in every case.
     */
    public void handleBlockResponse(ResponseHolder holder) {
        if (holder.getMaxRetries() == 1) {
            dismissProgress();
            int pageIndex = holder.getPageIndex();
            switch (pageIndex) {
                case 8:
                    break;
                // A failed next page doubles the backoff and records the time, then
                // updateShowMoreResponse stops the spinner.
                case 10:
                    showDefaultError();
                    showMoreHit = false;
                    lastLoadTime = System.currentTimeMillis();
                    lastHitSuccessful = false;
                    showMoreFactor *= 2;
                    updateShowMoreResponse(holder);
                    break;
                case 13:
                    AppHelper.showToast(getActivity(), holder.getRequestId());
                    break;
                case 98:
                    showDefaultError();
                    break;
                case 17:
                    AppHelper.showToast(getActivity(), holder.getRequestId());
                    break;
                case 18:
                    AppHelper.setViewTreeEnabled(rootView.findViewById(R.id.drawer_layout), true);
                    ((SlidingUpPanelLayout) rootView
                            .findViewById(R.id.sliding_layout)).collapsePanel();
                    AppHelper.showToast(getActivity(), holder.getRequestId());
                    break;
                default:
                    break;
            }
        } else if (holder.getMaxRetries() == 6) {
            // Request 13 resumes the host's pending action only when the callback reports it
            // selected.
            switch (holder.getPageIndex()) {
                case 98:
                    updateCatalogResponse(holder, 98);
                    break;
                case 10:
                    updateShowMoreResponse(holder);
                    break;
                case 11:
                case 12:
                    break;
                case 13:
                    if (holder.getCallback().isSelected() && getActivity() != null) {
                        ((BaseActivity) getActivity()).resumePendingAction((BaseActivity) getActivity(),
                                ((BaseActivity) getActivity()).pendingAction,
                                ((BaseActivity) getActivity()).pendingData);
                    }
                    break;
                case 17:
                    updateCatalogResponse(holder, 17);
                    AnalyticsTracker.trackScreenView(getArguments(), "cat_/" + (catalog.getRefineData() != null ? catalog.getRefineData().getUrl() : ""), getContext());
                    break;
                case 18:
                    try {
                        ((SlidingUpPanelLayout) rootView
                                .findViewById(R.id.sliding_layout)).collapsePanel();
                        if (holder.getMaxRetries() == 6) {
                            updateCatalogResponse(holder, 18);
                        } else {
                            catalog = new CatalogResponse(catalogBackup);
                        }
                        AppHelper.setViewTreeEnabled(rootView.findViewById(R.id.drawer_layout), true);
                        catalogBackup = null;
                    } catch (Exception ex) {
                        AppHelper.logException("Exception in UpdateUi RefineActivity" + ex.getMessage(), false);
                    }
                    break;
                default:
                    break;
            }
        } else if (holder.getMaxRetries() == 5) {
            // Warnings are joined with no separator, so "A" and "B" show as "AB". A message
            // starting with "{" is taken for a JSON body and not shown.
            dismissProgress();
            String message = null;
            if (holder.getWarnings() != null && holder.getWarnings().size() > 0) {
                for (int i = 0; i < holder.getWarnings().size(); i++) {
                    if (message == null) {
                        message = holder.getWarnings().get(i);
                    } else
                        message = message + holder.getWarnings().get(i);
                }
            }

            if ((message != null) && !(message.startsWith("{"))) {
                switch (holder.getPageIndex()) {
                    case 17:
                    case 18:
                        showError(message);
                        break;
                    default:
                        showError(message);
                        break;
                }
            }
        }
        AppHelper.hideKeyboard((Context) getActivity());

    }

    /**
     * popBackPending is set when a sort or filter reload finished while no activity was attached;
     * the pop is done here instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppHelper.onAppResumed(getContext());
        if (popBackPending && getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        onStateChanged();
    }


    @Override
    public void onBlock(ResponseHolder holder) {
        holder.getPageIndex();
        handleBlockResponse(holder);
    }

    /**
     * Removes one leading slash only: "/a/b" gives "a/b" and "//a" gives "/a".
     */
    private String stripLeadingSlash(String url) {
        if (url.startsWith("/")) {
            return url.substring(1);
        } else {
            return url;
        }
    }

    /**
     * Event 1001 removes this fragment from its activity.
     */
    @Override
    public void onIndexedEvent(int id, Object data) {
        switch (id) {
            case 1001:
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every next-page outcome. The spinner is stopped and loadingData cleared first. A
     * response with status 6 is first marked as failed, and is marked successful only if it brings
     * products, so an empty page still doubles the backoff, for example from 2 to 4 seconds.
     */
    private void updateShowMoreResponse(ResponseHolder holder) {
        swipeRefresh.setRefreshing(false);
        animateSlideDown();

        loadingData = false;
        if (holder.getMaxRetries() == 6) {
            showMoreHit = false;
            lastHitSuccessful = false;
            showMoreFactor *= 2;
            lastLoadTime = System.currentTimeMillis();
            // No data means nothing can be appended; the payload is logged and the failure state
            // kept.
            if (holder.getRawData() == null) {
                AppHelper.logException("Error in updateCatalogShowMoreResponse in ItemGridFrag \r\n catalogData response= "
                        + holder.getPayload(), false);
                return;
            }
            CatalogResponse mCatalog = (CatalogResponse) holder.getRawData();
            if (callbacks != null)
                callbacks.track(buildProductListEvent(mCatalog));
            // A next page can arrive after the catalog was cleared; an empty catalog is created so
            // the products can be appended.
            if (catalog == null)
                catalog = new CatalogResponse();
            if (mCatalog != null && catalog != null && mCatalog.getProducts().size() > 0) {
                lastHitSuccessful = true;
                showMoreFactor = 2;
                int oldPage = catalog.getPageNumber();
                oldPage += 1;
                CatalogGridAdapter adapter = (CatalogGridAdapter) recyclerView.getAdapter();
                // New products are appended to the shared list and prepareItems then re-runs on
                // it, so the marker rows are redone at its head.
                catalog.getProducts().addAll(mCatalog.getProducts());
                prepareItems(catalog);
                adapter.setLongPressEnabled(gridMode);
                // The adapter gets the whole list and the count of new products.
                adapter.appendItems(catalog.getProducts(),
                        mCatalog.getProducts().size());
                totalCount = catalog.getTotalCount();
                // The page number counts loaded pages; the scroll listener compares page number
                // times page count with the total to decide whether more pages exist.
                catalog.setPageNumber(oldPage);
                insertAssistedFacet();
            }
        } else {
            // Any other status blocks further next-page requests until the scroll listener clears
            // loadingMore.
            loadingMore = true;
        }
    }

    /**
     * Replaces the catalog with the response. When it has products, the assisted filter is
     * requested and the tabs and category names rebuilt; the view is then refreshed for any
     * non-null response.
     */
    private void updateCatalogResponse(ResponseHolder holder, int requestType) {
        catalog = (CatalogResponse) holder.getRawData();
        if (catalog != null) {
            if (catalog != null && catalog.getProducts().size() != 0) {
                fetchUserFilters();
                setupTabs(false);
                categoryNames = buildCategoryList();
            }
            // The referrer from a deep link applies only until the first response arrives.
            referrerUrl = "";
            refreshCatalogView();
            refreshFilters();
        }

    }

    /**
     * Collects the fallback values of enabled options in the first filter titled Categories,
     * matched ignoring case. If none is enabled or no such filter exists, a second pass returns
     * every option's fallback value. Options A enabled, B and C give [A]; none enabled gives [A,
     * B, C]. Returns null when there are no filters and an empty list when no Categories filter
     * exists.
     */
    private ArrayList<String> buildCategoryList() {
        ArrayList<String> categoryList = new ArrayList<>();
        if (catalog != null && catalog.getRefineData() != null
                && (catalog.getRefineData().getFilters() != null)
                && (catalog.getRefineData().getFilters().size() != 0)) {
            boolean categoryFound = false;
            for (int i = 0; i < catalog.getRefineData().getFilters().size(); i++) {
                if (StringHelper.equalsIgnoreCaseNullSafe(catalog.getRefineData().getFilters().get(i)
                        .getTitle(), "Categories")) {
                    categoryFound = true;
                    for (int k = 0; k < catalog.getRefineData().getFilters().get(i).getOptions().size(); k++) {
                        if (catalog.getRefineData().getFilters().get(i).getOptions().get(k).isEnabled()) {
                            categoryList.add(catalog.getRefineData().getFilters().get(i).getOptions().get(k).getFallbackValue());
                        }
                    }
                    break;
                }
            }
            if (!categoryFound || categoryList.size() == 0) {
                for (int i = 0; i < catalog.getRefineData().getFilters().size(); i++) {
                    if (StringHelper.equalsIgnoreCaseNullSafe(catalog.getRefineData().getFilters().get(i)
                            .getTitle(), "Categories")) {
                        for (int k = 0; k < catalog.getRefineData().getFilters().get(i).getOptions().size(); k++) {
                            categoryList.add(catalog.getRefineData().getFilters().get(i).getOptions().get(k).getFallbackValue());
                        }
                        return categoryList;
                    }
                }
            }
            return categoryList;
        } else {
            return null;
        }
    }

    /**
     * Lets the host push a catalog in; the assisted filter is requested and the grid and tabs
     * rebuilt from it.
     */
    public void setCatalogAndRefresh(CatalogResponse mCatalog) {
        catalog = mCatalog;
        fetchUserFilters();
        refreshCatalogView();
        refreshTabs();
        refreshFilters();

    }

    private void refreshTabs() {
        setupTabs(false);
    }

    /**
     * Rebuilds the tabs, then sets the sort subtext and enables the panel.
     */
    private void refreshFilters() {
        refreshTabs();
        updateFilterSubtext();
    }

    /**
     * The tab subtext is the selected sort's label, or the select string when no option has a sort
     * key; updateRefineSubtext may then overwrite it with the option matching the current sort.
     */
    private void updateFilterSubtext() {
        if (catalog != null) {
            Sort sort = catalog.getSortSettings();
            if (sort != null) {
                SortOption option = sort.getSelectedOption();
                if (option != null && option.getSortKey() != null) {
                    tabWidget.setFilterSubtext(option.getSortLabel());
                } else {
                    tabWidget.setFilterSubtext(getString(R.string.select));
                }
            }
            updateRefineSubtext();
            rootView.findViewById(R.id.sliding_layout).setEnabled(true);
        } else {
            rootView.findViewById(R.id.sliding_layout).setEnabled(false);
        }

    }


    /**
     * The page number is reset to 1 before the view check, so a response arriving without a view
     * still restarts paging. Both header flags are then switched on, so prepareItems can add the
     * refine and coupon rows.
     */
    private void refreshCatalogView() {
        if (catalog != null) {
            catalog.setPageNumber(1);
        }
        if (getView() == null || catalog == null) {
            return;
        }
        resetFilterState();
        prepareItems(catalog);
        updateCatalogUi();
        categoryNames = buildCategoryList();
        onStateChanged();

    }


    private void onRefineClicked() {
        AnalyticsTracker.trackEvent(null, getAnalyticsScreenName(), "Filter clicked", "Refine", null);
        openRefine(-1, null);
    }

    /**
     * The refine data travels through RemoteConfig's menu config rather than the intent. A
     * position above -1 marks an entry from the filter button and slides the screen up. The result
     * arrives as request 101.
     */
    public void openRefine(int pos, String tab) {
        if (catalog == null) {
            return;
        }
        Intent intent = new Intent((CatalogActivity) getActivity(),
                RefineActivity.class);

        if (getActivity() instanceof CatalogActivity) {
            intent.putExtra("_referrer_", ((CatalogActivity) getActivity()).buildCurrentReferrer());
        }
        RemoteConfig.getInstance(getActivity()).setMenuConfig(
                catalog.getRefineData());
        intent.putExtra("extra_facet_index", pos);
        intent.putExtra("catalog_current_view", gridMode);
        intent.putExtra("is_coming_from_fab_filter", pos > -1);
        intent.putExtra("catalog_filter", tab);
        intent.putExtra("sort_by", catalog.getSortSettings());
        intent.putExtra("header_text", catalog.getStoreName());
        intent.putExtra("total", catalog.getTotalCount());
        intent.putExtra("identifiers", catalog.getIdentifiers());
        intent.putExtra("catalog_single_selected", catalog.getQuery());
        intent.putExtra("url", getArguments().getString("url"));
        startActivityForResult(intent, 101);
        if (pos > -1) {
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_as_is);
        }
    }


    private void updateCatalogUi() {
        setupRecyclerLayout();
        String subHeader = catalog.getTotalCount() + " Products";
        // The header values are stored in the arguments as well as shown as the subtitle.
        getArguments().putString("action_bar_header_value1", catalog.getStoreName());
        getArguments().putString("action_bar_header_value2", subHeader);
        if (catalog != null && !StringHelper.isBlank(catalog.getStoreName())) {
            FbEvents.sendProductCategoryEvent(getActivity(), catalog.getStoreName());
        }
        ((BaseActivity) getActivity()).setSubtitleText(subHeader);

        // A new adapter is made on every call, sized with the current card size and column count.
        adapter = new CatalogGridAdapter(getActivity(), this, this, catalog, columnCount, this);
        adapter.setItemSize(cardHeight, cardWidth);
        adapter.setViewType(columnCount);
        if (assistedFacet != null) {
            adapter.setVisualFilter(assistedFacet);
        }
        // An empty listing opens the search screen and closes this activity through onNoResults.
        if (catalog.getProducts().size() == 0) {
            onNoResults(null, null, true);
            rootView.findViewById(R.id.sliding_layout).setVisibility(View.GONE);
            ((CatalogActivity) getActivity()).updateFab(R.id.fab_filters, -1, false);
        } else {
            rootView.findViewById(R.id.sliding_layout).setVisibility(View.VISIBLE);
            catalog.getPageInfo();
            recyclerView.setAdapter(adapter);
            adapter.setLongPressEnabled(gridMode);
            adapter.setItems(catalog.getProducts());
            updateSnackbar(null, true);
            boolean isSearch = getArguments().getBoolean("is_search");
            String searchString = getArguments().getString("search_string");
            String recentString = getArguments().getString("recent_search_string");
            // Only the first listing after a search restores the query in the search view; the
            // recent search string wins over the search string.
            if (((BaseActivity) getActivity()).isFromSearch() || isSearch) {
                ((BaseActivity) getActivity()).setFromSearch(false);
                if (StringHelper.isBlank(recentString)) {
                    setSearchText(searchString);
                } else {
                    setSearchText(recentString);
                }
            }
            ((CatalogActivity) getActivity()).setCatalog(catalog);
        }
        applyCmpgImage();
        totalCount = catalog.getTotalCount();
        if (getArguments().getBoolean("is_search", false)) {
            String searchString = getArguments().getString("search_string");
            long resultCount = catalog.getTotalCount();
            AnalyticsTracker.onPromotion("search", "searchTerm", searchString);
            AnalyticsTracker.onPromotion("search", "resultsNumber", "" + resultCount);
            if (!StringHelper.isBlank(getArguments().getString("ga_search_action_key"))) {
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "Search", getArguments().getString("ga_search_action_key"), searchString, Long.valueOf(resultCount));
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), getArguments().getString("ga_search_action_key"), searchString, Long.valueOf(resultCount));
            }
        }
        AnalyticsTracker.onPromotion("viewCatalog", "category", catalog.getStoreName());
        AnalyticsTracker.onPromotion("viewCatalog", "pageNumber", "" + catalog.getPageNumber());
        // The share url is the previous url when one exists and the url argument otherwise; it is
        // handed to the listener with the next page number.
        String urlToShare = StringHelper.isBlank(previousUrl) ?
                getArguments().getString("url") : previousUrl;
        if (catalogListener != null) {
            catalogListener.onFilterSelected(catalog.getStoreName(), buildCatalogUrl(catalog.getPageNumber() + 1, false, catalog.getSortSettings(), catalog.getIdentifiers(), urlToShare), fromRefine, catalog.getTotalCount());
        }

        lastCatalogUrl = urlToShare;
        dismissProgress();

        ((CatalogActivity) getActivity()).setLoading(false);
        updateTotalCount();
        if (callbacks != null) {
            callbacks.track(buildProductListEvent(catalog));
        }

        if (catalog != null && catalog.getSortSettings() != null) {
            AppsFlyerEvents.trackFilter(getActivity().getApplicationContext(), "af_list_view", catalog.getSortSettings().getSelectedSort(), catalog.getFilterMap(), AppHelper.getUserId(getActivity()), previousUrl, catalog.getRefineData());
        }

        saleTimerWidget.setTimerExpiredListener(this);
        // Any sale data already held is shown at once, then later changes arrive through the
        // observer.
        LiveData<ItemGroups> data = ViewModelProviders.of(this).get(SaleDetailsViewModel.class).getSaleDetails();
        if (data.getValue() instanceof ItemGroups) {
            ProductItem item = findSaleTimerItem(data.getValue());
            if (item != null) {
                showSaleTimer(item);
            }
        }
        // Old observers are removed first, because this method runs on every load and view toggle
        // and would otherwise add one observer per run.
        data.removeObservers(this);
        data.observe(this, new Observer<ItemGroups>() {
            @Override
            public void onChanged(ItemGroups groups) {
                onSaleDataChanged(groups);
            }
        });
    }

    /**
     * The catalog tracker is a shared singleton, so its items are cleared when this screen goes
     * away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BigDataCatalogTracker.getInstance().reset();
    }

    /**
     * Sends rating details with the column count and header offset on every stop while a catalog
     * is loaded.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (catalog != null) {
            BigDataEvents.sendRatingDetails(getActivity(), 17, 0, catalog, this.columnCount, getHeaderOffset(catalog));

        }
    }

    @Override
    protected void updateSnackbar(View snackbarLayout, boolean isInAnimation) {
        super.updateSnackbar(snackbarLayout, isInAnimation);
    }

    /**
     * The host's search view may be null, in which case nothing is set.
     */
    private void setSearchText(String text) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity.searchView != null) {
            activity.searchView.setQuery(text, false);
        }
    }

    /**
     * Empty queries and the recent-search label are ignored. The listing reloads as request 17,
     * and the search flag, string and action key are stored in the arguments for the analytics in
     * updateCatalogUi. Any exception is printed and the search dropped.
     */
    @Override
    public void trackSearch(String query, String gaActionKey, int locationMode, boolean dontCorrectSpelling) {
        if (!TextUtils.isEmpty(query)) {
            try {
                if (query.equalsIgnoreCase(getResources().getString(R.string.recent_search_string))) {
                    return;
                }
                ((BaseActivity) getActivity()).setFromSearch(true);
                AppHelper.hideKeyboard((Context) getActivity());
                updateUrl(17, buildSearchUrl(query, locationMode, dontCorrectSpelling));
                searchBar.setQuery(query, false);
                searchBar.clearFocus();
                getArguments().putBoolean("is_search", true);
                getArguments().putString("search_string", query);
                getArguments().putString("ga_search_action_key", gaActionKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The search term is URL-encoded and a leading slash is dropped. Skipping spelling correction
     * encodes the raw query and adds a skipSpell flag after it, as a query parameter.
     */
    private String buildSearchUrl(String query, int locationMode, boolean dontCorrectSpelling) {
        String searchUrl = null;
        // When spelling correction is skipped the raw query is used as is, with no formatting.
        if (dontCorrectSpelling) {
            searchUrl = query;
        } else {
            searchUrl = AppHelper.formatSearchTerm(getActivity(), query, false);
        }

        AppHelper.formatSearchTerm(getActivity(), query, true);
        String encodedUrl = null;
        try {
            // URLEncoder turns spaces into "+" and encodes "/" and "?", so "red shoes" with
            // correction skipped gives "red+shoes?skipSpell=1".
            encodedUrl = URLEncoder.encode(searchUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (dontCorrectSpelling) {
            encodedUrl = encodedUrl + "?skipSpell=1";
        }
        return encodedUrl.startsWith("/") ? encodedUrl.substring(1) : encodedUrl;
    }

    /**
     * Redoes the marker rows on the current catalog before redrawing, since the adapter positions
     * depend on them.
     */
    public void refreshGrid() {
        if (adapter != null && recyclerView != null) {
            prepareItems(catalog);
            adapter.notifyDataSetChanged();
        }
    }

    public void applyFacet(CatalogProduct profileView) {
        if (adapter != null) {
        }
    }


    /**
     * Counts entries with a non-zero discount among the first five products. Every marker row
     * built by createSpecialItem has a non-zero discount, so a list starting with two marker rows
     * and then a product with discount 0 gives 2.
     */
    private int countLeadingSaleItems() {
        int count = 0;
        if (catalog != null && !AppHelper.isListEmpty((List) catalog.getProducts()))
            for (int i = 0; i < catalog.getProducts().size() && i < 5; i++) {
                CatalogProduct product = catalog.getProducts().get(i);
                if (product != null && product.getDiscount() != 0)
                    count++;
            }
        return count;
    }

    /**
     * Card width is the screen width minus gaps and margins, divided by the columns, less half a
     * gap; height is width times 1.370229. With a 1080-pixel screen, 2 columns, a 16-pixel gap and
     * 24-pixel margins, the spacing is 16 + 48 = 64, an item is 508, a card 500 wide and 685 high.
     * The column count is read from resources here.
     */
    private void computeItemSizes() {
        Resources resources = getResources();
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        int screenWidth = display.getWidth();
        display.getHeight();
        columnCount = resources.getInteger(R.integer.catalog_page_col_count);
        float horizontalSpace = resources
                .getDimension(R.dimen.home_cards_horizontal_spacing);
        float totalHorizontalSpace = (columnCount - 1) * horizontalSpace
                + (2 * resources
                .getDimension(R.dimen.home_page_margins));
        float ratio = 1.370229f / 1;
        itemWidth = (int) ((int) (screenWidth - totalHorizontalSpace) / (float) columnCount);
        cardWidth = (int) (itemWidth - (horizontalSpace / 2));
        cardHeight = (int) (cardWidth * ratio);
    }

    public CatalogResponse getCatalog() {
        return catalog;
    }

    public void updateAdapterColumn(int columnCount) {
        {
            if (adapter != null)
                adapter.notifyItemInserted(columnCount);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (catalog != null && catalog.getRefineData() != null) {
            AnalyticsTracker.trackScreenView(getArguments(), "cat_/" + (catalog.getRefineData() != null ? catalog.getRefineData().getUrl() : ""), getContext());
        }
    }


    private void animateSlideDown() {
        if (getView() == null) return;
        if (isVisible || animating)
            return;
        animationDone = false;
        animating = true;
        slideAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.offer_dialog_slide_down);
        slideAnimation.setAnimationListener(this);
        slideAnimation.setFillAfter(true);
        slideAnimation.start();
    }

    @Override
    protected void onNoResults(View view, String text, boolean mHasSearchBar) {
        super.onNoResults(view, text, false);
        getActivity().overridePendingTransition(0, 0);
        boolean isSearch = getActivity().getIntent().hasExtra("is_search") ? getActivity().getIntent().getBooleanExtra("is_search", false) : false;
        ((BaseActivity) getActivity()).openSearchActivity(searchString, true, null, isSearch);
        getActivity().finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Grid mode uses two columns and recomputes card sizes; list mode uses one column and grows
     * the current card size by half. The first visible position is read before the rebuild and
     * scrolled to after it, so the user keeps their place.
     */
    public void toggleViewMode() {
        if (gridMode) {
            columnCount = 2;
            computeItemSizes();
        } else {
            columnCount = 1;
            Display display = getActivity().getWindowManager()
                    .getDefaultDisplay();
            display.getWidth();
            display.getHeight();
            // Compound assignment truncates the double result back to int: a card 501 wide becomes
            // 751. Each run in list mode grows the size from its current value.
            cardWidth += 0.5 * cardWidth;
            cardHeight += 0.5 * cardHeight;

        }
        if (catalog != null) {
            int firstPosition = getFirstVisiblePosition();
            prepareItems(catalog);
            updateCatalogUi();

            scrollToPosition(firstPosition);
        }


    }

    public String getAnalyticsScreenName() {
        return gridMode ? "Catalog" + "|Grid" : "Catalog" + "|List";
    }

    /**
     * A position outside the filter list is tracked as All Filters.
     */
    public void trackFabFilter(int filterPosition) {
        String filterName = "All Filters";
        if (catalog != null && catalog.getRefineData().getFilters() != null && filterPosition > -1 && filterPosition < catalog.getRefineData().getFilters().size()) {
            filterName = catalog.getRefineData().getFilters().get(filterPosition).getTitle();
        }
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), "FABFilter", filterName, null);
    }

    /**
     * Results are routed by result code, not by request code, except for RESULT_OK, which checks
     * request 9. Result code 1000 is handled apart: it opens the favourite shop at the returned
     * index when that extra is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != 1000) {
            switch (resultCode) {
                // The filter url is announced again with the last share url, so the host shows the
                // same listing.
                case 100:
                    if (catalogListener != null) {
                        if (catalog != null)
                            catalogListener.onFilterSelected(catalog.getStoreName(), buildCatalogUrl(catalog.getPageNumber() + 1, false, catalog.getSortSettings(), catalog.getIdentifiers(), lastCatalogUrl), fromRefine, catalog.getTotalCount());
                    }
                    break;
                // A refine result resets the backoff and failure state and saves the refine flag.
                case 101:
                    totalCountView.setAlpha(1f);
                    this.setShowMoreFactor(2);
                    AppHelper.saveRefineFlag(true, getContext());
                    break;
                case Activity.RESULT_OK:
                    // The show-me-more pick (request 9) maps each option to its listing url, the
                    // options picked coming last: the listing loads the last one's url.
                    if (requestCode == 9) {
                        try {
                            JSONObject picked = new JSONObject(data.getStringExtra("DATA_BOOST_VALUE"));
                            String url = null;
                            for (Iterator<String> keys = picked.keys(); keys.hasNext(); ) {
                                url = picked.getString(keys.next());
                            }
                            updateUrl(17, url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (data.getExtras() != null && data.getExtras().containsKey("fav_shop_clicked_index")) {
            openFavShop(data.getExtras().getInt("fav_shop_clicked_index"));
        }

    }

    public boolean isListMode() {
        return columnCount == 1;
    }


    /**
     * The terms dialog lists the catalog's tags. The fragment manager is chosen by platform
     * version, and showing it after state is saved is skipped.
     */
    private void showTermsDialog() {
        DialogParams dialogParams = new DialogParams(1020, "Terms and "
                + "Conditions", null, "");
        dialogParams.setCancelable(false);
        dialogParams.setPositiveButton("Ok. I GOT IT");
        dialogParams.setThemeId(3);
        dialogParams.setAnimated(false);
        dialogParams.getItems().addAll(catalog.getTags());
        try {
            TncDialog.newInstance(dialogParams).show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? getFragmentManager()
                            : getChildFragmentManager(),
                    dialogParams.getDialogTag());
        } catch (IllegalStateException e) {
            // Can't do transaction since state is saved.
        }
    }

    /**
     * Does nothing when the catalog has no coupon; otherwise copies it, logs it and confirms with
     * a toast.
     */
    private void copyCoupon() {

        if (StringHelper.isBlank(catalog.getCouponCode()))
            return;
        AppHelper
                .copyToClipboard(getActivity(), catalog.getCouponCode());
        AnalyticsTracker.trackEvent(null, getAnalyticsScreenName(), "Copy_Voucher", catalog
                .getCouponCode(), null);
        AppHelper
                .showToast(getActivity(), getActivity().getString(R.string.coupon_code)
                        + " '" + catalog.getCouponCode()
                        + getActivity().getString(R.string.copied));
    }

    /**
     * Orientation 1 is vertical. The span lookup gets the same list object the adapter shows, so
     * appended pages and inserted rows are seen without a new lookup. The old scroll listener is
     * removed so only one ever runs.
     */
    private void setupRecyclerLayout() {
        if (catalog == null || catalog.getProducts() == null) {
            return;
        }

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount, 1, false);
        ItemSpanSizeLookup spanSizeLookup = new ItemSpanSizeLookup(catalog.getProducts(), columnCount);
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setHasFixedSize(true);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            // This column count comes from resources and shadows the fragment's field, so the
            // scroll indices follow the resource value.
            private int columnCount = getResources().getInteger(R.integer.catalog_page_col_count);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();

                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                // One past the last visible position: first visible 10 with 6 children gives 16,
                // which in two columns is column 0 of row 8.
                lastItemIndex = (visibleItemCount + firstVisibleItem);
                lastColumnIndex = lastItemIndex % columnCount;
                lastRowIndex = lastItemIndex / columnCount;

                // loadingMore is cleared once the first visible position plus four rows is at most
                // the item count, for example 40 + 8 ≤ 50.
                if (loadingMore && (firstVisibleItem + (columnCount * 4)) <= totalItemCount) {
                    loadingMore = false;
                }

                // Shows the spinner when the end of the list is reached while a next-page load is
                // still running and more pages exist.
                if (loadingData && showMoreHit && lastItemIndex == totalItemCount && totalItemCount != 0
                        && (catalog.getPageNumber() * (catalog.getPageCount())) < catalog.getTotalCount() && !loadingMore) {
                    swipeRefresh.setRefreshing(true);
                }

                // preload the next page when close to the end of the list
                if ((lastHitSuccessful || System.currentTimeMillis() - lastLoadTime > showMoreFactor * 1000)
                        && !showMoreHit
                        && catalog.getTotalCount() >= catalog.getPageCount()
                        && (totalItemCount - lastItemIndex) <= 16
                        && totalItemCount != 0
                        && (catalog.getPageNumber() * (catalog.getPageCount())) < catalog.getTotalCount() && !loadingData && !loadingMore) {
                    // With page 2 of 24 and a total of 100, 48 < 100 means more pages exist; 50
                    // items with the last visible at 36 leave 14, within 16, so the next page is
                    // requested.
                    showMoreHit = true;
                    loadProducts();
                }
                // Once the first item is fully visible, pull-to-refresh is turned off.
                if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(gridLayoutManager);
        setupItemDecoration();
    }

    /**
     * Made once, with the product list of the catalog shown at that time. It is removed before
     * being added so the view never holds it twice.
     */
    private void setupItemDecoration() {
        if (itemDecoration == null) {
            itemDecoration = new ProductSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.catalog_item_spacing), catalog.getProducts());
        }
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);

    }

    private void scrollToPosition(int position) {
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the cast holds for the layouts set here.
     */
    private int getFirstVisiblePosition() {
        if (recyclerView.getLayoutManager() != null) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * A visual filter tap needs a network connection. For a price facet the option's encoded value
     * becomes the sort field. The url is rebuilt from the search string in search mode and the url
     * argument otherwise, and sent as request 18.
     */
    @Override
    public void onItemClick(RefineAttribute filter, FilterOption option) {
        if (AppHelper.isNetworkConnected(getContext())) {
            showDialog("Loading...", true);
            if (assistedFacet.getTitle().equals("facet_price")) {
                catalog.getRefineData().setSortField(option.getEncodedValue());
            }
            String urlToBeLoaded = getArguments().getBoolean("is_search") ? getArguments().getString
                    ("search_string") : getArguments().getString("url");
            String catalogUrl = buildCatalogUrl(-1, false,
                    catalog.getSortSettings(),
                    catalog.getIdentifiers(), urlToBeLoaded);
            if (filter != null && option != null) {
                AnalyticsTracker.trackEvent(null, getAnalyticsScreenName(), "Visual Filter Clicked", filter.getTitle() + "|" + option.getKey());
                AnalyticsEvents.sendEvent("visual_filters", "clicked|" + filter.getTitle() + "|" + option.getKey(), catalog.getTrackingInfo() + "|" + catalogUrl);
            }
            loadUrl(catalogUrl, 18);
        }
    }

    @Override
    public void onItemClick(RefineAttribute filter) {
        openRefine(-1, filter.getTitle());
    }

    /**
     * Actions: 1 opens a product, with locationTaskMode as its adapter position; 2 runs a keyword
     * search without spelling correction; 4 shows the terms for mode 0 or copies the coupon for
     * mode 1; 8 clears the refine flag; 9 asks for show-me-more options, which return to
     * openShowMeMore through request 9.
     */
    @Override
    public void onItemClick(View view, Object data, int locationTaskMode, int action) {
        switch (action) {
            case 1:
                onProductClick(view, data, locationTaskMode);
                break;
            case 2:
                trackSearch((String) data, "KeywordSearch", -1, true);
                break;
            case 4:
                if (locationTaskMode == 0)
                    showTermsDialog();
                else if (locationTaskMode == 1)
                    copyCoupon();
                break;
            case 8:
                setRefineOpen(false);
                break;
            case 9:
                showMeMoreItem = (CatalogProduct) data;
                ChainedRequest request = CacheRouter.getInstance().createShowMeMoreRequest(getActivity(), getClassName(), showMeMoreItem.getSku());
                request.performRequest(this).setRequestId(9);
                request.execute();
                break;
            default:
                break;
        }
    }

    /** Opens the "show me more" screen with the options the server gave for the product whose show-more was tapped. */
    private void openShowMeMore(ProductBundle options) {
        Intent intent = new Intent(getActivity(), ShowMeMoreActivity.class);
        intent.putExtra("SHOW_ME_MORE", options);
        intent.putExtra("CATALOG_ITEM", showMeMoreItem);
        intent.putExtra("ITEM_IMG", AppHelper.buildImageUrlForView(getContext(), showMeMoreItem.getImageUrl(), cardHeight, cardWidth));
        startActivityForResult(intent, 9);
    }

    /**
     * The adapter position minus the header rows gives the product index. Position 7 with 3 header
     * rows and 2 columns gives index 4, row 2, column 0 and position 5 for the details screen. Any
     * exception drops the rest of the click silently.
     */
    private void onProductClick(View view, Object data, int locationTaskMode) {
        try {
            CatalogProduct product = (CatalogProduct) data;
            AppPreferences.getInstance(getActivity()).putInt("catalog_position", locationTaskMode + 1);
            int itemIndex = locationTaskMode - getHeaderOffset(catalog);
            int rowIndex = itemIndex / columnCount;
            int columnIndex = itemIndex % columnCount;
            openProductDetails(getActivity(), product.getSku(), product, view, rowIndex, columnIndex, itemIndex + 1, saleTimerWidget.getSaleTimerItem());
            String sku = product.getSku();
            // The price text is parsed as a double and truncated to a whole number.
            long price = (long) Double.parseDouble(product.getPriceText());
            AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), "PDV", itemIndex + "|" + catalog.getProducts().size() + "|" + sku, Long.valueOf(price));
            AnalyticsTracker.trackEvent(null, getAnalyticsScreenName(), "ScrollDepth", itemIndex + "/" + catalog.getProducts().size(),
                    null);
            AnalyticsEvents.sendEvent("Catalog", "Product_click", product.getSku() + "|" + itemIndex);
            trackProductClick(product, itemIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the position and view reported by onViewPosition, so that call must come before this
     * one.
     */
    public void onProductSelected(CatalogProduct item, Option addToCartSKU) {
        AppPreferences.getInstance(getActivity()).putInt("catalog_position", selectedIndex + 1);
        // The tapped adapter position minus the header count gives the product index.
        int position = selectedIndex - getHeaderOffset(catalog);
        int rowIndex = position / columnCount;
        int columnIndex = position % columnCount;
        startAddToCart(getActivity(), item.getSku(), item, selectedView, rowIndex, columnIndex, addToCartSKU);
        String sku = item.getSku();
        // Parses the price text as a double and truncates it. A price that does not parse is
        // tracked without a value.
        Long price = null;
        try {
            price = (long) Double.parseDouble(item.getPriceText());
        } catch (NumberFormatException e) {
        }
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), "PDV", position +
                "|" + catalog.getProducts().size() + "|" + sku, price);
        AnalyticsTracker.trackEvent(null, getAnalyticsScreenName(), "ScrollDepth", position + "/" + catalog.getProducts().size(), null);
        trackProductClick(item, position);
    }

    /**
     * Positions are 0-based here and reported 1-based.
     */
    private void trackProductClick(CatalogProduct item, int position) {
        if (item != null)
            AnalyticsTracker.onProductImpression(AnalyticsTracker.createProduct(item.getSku(), item.getBrandName(), "", item.getImageUrl(), item.getDescription(), position + 1));
    }

    // number of header rows placed before the first product
    private int getHeaderOffset(CatalogResponse catalog2) {
        // The base of 2 matches the two marker rows addSpecialItems always adds. The same
        // conditions that add the refine and coupon rows add one each here, so product indices
        // stay aligned with adapter positions.
        int headerSize = 2;
        if (catalog2 != null && catalog2.isRefineOpen() && isRefineOpen()) {
            headerSize = headerSize + 1;
        }
        if (hasCouponBanner() && isFiltersOpen()) {
            headerSize = headerSize + 1;
        }
        return headerSize;
    }

    /**
     * Drops a leading discount-1 row and a following discount-6 row, then inserts new rows at the
     * head. Each insert goes to index 0, so the last added comes first: the head reads 1, 6, then
     * the coupon row 4, then refine row 2 or 3, when those are present.
     */
    private void addSpecialItems(CatalogResponse catalog2) {
        if (catalog2 == null || catalog2.getProducts() == null || catalog2.getProducts().size() == 0) {
            return;
        }
        CatalogProduct product;

        if (catalog2.getProducts().get(0).getDiscount() == 1) {
            catalog2.getProducts().remove(0);
        }

        if (catalog2.getProducts().get(0).getDiscount() == 6) {
            catalog2.getProducts().remove(0);
        }
        // Both the catalog's refine flag and the fragment's must be set; the catalog's filters
        // flag chooses row 3 over row 2.
        if (catalog2.isRefineOpen() && isRefineOpen()) {
            if (catalog2.isFiltersOpenFlag()) {
                product = createSpecialItem(3);
                catalog2.getProducts().add(0, product);
            } else {
                product = createSpecialItem(2);
                catalog2.getProducts().add(0, product);
            }
        }

        if (hasCouponBanner() && isFiltersOpen()) {
            product = createSpecialItem(4);
            catalog2.getProducts().add(0, product);
        }

        product = createSpecialItem(6);
        catalog2.getProducts().add(0, product);

        product = createSpecialItem(1);
        catalog2.getProducts().add(0, product);

    }

    /**
     * A marker row: an available product with no sku, whose discount carries its row type.
     */
    private CatalogProduct createSpecialItem(int discount) {
        CatalogProduct product;
        product = new CatalogProduct();
        product.setAvailable(true);
        product.setDiscount(discount);
        return product;
    }

    /**
     * True only when the page info has both a non-blank prefix and a non-blank suffix.
     */
    private boolean hasCouponBanner() {
        if (catalog != null && catalog.getPageInfo() != null) {
            return !(StringHelper.isBlank(catalog.getPageInfo().getPrefix()) || StringHelper.isBlank(catalog.getPageInfo().getSuffix()));
        }
        return false;
    }

    /**
     * A total of zero hides the count view.
     */
    private void updateTotalCount() {
        if (catalog != null && catalog.getTotalCount() > 0) {
            totalCountView.setVisibility(View.VISIBLE);
            totalCountView.setText(catalog.getTotalCount() + " Products");
        } else {
            totalCountView.setVisibility(View.GONE);
        }
    }

    private void trimLeadingItems(CatalogResponse catalog) {
        if (catalog == null || catalog.getProducts() == null || catalog.getProducts().size() == 0) {
            return;
        }
        // only the special rows (no product, their type as the discount) are trimmed
        while (catalog.getProducts().size() > 0) {
            if (catalog.getProducts().get(0).getViewType() != 0) {
                catalog.getProducts().remove(0);
            } else {
                break;
            }
        }
    }

    /**
     * Both the trim and the removals at the start of addSpecialItems run before new head rows are
     * inserted.
     */
    private void prepareItems(CatalogResponse catalog) {
        if (catalog == null || catalog.getProducts() == null || catalog.getProducts().size() == 0) {
            return;
        }
        trimLeadingItems(catalog);
        addSpecialItems(catalog);
    }

    public boolean isRefineOpen() {
        return refineOpen;
    }

    public void setRefineOpen(boolean refineOpen) {
        this.refineOpen = refineOpen;
    }

    public boolean isFiltersOpen() {
        return filtersOpen;
    }

    public void setFiltersOpen(boolean filtersOpen) {
        this.filtersOpen = filtersOpen;
    }

    /**
     * Switches both header flags on, so the next prepareItems can add the refine and coupon rows.
     */
    private void resetFilterState() {

        setRefineOpen(true);
        setFiltersOpen(true);
    }

    private void trackSortClick() {
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), "Sort_Clicked");

    }

    /**
     * Collapses the sort settings and sets the tab subtext to the label of the option whose order
     * equals the selected sort and whose name equals the sort param; with several matches the last
     * one wins. Panel touch is turned on afterwards.
     */
    private void updateRefineSubtext() {

        Sort sort = catalog.getSortSettings();
        if (sort != null) {
            sort.setExpanded(false);
            if (tabWidget != null) {

                for (int counter = 0; counter < sort.getAllOptions().size(); counter++) {
                    if (sort.getSelectedSort().equals(sort.getAllOptions().get(counter).getSortOrder())
                            && sort.getSortParam().equals(sort.getAllOptions().get(counter).getSortName())) {
                        tabWidget.setFilterSubtext(sort.getAllOptions().get(counter).getSortLabel());
                    }
                }

            }

        }
        ((SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout)).setTouchEnabled(true);

    }

    /**
     * Refreshing puts the spinner at half the screen height less 100 dp, otherwise at full height
     * less 100 dp: on a 1920-pixel screen with density 3 that is 660 or 1620. The pull gesture is
     * turned off in both cases.
     */
    private void setRefreshingState(final boolean refreshing) {

        if (swipeRefresh != null && isAdded()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (refreshing) {
                swipeRefresh.setProgressViewEndTarget(true, (dm.heightPixels / 2) - (int)(dm.density * 100));
            } else {
                swipeRefresh.setProgressViewEndTarget(true, dm.heightPixels - (int)(dm.density * 100));
            }
            swipeRefresh.setEnabled(false);
        }

    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * Stores the position and view for the next onProductSelected.
     */
    @Override
    public void onViewPosition(View view, int itemPosition) {
        selectedIndex = itemPosition;
        selectedView = view;
    }

    /**
     * True when the row at the configured position, moved past the leading marker rows, has
     * discount 5, the type insertAssistedFacet adds. With position 4 and two leading rows, index 6
     * is checked; the size check keeps that index inside the list.
     */
    private boolean hasPromoItem() {

        int adCount = countLeadingSaleItems();
        return catalog != null && catalog.getProducts() != null && (catalog.getProducts().size() - adCount) > RemoteConfig.getInstance(getContext()).getVisFilterPosition() &&
                (catalog.getProducts().get(RemoteConfig.getInstance(getContext()).getVisFilterPosition() + adCount).getDiscount() == 5);

    }

    /**
     * Sends the assisted filter request, id 195, only when the feature is enabled and no such row
     * is in the list yet. The old facet is cleared before the new one arrives.
     */
    private void fetchUserFilters() {
        if (RemoteConfig.getInstance(getContext()).isVisFilterEnabled()) {
            if (hasPromoItem()) {
                return;
            }
            assistedFacet = null;
            if (catalog != null) {
                ChainedRequest chainedRequest = CacheRouter.getInstance().createAssistedFilterRequest(getActivity(), getClassName(), buildFilterParams());
                chainedRequest.performRequest(this).setRequestId(195);
                chainedRequest.execute();
            }
        }
    }

    /**
     * Returns six strings as key and value pairs for unselected filters, gender and article types,
     * each value url-encoded. Gender starts with the corrected query. Enabled options of
     * multi-select gender and category filters are joined with commas. Other single-select filters
     * with more than one option add their attribute name to the unselected list.
     */
    private String[] buildFilterParams() {
        ArrayList<String> params = new ArrayList<>();

        StringBuilder categories = new StringBuilder();
        StringBuilder gender = new StringBuilder();
        StringBuilder unselectedFilters = new StringBuilder();

        if (!StringHelper.isBlank(catalog.getCorrectedQuery())) {
            gender.append(catalog.getCorrectedQuery());
        }

        if (catalog != null && catalog.getRefineData() != null
                && (catalog.getRefineData().getFilters() != null) && (catalog.getRefineData().getFilters().size() > 0)) {
            for (RefineAttribute filter : catalog.getRefineData().getFilters()) {
                // Multi-select filters that are neither gender nor a category are left out.
                if (filter.isMultiSelect()) {
                    StringBuilder list;
                    if (filter.getTitle().equalsIgnoreCase("gender")) {
                        list = gender;
                    } else {
                        if (filter.isCategoryAttribute()) {
                            list = categories;
                        } else {
                            continue;
                        }
                    }
                    for (FilterOption option : filter.getOptions()) {
                        if (option.isEnabled()) {
                            if (!StringHelper.isBlank(list.toString()))
                                list.append(",");
                            list.append(option.getKey());
                        }
                    }
                } else {
                    if (filter.getOptions() != null && filter.getOptions().size() > 1) {
                        if (!StringHelper.isBlank(unselectedFilters.toString()))
                            unselectedFilters.append(",");
                        unselectedFilters.append(filter.getAttribute());
                    } else if (filter.getOptions() != null && filter.getOptions().size() == 1 && filter.isCategoryAttribute()) {
                        // A category filter with exactly one option adds that option's fallback
                        // value with no comma before it.
                        categories.append(filter.getOptions().get(0).getFallbackValue());
                    }
                }
            }
        }
        params.add("unselectedfilters");
        params.add(AppHelper.urlEncode(unselectedFilters.toString()));
        params.add("gender");
        params.add(AppHelper.urlEncode(gender.toString()));
        params.add("articletypes");
        params.add(AppHelper.urlEncode(categories.toString()));
        String[] result = new String[6];
        params.toArray(result);
        return result;
    }

    @Override
    public void onListeningStarted() {
    }

    @Override
    public void onListeningFinished() {
    }

    @Override
    public void onListeningCanceled() {
    }

    /**
     * Opening, adding and refreshing filters reload the listing as request 17 when the voice
     * filters changed something, and otherwise run the query as a voice search. Refresh clears all
     * options first. Removing filters disables the named options.
     */
    @Override
    public void dispatchAction(VoiceAction action, String query, HashMap<String, JsonElement> params) {
        switch (action) {
            case OpenCatalog:
            case AddFilter:
                if (applyVoiceFilters(params, query, false, true)) {
                    requestCatalog(17, null);
                } else {
                    openVoiceResult(getActivity(), query, "VoiceSearch", "CatalogActivity");
                }
                break;
            case RefreshFilter:
                if (applyVoiceFilters(params, query, true, true)) {
                    requestCatalog(17, null);
                } else {
                    openVoiceResult(getActivity(), query, "VoiceSearch", "CatalogActivity");
                }
                break;
            case RemoveFilter:
                if (applyVoiceFilters(params, query, false, false)) {
                    requestCatalog(17, null);
                } else {
                    showMessage("Sorry I missed that. Please try again");
                }
                break;
            case OPENDEEPLINK:
                AppHelper.handleDeepLink(getContext(), params);
                dismissPopup();
                break;
            default:
                showMessage("Sorry I missed that. Please try again");
                if (SessionFlags.sessionActive) {
                    AppHelper.showToast(getActivity(), "Default Case");
                }
                break;

        }

    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * The query is saved as a recent item before the voice search starts; a null context does
     * nothing.
     */
    private void openVoiceResult(Context context, String query, String method, String callerType) {
        if (context != null) {
            AppHelper.saveRecentItem(context, query);
            AppHelper.startVoiceSearch(context, query, method, callerType);
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            AppHelper.dismissPopup(popupWindow);
        }
    }


    @Override
    public Activity getCallerActivity() {
        return getActivity();
    }

    /**
     * Maps each option's lowercased key to its filter index and option index. When keys repeat
     * across filters, the later filter wins. With resetSelected every option is disabled while it
     * is mapped.
     */
    private HashMap<String, FacetLocation> buildFacetMap(ArrayList<RefineAttribute> filters, boolean resetSelected) {
        HashMap<String, FacetLocation> result = new HashMap<>();
        for (int i = 0; i < filters.size(); i++) {
            ArrayList<FilterOption> options = filters.get(i).getOptions();
            for (int j = 0; j < options.size(); j++) {
                FilterOption option = options.get(j);
                if (resetSelected) {
                    option.setEnabled(false);
                }
                FacetLocation location = new FacetLocation();
                location.setItemIndex(j);
                location.setListIndex(i);
                result.put(option.getKey().toLowerCase(), location);
            }
        }
        return result;
    }

    /**
     * Every category must be an option key or already be in the last request url as a formatted
     * search term. An empty list passes.
     */
    private boolean containsAllFacets(ArrayList<String> categoryNames, HashMap<String, FacetLocation> facetMap) {
        if (categoryNames != null && categoryNames.size() != 0 || StringHelper.isBlank(lastRequestUrl)) {
            for (String categoryName : categoryNames) {
                if (!facetMap.containsKey(categoryName.toLowerCase())) {
                    if (lastRequestUrl != null && lastRequestUrl.contains(AppHelper.formatSearchTerm(getContext(), categoryName, true))) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when at least one attribute option was enabled or disabled. A request with
     * no attributes and neither price key returns false before anything changes. A price range
     * alone sets the sort field but returns false.
     */
    private boolean applyVoiceFilters(HashMap<String, JsonElement> params, String query, boolean refresh, boolean select) {
        boolean updated = false;
        String analyticsString = "Contextual | " + query + " | ";
        if (catalog != null) {
            SearchFilters filters = catalog.getRefineData();
            JsonArray categories = params.get("category") != null ? params.get("category").getAsJsonArray() : null;
            JsonArray attributes = params.get("attributes") != null ? params.get("attributes").getAsJsonArray() : new JsonArray();
            int lower = 0;
            int higher = 0;
            // A price value that is not a number leaves both bounds at 0.
            try {
                higher = params.get("price_upper") != null ? params.get("price_upper").getAsInt() : 0;
                lower = params.get("price_lower") != null ? params.get("price_lower").getAsInt() : 0;
            } catch (IllegalStateException exception) {

            }
            if (attributes.size() == 0 && !params.containsKey("price_upper") && !params.containsKey
                    ("price_lower")) {
                return false;
            }
            ArrayList<RefineAttribute> allFilters = filters.getFilters();
            // Built before the bounds are checked, so a refresh clears every option even when no
            // category matches later.
            HashMap<String, FacetLocation> facetMap = buildFacetMap(allFilters, refresh);
            ArrayList<String> attributeNames = new ArrayList<>();
            ArrayList<String> categoryNames = new ArrayList<>();
            // Bounds that arrive reversed are swapped. A missing upper bound of 0 is left as is.
            if (higher > 0 && lower >= higher) {
                int temp = lower;
                lower = higher;
                higher = temp;
            }
            analyticsString += "C:";
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    String categoryName = categories.get(i).getAsString();
                    categoryNames.add(categoryName);
                    analyticsString += categoryName + ":1" + "~";
                }
            }
            if (attributes != null) {
                for (int i = 0; i < attributes.size(); i++) {
                    attributeNames.add(attributes.get(i).getAsString());
                }
            }
            // Attributes and price are applied only when every spoken category is known to the
            // current listing.
            if (containsAllFacets(categoryNames, facetMap)) {
                if (!attributeNames.isEmpty()) {
                    for (String attributeName : attributeNames) {
                        if (facetMap.containsKey(attributeName.toLowerCase())) {
                            analyticsString += "A:" + attributeName + "1" + "~";
                            FacetLocation location = facetMap.get(attributeName.toLowerCase());
                            if (location != null) {
                                RefineAttribute attribute = allFilters.get(location.getListIndex());
                                if (attribute != null) {
                                    attribute.getOptions().get(location.getItemIndex()).setEnabled(select);
                                    updated =  true;
                                }
                            }
                        } else {
                            analyticsString += "A:" + attributeName + "0" + "~";
                        }
                    }
                }
                // price range is clamped to the bounds of the current filters
                if (lower > 0 || higher > 0) {
                    // Bounds are clamped to the refine data's page and row count, and an upper
                    // bound of 0 takes the row count. Bounds 500 and 200 are first swapped to 200
                    // and 500; with limits 100 and 400 they become 200 and 400, and the sort field
                    // is "200-400".
                    lower = lower < filters.getPage() ? filters.getPage() : lower;
                    higher = higher > filters.getRowCount() || higher == 0 ?
                            filters.getRowCount() : higher;
                    filters.setSortField(lower + "-" + higher);
                }
            }
        }
        if (updated) {
            AnalyticsEvents.sendEvent("voice search", "search_initiated", analyticsString);
        }
        return updated;
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
    }


    /**
     * Nothing runs unless handleResponse accepts the response. Status 8 handles only a failed next
     * page. Status 1 reports failures by request id. Status 6 applies the data. Status 5 shows
     * warnings or the no-results path. Any other status only passes search suggestions for request
     * 8.
     */
    @Override
    public void executeResult(ChainedRequest request) {

        if (!handleResponse(request.getResponse())) {
            return;
        }
        ResponseHolder holder = request.getResponse();
        if (holder.getMaxRetries() == 8) {
            if (holder.getPageIndex() == 10) {
                showMoreHit = false;
                lastLoadTime = System.currentTimeMillis();
                showMoreFactor *= 2;
                lastHitSuccessful = false;
                updateShowMoreResponse(holder);
            }
        } else if (holder.getMaxRetries() == 1) {
            // Progress is dismissed for every status-1 response before the request id is checked.
            dismissProgress();

            switch (holder.getPageIndex()) {
                case 8:
                    break;
                case 10:
                    showDefaultError();
                    showMoreHit = false;
                    lastLoadTime = System.currentTimeMillis();
                    showMoreFactor *= 2;
                    lastHitSuccessful = false;
                    updateShowMoreResponse(holder);
                    break;
                case 13:
                    dismissPopup();
                    AppHelper.showToast(getActivity(), holder.getRequestId());
                    break;
                case 17:
                case 98:
                    dismissPopup();
                    showDefaultError();
                    break;
                // A failed sort or filter reload re-enables the view tree, collapses the panel,
                // pops the back stack and collapses the sort settings before the error is shown.
                case 18:
                    AppHelper.setViewTreeEnabled(rootView.findViewById(R.id.drawer_layout), true);
                    ((SlidingUpPanelLayout) rootView
                            .findViewById(R.id.sliding_layout)).collapsePanel();
                    getActivity().getSupportFragmentManager().popBackStack();
                    catalog.getSortSettings().setExpanded(false);
                    dismissPopup();
                    showDefaultError();
                    break;
                default:
                    return;
            }
        } else if (holder.getMaxRetries() == 6) {
            // The refine data's url from the response becomes previousUrl and the url argument
            // before any handler runs, so later url builds start from what the server sent.
            if (catalog != null && catalog.getRefineData() != null && !StringHelper.isBlank(catalog.getRefineData().getUrl())) {
                previousUrl = catalog.getRefineData().getUrl();
                getArguments().putString("url", catalog.getRefineData().getUrl());
            }
            if (swipeRefresh != null) {
                // Posting defers the spinner reset until after the current message, behind the UI
                // updates made below.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        setRefreshingState(false);
                    }
                });
            }
            switch (holder.getPageIndex()) {
                case 6:
                    break;
                case 8:
                    ((BaseActivity) getActivity()).updateSearchSuggestions(holder);
                    break;
                case 98:
                    updateCatalogResponse(holder, 98);
                    break;
                case 9:
                    openShowMeMore((ProductBundle) holder.getRawData());
                    break;
                // The facet is kept for drawing only when it has items, and the row is then
                // inserted. A null result clears the stored facet.
                case 195:
                    CartSummary filter = (CartSummary) holder.getRawData();
                    if (filter != null) {
                        applyFacetResult(filter);
                        if (!AppHelper.isListEmpty((List) filter.getItems())) {
                            assistedFacet = filter;
                        }
                        insertAssistedFacet();
                    } else {
                        assistedFacet = null;
                    }
                    break;
                case 10:
                    updateShowMoreResponse(holder);
                    break;
                case 11:
                case 12:
                    break;
                case 13:
                    if (holder.getCallback().isSelected() && getActivity() != null) {
                        ((BaseActivity) getActivity()).resumePendingAction((BaseActivity) getActivity(),
                                ((BaseActivity) getActivity()).pendingAction,
                                ((BaseActivity) getActivity()).pendingData);
                    }
                    break;
                // A full listing load also sets the tracker's deep-link url from the response
                // extra, sends rating details and logs the screen view.
                case 17:
                    dismissPopup();
                    updateCatalogResponse(holder, 17);
                    BigDataCatalogTracker.getInstance().setDeepLinkUrl((String) holder.getExtra());
                    BigDataEvents.sendRatingDetails(getActivity(), 17, 0, catalog, columnCount, getHeaderOffset(catalog));
                    AnalyticsTracker.trackScreenView(getArguments(), "cat_/" + catalog.getRefineData().getUrl(), getContext());
                    break;
                case 18:
                    AppHelper.setViewTreeEnabled(rootView.findViewById(R.id.drawer_layout), true);
                    try {
                        ((SlidingUpPanelLayout) rootView
                                .findViewById(R.id.sliding_layout)).collapsePanel();

                        if (holder.getMaxRetries() == 6) {
                            updateCatalogResponse(holder, 18);
                        } else {
                            catalog = new CatalogResponse(catalogBackup);
                        }
                        // Set first and cleared after the pop, so when no activity is attached the
                        // flag stays set and onResume pops instead.
                        popBackPending = true;
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            popBackPending = false;
                        }
                        catalogBackup = null;
                    } catch (Exception ex) {
                        AppHelper.logException("Exception in UpdateUi RefineActivity" + ex.getMessage(), false);
                    }
                    break;
                default:
                    break;
            }
        } else if (holder.getMaxRetries() == 5) {
            // Progress is dismissed, and a failed sort or filter reload collapses its panel and
            // sort settings whatever the message.
            dismissProgress();

            String message = null;
            if (holder.getWarnings() != null && holder.getWarnings().size() > 0) {
                for (int i = 0; i < holder.getWarnings().size(); i++) {
                    if (message == null) {
                        message = holder.getWarnings().get(i);
                    } else
                        message = message + holder.getWarnings().get(i);
                }
            }
            if (holder.getPageIndex() == 18) {
                AppHelper.setViewTreeEnabled(rootView.findViewById(R.id.drawer_layout), true);
                ((SlidingUpPanelLayout) rootView
                        .findViewById(R.id.sliding_layout)).collapsePanel();
                catalog.getSortSettings().setExpanded(false);
            }
            // A readable message is shown, except for listing and sort reloads, which take the
            // no-results path. Without a message, or with a JSON body, every request but the
            // assisted filter takes the no-results path.
            if (message != null && !(message.startsWith("{"))) {
                switch (holder.getPageIndex()) {
                    case 17:
                    case 18:
                        onNoResults(null, null, true);
                        ((CatalogActivity) getActivity()).updateFab(R.id.fab_filters, -1, false);
                        break;
                    default:
                        showError(message);
                        break;
                }
            } else if (holder.getPageIndex() != 195) {
                onNoResults(null, null, true);
                ((CatalogActivity) getActivity()).updateFab(R.id.fab_filters, -1, false);
            }
        } else if (holder.getPageIndex() == 8) {
            ((BaseActivity) getActivity()).updateSearchSuggestions(holder);
        }
    }

    /**
     * The row goes at the configured position moved past the leading marker rows. With position 4,
     * two leading rows and 30 items it is inserted at 6. A position equal to the size appends at
     * the end. Nothing is added when such a row is already present.
     */
    private void insertAssistedFacet() {

        int adCount = countLeadingSaleItems();
        if (catalog != null && !hasPromoItem() && assistedFacet != null && RemoteConfig.getInstance(getContext()).isVisFilterEnabled()) {


            int visualFilterPosition = RemoteConfig.getInstance(getContext()).getVisFilterPosition();
            int size = catalog.getProducts().size();
            int insertPosition = visualFilterPosition + adCount;
            if (size >= insertPosition) {
                adapter.setVisualFilter(assistedFacet);
                catalog.getProducts().add(insertPosition, createSpecialItem(5));
                adapter.notifyItemInserted(insertPosition);
            }
        }
    }


    public void showPopupAt(View anchorView) {
        popupWindow = AppHelper.showVoicePopup(anchorView, getContext(), this);
    }


    /**
     * Once the source filter is attached, listed codes select options by key; without codes a
     * category facet keeps the options after the selected one and any other facet keeps all
     * options. A response with no matching filter is left unchanged.
     */
    private void applyFacetResult(CartSummary response) {
        attachFacetSource(response);

        if (response.getShippingInfo() != null) {
            if (!AppHelper.isListEmpty((List) response.getCodes())) {
                applyFacetValues(response);
            } else {
                if (response.getShippingInfo().getAttribute().equals("facet_category")) {
                    applyFacetSelection(response);
                } else {
                    response.setItems(response.getShippingInfo().getOptions());
                }
            }
        }
    }

    /**
     * facet_category takes the catalog's own refine attribute; any other title takes the first
     * filter whose attribute matches ignoring case.
     */
    private void attachFacetSource(CartSummary response) {
        if (!StringHelper.isBlank(response.getTitle())) {
            if (response.getTitle().equalsIgnoreCase("facet_category")) {
                response.setShippingInfo(catalog.getRefineAttribute());
            } else {
                for (RefineAttribute filter : catalog.getRefineData().getFilters()) {
                    if (filter.getAttribute().equalsIgnoreCase(response.getTitle())) {
                        response.setShippingInfo(filter);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Results follow the order of the codes, and a code matching several options adds each of
     * them.
     */
    private void applyFacetValues(CartSummary response) {
        ArrayList<FilterOption> children = new ArrayList<>();
        for (String code : response.getCodes()) {
            for (FilterOption filterOption : response.getShippingInfo().getOptions()) {
                if (filterOption.getKey().equals(code)) {
                    children.add(filterOption);
                }
            }
        }
        response.setItems(children);
    }

    // keeps only the options after the selected one, unless the count is -1
    private void applyFacetSelection(CartSummary response) {
        ArrayList<FilterOption> children = new ArrayList<>();
        // With options A, B enabled, C and D, the count becomes 2 and the items are C and D; the
        // enabled option itself is not kept.
        boolean enabledItemMatch = response.getShippingInfo().getCount() == -1;
        for (int i = 0; i < response.getShippingInfo().getOptions().size(); i++) {
            FilterOption filterOption = response.getShippingInfo().getOptions().get(i);
            if (enabledItemMatch) {
                children.add(filterOption);
            } else {
                if (filterOption.isEnabled()) {
                    response.setCount(i + 1);
                    enabledItemMatch = true;
                }
            }
        }
        response.setItems(children);
    }

    /**
     * Callers check the callbacks field, which this method uses without a check. Entity name is
     * the search string when set, else the store name. Marker rows have no sku and are skipped,
     * but positions come from the list index including them: index 5 in two columns gives
     * h_position 2 and v_position 3.
     */
    private MynacoEvent buildProductListEvent(CatalogResponse catalog) {
        Map<String, Object> eventMetaDataMap;
        eventMetaDataMap = new HashMap<String, Object>();
        eventMetaDataMap.put("eventName", "Product list loaded");
        eventMetaDataMap.put("event_meta_version", "1.3.0");
        eventMetaDataMap.put("event_payload_version", "1.1.0");
        eventMetaDataMap.put("eventType", "widget_load_event");


        SingleDataSet dataSet = new SingleDataSet();
        dataSet.entityType = "list";
        if (this.searchString != null) {
            dataSet.entityName = this.searchString;

        } else {
            dataSet.entityName = catalog.getStoreName();
        }
        dataSet.entityAttributes.put("storefront-id", "4603");
        Screen currentScreen = callbacks.currentScreen();
        currentScreen.dataSet = dataSet;
        List<Entity> productsDataSet = new ArrayList<Entity>();
        for (int i = 0; i < catalog.getProducts().size(); i++) {
            CatalogProduct product = catalog.getProducts().get(i);
            if (product != null && product.getSku() != null) {
                Map<String, Object> entityAttributes = new HashMap<String, Object>();
                // The discount sent is price value minus special price value.
                entityAttributes.put("discount", product.getPriceValue() - product.getSpecialPriceValue());
                entityAttributes.put("h_position", i % columnCount + 1);
                entityAttributes.put("v_position", i / columnCount + 1);
                entityAttributes.put("discounted_price", product.getSpecialPriceValue());
                entityAttributes.put("isPersonalized", true);
                entityAttributes.put("price", product.getPriceValue());
                entityAttributes.put("discount_label", product.getLabel() == null ? "" : product.getLabel());
                productsDataSet.add(new Entity(product.getSku(), product.getBrandName(), "product", entityAttributes));
            }

        }
        CustomData customData = new CustomData();
        customData.variable1 = String.valueOf(catalog.getTotalCount());
        return MynacoEventBuilder.with().add(eventMetaDataMap).addScreen(currentScreen).addWidget(MynacoWidgetBuilder.with().type("list").name("product_list").build()).addWidgetItems(MynacoWidgetBuilder.with().addData(productsDataSet).type("product_detail").name("product_detail").build()).addCustomData(customData).build();

    }

    /**
     * The exit event carries the last scroll position recorded by the scroll listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (callbacks != null) {
            callbacks.track(buildListExitEvent());
        }
        startBackgroundTask();
    }

    private MynacoEvent buildListExitEvent() {
        Map<String, Object> eventMetaDataMap;
        eventMetaDataMap = new HashMap<String, Object>();
        eventMetaDataMap.put("eventName", "list_page_exit_event");
        eventMetaDataMap.put("event_meta_version", "1.3.0");
        eventMetaDataMap.put("event_payload_version", "1.1.0");
        eventMetaDataMap.put("eventType", "entity_event");
        CustomData customData = new CustomData();
        customData.variable1 = String.valueOf(lastRowIndex);
        customData.variable2 = String.valueOf(lastColumnIndex);
        customData.variable3 = String.valueOf(lastItemIndex);
        customData.variable4 = "4603";
        Screen currentScreen = callbacks.currentScreen();
        // The request id is a fresh UUID.
        return MynacoEventBuilder.with().addScreen(currentScreen).add(eventMetaDataMap).addCustomData(customData).add("requestId", AppHelper.generateUuid()).build();
    }

    /**
     * The position comes from the product's index in the shown list, marker rows included: index 7
     * in two columns gives h_position 2 and v_position 4.
     */
    private MynacoEvent buildProductClickEvent(CatalogProduct item) {
        Map<String, Object> eventMetaDataMap = new HashMap<String, Object>();
        eventMetaDataMap.put("eventName", "product_click_list_page");
        eventMetaDataMap.put("event_meta_version", "1.3.0");
        eventMetaDataMap.put("event_payload_version", "1.1.0");
        eventMetaDataMap.put("eventType", "entity_event");
        eventMetaDataMap.put("actionOnEntity", "widget_items");

        Screen currentScreen = callbacks.currentScreen();
        SingleDataSet dataSet = new SingleDataSet();
        dataSet.entityType = "list";
        dataSet.entityName = item.getBrandName();
        dataSet.entityAttributes.put("storefront-id", "4603");
        currentScreen.dataSet = dataSet;
        int discount = item.getPriceValue() - item.getSpecialPriceValue();
        Map<String, Object> productEntityAttributes = new HashMap<String, Object>();
        productEntityAttributes.put("discount", discount);
        productEntityAttributes.put("discountedPrice", item.getSpecialPrice());
        int itemIndex = catalog.getProducts().indexOf(item);
        productEntityAttributes.put("h_position", itemIndex % columnCount + 1);
        productEntityAttributes.put("isPersonalized", true);
        productEntityAttributes.put("list_item_position", item.getQuantity());
        productEntityAttributes.put("price", item.getPriceText());
        productEntityAttributes.put("v_position", itemIndex / columnCount + 1);
        productEntityAttributes.put("discountDisplayLabel", item.getLabel());
        DataSet dataSetProductClick = new DataSet();
        dataSetProductClick.entities.add(new Entity(item.getSku(), item.getBrandName(), "product", productEntityAttributes));
        return MynacoEventBuilder.with().add(eventMetaDataMap).addScreen(currentScreen).addWidgetItems(MynacoWidgetBuilder.with().name("product_list").type("list").addData(dataSetProductClick).build()).build();

    }

    /**
     * Receives the store name, a shareable url for the next page, the refine flag and the total
     * count after a listing is shown.
     */
    public interface CatalogListener {
        void onFilterSelected(String storeName, String url, boolean fromRefine, int productCount);
    }

    /**
     * Told when the filter bar is shown or hidden, so the host can move its own views with it.
     */
    public interface FilterListener {
        void onFiltersVisibilityChanged(View child, boolean value);
    }

    /**
     * Also clears the failure and in-flight marks, so the next scroll can load a page at once.
     */
    public void setShowMoreFactor(int factor) {
        showMoreFactor = factor;
        lastHitSuccessful = true;
        showMoreHit = false;
    }


    /**
     * A live sale whose url key appears in the url argument, ignoring case, is the match and sets
     * saleTimerShown. A live default sale with its timer enabled overrides this: saleTimerShown is
     * cleared, and the method returns null when a specific sale matched, or the default sale when
     * none did.
     */
    private ProductItem findSaleTimerItem(ItemGroups data) {
        ProductItem item = null;
        saleTimerShown = false;
        if (data != null) {
            String url2 = getArguments().getString("url");
            ArrayList<ProductItem> items = data.getItems();
            if (items != null && items.size() > 0 && !StringHelper.isBlank(url2)) {
                for (ProductItem sItem : items) {
                    if (sItem != null && !StringHelper.isBlank(sItem.getUrlKey()) && url2.toLowerCase().contains(sItem.getUrlKey().toLowerCase())
                            && sItem.isLive(getContext())) {
                        item = sItem;
                        saleTimerShown = true;
                        break;
                    }
                }
            }
        }
        if (data != null && data.getDefaultItem() != null && data.getDefaultItem().isTimerEnabled()
                && data.getDefaultItem().isLive(getContext())) {
            saleTimerShown = false;
            if (item != null) {
                return null;
            } else {
                return data.getDefaultItem();
            }
        }
        return item;

    }

    /**
     * A new sale that differs from the bound one is shown. When no sale applies, an existing timer
     * is unbound, the featured store image cleared and the timer hidden.
     */
    private void onSaleDataChanged(ItemGroups data) {
        ProductItem lastSaleItem = saleTimerWidget.getSaleTimerItem();
        ProductItem newItem = findSaleTimerItem(data);
        if (data != null && newItem != null) {

            if (lastSaleItem == null || !lastSaleItem.equals(newItem)) {
                showSaleTimer(newItem);
            }
        } else {
            if (lastSaleItem != null) {
                saleTimerWidget.bindToFragment(this, null);
                adapter.setFeaturedStoreUrl(null);
                onTimerExpired();
            }
        }
    }

    /**
     * Reads cmpg_image from the query of the url argument and sets or clears the adapter's
     * featured image. A url without a query or without that key leaves the adapter's value as it
     * was.
     */
    private void applyCmpgImage() {
        String url = getArguments().getString("url");
        if (url.contains("?")) {
            String query = url.split("\\?").length > 1 ? url.split("\\?")[1] : null;
            if (!StringHelper.isBlank(query)) {
                Map data = AppHelper.parseUtmParams(query);
                if (data.containsKey("cmpg_image")) {
                    String cmpgUrl = (String) data.get("cmpg_image");
                    if (!StringHelper.isBlank(cmpgUrl)) {
                        adapter.setFeaturedStoreUrl(cmpgUrl);
                    } else {
                        adapter.setFeaturedStoreUrl(null);
                    }
                }
            }
        }

    }

    /**
     * The timer is shown only when the sale has its timer enabled and binding succeeds; otherwise
     * it is hidden. The adapter is redrawn in both cases.
     */
    private void showSaleTimer(ProductItem item) {
        if (item.isTimerEnabled() && saleTimerWidget.bindToFragment(this, item)) {
            saleTimerWidget.setVisibility(View.VISIBLE);
            AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "Sale Timer",
                    "Timer Shown|" + getAnalyticsScreenName(), item.getSaleName(), null);
        } else {
            saleTimerWidget.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Skipped while the activity is gone or finishing, so the widget is not touched then.
     */
    @Override
    public void onTimerExpired() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            saleTimerWidget.setVisibility(View.GONE);
            saleTimerWidget.bindToFragment(this, null);
        }

    }

    /**
     * The listing reloads as request 18 with the chosen sort. An expanded sort disables the view
     * tree until the response re-enables it. The label is kept for the Sort tab's summary.
     */
    @Override
    public void onResponse(Sort response, SortOption selectedOption) {
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), getAnalyticsScreenName(), "SortByValue", selectedOption.getSortKey(), null);
        AnalyticsEvents.sendEvent("sort", selectedOption.getSortLabel(), selectedOption.getSortKey());
        loadUrl(buildCatalogUrl(-1, false,
                        response,
                        catalog.getIdentifiers(), getArguments().getString("url")), 18);

        if (response.isExpanded()) {
            AppHelper.setViewTreeEnabled(rootView.findViewById(R.id.drawer_layout),
                    false);
        }

        sortBy = selectedOption.getSortLabel();
    }

    /**
     * One filter tab: its title, the summary shown under it and whether the summary carries a +N
     * count of further enabled options.
     */
    public static class FacetItem {

        String name;
        String summary;
        boolean hasExtra = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public boolean hasExtra() {
            return hasExtra;
        }
    }

    public interface SortListener {
        void onSortSelected(Sort sort);
    }

    /**
     * Where an option sits: the filter index and the option index inside that filter.
     */
    class FacetLocation {
        private int listIndex;
        private int itemIndex;

        public int getListIndex() {
            return listIndex;
        }

        public void setListIndex(int listIndex) {
            this.listIndex = listIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }
    }

    /**
     * An index outside the list does nothing. The task gets the shop's url and the current
     * catalog, and once it finishes the listing reloads as request 17 from the catalog's sort and
     * identifiers. The view is then logged with the shop's term, its position and the current
     * time.
     */
    @SuppressLint("StaticFieldLeak")
    private void openFavShop(final int clickedIndex) {
        if (clickedIndex < favShops.size()) {
            String url = favShops.get(clickedIndex).getUrl();
            favShopTask = new FilterApplyTask(url, catalog) {

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // The url is rebuilt after the task has run, so it reflects whatever the task
                    // changed in the catalog.
                    loadUrl(buildCatalogUrl(-1, false, catalog.getSortSettings(), catalog.getIdentifiers(), getArguments().getString("url")), 17);
                    setProgressVisible(rootView.findViewById(R.id.drawer_layout), false);
                    onStateChanged();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();
                    catalogViewModel.trackCatalogView(favShops.get(clickedIndex).getTerm(), favShops.get(clickedIndex).getPosition(), dateFormat.format(date));
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    setProgressVisible(rootView.findViewById(R.id.drawer_layout), true);
                }
            };
            favShopTask.execute();
        }
    }

    private void startBackgroundTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    private void onStateChanged() {
    }

    private void onInitialize() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
