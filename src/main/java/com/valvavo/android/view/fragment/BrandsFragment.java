/*
 * Loads a brand page from a URL passed in the arguments and shows its product groups as widgets in
 * a RecyclerView, with a sale countdown fed by a view model. onCreateView sets up the views and
 * the sale observer, then starts a TrackedRequest. Its result returns through executeResult to
 * handleTrackedResult, which builds or refreshes the adapter or shows an error. Recently viewed
 * items, login results and a local broadcast each update widgets in place. The host activity must
 * implement ScrollCallback, which receives the background color and the scroll direction.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EventDispatchThread;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import com.valvavo.android.login.LoginListener;
import com.valvavo.android.login.LoginListenerHub;
import com.valvavo.android.model.ItemGroups;
import com.valvavo.android.model.ProductItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.android.parser.ResponseHandler;
import com.valvavo.android.parser2.PageInitParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BrandDetailActivity;
import com.valvavo.android.view.adapter.WidgetListAdapter;
import com.valvavo.android.view.viewModels.RVViewModel;
import com.valvavo.android.view.widget.render.RenderWidget;
import com.valvavo.android.view.widget.render.SaleTimerWidget;
import com.valvavo.android.view.widget.render.VideoWidget;
import com.valvavo.android.view.widget.render.YoutubeWidget;
import com.valvavo.android.viewmodel.SaleDetailsViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows the widgets of a brand page loaded from the brand url we pass in
 */
public class BrandsFragment extends BaseFragment implements LoginListener, SaleTimerWidget.TimerExpiredListener {

    private RecyclerView recyclerView;
    /**
     * A weak reference, so the fragment does not keep the host activity reachable. It is set in
     * onAttach(Activity) and may return null once the activity is gone.
     */
    private WeakReference<ScrollCallback> activityCallback;

    private String brandUrl;
    private WidgetListAdapter adapter;
    /**
     * The first product group of the last usable response. It is null before loading or after an
     * empty response. The reset methods and onPause read it.
     */
    private ProductGroup brandResponse;

    private RVViewModel recentlyViewedModel;
    /**
     * The latest list from the view model, kept so it can be bound to an adapter created later.
     */
    private List<RecentlyViewedItem> recentlyViewedList;
    private LinearLayoutManager layoutManager;
    private ChildAttachStateListener childAttachStateListener;
    private View interstitialView;
    private CustomFontTextView errorText;
    private View rootView;
    private String brandName;

    /**
     * The offset from product-list index to adapter position. An item at index i sits at position
     * i minus this value. setupAdapter and onCreateView set it to 0, so the two currently match.
     */
    private int firstItemIndex = 0;
    private SaleTimerWidget saleTimer;
    private View saleHeader, saleTimerContainer;
    /**
     * Saved in onAttach(Context) and used for the request, the parser, the layout manager and the
     * adapter.
     */
    private Context context;

    /**
     * Results of the request started in loadBrands arrive here. The cast relies on that request
     * being a TrackedRequest.
     */
    @Override
    public void executeResult(BaseRequest request) {
        handleTrackedResult((TrackedRequest) request);
    }

    /**
     * onAttach(Activity) throws if the host activity does not implement this interface.
     */
    public interface ScrollCallback {
        void onBackgroundColor(int color); // bg color

        void onScroll(boolean isVisible); // scroll
    }

    private class ChildAttachStateListener implements RecyclerView.OnChildAttachStateChangeListener {
        LinearLayoutManager layoutManager;

