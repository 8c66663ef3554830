/*
 * Runs the filter screen for a product catalog. It builds a SearchFilters model from the remote
 * menu config or from saved state, shows a filter list fragment with a detail fragment for the
 * chosen filter, and shows applied filters as tappable bubbles above a sliding panel. Edits from
 * the detail fragments, bubbles and panel are written into refineData; applyFilterChanges then
 * rebuilds catalogUrl and posts request id 18. onBlock takes that response and either refreshes
 * the list, adapter and bubbles or, once applyClicked is set, finishes with the URL. Request id
 * 223 loads top brands, which are handed to brand and category facets, and the flags isBusy,
 * applyClicked and isChangeMade decide whether a step reloads or finishes.
 */
package com.valvavo.android.view.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.CatalogIdentifiers;
import com.valvavo.android.model.Size;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ListPageListener;
import com.valvavo.android.view.activity.callbacks.PageLoadListener;
import com.valvavo.android.view.activity.callbacks.PositionListener;
import com.valvavo.android.view.adapter.CategoryAdapter3;
import com.valvavo.android.view.adapter.FilterAdapter;
import com.valvavo.android.view.fragment.CategoryFilterFragment;
import com.valvavo.android.view.fragment.ColorFilterFragment;
import com.valvavo.android.view.fragment.ColorFilterFragment2;
import com.valvavo.android.view.fragment.FilterListFragment;
import com.valvavo.android.view.fragment.IndexedFilterFragment;
import com.valvavo.android.view.fragment.MultiSelectionFragment;
import com.valvavo.android.view.fragment.PincodeFilterFragment;
import com.valvavo.android.view.fragment.PriceFilterFragment;
import com.valvavo.android.view.widget.RecyclerViewEmptySupport;
import com.valvavo.android.view.widget.SlidingUpPanelLayout;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.MynacoScreenBuilder;
import com.jalrafen.mynaco.builders.MynacoWidgetBuilder;
import com.jalrafen.mynaco.builders.resultset.Entity;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target for its filter fragments and the applied-filter adapter. It receives
 * page, position, category and filter-list events through the listed interfaces, and handles the
 * apply, clear-all and cancel buttons itself.
 */
