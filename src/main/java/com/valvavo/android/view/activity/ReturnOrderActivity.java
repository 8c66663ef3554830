/*
 * Shows the user's return orders in a list. On create it reuses a list already held, otherwise
 * fetches the return tracking list (request type 83) when online, otherwise shows a network error.
 * The fetched list is kept through saveState and restoreState, and onRestoreReady refills the list
 * view from it. handleResponse either fills the list, swaps in the empty view, or hides the list
 * and shows the server's messages.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.b.ApiRequest;
import com.valvavo.android.c.ApiEndpoints;
import com.valvavo.android.i.ResponseParser2;
import com.valvavo.android.model.response.ReturnOrder;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.a.ReturnOrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderActivity extends BaseActivity {

	private ListView listView;
	private ArrayList<ReturnOrder> returnOrders;
	private ReturnOrderAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_return_order);
		initToolbar();
		listView = (ListView) findViewById(R.id.my_return_orders_listview);

		if (returnOrders != null && returnOrders.size() > 0) {
			populateList();
		} else if (AppUtils.isNetworkAvailable(this)) {
			// The query asks for returns of all durations, including exchange listings.
			fetchReturns(ApiEndpoints.getReturnTrackingList.getUrl(this) + "?duration=All&reqTicketType=0&getExchangeListing=true", 83);
		} else {
			showErrorView("Internet not available. Please check your network settings.");
			findViewById(R.id.loading_view).setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// The slide transition is applied after finish, and the item still goes on to super.
			overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
	}

	@Override
	protected boolean canRestoreViews() {
		// True once any list is held, even an empty one.
		return returnOrders != null;
	}

	@Override
	protected Object saveState() {
		ArrayList<Object> list = new ArrayList<>();
		list.add(returnOrders);
		return list;
	}

	@Override
	protected void restoreState(Object object) {
		// Reads index 0, matching the one-element list saveState builds.
		returnOrders = (ArrayList<ReturnOrder>) ((ArrayList) object).get(0);
	}

	@Override
	protected void onRestoreReady() {
		if (returnOrders != null && returnOrders.size() > 0) {
			populateList();
		}
	}

	private void fetchReturns(String relativeUrl, int requestId) {
		new ApiRequest(this).setUrl(relativeUrl, getActivityKey()).setRequestType(requestId).setListener(this).setResponseParser(new ResponseParser2()).execute();
	}

	@Override
	public void handleResponse(final ApiResponse apiResponse) {
		switch (apiResponse.getRequestType()) {
			case 83 :
				// Status 6 takes the data path; any other status hides the list and loader and
				// shows the response messages.
				if (apiResponse.getStatus() == 6) {
					returnOrders = (ArrayList<ReturnOrder>) apiResponse.getData();

					if (returnOrders != null && returnOrders.size() > 0) {
						populateList();
					} else {
						// A null or empty list hides the root layout and list and shows the empty
						// view instead.
						findViewById(R.id.my_return_orders_root_layout).setVisibility(View.GONE);
						findViewById(R.id.my_return_orders_listview).setVisibility(View.GONE);
						findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
					}
					// Logged once the fetched list has arrived.
					AnalyticsTracker.trackEvent(null, "Return Tracking", "MyReturns", AppUtils.isNullOrEmpty((List) returnOrders) ? "Empty" : "ActiveReturns", null);

				} else {
					findViewById(R.id.my_return_orders_listview).setVisibility(View.GONE);
					findViewById(R.id.loading_view).setVisibility(View.GONE);
					if (apiResponse.getStatus() == 5) {
						showError(apiResponse);

					} else {
						showError(apiResponse);
					}
				}

				break;

		}
	}

	public void showError(ApiResponse apiResponse) {
		String errorMessage = null;
		// Messages are joined with no separator, e.g. ["A", "B"] gives "AB"; with none,
		// showMessage receives null.
		if (apiResponse.getMessages() != null && apiResponse.getMessages().size() > 0) {
			for (int i = 0; i < apiResponse.getMessages().size(); i++) {
				if (errorMessage == null) {
					errorMessage = (String) apiResponse.getMessages().get(i);
				} else {
					errorMessage = errorMessage + (String) apiResponse.getMessages().get(i);
				}
			}
		}

		showMessage(errorMessage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		setupActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	private void setupActionBar() {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle(getResources().getString(R.string.my_return_tab));
		setToolbarSubtitle(null);
	}

	private void populateList() {
		findViewById(R.id.my_return_orders_listview).setVisibility(View.VISIBLE);
		findViewById(R.id.loading_view).setVisibility(View.GONE);
		// A new adapter is built on each call, so every refill shows the current returnOrders
		// list.
		adapter = new ReturnOrderAdapter(this, returnOrders);
		listView.setAdapter(adapter);
	}

}
