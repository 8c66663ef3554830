package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EventDispatchThread;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.api.ApiLoader;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import com.valvavo.android.login.LoginListener;
import com.valvavo.android.login.LoginListenerHub;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.response.store.ResponseStore;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.util.InAppUpdateManager;
import com.valvavo.android.util.LaunchConfig;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PromotionalMessagesConfig;
import com.valvavo.android.util.PromptConfig;
import com.valvavo.android.util.PromptRequest;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.RenderActivity;
import com.valvavo.android.view.activity.callbacks.RefreshCallback;
import com.valvavo.android.view.adapter.WidgetListAdapter;
import com.valvavo.android.view.viewModels.RVViewModel;
import com.valvavo.android.view.widget.CustomSwipeToRefreshView;
import com.valvavo.android.view.widget.render.CarouselWidget;
import com.valvavo.android.view.widget.render.RenderWidget;
import com.valvavo.android.view.widget.render.RenderWidgetFactory;
import com.valvavo.android.view.widget.render.VideoWidget;
import com.valvavo.android.view.widget.render.YoutubeWidget;
import com.valvavo.callback.ListCallback;
import com.valvavo.network.ApiClient;
import com.valvavo.notification2.Notification2;
import com.valvavo.switchmanager.config.RemoteConfig;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.Screen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderFragment extends BaseFragment implements
        AppBarLayout.OnOffsetChangedListener,
        SwipeRefreshLayout.OnRefreshListener, LoginListener, InAppUpdateManager.UpdateStateListener, RefreshCallback {
    private static final String SHOULD_REFRESH = "should_refresh";

    /**
     * Static, so the value is shared by every instance of this fragment. onRefresh sets it to
     * true.
     */
    public static boolean shouldRefresh = true;
    public static boolean isActive = false;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout coordinatorLayout;

    private String pageKey;
    private String urlKey;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout bottomBar;
    private WeakReference<OnRenderAttachedListener> listenerRef;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private RenderWidget tabWidget;
    private RenderWidget bannerWidget;
    private WidgetListAdapter adapter;
    private ViewDetachListener detachListener;
    /**
     * Number of leading page widgets placed outside the list. This covers the banner (type 7), the
     * tab strip (-1002) and the bottom-tab marker (-1001). It ranges from 0 to 3 and is rebuilt
     * each time setupContent runs.
     */
    private int widgetOffset = 0;
    private ProductGroup page;
    private boolean bottomBarHidden = false;
    /**
     * Pixels held back from the bottom bar's hide distance while the progress bar is shown. It is
     * 5 while the progress bar is visible and 0 otherwise.
     */
    private int bottomBarOffset = 0;
    private Context context;
    private boolean appBarExpanded = true;
    /**
     * Elapsed-realtime stamp of the last load, compared against the home refresh time in
     * refreshIfStale. It uses elapsedRealtime, so changes to the wall clock do not affect it.
     */
    private long lastLoadTime = SystemClock.elapsedRealtime();
    /**
     * Stays true while an inbox request is in flight, so foreground broadcasts do not stack
     * duplicate requests. onEmpty clears it as well.
     */
    private boolean inboxLoading;

    private RVViewModel viewModel;
    private List<RecentlyViewedItem> recentlyViewed;
    PopupWindow updatePopup;

    @Override
    public void executeResult(BaseRequest request) {
        handleTrackedResult((TrackedRequest) request);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PAGE_KEY", pageKey);
        outState.putString("URL_KEY", urlKey);
        // Scroll position is saved by hand because recyclerView.setSaveEnabled(false) turns off
        // the view's own state saving. onViewStateRestored puts it back.
        Parcelable state = recyclerView != null ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
        outState.putParcelable("RenderFragment.recycler.layout", state);
    }

    /**
     * Empties every OrderTracking section and notifies the adapter at that section's list
     * position. The position is the page index minus widgetOffset. With an offset of 2, page
     * widget 5 is list item 3.
     */
    private void removeOrderTrackingWidgets() {
        if (page == null || page.getProducts() == null || adapter == null) {
            return;
        }
        ArrayList<Product2> products = page.getProducts();
        for (int i = 0; i < products.size(); i++) {
            Product2 section = products.get(i);
            // getName() is assumed non-null here. A section with a null name would throw.
            if (section.getDescription().equals("OrderTracking")) {
                section.setCatalogNodes(null);
                // Widgets above the offset are not in the adapter. If an OrderTracking section sat
                // in the header, the index i - widgetOffset would be negative.
                adapter.notifyItemChanged(i - widgetOffset);
            }
        }
    }

    /**
     * Same as removeOrderTrackingWidgets, but for CartWidget sections. It runs when the cart
     * broadcast arrives.
     */
    private void removeCartWidget() {
        if (page == null || page.getProducts() == null || adapter == null) {
            return;
        }
        ArrayList<Product2> products = page.getProducts();
        for (int i = 0; i < products.size(); i++) {
            Product2 section = products.get(i);
            if (section.getDescription().equals("CartWidget")) {
                section.setCatalogNodes(null);
                adapter.notifyItemChanged(i - widgetOffset);
            }
        }
    }

    @Override
    public void onRefreshed() {
        refreshBottomBar();
    }

    @Override
    public void onLoginResult(CheckoutDetails checkoutDetails, boolean isSuccess) {
        // After a failed login, order tracking sections are cleared so data for an unknown user is
        // not shown.
        if (!isSuccess) {
            removeOrderTrackingWidgets();
        }

        NavigationHelper.openVerifyIfNeeded(getActivity());
    }

    @Override
    public void onRefresh() {
        // A manual pull refresh always forces a reload, so the flag is set before the page is
        // fetched again.
        shouldRefresh = true;
        if (adapter != null) {
            adapter.bindRecentlyViewed(recentlyViewed);
        }

        // A reload needs both keys. Without them the spinner is stopped here, because no response
        // will come back to stop it in handleResponse.
        if (pageKey != null && urlKey != null) {
            reloadPage(urlKey, pageKey);
            AnalyticsTracker.trackEvent(null,
                    StringHelper.equalsIgnoreCaseNullSafe(RenderActivity.PageKey.HOME.name(), pageKey) ?
                            "Home" : "Segment|" + pageKey,
                    "Refresh");
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
        // The cast assumes any banner widget is a CarouselWidget, since addBannerWidget only
        // creates it for view type 7.
        if (AppHelper.isCarouselAutoScrollEnabled(getContext())) {
            if (bannerWidget != null && ((CarouselWidget) bannerWidget).getViewPager() != null) {
                ((CarouselWidget) bannerWidget).getViewPager().startAutoScroll(AppHelper.getCarouselScrollInterval(getContext()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Restore page from config store, in case savedInstance is set
        if (savedInstanceState != null) {
            ResponseStore responseStore = com.valvavo.android.prefs.RemoteConfig.getInstance(getContext()).getPageData();
            if (getActivity() != null && responseStore != null
                    && !StringHelper.isBlank(savedInstanceState.getString("PAGE_KEY"))
                    && responseStore.getEntry(savedInstanceState.getString("PAGE_KEY")) != null) {
                this.page = responseStore.getEntry(savedInstanceState.getString("PAGE_KEY"));
            }
        }
        View view = inflater.inflate(R.layout.fragment_render, container, false);
        // Widget and adapter references are cleared because a new view hierarchy is being built.
        // The old instances belong to the previous view.
        tabWidget = null;
        bannerWidget = null;
        adapter = null;
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.render_progress);
        // Reset before setupContent and setupBottomBar increment it again for this view.
        widgetOffset = 0;
        ((RenderActivity) getActivity()).setFragmentHost(this);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        toolbar = (Toolbar) view.findViewById(R.id.render_toolbar);
        toolbar.setNavigationContentDescription(R.string.drawer_open);
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isProgressShown = bundle.getBoolean("Progress", false);
            if (isProgressShown) {
                showProgress();
            } else {
                hideProgress();
            }

            // The progress flag is consumed once, so a later view recreation does not show the
            // spinner again.
            bundle.remove("Progress");
            urlKey = bundle.getString("URL_KEY");
            pageKey = bundle.getString("PAGE_KEY");
        }

        // Sends a page-type code for home and the known segments. Any other segment gives a blank
        // code, and no event is sent.
        if (page != null && page.getTitle() != null) {
            JSONObject json = new JSONObject();
            String s = "";
            try {
                if (StringHelper.equalsIgnoreCaseNullSafe(RenderActivity.PageKey.HOME.name(), page.getTitle())) {
                    s = "HOM";
                } else if (page.getTitle().equals("women")) {
                    s = "SGW";
                } else if (page.getTitle().equals("men")) {
                    s = "SGM";
                } else if (page.getTitle().equals("kids")) {
                    s = "SGK";
                }

                if (!StringHelper.isBlank(s)) {
                    json.put("pt", s);
                    BigDataEvents.sendEvent(getActivity(), json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        toolbar.findViewById(R.id.render_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SearchScreen;
                if (page != null && page.getTitle() != null) {
                    if (StringHelper.equalsIgnoreCaseNullSafe(RenderActivity.PageKey.HOME.name(), page.getTitle())) {
                        AnalyticsTracker.trackEvent(null, "Home", "Search");
                        SearchScreen = "Search_Home";
                    } else {
                        AnalyticsTracker.trackEvent(null, "Segment|" + page.getTitle(), "Search");
                        SearchScreen = "Search_Segment|" + page.getTitle();
                    }
                } else {
                    AnalyticsTracker.trackEvent(null, "Home", "Search");
                    SearchScreen = "Search_" + RenderActivity.PageKey.HOME.name();
                }

                ((BaseActivity) getActivity()).openSearchWithQuery(SearchScreen);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.parentRecyclerView);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.render_appbarLayout);
        // The swipe layout listens to app bar offsets and knows the list, so it can decide when
        // pull-to-refresh may start. The layout view must be a CustomSwipeToRefreshView.
        appBarLayout.addOnOffsetChangedListener((CustomSwipeToRefreshView) swipeRefresh);
        ((CustomSwipeToRefreshView) swipeRefresh).setRecyclerView(recyclerView);

        // Turned off so the framework does not restore the list's state itself. This fragment
        // saves and restores the layout manager state under its own key.
        recyclerView.setSaveEnabled(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 means the list is idle. If the last child's bottom edge lines up exactly
                // with the visible bottom, the list is at its end, and the bottom bar is brought
                // back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int total = recyclerView.getChildCount();
                    View last = recyclerView.getChildAt(total - 1);
                    if (last != null) {
                        int diff = last.getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY());
                        if (diff == 0) {
                            // Animate the bottom tab to be in place
                            bottomBarHidden = false;
                            bottomBar.animate().translationY(0);
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The bar is shown when scrolling up (dy <= 0) or when the last item is visible.
                // It is hidden when scrolling down mid-list. For example, first visible item 8
                // plus 4 visible children equals 12 total, so the end is reached and the bar
                // shows.
                updateBottomBarVisibility(dy <= 0 || firstVisibleItemPosition + visibleItemCount == totalItemCount);
                // Video widgets are re-checked on every scroll step, so ones moving off screen can
                // reset.
                notifyVideoWidgets(false);
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        bottomBar = (LinearLayout) view.findViewById(R.id.render_bottombar);
        // setupContent resets widgetOffset and skips the -1001 marker itself when it builds the
        // list.
        setupBottomBar(bottomBar);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // All four item animation durations are set to 200 ms.
        animator.setAddDuration(200);
        animator.setChangeDuration(200);
        animator.setMoveDuration(200);
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);
        setupContent(view);
        return view;
    }

    /**
     * Builds the header and list from the current page. The order matters. The banner takes widget
     * 0, the tab takes the next widget, and the list shows the rest from widgetOffset onward.
     */
    private void setupContent(View view) {
        if (getPage() != null) {
            applyBackgroundColor(getPage().getCount());
        }
        widgetOffset = 0;
        FrameLayout tabContainer = (FrameLayout) view.findViewById(R.id.render_tab);
        FrameLayout bannerContainer = (FrameLayout) view.findViewById(R.id.render_banner);
        // Any old banner view is dropped so a fresh one is created for the current page.
        bannerContainer.removeView((View) bannerWidget);
        bannerWidget = null;
        int appBarHeight = addBannerWidget(bannerContainer);
        int tabHeight = addTabWidget(tabContainer);
        if (page != null && page.getProducts() != null && page.getProducts().size() > widgetOffset
                && -1001 == page.getProducts().get(widgetOffset).getQuantity()) {
            widgetOffset++;
        }
        // The app bar falls back to action bar height plus status bar height when no visible
        // banner reports a height. The tab height is then added. For example, 56 + 24 + 48 = 128
        // px.
        if (bannerWidget == null
                || bannerWidget.getView().getVisibility() != View.VISIBLE
                || appBarHeight == 0) {
            appBarHeight = NavigationHelper.getActionBarHeight(context) + NavigationHelper.getStatusBarHeight(context);
        }
        appBarHeight += tabHeight;

        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        params.height = appBarHeight;
        appBarLayout.setLayoutParams(params);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // A new layout manager and detach listener are made each time this runs. The previous
        // child attach listener is removed before the new one is added.
        if (detachListener != null) {
            recyclerView.removeOnChildAttachStateChangeListener(detachListener);
        }
        detachListener = new ViewDetachListener(layoutManager);
        recyclerView.addOnChildAttachStateChangeListener(detachListener);

        // The adapter is given only the widgets after the header slots, as a subList view over the
        // page's list.
        if (page != null && page.getProducts() != null && page.getProducts().size() > widgetOffset) {
            if (adapter == null) {
                adapter = new WidgetListAdapter(context,
                        page.getProducts().subList(widgetOffset, page.getProducts().size()),
                        (int) getResources().getDimension(R.dimen.render_space_bottom_bar));
                adapter.setItemClickListener(new WidgetListAdapter.WidgetItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, boolean interactive) {
                        if (interactive) {
                            scrollToView(view);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.setEventListener(callbacks);
            } else {
                adapter.setItems(page.getProducts().subList(widgetOffset, page.getProducts().size()));
                adapter.notifyDataSetChanged();
            }
        } else if (adapter != null) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(AppHelper.isPullToRefreshEnabled(context));

        // Sets where the refresh spinner appears. It starts below the action bar, and below the
        // status bar too on Lollipop and later. It travels 50% of the action bar height on
        // Lollipop and later, or 70% before. For example, 24 + 56 = 80 start and 80 + 28 = 108
        // end.
        int actionBarHeight = NavigationHelper.getActionBarHeight(getContext());
        float offset = 0.7f;
        int offsetStart = 0;
        if (NavigationHelper.isLollipopOrLater()) {
            offset = 0.5f;
            int statusBarHeight = NavigationHelper.getStatusBarHeight(context);
            offsetStart = statusBarHeight;
        }
        offsetStart += actionBarHeight;
        int offsetEnd = offsetStart + (int) (actionBarHeight * offset);
        swipeRefresh.setProgressViewOffset(false, offsetStart, offsetEnd);
    }

    private void applyBackgroundColor(int color) {
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(color);
        }
        if (coordinatorLayout != null) {
            coordinatorLayout.setBackgroundColor(color);
        }
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(color);
        }
        // Changing the background also sends a screen analytics event. Each setupContent with a
        // page therefore reports once.
        sendAnalytics();
    }

    private void sendAnalytics() {
        String catCacheKey = AppPreferences.getInstance(getContext())
                .getStringOrDefault("catCacheKey", "segment");
        String ScreenName;
        // A blank or default "segment" cache key gives the plain "ShopMain" screen name. Any other
        // value is added as a suffix.
        if (!StringHelper.isBlank(catCacheKey) && !"segment".equalsIgnoreCase(catCacheKey)) {
            ScreenName = "ShopMain_" + catCacheKey;
        } else {
            ScreenName = "ShopMain";
        }

        String userId = AppPreferences.getInstance(getContext())
                .getStringOrDefault("user_id_key", "Non Logged In");
        AnalyticsEvents.sendEvent(catCacheKey, ScreenName, userId);
        AnalyticsTracker.trackEvent(null, catCacheKey, ScreenName, userId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On restore, the keys are read back and a load is started. loadPage does nothing if
        // onCreateView already restored the page from the store.
        if (savedInstanceState != null) {
            pageKey = savedInstanceState.getString("PAGE_KEY");
            urlKey = savedInstanceState.getString("URL_KEY");
            loadPage(urlKey, pageKey);
        }

        if (isAdded()) {
            // listenerRef is set in onAttach(Activity) and must be non-null by now. Only the
            // referent may be gone.
            if (listenerRef.get() != null) {
                listenerRef.get().onPageLoaded(getPage());
                appBarLayout.setExpanded(true, false);
            }
        }
    }

    /**
     * Records the keys, then fetches only when no page is held and the key is not blank. An
     * already-loaded page is never fetched again here. Use reloadPage to force a fetch.
     */
    public void loadPage(String url, String pageKey) {
        this.urlKey = url;
        this.pageKey = pageKey;
        if (page != null || StringHelper.isBlank(pageKey)) {
            return;
        }

        showProgress();
        ApiLoader loader = new ApiLoader(getContext());
        // Segment URLs go through loadSegment. All other URLs use loadPage.
        if (ApiLoader.matchesSegment(getContext(), url)) {
            loader.loadPage(url, pageKey, this);
        } else {
            loader.loadPage(url, pageKey, this);
        }
    }

    private void refreshInbox() {
        inboxLoading = true;
        ApiClient.get(ApiEndpoint.getInboxNotification.getApiUrl(getContext()), CommonParams.buildApiHeaders(getContext()), new ListCallback() {
            @Override
            public void onLoaded(ArrayList<Notification2> list) {
                // Clears the in-flight flag before counting, so a later foreground event can
                // trigger a new request.
                inboxLoading = false;
                // Count the unread notifications
                int count = 0;
                for (Notification2 item : list) {
                    if (!item.isRead()) {
                        count++;
                    }
                }
                // The unread notification count is passed to updateCartCount. The bottom bar is
                // rebuilt only when the count changes.
                updateCartCount(count);
            }

            @Override
            public void onError(String errorMsg) {
                inboxLoading = false;
            }

            @Override
            public void onEmpty() {
                inboxLoading = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appBarLayout != null) {
            // Added here and removed in onStop, so carousel auto-scroll follows the app bar only
            // while the fragment is started.
            appBarLayout.addOnOffsetChangedListener(this);
        }
        reportScreenLoad();
        scheduleConfigUpdates();
    }

    private void scheduleConfigUpdates() {
        PromptRequest versionControlRequest = AppHelper.buildFilterRequest("versioncontrol",
                PromptConfig.PromptPriority.HIGH,
                RemoteConfig.getDefaultInterval(),
                Valvavo.getInstance(),
                true);
        PromptRequest promotionalMessageRequest = AppHelper.buildFilterRequest("promotional-messages",
                PromptConfig.PromptPriority.HIGH,
                PromotionalMessagesConfig.getCacheDurationMillis(),
                Valvavo.getInstance(),
                true);
        PromptRequest mobileAppsRequest = AppHelper.buildFilterRequest("mobileapps",
                PromptConfig.PromptPriority.HIGH,
                MobileAppsConfig.getCacheDurationMillis(),
                Valvavo.getInstance(),
                true);
        // Unlike the other three, this request passes false as the last argument and has a fixed
        // 1000000 ms interval.
        PromptRequest beaconIntialRequest = AppHelper.buildFilterRequest("beacon_magasin_initialial_call",
                PromptConfig.PromptPriority.HIGH,
                1000000,
                Valvavo.getInstance(),
                false);
        // Every request is put in with false before the map goes to applyFeatureFlags.
        HashMap<PromptRequest, Boolean> map = new HashMap<>();
        map.put(versionControlRequest, false);
        map.put(promotionalMessageRequest, false);
        map.put(mobileAppsRequest, false);
        map.put(beaconIntialRequest, false);
        Valvavo.getInstance().applyFeatureFlags(map);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnRenderAttachedListener. A weak reference keeps
            // the fragment from holding the activity alive.
            listenerRef = new WeakReference<OnRenderAttachedListener>((OnRenderAttachedListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRenderAttached");
        }
    }

    private BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the refresh while one is already running, so repeated foreground events cause
            // one request at a time.
            if (!inboxLoading) {
                refreshInbox();
            }
        }
    };

    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeCartWidget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered in onCreate and unregistered in onDestroy, so they live as
        // long as the fragment, not its view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                foregroundReceiver,
                new IntentFilter("com.valvavo.on_foreground"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                cartReceiver,
                new IntentFilter("c_d_u_b_a"));
        setHasOptionsMenu(true); // To receive onCreateOptionMenu callback
        // Removed in onDestroy. Without that, the hub would keep this fragment after it is
        // destroyed.
        LoginListenerHub.getInstance().addListener(this);
        // Loading counts as fresh from creation, so the first onResume does not trigger a stale
        // reload.
        lastLoadTime = SystemClock.elapsedRealtime();
        if (getActivity() != null) {
            // The model is scoped to the activity, so the recently-viewed list is shared with
            // other fragments of the same activity.
            viewModel = ViewModelProviders.of(getActivity()).get(RVViewModel.class);
            viewModel.getRecentlyViewed()
                    .observe(this, new Observer<List<RecentlyViewedItem>>() {
                        @Override
                        public void onChanged(List<RecentlyViewedItem> list) {
                            recentlyViewed = list;
                            if (adapter != null) {
                                adapter.bindRecentlyViewed(recentlyViewed);
                            }
                        }
                    });
        }
    }

    private void updateCartCount(int count) {
        if (Valvavo.getUnreadCount() != count) {
            Valvavo.setUnreadCount(count);
            refreshBottomBar();
        }
    }

    private void refreshBottomBar() {
        // Child 1 of the bottom bar is the tab view made by setupBottomBar. It is removed and
        // built again to show the new count.
        if (isAdded() && bottomBar != null && bottomBar.getChildAt(1) != null) {
            bottomBar.removeViewAt(1);
            setupBottomBar(bottomBar);
        }
    }

    @Override
    public void onBlock(ResponseHolder holder) {
        // Only responses with this page index are handled. Others are ignored.
        if (holder.getPageIndex() == 218) {
            hideProgress();
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            // A cached response is ignored once the adapter already shows items past the header.
            // Otherwise a late cache hit could replace newer network content.
            if (adapter != null) {
                int maxSize = widgetOffset;
                if (adapter.getItemCount() > maxSize) {
                    if (holder.getCached()) {
                        return;
                    }
                }
            }

            // The page is rendered only when the max-retries value is 6. A missing or empty result
            // renders as null, which leaves the page.
            if (holder.getMaxRetries() == 6) {
                ProductGroup[] pageRef = (ProductGroup[]) holder.getRawData();
                ProductGroup pageFinal = (pageRef == null || pageRef.length == 0) ? null : pageRef[0];
                renderPage(pageFinal);
            }
        }
    }

    @Override
    public void handleTrackedResult(TrackedRequest request) {
        super.handleTrackedResult(request);
        // The page is stored only while the host is still attached. Results that arrive after
        // detaching are dropped.
        if (!isDetached()) {
            onBlock(request.getResponse());
        }
    }

    @Override
    public void executeResult(ChainedRequest request) {
        super.executeResult(request);
        if (!isDetached()) {
            onBlock(request.getResponse());
        }
    }

    public void setPage(ProductGroup page) {
        this.page = page;
    }

    /**
     * Also writes the keys into the arguments Bundle, so they survive fragment recreation along
     * with it.
     */
    public void storePageArguments(String url, String pageKey) {
        this.urlKey = url;
        this.pageKey = pageKey;
        Bundle args = getArguments();
        if (args != null) {
            args.putString("URL_KEY", url);
            args.putString("PAGE_KEY", pageKey);
        }
    }

    public void renderPage(ProductGroup pageFinal) {
        // A null page means nothing can be shown, so the fragment backs out. The
        // IllegalStateException from pressing back after state is saved is logged and ignored.
        if (pageFinal == null) {
            if (isAdded()) {
                try {
                    getActivity().onBackPressed();
                } catch (IllegalStateException e) {
                    Log.i("IllegalStateException", e.toString());
                }
            }
            return;
        }

        setPage(pageFinal);
        // Resets the staleness clock, so refreshIfStale measures from this render.
        lastLoadTime = SystemClock.elapsedRealtime();
        // The view is rebuilt only if one exists. Without a view, the page is kept for the next
        // onCreateView.
        if (getView() != null) {
            setupContent(getView());
            if (isAdded()) {
                if (listenerRef.get() != null) {
                    listenerRef.get().onPageLoaded(getPage());
                }
            }
        }
        reportScreenLoad();
    }

    /**
     * Sends a ScreenLoad event when a tracker and a screen exist. The screen fields are filled
     * from the page when there is one.
     */
    private void reportScreenLoad() {
        if (callbacks == null || callbacks.currentScreen() == null) {
            return;
        }
        String eventMetaVersion = "1.3.0";
        String eventType = "screen_load_event";
        String eventPayloadVersion = "1.1.0";
        String eventName = "ScreenLoad";
        Map<String, Object> event = new HashMap<>();
        event.put("event_payload_version", eventPayloadVersion);
        event.put("eventType", eventType);
        event.put("event_meta_version", eventMetaVersion);
        // The screen object comes from the tracker and is changed in place, so its name, type and
        // url stay set afterwards.
        Screen screen = callbacks.currentScreen();
        if (page != null) {
            screen.screenName = MynacoEventTracker.landingPageScreenName(page.getLabel(), page.getTitle());
            screen.screenType = MynacoEventTracker.landingPageScreenType(page.getLabel());
            screen.url = MynacoEventTracker.landingPageUrl(page.getLabel(), page.getTitle());
        }
        event.put("eventName", eventName);
        callbacks.track(MynacoEventBuilder.with().add(event).addScreen(screen).build());
    }

    public ProductGroup getPage() {
        return page;
    }

    /**
     * Only view type 7 at index 0 becomes the banner. It returns the banner's bound height, or 0
     * when there is no banner. When a banner exists it takes one slot from the list.
     */
    private int addBannerWidget(FrameLayout widgetContainer) {
        int bannerHeight = 0;
        if (page != null && page.getProducts() != null && page.getProducts().size() > 0) {
            Product2 section = page.getProducts().get(0);
            int type = section.getQuantity();
            if (type == 7) {
                // An existing banner is reused. It is bound and added to the container only when
                // newly created. A reused one gets bindSection instead.
                RenderWidget widget = bannerWidget != null ? bannerWidget : RenderWidgetFactory.createWidget(context, widgetContainer, type);
                widget.getView().setFitsSystemWindows(true);
                bannerHeight = widget.convertDpToPx(section.getPrice());

                if (bannerWidget == null) {
                    widget.bindWidget(section);
                    widgetContainer.addView(widget.getView(), 0);
                } else {
                    bannerWidget.bindSection(section);

                }
                bannerWidget = widget;
                widgetOffset++;
            }
        }
        return bannerHeight;
    }

    /**
     * Checks the widget right after the banner, at the current offset. Type -1002 becomes the tab
     * strip and its height is returned. Any other type returns 0 and is left in the list.
     */
    private int addTabWidget(FrameLayout widgetContainer) {
        if (page != null && page.getProducts() != null && page.getProducts().size() > widgetOffset) {
            Product2 section = page.getProducts().get(widgetOffset);
            int type = section.getQuantity();
            if (-1002 == type) {
                RenderWidget widget = tabWidget != null ? tabWidget : RenderWidgetFactory.createWidget(context, widgetContainer, type);
                if (tabWidget == null) {
                    widget.bindWidget(section);
                    widgetContainer.addView(widget.getView());
                } else {
                    tabWidget.bindSection(section);
                }
                int tabHeight = widget.convertDpToPx(section.getPrice());
                tabWidget = widget;
                widgetOffset++;
                return tabHeight;
            }
        }
        //Tab widget is not present
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.hamburger_black));
        if (adapter != null) {
            adapter.bindRecentlyViewed(recentlyViewed);
            adapter.resumeCarousels();
        }

        // Only segment pages check for staleness on resume.
        if (ApiLoader.matchesSegment(getContext(), urlKey)) {
            refreshIfStale(getArguments());
        }

        // Auto-scroll restarts on resume. It stops in onPause when the setting is on.
        if (bannerWidget != null && ((CarouselWidget) bannerWidget).getViewPager() != null) {
            if (AppHelper.isCarouselAutoScrollEnabled(getContext()))
                ((CarouselWidget) bannerWidget).getViewPager().startAutoScroll(AppHelper.getCarouselScrollInterval(getContext()));
        }
        refreshBottomBar();
        InAppUpdateManager.getInstance(getContext()).addListener(this);

    }

    /**
     * Reloads when the SHOULD_REFRESH argument is set or the home refresh time has passed since
     * the last load. The flag is removed so it triggers only once. The clock resets even if no
     * reload happens because pageKey is null.
     */
    private void refreshIfStale(Bundle arguments) {
        if ((arguments != null && arguments.getBoolean(SHOULD_REFRESH, false))
                || (SystemClock.elapsedRealtime() - lastLoadTime) > com.valvavo.android.prefs.RemoteConfig.getInstance(getContext()).getHomeRefreshTime()) {
            if (arguments != null) {
                arguments.remove(SHOULD_REFRESH);
            }
            lastLoadTime = SystemClock.elapsedRealtime();
            if (pageKey != null) {
                reloadPage(urlKey, pageKey);
            }
        }
    }

    /**
     * Always fetches through loadPage and skips the held-page check in loadPage. Segment routing
     * is not applied here.
     */
    private void reloadPage(String url, String page) {
        ApiLoader loader = new ApiLoader(getContext());
        loader.loadPage(url, page, this);
    }

    @Override
    public void onPause() {

        if (bannerWidget != null && ((CarouselWidget) bannerWidget).getViewPager() != null) {
            if (AppHelper.isCarouselAutoScrollEnabled(getContext()))
                ((CarouselWidget) bannerWidget).getViewPager().stopAutoScroll();
        }
        // Sends pending analytics for this page on a separate thread each time the fragment
        // pauses.
        new EventDispatchThread(Valvavo.getInstance(), callbacks, page).start();
        if (adapter != null) {
            adapter.pauseCarousels();
        }
        notifyVideoWidgets(true);

        // The popup is anchored to this fragment's views, so it is dismissed before the fragment
        // leaves the foreground.
        if (updatePopup != null) {
            updatePopup.dismiss();
        }
        //Remove update listener
        InAppUpdateManager.getInstance(getContext()).removeListener(this);

        super.onPause();
    }

    /**
     * Skips a -1001 bottom-tab marker widget so it is not shown as a list item. Then it builds the
     * bottom tabs with the page's section title. The return value is always 0.
     */
    private int setupBottomBar(LinearLayout bottomBar) {

        if (page != null && page.getProducts() != null && page.getProducts().size() > widgetOffset) {
            Product2 bottomTabSection = page.getProducts().get(widgetOffset);
            int type = bottomTabSection.getQuantity();
            // This increment only lines up when it runs in onCreateView after setupContent. A
            // later refreshBottomBar call does not change widgetOffset.
            if (-1001 == type) {
                widgetOffset++;
            }
        }

        if (page != null && page.getTitle() != null) {
            NavigationHelper.setupBottomTab(context, bottomBar, 0, false, AppHelper.buildSectionTitle(page.getLabel(), page.getTitle()));
        } else {
            NavigationHelper.setupBottomTab(context, bottomBar, 0, false, null);
        }

        //Show update popup if update is available
        if (InAppUpdateManager.getInstance(getContext()).isUpdateDownloaded()) {
            showUpdatePopup(this.bottomBar);
        }
        return 0;
    }

    /**
     * Scrolls the main recycler view to this view.
     */
    private void scrollToView(View child) {
        if (child == null || !isAdded()) {
            return;
        }
        int[] coordinates = new int[2];
        child.getLocationOnScreen(coordinates);

        // compute distance to scroll
        int offset = recyclerView.getTop() - coordinates[1] + AppHelper.getStatusBarHeight(getContext());
        // collapse the app bar layout
        appBarLayout.setExpanded(false, false);
        // Run in the next pass of the main event loop
        Handler handle = new Handler(Looper.getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                // And scroll down by the offset
                recyclerView.smoothScrollBy(0, -offset);
            }
        });
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
            recyclerView.smoothScrollToPosition(0);
        }
    }


    private void updateBottomBarVisibility(boolean visible) {
        // The flag makes sure an animation starts only when the state really flips. Repeated
        // scroll events do nothing.
        if (visible) {
            if (bottomBarHidden) {
                bottomBarHidden = false;
                bottomBar.animate().translationY(0);
            }
        } else {
            if (!bottomBarHidden) {
                bottomBarHidden = true;
                // Moves the bar down by its height minus bottomBarOffset. While loading, 5 px stay
                // visible.
                bottomBar.animate().translationY(bottomBar.getHeight() - bottomBarOffset);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded. Carousel auto-scroll runs only then, and stops while the
        // bar is collapsed at all.
        appBarExpanded = verticalOffset == 0;
        if (bannerWidget == null) {
            return;
        }
        if (AppHelper.isCarouselAutoScrollEnabled(getContext())) {
            if (appBarExpanded) {
                if (bannerWidget != null && ((CarouselWidget) bannerWidget).getViewPager() != null) {
                    ((CarouselWidget) bannerWidget).getViewPager().startAutoScroll(AppHelper.getCarouselScrollInterval(getContext()));
                }
            } else {
                if (bannerWidget != null && ((CarouselWidget) bannerWidget).getViewPager() != null) {
                    ((CarouselWidget) bannerWidget).getViewPager().stopAutoScroll();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(foregroundReceiver);
        super.onDestroy();
        // Removes the swipe layout listener added in onCreateView.
        if (appBarLayout != null && swipeRefresh != null) {
            appBarLayout.removeOnOffsetChangedListener((CustomSwipeToRefreshView) swipeRefresh);
        }
        AppHelper.setCurrentWidget(null);
        LoginListenerHub.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cartReceiver);
    }

    private void notifyVideoWidgets(final boolean didPause) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        ArrayList<RenderWidget> renderWidgets = ((WidgetListAdapter) recyclerView.getAdapter()).getVideoWidgets();
        if (renderWidgets == null || renderWidgets.size() == 0) {
            return;
        }

        // On pause, video widgets are reset with didPause true, and with false while scrolling.
        // YouTube widgets are re-attached in both cases.
        for (RenderWidget widget : renderWidgets) {
            if (widget instanceof VideoWidget) {
                VideoWidget video = ((VideoWidget) widget);
                video.resetWidget(video, didPause);
            } else if (widget instanceof YoutubeWidget) {
                YoutubeWidget youtubeWidget = ((YoutubeWidget) widget);
                youtubeWidget.onAttachWidget(youtubeWidget);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable state = savedInstanceState.getParcelable("RenderFragment.recycler.layout");
            if (recyclerView != null && state != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    /**
     * Display the progress bar.
     */
    public void showProgress() {
        if (progressBar != null) {
            // The bar is forced visible while loading, with 5 px kept as the hide offset.
            bottomBarOffset = 5;
            progressBar.setVisibility(View.VISIBLE);
            updateBottomBarVisibility(true);
        }
    }

    /**
     * Hide the progress bar.
     */
    public void hideProgress() {
        if (progressBar != null) {
            bottomBarOffset = 0;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChanged(InAppUpdateManager.UpdateState status) {
        // Reacts only when an update is ready. Other state changes are ignored.
        if (InAppUpdateManager.getInstance(getContext()).isUpdateDownloaded())
            showUpdatePopup(bottomBar);

    }

    void showUpdatePopup(View anchorView) {
        // The popup is skipped when the listener's canShowUpdatePopup() returns true. listenerRef
        // must hold a live listener here.
        if (listenerRef.get().canShowUpdatePopup())
            return;
        LaunchConfig.Companion.clearLaunchFlags(LaunchConfig.Companion.getSecondFlag(), getContext());
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.update_info_popup, null);
        if (popupView == null) return;
        // A popup that is already showing is dismissed before a new one is built.
        if (updatePopup != null && updatePopup.isShowing()) {
            updatePopup.dismiss();
        }

        popupView.findViewById(R.id.bottom_arrow).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.top_arrow).setVisibility(View.GONE);


        //Coordinates of bottom bar
        int[] containerCoordinates = new int[2];
        int[] iconCoordinates = new int[2];
        anchorView.getLocationOnScreen(containerCoordinates);

        // Position the arrow under the icon of the last tab
        if (bottomBar != null && bottomBar.getChildAt(1) != null
                && (bottomBar.getChildAt(1) instanceof TabLayout)) {
            int profileIdx = ((TabLayout) bottomBar.getChildAt(1)).getTabCount() - 1;
            if (((TabLayout) bottomBar.getChildAt(1)).getTabAt(profileIdx) != null
                    && ((TabLayout) bottomBar.getChildAt(1)).getTabAt(profileIdx).getCustomView() != null
                    && ((TabLayout) bottomBar.getChildAt(1)).getTabAt(profileIdx).getCustomView().findViewById(R.id.icon) != null) {
                ((TabLayout) bottomBar.getChildAt(1)).getTabAt(profileIdx).getCustomView().findViewById(R.id.icon).getLocationOnScreen(iconCoordinates);
            } else {
                popupView.findViewById(R.id.bottom_arrow).setVisibility(View.GONE);
            }
        } else {
            popupView.findViewById(R.id.bottom_arrow).setVisibility(View.GONE);
        }

        // An x coordinate of 0 is taken to mean the icon was never located, and the arrow is
        // hidden.
        if (iconCoordinates[0] == 0) {
            // icon position unknown
            popupView.findViewById(R.id.bottom_arrow).setVisibility(View.GONE);
        }

        int widthShift = 100;

        ImageView arrow = (ImageView) popupView.findViewById(R.id.bottom_arrow);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // The right margin puts the arrow at the icon's x position, shifted by the popup's 100 px
        // narrowing plus 10 px. For example, width 1080 and icon x 900 give 1080 - 900 - 110 = 70.
        marginParams.rightMargin = NavigationHelper.getScreenWidth(getContext()) - iconCoordinates[0] - widthShift - 10;
        arrow.setLayoutParams(marginParams);
        updatePopup = new PopupWindow(popupView, anchorView.getWidth() - AppHelper.getNavigationBarWidth(getContext()) - widthShift, LinearLayout.LayoutParams.WRAP_CONTENT);

        CustomFontTextView infoText = (CustomFontTextView) popupView.findViewById(R.id.infoText);

        String title = InAppUpdateManager.getPopupHead();
        String body = InAppUpdateManager.getPopupText();
        SpannableString str = new SpannableString(title + "\n" + body);
        // The title gets typeface 4 and size 46 px. The body after the newline gets size 34 px.
        // The span ranges come from the title and body lengths.
        str.setSpan(new CustomTypefaceSpan(4), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(46), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(34), str.length() - body.length(), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        infoText.setText(str);
        updatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updatePopup.dismiss();
            }
        });

        infoText.measure(0, 0);
        anchorView.measure(0, 0);
        int h = anchorView.getMeasuredHeight();

        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // close it.
        updatePopup.setBackgroundDrawable(new BitmapDrawable());
        updatePopup.setOutsideTouchable(true);
        updatePopup.setAnimationStyle(R.style.UpdateInfoAnimationCenter);

        updatePopup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPage() != null) {
                    AnalyticsEvents.sendEvent(AppHelper.buildSectionTitle(getPage().getLabel(), getPage().getTitle()),
                            "In App Update",
                            "IAU clicked");
                }

                InAppUpdateManager.getInstance(getContext()).startUpdateFlow(getActivity(), 1818);
            }
        });
        // Posted so the popup is shown after the anchor is laid out. It sits h plus the navigation
        // bar height above the bottom edge.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (getPage() != null) {
                    AnalyticsEvents.sendEvent(AppHelper.buildSectionTitle(getPage().getLabel(), getPage().getTitle()),
                            "In App Update",
                            "IAU shown");
                }
                updatePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, h + AppHelper.getNavigationBarHeight(getContext()));
            }
        });
        // The prompt-shown state is reset only when the bottom bar has already been measured.
        if (bottomBar != null && bottomBar.getMeasuredHeight() != 0) {
            InAppUpdateManager.getInstance(getContext()).resetPromptShown();
        }
    }

    /**
     * When a YouTube widget scrolls out of view, it returns to its preview image and play button,
     * and any player fragment it holds is removed.
     */
    private class ViewDetachListener implements RecyclerView.OnChildAttachStateChangeListener {
        LinearLayoutManager layoutManager;

        public ViewDetachListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // if its youtube widget revert to placeholder image
            if (view instanceof YoutubeWidget) {
                YoutubeWidget youtubeWidget = ((YoutubeWidget) view);
                youtubeWidget.getmPlayBtn().setVisibility(View.VISIBLE);
                youtubeWidget.getmPreviewImage().setVisibility(View.VISIBLE);
                if (youtubeWidget.getFragment() != null) {
                    ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(youtubeWidget.getFragment()).commit();
                }
            }

        }
    }

    /**
     * Contract for the host activity. It is told when a page has loaded and decides whether the
     * update popup is held back.
     */
    public interface OnRenderAttachedListener {
        void onPageLoaded(ProductGroup page);

        boolean canShowUpdatePopup();
    }
}
