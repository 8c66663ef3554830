/*
 * Loads returns or exchanges page by page into MyReturnListAdapter, with the kind taken from the
 * "reqTicketType" argument. createRequest asks for the next page while startOffset is within the
 * total quantity of the first response. executeResult advances startOffset on success and either
 * replaces or extends the list. returnResponse keeps the first response, with every later page's
 * options appended.
 */
package com.valvavo.android.order.myreturn;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.response.CartLine;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.order.BaseOrderFragment;
import com.valvavo.android.util.AppHelper;

public class MyReturnListFragment extends BaseOrderFragment<OptionValue> {
    private MyReturnListAdapter adapter;
    private CartLine returnResponse;
    private static String queryParams  ="?start=0&fetchSize=5";

    public MyReturnListFragment() {
        startOffset = 1;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingMore(true);
    }

    @Override protected void configureList(RecyclerView recyclerView) {
        adapter = new MyReturnListAdapter(mActivity, items);
        // The flag is fixed when the list is configured, so the argument must be set before then.
        adapter.exchanges = ticketType() == 1;
        recyclerView.setAdapter(adapter);
    }

    @Override protected ChainedRequest createRequest() {
        // && binds tighter than ||, so page 1 is always requested and later pages only while
        // startOffset does not pass returnResponse.getQuantity(). With a quantity of 3, pages 1 to
        // 3 are fetched and at 4 the method returns null. If the first response has no body, every
        // later call returns null.
        return startOffset == 1 || returnResponse != null && startOffset <= returnResponse.getQuantity() ? CacheRouter.getInstance().fetchMyReturnList(getContext(), String.valueOf(startOffset), getKeyForCommand(), ticketType()) : null;
    }

    /** The list's kind, its "reqTicketType" argument: 0 returns (none given), 1 exchanges. */
    private int ticketType() {
        // Bundle.getInt also returns 0 when the key is missing.
        return getArguments() == null ? 0 : getArguments().getInt("reqTicketType");
    }

    @Override protected int getRequestType() {
        return 83;
    }

    @Override protected int getInitialPage() {
        return 169;
    }

    @Override public void executeResult(ChainedRequest request) {
        super.executeResult(request);
        if (isFinishingOrDestroying()) {
            return;
        }
        ResponseHolder responseHolder = request.getResponse();

        if (responseHolder.getMaxRetries() == 6) {
            // Successful response: move on to the next page
            startOffset++;
        }
        switch (responseHolder.getPageIndex()) {
            case 83:
                // A page index equal to getRequestType's value marks a first page. It replaces
                // returnResponse and items, and shows the empty view when the options are empty,
                // the body is missing or the request failed.
                if (responseHolder.getMaxRetries() == 6) {
                    returnResponse = (CartLine) responseHolder.getRawData();
                    if (returnResponse != null) {
                        items = returnResponse.getOptions();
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
            case 169:

                // A page index equal to getInitialPage's value marks a further page: its name
                // becomes "5&offset=" plus loadedCount and is copied to returnResponse, and its
                // options are appended. Pages that arrive before any first response, and failed
                // pages, change nothing.
                if (responseHolder.getMaxRetries() == 6) {
                    CartLine tempResponse = (CartLine) responseHolder.getRawData();

                    if (tempResponse != null && returnResponse != null) {
                        tempResponse.setName("5&offset=" + loadedCount);
                        returnResponse.setName(tempResponse.getName());
                        returnResponse.getOptions().addAll(tempResponse.getOptions());
                        adapter.updateItems(returnResponse.getOptions());
                    }
                }
                break;
        }

    }

    @Override protected int getStartOffset() {
        // Dereferences returnResponse, so a first page must have arrived before this is called.
        return returnResponse.getQuantity();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_empty_order_recent;
    }
}
