/*
 * Base list screen that loads its data with a ChainedRequest and switches among list, loading and
 * empty views. onCreateView inflates the shared root layout and finds its views. It then inflates
 * the subclass's content layout into the empty-view container and lets the subclass configure the
 * list. Last, it shows existing items or starts the first request under the id from
 * getRequestType. Results return through executeResult, which stops the refresh indicator for some
 * request ids. When load-more is switched on before the view is built, scrolling to the end
 * requests another page under the id from getInitialPage.
 */
package com.valvavo.android.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.widget.CustomSwipeToRefreshView;

import java.util.ArrayList;

public abstract class BaseOrderFragment<DATA_MODAL> extends BaseDialogFragment implements
        ChainedRequest.ResultCallback2 {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private RelativeLayout rootLayout;
    private RelativeLayout loadingView;
    private LinearLayoutManager layoutManager;

    protected ArrayList<DATA_MODAL> items;
    /**
     * Static, so one value is shared by every instance; starts at -1.
     */
    public static int defaultPosition = -1;
    /**
     * Grows by 5 on every result callback, even when the fragment is finishing.
     */
    protected int loadedCount = 0;
    private String commonError = null;
    protected int startOffset = 0;

    /*
        This flag used for load more functionality
     */
    private boolean loadingMore = false;

    /**
     * Sets the flag of load more functionality
     *
     * @param loadMore whether more items are loaded on scrolling to the end
     */
    protected void setLoadingMore(boolean loadMore) {
        // Must be set before onCreateView, since initViews reads the flag once to decide whether
        // to attach the scroll listener.
        loadingMore = loadMore;
    }

    private CustomSwipeToRefreshView refreshLayout;

    private void initViews(View v) {
        // RecyclerView
        recyclerView = (RecyclerView) v.findViewById(R.id.list);

        emptyView = (FrameLayout) v.findViewById(R.id.empty_view);
        loadingView = (RelativeLayout) v.findViewById(R.id.loading_view);
        rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout);

        // Swipe To refresh
        refreshLayout = (CustomSwipeToRefreshView) v.findViewById(R.id.layoutShowMore);

        // The refresh layout is optional in the root layout. Its spinner stops 150dp above the
        // bottom of the screen: a 1920px-high screen at density 3 gives 1920 - 450 = 1470. It is
        // disabled so it cannot be pulled by hand.
        if (refreshLayout != null) {
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            refreshLayout.setProgressViewEndTarget(true, (displaymetrics.heightPixels - (int) (150 * displaymetrics.density)));
            refreshLayout.setEnabled(false);
        }

        // Linear Layout Manager
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);

        if (loadingMore) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Visible child count plus first visible position is one past the last visible
                    // adapter position: first visible 10 with 6 children gives 16, which matches a
                    // list of 16 items.
                    int last = recyclerView.getChildCount() + layoutManager.findFirstVisibleItemPosition();

                    if (items != null && last == items.size() && !refreshLayout.isRefreshing()) {
                        // Load-more pages use the id from getInitialPage, not from getRequestType;
                        // the indicator stays on until executeResult clears it.
                        if (AppHelper.isNetworkConnected(mActivity) && createRequest() != null) {
                            refreshLayout.setRefreshing(true);
                            requestPage(getInitialPage());
                        } else {
                            // Without a network or a request, the indicator is turned off and
                            // nothing is fetched.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_list_root_layout, container, false);
        initViews(v);
        /**
         * Inflate the subclass's content layout into the empty view container
         */
        inflater.inflate(getContentLayoutId(), emptyView, true);
        // Runs after initViews, so the list already has its layout manager.
        configureList(recyclerView);

        /**
         * Show the data if it is already available, else request it when
         * a request and a network connection are available
         */
        if (items != null) {
            // Existing items, even an empty list, are shown without a new request. Otherwise a
            // null request gives an error and the empty view, a connected device shows the loading
            // view while fetching, and an offline one gets an error.
            showState(ListState.SHOW_LIST);
        } else if (createRequest() == null) {
            showCommonError("Something went wrong.Please try again later.");
            showState(ListState.EMPTY_VIEW);
        } else if (AppHelper.isNetworkConnected(mActivity)) {
            showState(ListState.LOADING_VIEW);
            requestPage(getRequestType());
        } else {
            showCommonError("Internet not available. Please check your network settings.");
            if (items != null) {
                showState(ListState.SHOW_LIST);
            } else {
                showState(ListState.EMPTY_VIEW);
            }

        }

        return v;
    }

    /**
     * The id is attached to the request and comes back in executeResult through getRequestId; this
     * fragment is passed as the result callback before the request is executed.
     */
    private void requestPage(int id) {
        ChainedRequest request = createRequest();
        if (request != null) {
            request.setRequestId(id).performRequest(this);
            request.execute();
        }
    }

    public static enum ListState {
        SHOW_LIST,
        LOADING_VIEW,
        EMPTY_VIEW
    }

    /**
     * Each state leaves exactly one of the empty, loading and list containers visible.
     */
    protected void showState(ListState state) {
        switch (state) {
            case EMPTY_VIEW:
                emptyView.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case LOADING_VIEW:
                emptyView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case SHOW_LIST:
                emptyView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void executeResult(ChainedRequest request) {
        loadedCount += 5;
        /**
         * Checking for activity is destroying or finishing
         */
        if (isFinishingOrDestroying()) {
            return;
        }
        // Only these request ids stop the refresh indicator.
        switch (request.getRequestId()) {
            case 73:
            case 168:
            case 169:
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * May return null, which gives the error state at creation and stops load-more requests.
     */
    protected abstract ChainedRequest createRequest();

    protected abstract void configureList(RecyclerView listView);

    /**
     * Id for the first request made from onCreateView.
     */
    protected abstract int getRequestType();

    /**
     * Layout inflated into the empty-view container, so it is shown only in the EMPTY_VIEW state.
     */
    public abstract int getContentLayoutId();

    protected int getInitialPage() {
        // Default request id for load-more pages.
        return -1;
    }

    protected int getStartOffset() {
        return 0;
    }
}