public class RefineActivity extends BaseActivity implements View.OnClickListener, ListPageListener, PageLoadListener,
        PositionListener, CategoryFilterFragment.OnCategorySelectedListener, FilterListFragment.FilterListener {

    private static String resetFilterTag = "reset_filter";
    private RecyclerViewEmptySupport recyclerView;

    private SlidingUpPanelLayout slidingLayout;
    private RelativeLayout filterRoot;
    private LinearLayout mainLayout;
    private LinearLayout bottomLayout;
    private View selectedFiltersContainer;
    private LinearLayout appliedFilterLayout;
    private CustomFontButton applyFilterButton;

    private TextView viewLessText;

    private FilterAdapter filterAdapter;
    private TextView moreAppliedFilters;

    private boolean needsRefresh = false;

    /**
     * Only the most recently created fragment of each kind is kept. onClick and
     * confirmSelectionChange check which of these is added and visible to decide which one writes
     * its selection back into refineData.
     */
    private FilterListFragment filterListFragment;
    private PincodeFilterFragment singleSelectFilterFragment;
    private MultiSelectionFragment multiSelectFilterFragment;
    private ColorFilterFragment circleFilterFragment;
    private ColorFilterFragment2 sizeFilterFragment;
    private IndexedFilterFragment brandFilterFragment;
    private PriceFilterFragment rangeFilterFragment;
    private CategoryFilterFragment categoryFilterFragment;

    /**
     * Working filter model for the screen. It is replaced whenever a request-18 response carries
     * products, it is saved into the bundle under "refine", and every catalog URL is built from
     * it.
     */
    private SearchFilters refineData;

    /**
     * Relative catalog path. applyFilterChanges passes the previous value back into buildUrl as
     * its base and stores the result, and finishWithResult returns it to the caller under "url".
     */
    private String catalogUrl;
    private Sort sortBy;

    private String headerText;
    private int totalCount;

    /**
     * Set by applyFilter. When a later response goes through handleFilterResponse, it is put back
     * into the first filter whose type matches and then cleared, so it is restored at most once.
     */
    private RefineAttribute backupFilter;

    /**
     * Filled from a successful request-223 response or from the bundle. onFacetSelected hands it
     * to brand and category facets as sub-options, so those facets get an empty list until brands
     * arrive.
     */
    private ArrayList<FilterOption> topBrands = new ArrayList<>();

    private String filterKey = "";

    /**
     * Key of the enabled category option with the largest numeric label. It is computed once in
     * onCreate to choose which category the top brands are loaded for.
     */
    private String categoryValue;
    private String selectedCatalog;

    private CatalogIdentifiers identifiers = new CatalogIdentifiers();

    /**
     * Comes from the intent or the bundle and only chooses between the "Grid" and "List" analytics
     * labels.
     */
    private boolean isGridView = true;

    /**
     * Set by onPageLoaded and onPageResult when an option is cleared without reloading. Collapsing
     * the panel then applies the change, and the back-button analytics event reports it as Y or N.
     */
    private boolean isChangeMade = false;
    /**
     * Once set by the apply button, the next request-18 response calls finishWithResult instead of
     * refreshing the screen.
     */
    private boolean applyClicked = false;

    private boolean topBrandsPending = false;

    /**
     * Records whether the bubble row has been faded out by a panel slide, so that each fade runs
     * once per direction instead of on every slide callback.
     */
    private boolean isPanelHidden = false;

    /**
     * Last measured height of the bubble container. updateAppliedFilters subtracts it from
     * filterRoot's top padding when no filter is selected any more; it is 0 when the container was
     * GONE.
     */
    private int selectedFiltersHeight = 0;
    /**
     * Margin in dp placed after each bubble, and also added to each bubble's width in the width
     * budget of updateAppliedFilters.
     */
    private int bubbleMargin = 10;

    /**
     * Set before reloads started from a bubble tap or a panel collapse, and cleared when a
     * request-18 response arrives. While set, clear-all and cancel are ignored and the apply
     * button does not finish at once.
     */
    private boolean isBusy = false;
    /**
     * Set by clear-all so that the next onBlock hides the progress dialog shown by fetchFilters.
     */
    private boolean resetClicked = false;

    /**
     * Ensures that filterRoot's top padding grows by the bubble container height only once.
     * updateAppliedFilters clears it when it removes that padding.
     */
    private boolean bubblePadded = false;

    /**
     * Any request delivered here is cast to TrackedRequest, so a request of another type throws
     * ClassCastException before handleTrackedResult runs.
     */
    @Override
    public void executeResult(BaseRequest request) {
        TrackedRequest trackedRequest = (TrackedRequest) request;
        handleTrackedResult(trackedRequest);
    }

    /**
     * Only raises needsRefresh; nothing else in this class changes it.
     */
    public void onDone() {
        needsRefresh = true;
    }

    /**
     * State comes from the intent on a fresh start or from the bundle on recreation. Either way,
     * the category filter decides which top brands to load and whether the filter list waits for
     * them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refine);
        bindClickListeners();
        applyStatusBarColor(R.color.color_dark_gray);

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        applyFilterButton = (CustomFontButton) findViewById(R.id.applyFilterButton);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        appliedFilterLayout = (LinearLayout) findViewById(R.id.applied_filter_linear_layout);
        moreAppliedFilters = (TextView) findViewById(R.id.more_applied_filters);
        selectedFiltersContainer = findViewById(R.id.selected_filters_container);
        slidingLayout.setmHeaderView(moreAppliedFilters);
        viewLessText = (TextView) findViewById(R.id.view_less_text);
        filterRoot = (RelativeLayout) findViewById(R.id.filter_root);
        applyFilterButton.setText(getResources().getString(R.string.show_results));
        mainLayout = (LinearLayout)findViewById(R.id.main_layout_filter);
        applyFilterButton.setOnClickListener(this);

        // On a fresh start the remote menu config is required. Without it the method returns here
        // with refineData null and skips the header, the panel and the adapter setup.
        if (savedInstanceState == null) {
            if (RemoteConfig.getInstance(this).getMenuConfig() == null) {
                return;
            }
            selectedCatalog = getIntent().getStringExtra("catalog_single_selected");
            refineData = new SearchFilters(RemoteConfig.getInstance(this).getMenuConfig(), selectedCatalog);
            isGridView = getIntent().getBooleanExtra("catalog_current_view", true);
            sortBy = (Sort) getIntent().getParcelableExtra("sort_by");
            headerText = getIntent().getStringExtra("header_text");
            totalCount = getIntent().getIntExtra("total", 0);
            // Replaces the default CatalogIdentifiers instance; the intent returns null when this
            // extra is absent.
            identifiers = getIntent().getParcelableExtra("identifiers");
            catalogUrl = getIntent().getStringExtra("url");
            // The apply bar starts hidden on a fresh launch; it appears once filters are selected
            // or a catalog response arrives.
            toggleBottomLayout(false);
        } else {
            selectedCatalog = savedInstanceState.getString("catalog_single_selected");
            refineData = savedInstanceState.getParcelable("refine");
            isGridView = savedInstanceState.getBoolean("catalog_current_view");
            sortBy = savedInstanceState.getParcelable("sort_by");
            headerText = savedInstanceState.getString("header_text");
            totalCount = savedInstanceState.getInt("total", 0);
            identifiers = savedInstanceState.getParcelable("identifiers");
            topBrands = savedInstanceState.getParcelableArrayList("topBrands");
            // Restores whether the apply bar was visible. It starts out GONE here, so passing true
            // slides it in again and re-adds its bottom padding.
            toggleBottomLayout(savedInstanceState.getBoolean("applyBtnVisible"));
            isChangeMade = savedInstanceState.getBoolean("isChangeMade");
            catalogUrl = savedInstanceState.getString("url");
            resetClicked = savedInstanceState.getBoolean("isResetClicked");
        }

        if (refineData != null) {
            RefineAttribute category = null;
            //using facet category to get category selected
            for (int i = 0; i < refineData.getFilters().size(); i++) {
                RefineAttribute temp = refineData.getFilters().get(i);
                if (temp.getTitle().equalsIgnoreCase("Categories")) {
                    category = temp;
                    break;
                }
            }

            //checking for category
            if (category != null) {
                categoryValue = getSelectedValue(category);
                //checking for loading top brand for first time
                if (getIntent() != null && getIntent().hasExtra("catalog_filter") && getIntent()
                        .getStringExtra("catalog_filter") != null && (getIntent().getStringExtra("catalog_filter")
                        .equalsIgnoreCase("brand") || getIntent().getStringExtra("catalog_filter")
                        .equalsIgnoreCase("brands"))) {
                    showProgressDialog("Loading", true);
                    // If no category option is enabled, getSelectedValue returns a blank string
                    // and the option with the largest label is used instead.
                    loadTopBrands(StringHelper.isBlank(categoryValue) ? getHighestValue(category) : categoryValue, true);
                } else {
                    // Any other entry shows the filter list at once, and brands load in the
                    // background with false, so their arrival does not show the list again.
                    showFilterList();
                    loadTopBrands(StringHelper.isBlank(categoryValue) ? getHighestValue(category) : categoryValue, false);
                }
            }
        }
        setHeaderTitle();
        setupPanel();
        AppHelper.setViewTreeEnabled(findViewById(R.id.layout_refine_top), true);
        if (findViewById(R.id.interestial_view) != null) {
            findViewById(R.id.interestial_view).setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when visibility really changes, so repeated calls with the same value do not stack
     * padding. measure(0, 0) gives a measured height even while the bar is GONE. For example, with
     * a bar 56px tall, showing it moves mainLayout's bottom padding from 0 to 56 when the slide-in
     * ends, and hiding it brings the padding back to 0.
     */
    public void toggleBottomLayout(boolean visible) {
        if (bottomLayout != null) {
            bottomLayout.measure(0,0);
            if (visible && bottomLayout.getVisibility() == View.GONE) {
                Animation slideInfromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
                slideInfromBottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        mainLayout.setPadding(mainLayout.getPaddingLeft(), mainLayout.getPaddingTop(),
                                mainLayout.getPaddingRight(),
                                mainLayout.getPaddingBottom() + bottomLayout.getMeasuredHeight());
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(slideInfromBottom);
            } else if (!visible && bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
                Animation slideInfromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
                slideInfromBottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {

                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        mainLayout.setPadding(mainLayout.getPaddingLeft(), mainLayout.getPaddingTop(),
                                mainLayout.getPaddingRight(),
                                mainLayout.getPaddingBottom() - bottomLayout.getMeasuredHeight());
                        bottomLayout.setVisibility(View.GONE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomLayout.startAnimation(slideInfromBottom);
            }
        }
    }

    /**
     * Opens on the filter whose title matches the "catalog_filter" extra, ignoring case, or on
     * position 0. It installs a new list fragment and then opens the detail fragment for that
     * position, choosing by subtype as selectFilterByName does.
     */
    private void showFilterList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        filterListFragment = new FilterListFragment();
        int position = 0;
        if (getIntent() != null && getIntent().hasExtra("catalog_filter")) {
            for (int i = 0; i < refineData.getFilters().size(); i++) {
                if (refineData.getFilters().get(i).getTitle()
                        .equalsIgnoreCase(getIntent().getStringExtra("catalog_filter"))) {
                    position = i;
                    break;
                }
            }
        }
        filterListFragment.updateFilter(refineData, position);
        filterListFragment.setScrollPosition(position);
        filterListFragment.setRetainInstance(true);
        filterListFragment.setHasOptionsMenu(true);
        transaction.replace(R.id.filter_fragment_list, filterListFragment, "filter_list");
        // Committing after the state is saved would throw IllegalStateException, so in that case
        // the transaction is skipped and the list fragment is not shown.
        if (!getSupportFragmentManager().isStateSaved()) {
            transaction.commit();
        }
        // With an empty filter list, no detail fragment is opened.
        if (refineData != null && refineData.getFilters() != null && refineData.getFilters().size() > 0) {
            RefineAttribute category = refineData.getFilters().get(position);
            // Subtype "0" is a single toggle, "1" is a multi-select pop-up and "2" is the category
            // tree. The price check here uses "facet_price", as selectFilterByName does.
            if (category.getSubtype().equalsIgnoreCase("0")) {//single toggle
                if (category.getAttribute().equals("facet_price")) {
                    onPriceSelected(category);
                } else {
                    onFacetToggled(category, position);
                }
            } else if (category.getSubtype().equalsIgnoreCase("1")) {//multi with pop up
                onFacetSelected(category, position);
            } else if (category.getSubtype().equalsIgnoreCase("2")) {//category tree
                onFiltersReset();
            }
        }
    }

    /**
     * The "view less" text is the only way besides back to collapse an expanded panel from inside
     * it.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        viewLessText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (slidingLayout != null && slidingLayout.isPanelExpanded()) {
                    slidingLayout.collapsePanel();
                }
            }
        });
    }

    /**
     * The adapter lists only the filters that getFilterCategories returns, that is filters with a
     * selected option plus a synthetic price range, and the activity receives its filter and
     * selection callbacks.
     */
    private void setupAdapter() {
        ArrayList<RefineAttribute> attributeList = getFilterCategories();
        filterAdapter = new FilterAdapter(this, attributeList);
        filterAdapter.setFilterListener(this);
        filterAdapter.setSelectionListener(this);
        if (filterAdapter != null) {
            recyclerView.setAdapter(filterAdapter);
        }
    }

    /**
     * Clears the bubble row before updateAppliedFilters rebuilds it.
     */
    private void hideSelectedFilters() {
        selectedFiltersContainer.setVisibility(View.GONE);
        appliedFilterLayout.removeAllViews();
    }

    /**
     * Lays out one bubble per enabled option, in filter order, within a width budget. Each
     * bubble's measured width plus bubbleMargin is added to the total and kept only if the display
     * width minus the "more" label still covers it; otherwise it is taken back out, so a later,
     * narrower bubble can still fit. Example: 900px free, base 40, bubbles 300, 300, 400 and 200
     * give 340 and 640 (kept), 1040 (rejected, back to 640), then 840 (kept), so three bubbles are
     * shown and the label reads 1 more.
     */
    private void updateAppliedFilters() {
        hideSelectedFilters();
        moreAppliedFilters.measure(0, 0);
        selectedFiltersContainer.measure(0, 0);
        int totalWidthRequired = AppHelper.dpToPixels((int) getResources().getDimension(R.dimen.dimen_14));
        int totalSelectedFilters = 0;
        int totalFiltersAdded = 0;
        if (getFilterCategories() != null && getFilterCategories().size() > 0) {
            for (int i = 0; i < getFilterCategories().size(); i++) {
                RefineAttribute filter = getFilterCategories().get(i);
                ArrayList<FilterOption> options = filter.getOptions();
                for (int j = 0; j < options.size(); j++) {
                    if (options.get(j).isEnabled()) {
                        totalSelectedFilters++;
                        final View bubble = createFilterBubble(getFilterCategories(), i, j);
                        int requiredWidth = bubble.getMeasuredWidth() + AppHelper.dpToPixels(bubbleMargin);
                        totalWidthRequired += requiredWidth;
                        // Both labels were measured with measure(0, 0) above, so their widths are
                        // known before they are attached to the layout.
                        if (getDisplayWidth() - moreAppliedFilters.getMeasuredWidth() >= totalWidthRequired) {
                            totalFiltersAdded++;
                            appliedFilterLayout.addView(bubble);
                            appliedFilterLayout.setVisibility(View.VISIBLE);
                            selectedFiltersContainer.setVisibility(View.VISIBLE);
                        } else {
                            totalWidthRequired -= requiredWidth;
                        }
                    }
                }
            }
        } else {
            // With no selected filter left, the top padding that the layout listener added is
            // removed, using the height saved by captureBubbleHeight, and bubblePadded is cleared
            // so that the next bubble row pads again.
            filterRoot.setPadding(filterRoot.getPaddingLeft(), filterRoot.getPaddingTop() - selectedFiltersHeight,
                    filterRoot.getPaddingRight(), filterRoot.getPaddingBottom());
            bubblePadded = false;
            selectedFiltersContainer.setVisibility(View.GONE);
        }

        // Counts the selected options that did not fit; for example, 5 selected and 3 added gives
        // 2 for the "more" label.
        int pendingFiltersCount = totalSelectedFilters - totalFiltersAdded;

        if (pendingFiltersCount > 0) {
            moreAppliedFilters.setVisibility(View.VISIBLE);
            moreAppliedFilters.setText(getString(R.string.more_filter_text, String.valueOf(pendingFiltersCount)));
        } else {
            moreAppliedFilters.setVisibility(View.GONE);
        }
        // This only ever shows the apply bar; it is never hidden from here.
        if (totalSelectedFilters > 0) {
            toggleBottomLayout(true);
        }
    }

    /**
     * Size is used only as a pair holder: width carries the filter index i and height carries the
     * option index j. A tap therefore calls onPageLoaded with the option index first, reloads at
     * once while busy, and clears isChangeMade so that the next panel collapse does not reload
     * again. measure(0, 0) at the end lets the caller read the bubble's measured width.
     */
    private View createFilterBubble(final ArrayList<RefineAttribute> filters, int i, int j) {
        final View inflate = getLayoutInflater().inflate(R.layout.filter_selected_bubble, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginEnd(AppHelper.dpToPixels(bubbleMargin));
        } else {
            params.setMargins(params.leftMargin, params.topMargin, AppHelper.dpToPixels(bubbleMargin),
                    params.bottomMargin);
        }
        Size size = new Size();
        size.setWidth(i);
        size.setHeight(j);
        inflate.setTag(size);
        inflate.findViewById(R.id.filter_selected_bubble_layout).setLayoutParams(params);
        CustomFontTextView bubbleText = (CustomFontTextView) inflate.findViewById(R.id.txtv_bubble);
        // The options come from the same RefineAttribute objects held in refineData, so disabling
        // one through onPageLoaded also changes refineData; the synthetic price range is the only
        // exception.
        FilterOption selectedItem = filters.get(i).getOptions().get(j);
        bubbleText.setText(selectedItem.getKey());
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                captureBubbleHeight();
                Size size = (Size) v.getTag();
                onPageLoaded(filters, size.getHeight(), size.getWidth());
                setBusy();
                applyFilterChanges();
                isChangeMade = false;
            }
        });
        inflate.measure(0, 0);

        return inflate;
    }

    /**
     * Builds the bubbles before the views are laid out, then pads filterRoot once their container
     * has a real height. The slide listener fades the bubble row in or out and toggles the cancel
     * button. Collapsing the panel applies any pending change and logs which close event happened.
     */
    private void setupPanel() {
        updateAppliedFilters();
        appliedFilterLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Log.v("MSG", "MSG");
               // Runs on every layout pass, but pads only while filters exist, the container is
               // visible with a non-zero height, and bubblePadded is still false.
               if(getFilterCategories()!=null && getFilterCategories().size()>0 && selectedFiltersContainer.getVisibility() == View.VISIBLE && selectedFiltersContainer.getHeight() > 0 && !bubblePadded) {
                bubblePadded = true;
                   filterRoot.setPadding(filterRoot.getPaddingLeft(), filterRoot.getPaddingTop() + selectedFiltersContainer.getHeight(), filterRoot.getPaddingRight(), filterRoot.getPaddingBottom());
               }
            }
        });
        if (getFilterCategories() != null && getFilterCategories().size() > 0) {
            selectedFiltersContainer.setVisibility(View.VISIBLE);
        } else {
            selectedFiltersContainer.setVisibility(View.GONE);
        }
        setupRecyclerView();
        setupAdapter();
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset, int slideDirection) {
                // A negative slideDirection while the row is hidden fades it back in. A positive
                // one while it is shown fades it out and sets it GONE when the fade ends. Both
                // branches record the container height.
                if (isPanelHidden && slideDirection < 0) {
                    selectedFiltersContainer.animate().alpha(1f).setDuration(100)
                            .setListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animation) {
                                    selectedFiltersContainer.setVisibility(View.VISIBLE);
                                }

                                @Override public void onAnimationEnd(Animator animation) {

                                }

                                @Override public void onAnimationCancel(Animator animation) {

                                }

                                @Override public void onAnimationRepeat(Animator animation) {

                                }
                            });
                    findViewById(R.id.cancelFilterButton).setVisibility(View.VISIBLE);
                    isPanelHidden = false;
                    selectedFiltersHeight = selectedFiltersContainer.getHeight();
                } else if (!isPanelHidden && slideDirection > 0) {
                    selectedFiltersContainer.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {

                        }

                        @Override public void onAnimationEnd(Animator animation) {
                            selectedFiltersContainer.setVisibility(View.GONE);
                        }

                        @Override public void onAnimationCancel(Animator animation) {

                        }

                        @Override public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    findViewById(R.id.cancelFilterButton).setVisibility(View.GONE);
                    isPanelHidden = true;
                    selectedFiltersHeight = selectedFiltersContainer.getHeight();
                }
            }

            @Override public void onPanelCollapsed(View panel) {
                // Changes made inside the panel, such as clearing options through onPageLoaded or
                // onPageResult, are reloaded only here, once the panel closes.
                if (isChangeMade) {
                    setBusy();
                    applyFilterChanges();
                    isChangeMade = false;
                }
                // Collapses caused by back, cancel or a tap outside are logged as the "tapout"
                // event; any other collapse is logged as a plain close. The flag is then reset for
                // the next one.
                if(!dismissedByUser && !slidingLayout.tappedOutside) {
                    AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterDrawer", "FilterDrawerClosed");
                }else{
                    AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterDrawer", "FilterDrawerClosedtapout");
                }
                dismissedByUser = false;
            }

            @Override public void onPanelExpanded(View panel) {
                AnalyticsTracker.trackScreenView(getIntent().getExtras(),"FilterDrawer",getApplicationContext());
                AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterDrawer", "FilterDrawerOpended");
            }

            @Override public void onPanelAnchored(View panel) {

            }

            @Override public void onPanelHidden(View panel) {

            }
        });
    }

    private void setBusy() {
        isBusy = true;
    }

    private void clearBusy() {
        isBusy = false;
    }

    /**
     * The list order is a contract with restoreState, which reads the same four indices. Adding or
     * moving an entry means changing both methods.
     */
    @Override protected Object saveState() {
        List<Object> data = new ArrayList<>();
        data.add(filterKey);
        data.add(isChangeMade);
        data.add(topBrandsPending);
        data.add(selectedCatalog);
        return data;
    }

    @Override protected void restoreState(Object savedState) {
        @SuppressWarnings("unchecked") List<Object> data = (List<Object>) savedState;
        filterKey = (String) data.get(0);
        isChangeMade = (Boolean) data.get(1);
        topBrandsPending = (Boolean) data.get(2);
        selectedCatalog = (String) data.get(3);
    }

    /**
     * Keys mirror the bundle branch of onCreate. filterKey, topBrandsPending and isChangeMade also
     * travel through saveState, and isChangeMade is saved both ways.
     */
    @Override protected void saveViewStates(Bundle outState) {
        super.saveViewStates(outState);
        outState.putBoolean("catalog_current_view", isGridView);
        outState.putParcelable("sort_by", sortBy);
        outState.putString("header_text", headerText);
        outState.putInt("total", totalCount);
        outState.putParcelable("identifiers", identifiers);
        outState.putParcelable("refine", refineData);
        outState.putParcelableArrayList("topBrands", topBrands);
        outState.putBoolean("applyBtnVisible", bottomLayout.getVisibility() == View.VISIBLE);
        outState.putBoolean("isChangeMade", isChangeMade);
        outState.putString("url", catalogUrl);
        outState.putString("catalog_single_selected", selectedCatalog);
        outState.putBoolean("isResetClicked", resetClicked);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // refreshItem and secondRefreshItem are inherited menu items that the cart badge update
        // writes into.
        updateCartBadges(this, refreshItem, secondRefreshItem);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilds the selected-filter list from refineData each time, because enabled options change
     * in place and the adapter's old list would miss filters that were added or removed.
     */
    private void refreshAdapter() {
        ArrayList<RefineAttribute> updatedList = getFilterCategories();
        if (filterAdapter != null) {
            filterAdapter.setFilters(updatedList);
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back first closes an expanded panel and marks it as a user dismissal for the collapse
     * analytics. Only with the panel closed does it log whether changes were made and leave.
     */
    @Override public void onBackPressed() {
        if (slidingLayout != null && slidingLayout.isPanelExpanded()) {
            slidingLayout.collapsePanel();
            dismissedByUser = true;
        } else {
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterTab", "BackClicked",isChangeMade?"Y":"N", null);
            super.onBackPressed();
        }
    }

    /**
     * Maps a tapped row in the category tree to an option index and reloads the catalog for it.
     * The row is ignored when it is already the new filter's deepest node, or when it comes right
     * after the old deepest node and the new filter's deepest node is just before it. Otherwise
     * rows past the old deepest node are shifted down by one; for example, old max 2, new max 3
     * and position 5 give currentMaxIndex 3, so index 4 is selected.
     */
    @Override public void onCategorySelected(int position, SearchFilters refineData) {
        if (refineData != null && refineData.getCategoryFilter() != null && refineData.getCategoryFilter().getOptions()
                != null) {
            RefineAttribute newCategoryFilter = refineData.getCategoryFilter();
            if (newCategoryFilter.getMaxIndex() != -1 && newCategoryFilter.getMaxIndex() == position) {//selected current node
                return;
            }
            RefineAttribute oldCategoryFilter = this.refineData.getCategoryFilter();
            if (oldCategoryFilter != null) {
                // Example of this early return: old max 2, new max 2 and a tapped position of 3.
                if (oldCategoryFilter.getMaxIndex() != -1 && oldCategoryFilter.getMaxIndex() < position
                        && newCategoryFilter.getMaxIndex() == (position - 1)) {
                    return;
                }
                final int oldMaxIndex = oldCategoryFilter.getMaxIndex();
                int currentMaxIndex = oldMaxIndex;
                if (oldCategoryFilter.getMaxIndex() != -1 && oldCategoryFilter.getMaxIndex() < position) {
                    currentMaxIndex++;
                }
                // When old max is -1, currentMaxIndex stays -1 and the position is used as it is.
                if (currentMaxIndex != -1 && currentMaxIndex < position) {
                    position--;
                }
                // The selection is skipped when the index is beyond the new options list, but
                // setCount below still records it on the old filter.
                if (newCategoryFilter.getOptions().size() > position && newCategoryFilter.getOptions().get(position)
                        != null) {
                    newCategoryFilter.setSelectedIndex(position);
                }
                oldCategoryFilter.setCount(position);

                // The list_category view must hold a CategoryAdapter3, or this cast throws.
                CategoryAdapter3 adapter = (CategoryAdapter3) ((ListView) findViewById(R.id.list_category)).getAdapter();
                adapter.notifyDataSetChanged();
                // The tree and the top layout stay disabled, with interestial_view shown, until
                // onBlock case 18 enables them again.
                AppHelper.setViewTreeEnabled(findViewById(R.id.list_category), false);
                AppHelper.setViewTreeEnabled(findViewById(R.id.layout_refine_top), false);
                if (findViewById(R.id.interestial_view) != null) {
                    findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
                }
                // The URL is built from this.refineData, not from the refineData argument. Unlike
                // applyFilterChanges, it does not update catalogUrl.
                String url =
                        ApiEndpoint.getCatalogUrlCreation.getApiUrl(this) + "/" + this.refineData.buildUrl(this, -1,
                                false, sortBy, identifiers, catalogUrl);
                // Adds the mct=1 query pair when AppHelper.isProductSelectable returns true for
                // this filter and position.
                if (AppHelper.isProductSelectable(oldCategoryFilter, position)) {
                    url = AppHelper.appendQueryParams(url, new String[] {"mct", "1"});
                }
                AnalyticsEvents.sendEvent("apply_filter", "Category", url);
                loadCatalogWithTitle(url, 18, null);
            }
        }
    }

    /**
     * Looks up the filter by title, ignoring case, stores its index in FilterListFragment's static
     * selection and opens its detail fragment by subtype. When no title matches, the static
     * selection is reset and no detail fragment opens.
     */
    private void selectFilterByName(String name) {
        RefineAttribute selectedFilterAttribute = null;

        int position = 0;

        for (int j = 0; j < refineData.getFilters().size(); j++) {
            RefineAttribute temp = refineData.getFilters().get(j);
            if (temp.getTitle().equalsIgnoreCase(name)) {
                selectedFilterAttribute = temp;
                position = j;
                FilterListFragment.setSelectedPosition(j);
                break;
            }
        }
        if (selectedFilterAttribute == null) {
            FilterListFragment.resetSelection(refineData);
            return;
        }
        if (selectedFilterAttribute.getSubtype().equalsIgnoreCase("0")) {//single toggle
            if (selectedFilterAttribute.getAttribute().equals("facet_price")) {
                onPriceSelected(selectedFilterAttribute);
            } else {
                onFacetToggled(selectedFilterAttribute, position);
            }
        } else if (selectedFilterAttribute.getSubtype().equalsIgnoreCase("1")) {//multi with pop up
            onFacetSelected(selectedFilterAttribute, position);
        } else if (selectedFilterAttribute.getSubtype().equalsIgnoreCase("2")) {//category tree
            onFiltersReset();
        }
    }

    // to detect different scenarios in filtering
    private void handleFilterResponse(ResponseHolder holder) {
        // Any status other than 8 shows the "no filters" toast, even when the screen then
        // finishes.
        if (holder.getStatusCode() != 8) {
            AppHelper.showToast(this, getString(R.string.no_filters_msg));
        }

        // do apply stuff
        if (applyClicked) {
            finishWithResult();
        } else {
            // A String extra carries the price range as "min-max". It becomes the sort field and
            // is pushed into the range fragment when that fragment is on screen.
            if (holder.getExtra() != null && holder.getExtra() instanceof String) {
                refineData.setSortField((String) holder.getExtra());
                if (rangeFilterFragment != null && rangeFilterFragment.isAdded() && rangeFilterFragment.isVisible()) {
                    rangeFilterFragment.applyRange(refineData.getSortField());
                }
            }

            // Puts the filter saved by applyFilter back at the first index of the same type, so
            // the list shows the user's edit even though the response did not replace refineData.
            if (backupFilter != null) {
                for (int i = 0; i < refineData.getFilters().size(); i++) {
                    if (refineData.getFilters().get(i).getType().equalsIgnoreCase(backupFilter.getType())) {
                        refineData.getFilters().set(i, backupFilter);
                        backupFilter = null;
                        break;
                    }
                }
            }
            // Rebinding keeps the list fragment's current filter by reopening it by name; without
            // a list fragment, a new one is built.
            if (filterListFragment != null ) {
                filterListFragment.bindFilter(refineData);
                selectFilterByName(FilterListFragment.getSelectedFilterName());
            } else {
                showFilterList();
            }
            refreshAdapter();
        }
    }

    /**
     * Dispatches on request id. Id 18 is a catalog reload, which re-enables the screen and either
     * takes the new filters or falls back to handleFilterResponse. Id 223 is the top-brands load,
     * which may show the filter list that onCreate held back.
     */
    @Override public void onBlock(ResponseHolder holder) {
        super.onBlock(holder);

        // The progress dialog shown by fetchFilters is hidden on the first response after
        // clear-all, whichever request id it carries.
        if (resetClicked) {
            hideProgressDialog();
            resetClicked = false;
        }

        switch (holder.getPageIndex()) {
            case 18:
                try {
                    // Re-enabling comes first, so an exception later in this case still leaves the
                    // screen usable; the exception is only logged.
                    AppHelper.setViewTreeEnabled(findViewById(R.id.layout_refine_top), true);
                    if (findViewById(R.id.interestial_view) != null) {
                        findViewById(R.id.interestial_view).setVisibility(View.GONE);
                    }
                    clearBusy();
                    // With no callback, only the single-select detail fragment is closed, and
                    // nothing from the response is used.
                    if (holder.getCallback() == null) {
                        dismissDetailFragment();
                        return;
                    }
                    // Status 6 is the only case whose raw data is read as a CatalogResponse.
                    // Without products, that response also goes through handleFilterResponse.
                    if (holder.getStatusCode() == 6) {
                        toggleBottomLayout(true);
                        CatalogResponse response = (CatalogResponse) holder.getRawData();
                        if (response != null && response.getProducts() != null && response.getProducts().size() > 0) {
                            refineData = response.getRefineData();
                            // Stores the response and filters in the RemoteConfig singleton, so
                            // they stay available after this activity finishes.
                            RemoteConfig.getInstance(this).setCatalogResponse(response);
                            RemoteConfig.getInstance(this).setRefineData(refineData);
                            totalCount = response.getTotalCount();
                            headerText = response.getStoreName();
                            sortBy = response.getSortSettings();
                            identifiers = response.getIdentifiers();
                            refreshAdapter();
                            updateClearAllState();
                            // Records the old bubble height before updateAppliedFilters, which
                            // needs it to remove the padding if no filter remains.
                            captureBubbleHeight();
                            updateAppliedFilters();
                            if (applyClicked) {
                                finishWithResult();
                            } else {
                                if (filterListFragment != null ) {
                                    filterListFragment.bindFilter(refineData);
                                    selectFilterByName(FilterListFragment.getSelectedFilterName());
                                } else {
                                    showFilterList();
                                }
                            }
                        } else {
                            handleFilterResponse(holder);
                        }
                    } else {
                        handleFilterResponse(holder);
                    }
                } catch (Exception e) {
                    AppHelper.logException("Exception in UpdateUi RefineActivity" + e.getMessage(), false);
                }
                break;
            case 223:
                topBrandsPending = false;
                if (holder.getStatusCode() == 6) {
                    // Unchecked cast; the raw data of a status-6 top-brands response must be an
                    // ArrayList of FilterOption.
                    topBrands = (ArrayList<FilterOption>) holder.getRawData();
                    // The extra must be a Boolean. When it is true, the filter list is shown
                    // whether the brands loaded or not, so the screen does not stay without a
                    // list.
                    if (holder.getExtra() != null && (boolean) holder.getExtra()) {
                        showFilterList();
                    }
                } else {
                    if (holder.getExtra() != null && (boolean) holder.getExtra()) {
                        showFilterList();
                    }
                }
                break;
        }
    }

    /**
     * Returns a new list on every call, holding the very RefineAttribute objects from refineData
     * for filters with an enabled option. The category facet is always left out. A price facet
     * with no enabled option but a non-blank sort field is shown through a newly built range
     * filter instead.
     */
    private ArrayList<RefineAttribute> getFilterCategories() {

        ArrayList<RefineAttribute> filteredAttributes = new ArrayList<>();
        if (refineData.getFilters().size() > 0) {
            for (int i = 0; i < refineData.getFilters().size(); i++) {
                RefineAttribute filter = refineData.getFilters().get(i);
                if("facet_category".equalsIgnoreCase(filter.getAttribute())){
                    continue;
                }
                boolean hasSelected = false;
                for (FilterOption option : filter.getOptions()) {
                    if (option.isEnabled()) {
                        filteredAttributes.add(filter);
                        hasSelected = true;
                        break;
                    }
                }
                if ("facet_price".equalsIgnoreCase(filter.getAttribute()) && !hasSelected && !StringHelper
                        .isBlank(refineData.getSortField())) {
                    RefineAttribute range = buildSelectedRangeFilter(filter);
                    filteredAttributes.add(range);
                }
            }
        }
        return filteredAttributes;
    }

    /**
     * Builds a one-option filter with a made-up "selected_range_facet" key, which onPageLoaded
     * recognises so that clearing it empties the sort field. For example, a sort field of
     * "500-2000" gives the label "Rs. 500 - Rs. 2000".
     */
    private RefineAttribute buildSelectedRangeFilter(RefineAttribute origin) {
        RefineAttribute range = new RefineAttribute();
        range.setTitle(origin.getTitle());
        range.setOptions(new ArrayList<FilterOption>());
        FilterOption rangeOption = new FilterOption();
        rangeOption.setEnabled(true);
        int[] minAndMax = parseRange(refineData.getSortField());
        rangeOption.setKey("Rs. " + minAndMax[0] + " - " + "Rs. " + minAndMax[1]);
        range.getOptions().add(rangeOption);
        range.setKey("selected_range_facet");
        return range;
    }

    /**
     * The price fragment receives the current range string, page and row count, and the header
     * text as an argument. If commit throws IllegalStateException after the state is saved, the
     * transaction is committed allowing state loss instead.
     */
    @Override public void onPriceSelected(RefineAttribute filter) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        rangeFilterFragment = new PriceFilterFragment();
        rangeFilterFragment
                .setFilterState(filter, refineData.getSortField(), refineData.getPage(), refineData.getRowCount());
        rangeFilterFragment.setRetainInstance(true);
        rangeFilterFragment.setHasOptionsMenu(true);
        Bundle bundle = new Bundle();
        bundle.putString("header", headerText);
        rangeFilterFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_detail_container, rangeFilterFragment, "filter_list");
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Splits on '-' and parses both ends; any failure is logged and the rest stays 0. For example,
     * "500-2000" gives [500, 2000], "abc" gives [0, 0] and "500" gives [500, 0]. A negative start
     * such as "-5-10" splits into an empty first part and gives [0, 0].
     */
    private int[] parseRange(String sortField) {
        int minAndMax[] = new int[2];
        try {
            if (!StringHelper.isBlank(sortField)) {
                String[] minMax = sortField.split("-");
                int min = Integer.parseInt(minMax[0]);
                minAndMax[0] = min;
                minAndMax[1] = Integer.parseInt(minMax[1]);
            }
        } catch (Exception e) {
            AppHelper.logException("splitMinMax RefineActivity " + e.getMessage(), false);
        }
        return minAndMax;
    }

    /**
     * The fragment is tagged with the filter title plus "_filter". The commit has no state-loss
     * fallback, unlike the price and category fragments.
     */
    @Override public void onFacetToggled(RefineAttribute filter, int position) {
        singleSelectFilterFragment = new PincodeFilterFragment();
        singleSelectFilterFragment.setRetainInstance(true);
        singleSelectFilterFragment.setFilter(filter, position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_detail_container, singleSelectFilterFragment, filter.getTitle() + "_filter");
        transaction.commit();
    }

    /**
     * The checks run in order: color, then size, then brand or category, then a plain
     * multi-select. A facet that matches more than one takes the first.
     */
    @Override public void onFacetSelected(RefineAttribute facet, int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (facet.isColorAttribute()) {
            circleFilterFragment = new ColorFilterFragment();
            circleFilterFragment.updateFacet(facet, position);
            circleFilterFragment.setRetainInstance(true);
            circleFilterFragment.setHasOptionsMenu(true);
            transaction.replace(R.id.fragment_detail_container, circleFilterFragment, "fragment_multiselection_circle_filter");
        } else if (facet.isSizeAttribute()) {

            sizeFilterFragment = new ColorFilterFragment2();
            sizeFilterFragment.setFacetData(facet, position);
            sizeFilterFragment.setRetainInstance(true);
            sizeFilterFragment.setHasOptionsMenu(true);
            transaction.replace(R.id.fragment_detail_container, sizeFilterFragment, "fragment_multiselection_size_filter");

        } else if (facet.isBrandAttribute() || facet.isCategoryAttribute()) {

            // Brand and category facets get the current topBrands list, which is empty until
            // request 223 succeeds unless it was restored from the bundle.
            facet.setSubOptions(topBrands);
            brandFilterFragment = new IndexedFilterFragment();
            brandFilterFragment.setFacet(facet, position);
            brandFilterFragment.setRetainInstance(true);
            brandFilterFragment.setHasOptionsMenu(true);
            transaction.replace(R.id.fragment_detail_container, brandFilterFragment, "fragment_multiselection_brand_filter");

        } else {
            multiSelectFilterFragment = new MultiSelectionFragment();
            multiSelectFilterFragment.setFacet(facet, position);
            multiSelectFilterFragment.setRetainInstance(true);
            multiSelectFilterFragment.setHasOptionsMenu(true);
            transaction.replace(R.id.fragment_detail_container, multiSelectFilterFragment, "fragment_multiselection_filter");
        }
        transaction.commit();
    }

    /**
     * Returns catalogUrl with result code 101. The "isFavShopFirstLaunch" preference goes from 0
     * to 1 the first time this runs and is left alone after that.
     */
    public void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", catalogUrl);
        setResult(101, resultIntent);
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterDrawer", "Apply");
        if (AppPreferences.getInstance(this).getIntOrDefault("isFavShopFirstLaunch", 0) == 0) {
            AppPreferences.getInstance(this).putInt("isFavShopFirstLaunch", 1);
        }
        finish();
    }

    /**
     * Keeps backupFilter for handleFilterResponse, logs the selected values joined with commas
     * plus the header, and reloads. A category change also reloads top brands with false, so their
     * arrival does not rebuild the filter list.
     */
    public void applyFilter(RefineAttribute attribute, RefineAttribute backupFilter) {
        this.backupFilter = backupFilter;
        StringBuffer filterString = attribute.joinSelected(",");
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "ApplyFilter", attribute.getTitle(),
                filterString + "|" + headerText, null);
        AnalyticsEvents.sendEvent("apply_filter", attribute.getTitle(), filterString + "|" + headerText, 0);
        if (attribute.isCategoryAttribute()) {
            String category = getSelectedValue(attribute);
            loadTopBrands(StringHelper.isBlank(category) ? getHighestValue(attribute) : category, false);
        }
        applyFilterChanges();
    }

    /**
     * Writes the edited filter into refineData at its index before the reload, so the URL built by
     * applyFilterChanges includes it. Otherwise it follows the same path as applyFilter, without a
     * backup.
     */
    @Override public void onPositionChanged(RefineAttribute filter, int position) {
        refineData.getFilters().set(position, filter);
        StringBuffer filterString = filter.joinSelected(",");
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "ApplyFilter", filter.getTitle(),
                filterString + "|" + headerText, null);
        AnalyticsEvents.sendEvent("apply_filter", filter.getTitle(), filterString + "|" + headerText, 0);
        if (filter.isCategoryAttribute()) {
            String category = getSelectedValue(filter);
            loadTopBrands(StringHelper.isBlank(category) ? getHighestValue(filter) : category, false);
        }
        applyFilterChanges();
    }

    //for getting top brand
    private String getSelectedValue(RefineAttribute category) {
        String selectedCategory = "";
        int maxRecord = 0;
        for (int j = 0; j < category.getOptions().size(); j++) {
            if (AppHelper.parseIntSafe(category.getOptions().get(j).getLabel()) > maxRecord
                    && category.getOptions().get(j).isEnabled()) {
                selectedCategory = category.getOptions().get(j).getKey();
                maxRecord = AppHelper.parseIntSafe(category.getOptions().get(j).getLabel());
            }
        }
        return selectedCategory;
    }

    //for getting top brand
    private String getHighestValue(RefineAttribute category) {
        String selectedCategory = "";
        int maxRecord = 0;
        for (int j = 0; j < category.getOptions().size(); j++) {
            if (AppHelper.parseIntSafe(category.getOptions().get(j).getLabel()) > maxRecord) {
                selectedCategory = category.getOptions().get(j).getKey();
                maxRecord = AppHelper.parseIntSafe(category.getOptions().get(j).getLabel());
            }
        }
        return selectedCategory;
    }

    /**
     * Marks the next panel collapse as dismissed by the user. It is set by back and cancel,
     * cleared in dismissDetailFragment, and reset once onPanelCollapsed reads it.
     */
    boolean dismissedByUser = false;
    /**
     * Routes the apply, clear-all and cancel buttons. Clear-all and cancel do nothing while a
     * reload is in flight.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applyFilterButton:
                applyClicked = true;
                boolean remoteApplyResult = false;
                // The static selected position must be non-negative and, if the filter list
                // exists, inside it; otherwise no fragment writes back and apply acts on
                // refineData as it is.
                if (FilterListFragment.getSelectedPosition() >= 0 &&
                        ((refineData.getFilters() == null) ||
                                FilterListFragment.getSelectedPosition() < refineData.getFilters().size())) {
                    if (multiSelectFilterFragment != null && multiSelectFilterFragment.isAdded() && multiSelectFilterFragment.isVisible()) {
                        remoteApplyResult = multiSelectFilterFragment.replaceFacet(refineData, FilterListFragment.getSelectedPosition());
                    } else if (circleFilterFragment != null && circleFilterFragment.isAdded()
                            && circleFilterFragment.isVisible()) {
                        remoteApplyResult = circleFilterFragment.updateItem(refineData, FilterListFragment.getSelectedPosition());
                    } else if (sizeFilterFragment != null && sizeFilterFragment.isAdded() && sizeFilterFragment
                            .isVisible()) {
                        remoteApplyResult = sizeFilterFragment.selectFacet(refineData, FilterListFragment.getSelectedPosition());
                    } else if (brandFilterFragment != null && brandFilterFragment.isAdded() && brandFilterFragment
                            .isVisible()) {
                        remoteApplyResult = brandFilterFragment.replaceFacet(refineData, FilterListFragment.getSelectedPosition());
                    } else if (categoryFilterFragment != null && categoryFilterFragment.isAdded()
                            && categoryFilterFragment.isVisible()) {
                        //NO OP
                    } else if (singleSelectFilterFragment != null && singleSelectFilterFragment.isAdded()
                            && singleSelectFilterFragment.isVisible()) {
                        remoteApplyResult = singleSelectFilterFragment.replaceFilterItem(refineData, FilterListFragment.getSelectedPosition());
                    } else if (rangeFilterFragment != null && rangeFilterFragment.isAdded() && rangeFilterFragment.isVisible()) {
                        remoteApplyResult = rangeFilterFragment.applyFilter(refineData);
                    }
                }
                // The screen finishes at once only when nothing is in flight and no fragment
                // returned true. Otherwise applyClicked makes the next request-18 response finish
                // it.
                if (!isBusy && !remoteApplyResult) {
                    finishWithResult();
                }
                // The analytics event is still built and sent after finish() is called, because
                // finish() does not end this method.
                MynacoEvent filterEvent = buildFilterEvent(refineData.getFilters(),
                        ApiEndpoint.getCatalogUrlCreation.getApiUrl(this) + "/" + refineData
                                .buildUrl(this, -1, false, sortBy, identifiers, catalogUrl));
                track(filterEvent);
                break;
            case R.id.clear_all_container:
                if (!isBusy) {
                    // Sets resetClicked after fetchFilters, so the progress dialog it shows is
                    // hidden on the next response.
                    clearAllFilters();
                    resetClicked = true;
                }
                break;
            case R.id.cancelFilterButton:
                if (!isBusy) {
                    onBackPressed();
                    // Cancel goes through onBackPressed, so an expanded panel is only collapsed;
                    // the dismissal flag is set after that call returns.
                    dismissedByUser = true;
                }
                break;
        }
    }

    // calling filters api for filters update


    private void fetchFilters() {
        captureBubbleHeight();
        if (AppHelper.isNetworkConnected(this) && refineData != null) {
            showProgressDialog("Loading", true);
            loadCatalogWithTitle(
                    ApiEndpoint.getCatalogUrlCreation.getApiUrl(this) + "/" + refineData
                            .buildUrl(this, -1, true, sortBy, identifiers, catalogUrl), 18, null);
        } else {
            showMessage("Internet not available. Please check your network settings.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Refine", this);
    }

    /**
     * Same reload as applyFilterChanges, but the message is attached as the request payload and
     * catalogUrl is not updated.
     */
    public void refreshWithMessage(String message) {
        AppHelper.setViewTreeEnabled(findViewById(R.id.layout_refine_top), false);
        if (findViewById(R.id.interestial_view) != null) {
            findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
        }
        loadCatalogWithTitle(ApiEndpoint.getCatalogUrlCreation.getApiUrl(this) + "/" + refineData
                .buildUrl(this, -1, false, sortBy, identifiers, catalogUrl), 18, message);
    }

    /**
     * Request id 223 is the case in onBlock that stores topBrands. onCreate passes true only when
     * the filter list must wait for the brands.
     */
    private void loadTopBrands(String category, boolean applyFilter) {
        CacheRouter.getInstance().fetchTopBrands(this, category, applyFilter, "top_brands").setListener(this).setRequestId(223)
                .execute();
    }

    // to load the catalog
    public void applyFilterChanges() {
        // Disables the top layout and shows interestial_view until the request-18 response
        // re-enables them.
        AppHelper.setViewTreeEnabled(findViewById(R.id.layout_refine_top), false);
        if (findViewById(R.id.interestial_view) != null) {
            findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
        }
        // Stores the new path before loading, so later builds, the analytics URL and the result
        // intent all use it.
        catalogUrl = refineData.buildUrl(this, -1, false, sortBy, identifiers, catalogUrl);
        loadCatalog(ApiEndpoint.getCatalogUrlCreation.getApiUrl(this) + "/" + catalogUrl, 18);
    }

    /**
     * When the location filter is enabled, the saved pincode is joined with '&', so it adds to a
     * query string already in the URL. The method always returns false.
     */
    public boolean loadCatalog(String url, int id) {
        if (AppHelper.isLocationFilterEnabled()) {
            url += "&pincode=" + AppHelper.getSavedPincode(this);
        }
        ChainedRequest detailsRequest =
                CacheRouter.getInstance().postRawDataAlternate(this, null, getActivityKey(), url);
        detailsRequest.setListener(this).setRequestId(id);
        detailsRequest.execute();
        return false;
    }

    /**
     * Same as loadCatalog, with the title added as the request payload; it also always returns
     * false.
     */
    public boolean loadCatalogWithTitle(String url, int id, String title) {
        if (AppHelper.isLocationFilterEnabled()) {
            url += "&pincode=" + AppHelper.getSavedPincode(this);
        }
        ChainedRequest detailsRequest =
                CacheRouter.getInstance().postRawDataAlternate(this, null, getActivityKey(), url);
        detailsRequest.setListener(this).setRequestId(id);
        detailsRequest.setPayload(title);
        detailsRequest.execute();
        return false;
    }

    public void clearAllFilters() {
        fetchFilters();
        AnalyticsTracker.trackEvent(getIntent().getExtras(), getAnalyticsLabel(), "Clear");
    }

    /**
     * Asks the visible detail fragment to write its selection into refineData at the given index
     * and returns what it reports. A negative index, a visible category fragment or no visible
     * fragment gives false.
     */
    @Override public boolean confirmSelectionChange(int position) {
        if (position < 0) {
            return false;
        }
        boolean remoteApplyResult = false;
        if (multiSelectFilterFragment != null && multiSelectFilterFragment.isAdded() && multiSelectFilterFragment.isVisible()) {
            remoteApplyResult = multiSelectFilterFragment.replaceFacet(refineData, position);
        } else if (circleFilterFragment != null && circleFilterFragment.isAdded() && circleFilterFragment
                .isVisible()) {
            remoteApplyResult = circleFilterFragment.updateItem(refineData, position);
        } else if (sizeFilterFragment != null && sizeFilterFragment.isAdded() && sizeFilterFragment.isVisible()) {
            remoteApplyResult = sizeFilterFragment.selectFacet(refineData, position);
        } else if (brandFilterFragment != null && brandFilterFragment.isAdded() && brandFilterFragment.isVisible()) {
            remoteApplyResult = brandFilterFragment.replaceFacet(refineData, position);
        } else if (categoryFilterFragment != null && categoryFilterFragment.isAdded() && categoryFilterFragment.isVisible()) {
            remoteApplyResult = false;
        } else if (singleSelectFilterFragment != null && singleSelectFilterFragment.isAdded()
                && singleSelectFilterFragment.isVisible()) {
            remoteApplyResult = singleSelectFilterFragment.replaceFilterItem(refineData, position);
        } else if (rangeFilterFragment != null && rangeFilterFragment.isAdded() && rangeFilterFragment.isVisible()) {
            remoteApplyResult = rangeFilterFragment.applyFilter(refineData);
        }
        return remoteApplyResult;
    }

    /**
     * Closes only the single-select fragment, through onBackPressed. dismissedByUser is then
     * cleared because this close was not the user's.
     */
    private void dismissDetailFragment() {
        if (singleSelectFilterFragment != null && singleSelectFilterFragment.isVisible()) {
            onBackPressed();
            dismissedByUser = false;
        }
    }

    /**
     * A failed tracked request closes an open single-select fragment, the same as a catalog
     * response with no callback.
     */
    @Override public void handleTrackedResult(TrackedRequest request) {
        super.handleTrackedResult(request);
        if (!request.isSuccess()) {
            dismissDetailFragment();
        }
    }

    /**
     * Opens the category tree with the whole refineData and then refreshes the clear-all button
     * and the header.
     */
    @Override public void onFiltersReset() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        categoryFilterFragment = new CategoryFilterFragment();
        categoryFilterFragment.setFilter(refineData);
        categoryFilterFragment.setRetainInstance(true);
        categoryFilterFragment.setHasOptionsMenu(true);
        transaction.replace(R.id.fragment_detail_container, categoryFilterFragment, "filter_list");
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            transaction.commitAllowingStateLoss();
        }
        updateClearAllState();
    }

    // on page load for the items
    @Override public void onPageLoaded(ArrayList<RefineAttribute> filter, int position, int filterPosition) {
        isChangeMade = true;
        ArrayList<FilterOption> filterOptions = filter.get(filterPosition).getOptions();
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterDrawer", filter.get(filterPosition).getTitle());
        if ("selected_range_facet".equalsIgnoreCase(filter.get(filterPosition).getKey())) {
            refineData.setSortField("");
            refreshAdapter();
            return;
        }

        FilterOption filterOption = null;
        // An empty option list changes nothing, but isChangeMade is still set and the event is
        // still logged.
        if (!AppHelper.isListEmpty(filterOptions)) {
            filterOption = filterOptions.get(position);
            filterOption.setEnabled(false);
            if ("facet_price".equalsIgnoreCase(filter.get(filterPosition).getKey())) {
                refineData.setSortField("");
            }
            refreshAdapter();
        }
    }

    /**
     * Clears every option of one filter in place and marks the change for the next panel collapse.
     */
    @Override public void onPageResult(ArrayList<RefineAttribute> filter, int filterPosition) {
        isChangeMade = true;
        RefineAttribute clickedFilter = filter.get(filterPosition);
        ArrayList<FilterOption> filterOptions = filter.get(filterPosition).getOptions();
        if (!AppHelper.isListEmpty(filterOptions)) {
            for (FilterOption filterOption : filterOptions) {
                filterOption.setEnabled(false);
            }
        }
        AnalyticsTracker.trackEvent(getIntent().getExtras(), "FilterDrawer", "ClearAllClicked", clickedFilter.getTitle(), null);
        refreshAdapter();
    }

    @Override
    public Screen buildScreen() {
        return new MynacoScreenBuilder()
                .name(RefineActivity.class.getSimpleName())
                .type("srp-filter")
                .build();
    }

    /**
     * Creates one entity per selected value in each filter, with the filter title as the facet
     * group. It also overwrites fields of the inherited currentScreen, so later events sent from
     * this screen carry the "Filter" name and this URL.
     */
    private MynacoEvent buildFilterEvent(ArrayList<RefineAttribute> filterAttributes,
            String filterUrl) {

        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("eventName", "Apply Filters");
        eventData.put("eventCategory", "Product");
        eventData.put("eventType", "entity_event");
        eventData.put("event_meta_version", "1.3.0");
        eventData.put("event_payload_version", "1.1.0");
        eventData.put("actionOnEntity", "list");

        currentScreen.screenName = "Filter";
        currentScreen.variant = "native";
        currentScreen.url = filterUrl;
        currentScreen.screenReferrer = createReferrer(null);

        List<Entity> entityList = new ArrayList<>();
        for(int i = 0; i < filterAttributes.size(); i++) {
            RefineAttribute refineAttribute = filterAttributes.get(i);
            String facetGroup = refineAttribute.getTitle();
            for(int j = 0; j < refineAttribute.getSelectedValues().size(); j++ ) {
                //id, facetGroup, facetItem, position
                Entity entity = new Entity(null, facetGroup, refineAttribute.getSelectedValues().get(j), null);
                entityList.add(entity);
            }
        }
        MynacoEvent filterEvent = MynacoEventBuilder.with()
                .add(eventData)
                .addScreen(currentScreen)
                .addWidget(MynacoWidgetBuilder.with()
                        .name("Apply")
                        .type("button")
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with()
                            .addData(entityList)
                            .build())
                .build();
        return filterEvent;
    }

    @Override
    public void track(MynacoEvent mynacoEvent) {
        MynacoEventTracker.sendEvent(mynacoEvent,this);
    }

    @Override protected String getSubtitleText() {
        return null;
    }

    @Override protected String getTitleText() {
        return "Filter by";
    }

    /**
     * Only delegates; the bundle fields are read in onCreate.
     */
    @Override protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);
    }

    /**
     * Records 0 when the container is GONE, so later padding arithmetic removes only space that
     * was really added.
     */
    private void captureBubbleHeight() {
        if (selectedFiltersContainer.getVisibility() == View.GONE) {
            selectedFiltersHeight = 0;
        } else {
            selectedFiltersHeight = selectedFiltersContainer.getHeight();
        }
    }

    @Override
    public boolean shouldTrackScreen() {
        return true;
    }

    /**
     * The header is always "Refine"; the black color and typeface span are added only when
     * refineData exists.
     */
    private void setHeaderTitle() {
        TextView headerView = (TextView) findViewById(R.id.header_text);
        headerView.setText("Refine");
        if (refineData == null) {
            return;
        }
        SpannableString headerSpan = new SpannableString("Refine");
        headerSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, headerSpan.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        headerSpan.setSpan(new CustomTypefaceSpan(0), 0, headerSpan.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        headerView.setText(headerSpan);
    }

    /**
     * Clear-all is enabled only while refineData reports active filters; the header is refreshed
     * either way.
     */
    private void updateClearAllState() {
        if (refineData != null) {
            View clearAllContainer = findViewById(R.id.clear_all_container);
            if (clearAllContainer != null) {
                clearAllContainer.setEnabled(refineData.hasActiveFilters());
            }
        }
        setHeaderTitle();
    }

    /**
     * Returns "Catalog|Grid" or "Catalog|List", depending on isGridView.
     */
    private String getAnalyticsLabel() {
        return isGridView ? "" + "Catalog" + "|Grid" : "" + "Catalog" + "|List";
    }

    /**
     * The apply button is registered separately in onCreate; all three buttons are handled in
     * onClick.
     */
    private void bindClickListeners() {
        findViewById(R.id.cancelFilterButton).setOnClickListener(this);
        findViewById(R.id.clear_all_container).setOnClickListener(this);
    }
}
