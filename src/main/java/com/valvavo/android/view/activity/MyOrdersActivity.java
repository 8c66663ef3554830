/*
 * Lists the user's past orders and loads further pages as the list is scrolled. onCreate resets
 * the shared AppConstants.ordersOffset, then either shows orders that are already present or
 * requests the first page under request id 72. handleResult routes responses by request id: 72
 * replaces myOrders, and 73 appends a page that onScroll requested when the end of the list was
 * reached. nextPageToken remembers the last token sent, so repeated end-of-list scroll events do
 * not request the same page twice. saveState and restoreState keep myOrders across recreation.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.constants.ApiEndpoints;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.OrderDetailSingleItem;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.OrderList;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.parser.AuthRequestParams;
import com.valvavo.android.session.SessionManager;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.adapter.OrdersAdapter;
import com.valvavo.android.view.widget.CustomSwipeToRefreshView;

import java.util.ArrayList;

/**
 * Manage and display previous orders placed by the user
 */
public class MyOrdersActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * myOrders holds the loaded orders; it is read and assigned here and also kept across
     * recreation through saveState() and restoreState().
     */
    private OrderList myOrders;
    private ListView ordersList;
    private OrdersAdapter ordersAdapter;
    /**
     * Query tail of the last page request, "10&offset=0" for the first one; it is compared
     * case-insensitively with the server's token in onScroll.
     */
    private String nextPageToken;
    private CustomSwipeToRefreshView swipeRefresh;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_orders);
        initToolbar();
        // The offset is a static shared value, so it is reset here so that the first request
        // starts at the first order.
        AppConstants.ordersOffset = 0;
        ordersList = (ListView) findViewById(R.id.my_orders_listview);
        ordersList.setOnScrollListener(this);
        if (myOrders != null) {
            showOrders();
        } else if (AppUtils.isNetworkAvailable(this)) {
            // With offset 0 the URL ends in "?ordersPerPage=10&offset=0"; later pages append the
            // server's token after the same parameter.
            nextPageToken = "10" + "&offset=" + AppConstants.ordersOffset;
            fetchOrders(ApiEndpoints.getMyOrderList.getUrl(this) + "?ordersPerPage=" + nextPageToken,
                72);
        } else {
            showInfoMessage("Internet not available. Please check your network settings.");
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        }

        swipeRefresh = (CustomSwipeToRefreshView) findViewById(R.id.refresh);
        if (swipeRefresh != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Example: a 1920 px tall screen at density 3 gives 1920 - 300 = 1620. The view starts
            // disabled, and this class only toggles its spinner through setRefreshing.
            swipeRefresh.setupRefresh(true, displayMetrics.heightPixels - (int) (100 * displayMetrics.density));
            swipeRefresh.setEnabled(false);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Triggers when the last row is visible: first visible 5 plus 5 visible equals a total of
        // 10. A page is requested only once orders are loaded and the server returns a non-empty
        // token that differs from the last one sent.
        if (firstVisibleItem + visibleItemCount == totalItemCount && myOrders != null && !StringUtils.isEmpty(
                myOrders.getNextPageToken()) && !myOrders.getNextPageToken().equalsIgnoreCase(nextPageToken)) {
            // The token is recorded only when the request is sent, so a page that is skipped while
            // offline is requested on a later scroll.
            if (AppUtils.isNetworkAvailable(this)) {
                nextPageToken = myOrders.getNextPageToken();
                setRefreshing(true);
                fetchOrders(ApiEndpoints.getMyOrderList.getUrl(this) + "?ordersPerPage=" + myOrders.getNextPageToken(),
                    73);
            } else {
                setRefreshing(false);
            }
        }
    }

    @Override public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen(getIntent().getExtras(), "My Orders");
    }

    /**
     * Result code 6 is treated as success; on any other code the first page hides the list and
     * shows the joined error messages.
     */
    @Override public void handleResult(ApiResponse response) {
        switch (response.getRequestId()) {
            case 72:
                findViewById(R.id.loading_view).setVisibility(View.GONE);
                if (response.getResultCode() == 6) {
                    myOrders = (OrderList) response.getData();
                    onRestoreReady();
                } else {
                    findViewById(R.id.my_orders_listview).setVisibility(View.GONE);
                    if (response.getResultCode() == 5) {
                        showErrorMessages(response);
                    } else {
                        showErrorMessages(response);
                    }
                }
                break;
            case 73:
                // The spinner is stopped whatever the result. On success the paging fields are
                // copied and the new orders are appended to the existing list, which is then
                // handed back to the adapter.
                setRefreshing(false);
                if (response.getResultCode() == 6) {
                    OrderList orderList = (OrderList) response.getData();
                    if (myOrders != null && orderList != null) {
                        myOrders.setNextPageToken(orderList.getNextPageToken());
                        myOrders.setTotalCount(orderList.getTotalCount());
                        myOrders.setCurrentPage(orderList.getCurrentPage());
                        myOrders.getOrders().addAll(orderList.getOrders());
                        ordersAdapter.setOrderList(myOrders);
                    } else if (myOrders != null && orderList == null) {
                    }
                }

                break;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        finish();
    }

    @Override
    protected boolean canRestoreViews() {
        return myOrders != null;
    }

    @Override
    protected void onRestoreReady() {
        // An empty order list hides both the root layout and the list and shows the empty view
        // instead.
        if (myOrders != null && myOrders.getOrders().size() > 0) {
            showOrders();
        } else {
            findViewById(R.id.my_orders_root_layout).setVisibility(View.GONE);
            findViewById(R.id.my_orders_listview).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    private void showOrders() {
        findViewById(R.id.my_orders_listview).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        // A new adapter is created each time, and the 73 branch later updates this instance.
        ordersAdapter = new OrdersAdapter(this, myOrders);
        ordersList.setAdapter(ordersAdapter);
    }

    @Override
    protected Object saveState() {
        // restoreState reads index 0, so the order of added entries must match there.
        final ArrayList<Object> states = new ArrayList<>();
        states.add(myOrders);
        return states;
    }

    @Override
    protected void restoreState(final Object state) {
        myOrders = (OrderList) ((ArrayList) state).get(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 103 with RESULT_OK is handled, and it reads the "product_info" extra.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            OrderDetailSingleItem product = data.getParcelableExtra("product_info");
            onOrderDetailResult(product);
        }
    }

    private void onOrderDetailResult(OrderDetailSingleItem product) {
    }

    public void showErrorMessages(ApiResponse result) {
        // Errors are concatenated with no separator, so ["A", "B"] becomes "AB"; with no errors,
        // message stays null when passed to showMessage.
        String message = null;
        if (result.getErrors() != null && result.getErrors().size() > 0) {
            for (int errorsSize = 0; errorsSize < result.getErrors().size(); errorsSize++) {
                if (message == null) {
                    message = (String) result.getErrors().get(errorsSize);
                } else {
                    message = message + (String) result.getErrors().get(errorsSize);
                }

            }
        }
        showMessage(message);
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        setupActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    private void setupActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getResources().getString(R.string.my_orders_tab));
        setToolbarIcon(null);
    }

    private void setRefreshing(boolean enabled) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(enabled);
        }
    }

    /**
     * Setting this activity as listener routes the response back to handleResult under the given
     * request id, and the session's auth token is sent as the request params.
     */
    private void fetchOrders(String url, int requestId) {
        new ApiRequest(this).setUrl(url, getRequestHeaders()).setRequestId(requestId).setListener(this)
            .setParams(new AuthRequestParams(SessionManager.getInstance(this).getAuthToken())).execute();
    }
}
