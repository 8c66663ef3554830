/*
 * Loads the user's orders page by page into MyOrderListAdapter, first from the recent-order list
 * and then, when remote config allows, from the archived list. createRequest picks the source and
 * the page from startOffset and resetPending. executeResult advances startOffset on success and
 * either replaces or extends the list, depending on the response's page index. orderResponse holds
 * the first response and gains the items of every later page.
 */
package com.valvavo.android.order.myorder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.response.FilterGroup;
import com.valvavo.android.model.response.ReturnableItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.order.BaseOrderFragment;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;

public class MyOrderListFragment extends BaseOrderFragment<ReturnableItem> {

    private MyOrderListAdapter adapter;
    private FilterGroup orderResponse;
    /**
     * Becomes true once the recent pages are used up and is never set back, so every later request
     * goes to the archived list.
     */
    private boolean resetPending = false;

    public MyOrderListFragment() {
        // Pages are numbered from 1.
        startOffset = 1;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingMore(true);
    }

    @Override protected void configureList(RecyclerView recyclerView) {
        adapter = new MyOrderListAdapter(mActivity, items);
        recyclerView.setAdapter(adapter);
    }

    @Override protected int getStartOffset() {
        // Reads the count from the first response, so it must not run before orderResponse is set.
        return orderResponse.getCount();
    }

    @Override protected ChainedRequest createRequest() {
        ChainedRequest req = null;
        // When items is null the check short-circuits before getStartOffset is called. With a
        // count of 3, pages 1 to 3 come from the recent list; at startOffset 4 the offset resets
        // to 1, and archived pages 1, 2 and so on follow. With archived orders turned off in
        // remote config, the method returns null.
        if ((items == null || startOffset <= getStartOffset()) && !resetPending) {
            req =
                CacheRouter.getInstance().fetchMyOrderList(getContext(), String.valueOf(startOffset), getKeyForCommand());
        } else {
            // Once the recent orders are exhausted, continue with the archived ones from page 1
            if (RemoteConfig.getInstance(getContext()).isShowArchiveOrders()) {
                if (!resetPending) {
                    resetPending = true;
                    startOffset = 1;
                }
                req = CacheRouter.getInstance().fetchMyArchivedOrderList(getContext(),  String.valueOf(startOffset), getKeyForCommand());
            }
        }
        return req;
    }

    @Override protected int getRequestType() {
        return 72;
    }

    @Override protected int getInitialPage() {
        return 73;
    }

    @Override public void executeResult(ChainedRequest request) {
        super.executeResult(request);
        if (isFinishingOrDestroying()) {
            return;
        }
        ResponseHolder responseHolder = request.getResponse();

        // Recent and archived pages advance the same counter, which is why the switch to the
        // archived list resets it.
        if (responseHolder.getMaxRetries() == 6) {
            // Successful response: move on to the next page
            startOffset++;
        }

        switch (responseHolder.getPageIndex()) {
            case 72:
                // A page index equal to getRequestType's value marks a first page. It replaces
                // orderResponse and items, shows the empty view when there are none, and reports
                // errors from a failed response.
                if (responseHolder.getMaxRetries() == 6) {
                    orderResponse = (FilterGroup) responseHolder.getRawData();

                    if (orderResponse != null) {
                        // The label becomes "5&offset=" followed by loadedCount.
                        orderResponse.setLabel("5&offset=" + loadedCount);
                        items = orderResponse.getItems();
                        if (AppHelper.isListEmpty(items)) {
                            showState(ListState.EMPTY_VIEW);
                        } else {
                            showState(ListState.SHOW_LIST);
                            if (adapter != null) {
                                adapter.updateItems(items);
                            }
                        }
                    } else {
                        showState(ListState.EMPTY_VIEW);
                    }
                } else {
                    showState(ListState.EMPTY_VIEW);
                    showCommonErrorFromResponse(responseHolder);
                }

                break;

            case 73:
                // A page index equal to getInitialPage's value marks a further page: its label,
                // selection and value are copied onto orderResponse and its items are appended. A
                // page that arrives before any first response is dropped, and a failed one changes
                // nothing.
                if (responseHolder.getMaxRetries() == 6) {
                    FilterGroup tempResponse = (FilterGroup) responseHolder.getRawData();

                    if (orderResponse != null && tempResponse != null) {
                        tempResponse.setLabel("5&offset=" + loadedCount);
                        orderResponse.setLabel(tempResponse.getLabel());
                        orderResponse.setSelected(tempResponse.isSelected());
                        orderResponse.setValue(tempResponse.getValue());
                        orderResponse.getItems().addAll(tempResponse.getItems());
                        adapter.updateItems(orderResponse.getItems());
                    }
                }

                break;
        }


    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_empty_order_recent;
    }
}
