/*
 * Dialog fragment that loads the user's loyalty points history and lists it in a recycler view.
 * onActivityCreated retains the instance and calls requestHistory unless a result has already been
 * received. The request shows a loading layout. Its result, delivered through either executeResult
 * overload, hides that layout, stores the SearchResult and hands it to the adapter. The history
 * and the received flag go into the saved state, so a recreated view reuses them instead of
 * fetching again.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.adapter.PointsHistoryAdapter;

public class ValvavoPointsHistoryFragment extends BaseDialogFragment implements RequestListener,
        ChainedRequest.ResultCallback2, PointsHistoryAdapter.OnItemClickListener {

    /**
     * Root view inflated in onCreateView and passed to initViews.
     */
    private View interstitialView;
    private PointsHistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Last history received; it stays null until a successful result arrives, and while it is null
     * requestHistory sends a request.
     */
    private SearchResult pointsHistory;
    /**
     * Set true on any result, including an error response, and checked in onActivityCreated to
     * skip a new request.
     */
    private boolean historyReceived = false;
    private View interstitialLayout;

    @Override
    public void executeResult(BaseRequest req) {
        // Expects the request to be a TrackedRequest; the cast fails otherwise.
        onHistoryResult((TrackedRequest) req);
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        interstitialView = inflater.inflate(R.layout.fragment_valvavo_points_history, container, false);
        // Restores the saved history and flag before initViews, so the adapter is filled at once
        // without a request.
        if (savedInstanceState != null) {
            pointsHistory = savedInstanceState.getParcelable("gc_history");
            historyReceived = savedInstanceState.getBoolean("isGCHistoryReceived");
        }
        initViews(interstitialView);
        return interstitialView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance also keeps pointsHistory and the flag across configuration
        // changes.
        setRetainInstance(true);
        if (!historyReceived) {
            requestHistory();
        }
    }


    private void initViews(View interstitialView) {
        adapter = new PointsHistoryAdapter(this);
        // Existing history is pushed to the new adapter so a recreated view shows it without
        // waiting for a result.
        if (pointsHistory != null) {
            adapter.setPointsData(pointsHistory);
        }
        recyclerView = (RecyclerView) interstitialView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        interstitialLayout = interstitialView.findViewById(R.id.interestial_view);
    }

    /**
     * Shows the loading layout first; if history is already held, that layout stays visible
     * because no result callback will hide it. Without network the list is shown again.
     */
    public void requestHistory() {
        interstitialLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (pointsHistory == null) {
            if (AppHelper.isNetworkConnected(getContext())) {
                // The received flag is cleared just before the request goes out.
                historyReceived = false;
                CacheRouter.getInstance().fetchLoyaltyHistory(getContext(), false, getKeyForCommand())
                        .setListener(this).setRetryCount(201).execute();
            } else {
                interstitialLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                AppHelper.showToast(getActivity(), getResources().getString(R.string.error_internet_not_working));
            }
        }
    }

    public void onHistoryResult(TrackedRequest request) {
        // The loading layout is hidden before the lifecycle check, so it goes away even when the
        // rest of the handling is skipped.
        if (interstitialLayout != null) {
            interstitialLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (isFinishingOrDestroying(request.getResponse())) {
            return;
        }
        ResponseHolder responseHolder = request.getResponse();
        historyReceived = true;
        // Only a max-retries value of 6 with non-null raw data replaces the held history; any
        // other response shows its messages, and any previous history stays.
        if (responseHolder.getMaxRetries() == 6 && responseHolder.getRawData() != null) {
            SearchResult temp = (SearchResult) responseHolder.getRawData();
            if (temp != null) {
                pointsHistory = temp;
                adapter.setPointsData(pointsHistory);
            }
        } else {
            AppHelper.showJoinedMessages(getContext(), responseHolder);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreateView.
        outState.putBoolean("isGCHistoryReceived", historyReceived);
        outState.putParcelable("gc_history", pointsHistory);
    }

    @Override
    public void executeResult(ChainedRequest request) {
        // Same handling as onHistoryResult, for results of a chained request.
        if (interstitialLayout != null) {
            interstitialLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (isFinishingOrDestroying(request.getResponse())) {
            return;
        }
        ResponseHolder responseHolder = request.getResponse();
        historyReceived = true;
        if (responseHolder.getMaxRetries() == 6 && responseHolder.getRawData() != null) {
            SearchResult temp = (SearchResult) responseHolder.getRawData();
            if (temp != null) {
                pointsHistory = temp;
                adapter.setPointsData(pointsHistory);
            }
        } else {
            AppHelper.showJoinedMessages(getContext(), responseHolder);
        }

    }
}