        public ChildAttachStateListener(LinearLayoutManager lm) {
            layoutManager = lm;
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // When a YouTube row leaves the window, its play button and preview image are shown
            // again and its player fragment is removed. When the row returns, it starts from the
            // preview. The cast assumes the context is an AppCompatActivity.
            if (view instanceof YoutubeWidget) {
                YoutubeWidget v = (YoutubeWidget) view;
                v.getmPlayBtn().setVisibility(View.VISIBLE);
                v.getmPreviewImage().setVisibility(View.VISIBLE);
                if(v.getFragment() != null) {
                    ((AppCompatActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction()
                            .remove(v.getFragment())
                            .commit();
                }
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the catalog nodes of every product described as OrderTracking and asks the adapter to
     * rebind that row at its shifted position.
     */
    public void resetOrderTrackingWidget() {
        if (brandResponse == null || brandResponse.getProducts() == null) {
            return;
        }
        ArrayList<Product2> productGroupList = brandResponse.getProducts();

        for (int i = 0; i < productGroupList.size(); i++) {
            Product2 object = productGroupList.get(i);
            if (object.getDescription().equals("OrderTracking")) {
                object.setCatalogNodes(null);
                adapter.notifyItemChanged(i - firstItemIndex);
            }
        }
    }

    /**
     * Registered in onCreate for one local broadcast action and unregistered in onDestroy. Every
     * broadcast resets the cart widgets.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetCartWidget();
        }
    };

    @Override
    public void onLoginResult(CheckoutDetails home, boolean isSuccessful) {
        // Only a failed login clears order tracking. Both outcomes then go on to
        // openVerifyIfNeeded.
        if (!isSuccessful) {
            resetOrderTrackingWidget();
        }
        NavigationHelper.openVerifyIfNeeded(getActivity());
    }

    @Override
    public void onTimerExpired() {
        // UI changes are skipped once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Binding a null item detaches the timer before all three sale views are hidden.
        saleTimer.bindToFragment(this, null);
        saleTimer.setVisibility(View.GONE);
        saleHeader.setVisibility(View.GONE);
        saleTimerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBlock(ResponseHolder response) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get Brand URL
        Bundle bundle = getArguments();

        // When a bundle is present, a missing brand name falls back to brandhome. A missing URL
        // leaves brandUrl null, and loadBrands then does nothing.
        if (bundle != null) {
            brandUrl = bundle.getString("brand_url");
            brandName = bundle.getString("brand");
            if (brandName == null) {
                brandName = "brandhome";
            }
        }
        rootView = inflater.inflate(R.layout.fragment_brands, container, false);
        // The adapter is cleared so that setupAdapter builds a new one for the newly inflated
        // RecyclerView, instead of updating one bound to an old view.
        adapter = null;
        firstItemIndex = 0;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_brands);
        errorText = (CustomFontTextView) rootView.findViewById(R.id.tv_error_message);
        interstitialView = rootView.findViewById(R.id.interstitial_view);

        recyclerView.setSaveEnabled(false);
        // Add, remove, move and change animations all last 200 ms.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        itemAnimator.setRemoveDuration(200L);
        itemAnimator.setMoveDuration(200L);
        itemAnimator.setChangeDuration(200L);
        recyclerView.setItemAnimator(itemAnimator);

        saleHeader = rootView.findViewById(R.id.sale_header);
        saleTimerContainer = rootView.findViewById(R.id.sale_timer_container);
        saleTimer = (SaleTimerWidget) rootView.findViewById(R.id.sale_timer);
        saleTimer.setTimerExpiredListener(this);

        // The view model is scoped to this fragment. Its current value is applied at once, so a
        // known sale timer shows before the observer first fires.
        LiveData<ItemGroups> saleDetailsLive = ViewModelProviders.of(this).get(SaleDetailsViewModel.class).getSaleDetails();
        if (saleDetailsLive.getValue() instanceof ItemGroups) {
            ProductItem saleCountdownWidget = saleDetailsLive.getValue().getSaleTimerItem();
            if (null != saleCountdownWidget) {
                showSaleTimer(saleCountdownWidget);
            }
        }

        // Observers owned by this fragment are removed before a new one is added, so repeated
        // onCreateView calls do not stack observers on the same LiveData.
        saleDetailsLive.removeObservers(this);
        saleDetailsLive.observe(this, new Observer<ItemGroups>() {
            @Override
            public void onChanged(ItemGroups item) {
                updateSaleTimer(item);
            }
        });

        // The request is started before the view is returned, and its result arrives later in
        // handleTrackedResult.
        loadBrands(brandUrl);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Works because onAttach runs before the view is created. If the activity has already been
        // released, the listener gets a null callback and skips reporting direction.
        attachScrollListener(recyclerView, activityCallback.get());
    }

    /**
     * A null URL leaves the loading view hidden and sends nothing. If reading the version code
     * fails, the error is logged and 0 is used. The parser is registered as both the response
     * handler and the interceptor.
     */
    private void loadBrands(String url) {
        if (url != null) {
            interstitialView.setVisibility(View.VISIBLE);
            int versionCode = 0;
            try {
                versionCode = Valvavo.getVersionCode(context);
            } catch (Exception e) {
                Logger.logException(e);
            }
            PageInitParser parser = new PageInitParser(context, versionCode, brandName);
            new TrackedRequest(context)
                    .createRequest(url, getClassName())
                    .setRetryCount(192)
                    .setListener((ResponseHandler) parser)
                    .setInterceptor((InterceptorRegistry.PrioritizedInterceptor) parser)
                    .setCallback(this)
                    .execute();
        }
    }

    /**
     * Lets the host switch to another brand without recreating the fragment. The loaded result
     * refreshes the existing adapter through setupAdapter.
     */
    public void setBrandAndLoad(String brandUrl, String brandName) {
        this.brandUrl = brandUrl;
        this.brandName = brandName;
        loadBrands(this.brandUrl);
    }

    @Override
    public void handleTrackedResult(TrackedRequest request) {
        super.handleTrackedResult(request);
        // The loading view is hidden for every result, whether it succeeded or failed.
        interstitialView.setVisibility(View.GONE);

        ResponseHolder r = request.getResponse();
        // The parsing path runs only when getMaxRetries() returns 6. Any other value falls through
        // to the error text.
        if (r.getMaxRetries() == 6) {
            ProductGroup[] brand = (ProductGroup[]) r.getRawData();
            // A null or empty array leaves brandResponse null, which also leads to the error text.
            brandResponse = brand != null && brand.length != 0 ? brand[0] : null;
            if (brandResponse != null) {
                RenderFragment.isActive = true;
                setupAdapter();
                // The list background, and the host's background, take the value of getCount()
                // only when the footer is not blank.
                if (!StringHelper.isBlank(brandResponse.getFooter())) {
                    recyclerView.setBackgroundColor(brandResponse.getCount());
                    if (activityCallback.get() != null) {
                        activityCallback.get().onBackgroundColor(brandResponse.getCount());
                    }
                }
                // Returns early only when an adapter exists and has rows. Empty products, or no
                // adapter, fall through to the error text.
                if (adapter != null) {
                    adapter.bindRecentlyViewed(recentlyViewedList);
                    if (adapter.getItemCount() > 0) {
                        return;
                    }
                }
            }
        }

        errorText.setVisibility(View.VISIBLE);
        // The error view keeps its layout text unless the response carries a non-blank request id.
        if (!StringHelper.isBlank(request.getResponse().getRequestId())) {
            errorText.setText(request.getResponse().getRequestId());
        }
    }

    /**
     * Creates a new layout manager on each call and swaps the child-attach listener, removing the
     * old one first so only one is ever registered.
     */
    private void setupAdapter() {
        firstItemIndex = 0;

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.removeOnChildAttachStateChangeListener(childAttachStateListener);
        childAttachStateListener = new ChildAttachStateListener(layoutManager);
        recyclerView.addOnChildAttachStateChangeListener(childAttachStateListener);

        // Needs more products than firstItemIndex; with 0, any non-empty list qualifies. The first
        // call per view creates the adapter over the products from that index. Later calls replace
        // its items and redraw everything.
        if (brandResponse != null && brandResponse.getProducts() != null && brandResponse.getProducts().size() > firstItemIndex) {
            if (adapter == null) {
                adapter = new WidgetListAdapter(context, brandResponse.getProducts().subList(firstItemIndex, brandResponse.getProducts().size()), 0);
                adapter.setItemClickListener(new WidgetListAdapter.WidgetItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, boolean success) {
                        // The list scrolls to the clicked widget only when the click reports
                        // success.
                        if (success) {
                            adjustScrollForView(view);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(brandResponse.getProducts().subList(firstItemIndex, brandResponse.getProducts().size()));
                adapter.notifyDataSetChanged();
            }
            // The inherited event callbacks are attached after either path, so a replaced item
            // list keeps them.
            adapter.setEventListener(callbacks);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for later requests, because loadBrands and setupAdapter use this field rather
        // than getContext.
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ScrollCallback. A host that does not fails here
            // with a ClassCastException.
            activityCallback = new WeakReference<>((ScrollCallback) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRenderAttached");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The login listener and the broadcast receiver are both registered here and removed in
        // onDestroy.
        LoginListenerHub.getInstance().addListener(this);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter("c_d_u_b_a"));

        if (getActivity() != null) {
            // Scoped to the activity, so the recently viewed list is shared with the activity's
            // other users of RVViewModel. A list that arrives before the adapter exists is kept
            // and bound later.
            recentlyViewedModel = ViewModelProviders.of(getActivity()).get(RVViewModel.class);
            recentlyViewedModel.getRecentlyViewed().observe(this, new Observer<List<RecentlyViewedItem>>() {
                @Override
                public void onChanged(List<RecentlyViewedItem> items) {
                    recentlyViewedList = items;
                    if (adapter != null) {
                        adapter.bindRecentlyViewed(recentlyViewedList);
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the stored list on resume, in case it changed while the fragment was paused.
        if (adapter != null) {
            adapter.bindRecentlyViewed(recentlyViewedList);
        }

    }

    @Override
    public void onPause() {
        // Video widgets are reset with release set to true before pausing. Events for the current
        // callbacks and brand response are then dispatched on a separate thread.
        toggleVideos(true);
        new EventDispatchThread(Valvavo.getInstance(), callbacks, brandResponse).start();
        super.onPause();
    }

    /**
     * Scrolls so the widget's top lands just below the title bar space. For example, a title space
     * of 120 px with the view top at y 500 scrolls by 380. A top at y 50 scrolls by -70, upward.
     */
    private void adjustScrollForView(View changedView) {
        if (changedView == null || !isAdded()) {
            return;
        }
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_space);
        int[] coords = new int[2];
        changedView.getLocationOnScreen(coords);
        int adjust = -titleHeight + coords[1];
        recyclerView.smoothScrollBy(0, adjust);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the current widget held by AppHelper and detaches this fragment's listeners.
        AppHelper.setCurrentWidget(null);
        LoginListenerHub.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Does nothing before an adapter is set or when it has no video widgets. The release flag
     * reaches only VideoWidget. YouTube widgets get onAttachWidget whatever the flag.
     */
    private void toggleVideos(boolean release) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }

        WidgetListAdapter adapter = ((WidgetListAdapter) recyclerView.getAdapter());
        ArrayList<RenderWidget> videoWidgets = adapter.getVideoWidgets();
        if (videoWidgets == null || videoWidgets.size() == 0) {
            return;
        }

        for (RenderWidget w: videoWidgets) {
            if (w instanceof VideoWidget) {
                VideoWidget videoWidget = (VideoWidget) w;
                videoWidget.resetWidget(videoWidget, release);
            } else if (w instanceof YoutubeWidget) {
                YoutubeWidget youtubeWidget = (YoutubeWidget) w;
                youtubeWidget.onAttachWidget(youtubeWidget);
            }
        }
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the layout manager state stored under this key when the bundle has it and the
        // list exists.
        if (savedInstanceState != null) {
            // Restore the saved layout state of the recycler view.
            Parcelable recyclerViewState = savedInstanceState.getParcelable("BrandsFragment.recycler.layout");
            if (recyclerView != null && null != recyclerViewState) {
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
    }

    /**
     * Every scroll event resets the video widgets without releasing them. Direction is reported
     * only for vertical movement: dy below 0 sends true.
     */
    private void attachScrollListener(RecyclerView recyclerView, final ScrollCallback callback) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                toggleVideos(false);
                super.onScrolled(recyclerView, dx, dy);
                if ((callback != null) && (dy != 0)) {
                    callback.onScroll(dy < 0);
                }
            }
        });
    }

    /**
     * Works like resetOrderTrackingWidget, but for CartWidget items, and only notifies when an
     * adapter exists.
     */
    public void resetCartWidget() {
        if (brandResponse == null || brandResponse.getProducts() == null) {
            return;
        }
        ArrayList<Product2> productGroupList = brandResponse.getProducts();

        for (int i = 0; i < productGroupList.size(); i++) {
            Product2 object = productGroupList.get(i);
            if (object.getDescription().equals("CartWidget")) {
                object.setCatalogNodes(null);
                if (adapter != null) {
                    adapter.notifyItemChanged(i - firstItemIndex);
                }
            }
        }
    }


    private void updateSaleTimer(ItemGroups saleDetailsResponse) {

        // The item currently bound to the timer, or null when none is showing.
        ProductItem saleCountdownWidget = saleTimer.getSaleTimerItem();

        if (saleDetailsResponse != null && saleDetailsResponse.getSaleTimerItem() != null) {

            ProductItem newSaleCountdownWidget = saleDetailsResponse.getSaleTimerItem();

            // An equal item is already shown, so nothing changes.
            if (!(saleCountdownWidget == null) && saleCountdownWidget.equals(newSaleCountdownWidget)) {
                return;
            }

            showSaleTimer(newSaleCountdownWidget);
        } else {
            // The update carries no timer while one is showing, so the timer is unbound and all
            // sale views are hidden.
            if (saleCountdownWidget != null) {
                saleTimer.bindToFragment(this, null);
                onTimerExpired();
            }
        }


    }

    private void showSaleTimer(ProductItem newSaleCountdownWidget) {
        // The timer shows only for an active item that the widget accepts. The title row appears
        // only for a non-blank title, and is tracked as an analytics event when the host is a
        // BrandDetailActivity.
        if (newSaleCountdownWidget.isActive() && saleTimer.bindToFragment(this, newSaleCountdownWidget)) {
            //Show sale timer
            if (!StringHelper.isBlank(newSaleCountdownWidget.getTitle())) {
                ((TextView) rootView.findViewById(R.id.sale_title)).setText(newSaleCountdownWidget.getTitle());
                saleHeader.setVisibility(View.VISIBLE);
                if (getActivity() instanceof BrandDetailActivity) {

                    Bundle extras = getActivity().getIntent().getExtras();
                    AnalyticsTracker.trackEvent(extras, "Sale Timer", "Timer Shown|" + ((BrandDetailActivity) getActivity()).getBrandName(),
                            newSaleCountdownWidget.getTrackingValue(), null);

                }
            } else {
                saleHeader.setVisibility(View.GONE);
            }
            saleTimerContainer.setVisibility(View.VISIBLE);
            saleTimer.setVisibility(View.VISIBLE);
        } else {
            //Hide sale timer
            saleTimerContainer.setVisibility(View.GONE);
            saleTimer.setVisibility(View.GONE);
            saleHeader.setVisibility(View.GONE);
        }
    }
}
