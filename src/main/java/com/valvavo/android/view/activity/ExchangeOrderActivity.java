/*
 * Fetches the user's exchange tracking list and shows it in a list. onCreate either shows orders
 * already held or requests the exchange-tracking endpoint with request id 121 and ResponseParser2.
 * onApiResponse stores the parsed orders, then populateList builds ReturnOrderAdapter2, or else an
 * empty view or error message is shown. getSavedState and restoreState carry returnOrders as the
 * first element of a list, and reloadData re-populates from it.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.ApiEndpoints;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.parser.ResponseParser2;
import com.valvavo.android.model.response.ReturnOrder;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.adapter.ReturnOrderAdapter2;

import java.util.ArrayList;
import java.util.List;

public class ExchangeOrderActivity extends BaseActivity {

    private ListView returnOrdersListView;
    private ArrayList<ReturnOrder> returnOrders;
    private ReturnOrderAdapter2 returnOrdersAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exchange_order);
        initToolbar();

        returnOrdersListView = (ListView) findViewById(R.id.my_return_orders_listview);
        // Orders already held are shown directly. Otherwise they are fetched when a network is
        // available, and if not, a message is shown and the loading view hidden.
        if (returnOrders != null && returnOrders.size() > 0) {
            populateList();
        } else if (AppUtils.isNetworkAvailable(this)) {
            String endPoint = ApiEndpoints.getExchangeTrackingList.getUrl(this)+("?duration=All&reqTicketType=1&getExchangeListing=true");
            // Id 121 is how onApiResponse recognises this response.
            requestData(endPoint,121);
        } else {
            showMessage("Internet not available. Please check your network settings.");
            findViewById(R.id.loading_view).setVisibility(View.GONE);
        }

        // The label is computed when onCreate runs, before any response arrives, so it reflects
        // only orders already held at that moment.
        AnalyticsTracker.trackEvent(null, "Exchange Tracking", "MyExchange", AppUtils.isEmpty((List) returnOrders) ? "Empty" : "ActiveExchange", null);

    }

    private void requestData(String endPoints,int id) {
        // The activity is the listener, so the parsed result comes back through onApiResponse with
        // the id passed here.
        ApiRequest request = new ApiRequest(this)
                .setUrl(endPoints, getRequestHeaders())
                .setRequestId(id)
                .setListener(this)
                .setParser(new ResponseParser2());
        request.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Going back also plays the same slide-out animation used by the home button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
    }

    @Override
    protected boolean canRestoreViews() {
        return returnOrders != null;
    }

    @Override
    protected Object saveState() {
        // restoreState reads index 0, so the element order here must match it.
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(returnOrders);
        return objects;
    }

    @Override
    protected void restoreState(Object object) {
        ArrayList<Object> objects = (ArrayList<Object>) object;
        returnOrders = (ArrayList<ReturnOrder>) objects.get(0);
    }

    @Override
    protected void reloadData() {
        if (returnOrders != null && returnOrders.size() > 0) {
            populateList();
        }
    }

    @Override
    public void onApiResponse(ApiResponse apiResponse) {
        switch (apiResponse.getRequestId()) {
            case 121:
                // With status 6, a non-empty list is shown. An empty or null list hides the root
                // layout and list and shows the empty view.
                if (apiResponse.getStatus() == 6) {
                    returnOrders = (ArrayList<ReturnOrder>) apiResponse.getData();
                    if (returnOrders != null && returnOrders.size() > 0) {
                        populateList();
                    }else{
                        findViewById(R.id.my_return_orders_root_layout).setVisibility(View.GONE);
                        findViewById(R.id.my_return_orders_listview).setVisibility(View.GONE);
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other status hides the list and shows the response's joined error
                    // messages.
                    findViewById(R.id.my_return_orders_listview).setVisibility(View.GONE);
                    findViewById(R.id.loading_view).setVisibility(View.GONE);
                    if (apiResponse.getStatus() == 5) {
                        showResponseError(apiResponse);
                    } else {
                        showResponseError(apiResponse);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Concatenates the messages with no separator, e.g. "A" and "B" give "AB". When there are no
     * messages, null is passed to showError.
     */
    public void showResponseError(ApiResponse apiResponseError) {
        String error = null;
        if (apiResponseError.getErrorMessages() != null && apiResponseError.getErrorMessages().size() > 0) {
            for (int i = 0; i < apiResponseError.getErrorMessages().size(); ++i) {
                if (error == null) {
                    error = (String) apiResponseError.getErrorMessages().get(i);
                } else {
                    error = error + (String) apiResponseError.getErrorMessages().get(i);
                }
            }
        }

        this.showMessage(error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    private void setupActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getResources().getString(R.string.initiate_exchnage_activity_action_bar_title));
        setToolbarSubtitle(null);
    }

    private void populateList() {
        // Makes the list visible, hides the loading view, and builds a fresh adapter from the
        // current returnOrders on every call.
        findViewById(R.id.my_return_orders_listview).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        returnOrdersAdapter = new ReturnOrderAdapter2(this, returnOrders);
        returnOrdersListView.setAdapter(returnOrdersAdapter);
    }


}
