/*
 * Loads the gift card transaction history in pages and shows it in a RecyclerView, adding each
 * page to the end as it arrives. onCreateView restores the card list, the received flag and the
 * page number from saved state, then builds the scroll pager and the recycler. onActivityCreated
 * starts the first fetch only if no history has been received. Later pages are requested through
 * onLoadMore. executeResult appends the results and tells the pager whether the load succeeded.
 * The host activity must implement ReadyCheck, and its isReady() sets the adapter's interstitial
 * flag.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.EndlessScrollListener;
import com.valvavo.android.view.activity.callbacks.ReadyCheck;
import com.valvavo.android.view.adapter.GiftCardHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftCardHistoryFragment extends BaseDialogFragment
    implements ChainedRequest.ResultCallback2, EndlessScrollListener.LoadMoreCallback,
    GiftCardHistoryAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private GiftCardHistoryAdapter adapter;
    private View rootView;
    private ArrayList<Promotion2> giftCards;
    /**
     * Cast from the activity in onCreateView; an activity that does not implement ReadyCheck
     * throws ClassCastException there.
     */
    private ReadyCheck host;
    private EndlessScrollListener pager;
    private boolean historyReceived = false;
    /**
     * Last page the pager asked for; it is saved and restored so a recreated pager starts from it.
     */
    private int pageId = 0;
    private boolean expired = false;
    private int pageSize = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_card_history, container, false);
        host = (ReadyCheck) getActivity();
        giftCards = new ArrayList<>();

        if (savedInstanceState != null) {
            // Replaces the empty list created above, so cards fetched before recreation are shown
            // without a new request.
            giftCards = savedInstanceState.getParcelableArrayList("gcHistory");
            historyReceived = savedInstanceState.getBoolean("isGCHistoryReceived");
            pageId = savedInstanceState.getInt("pageId");
        }
        // Built after the restore so it starts from the saved page rather than 0.
        pager = new EndlessScrollListener(pageId, this);
        setupRecycler(rootView);
        // tracking
        AnalyticsTracker.trackEvent(null, "Gift Card", "BalanceActivity", "GC_Balance_Act");
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!historyReceived) {
            historyReceived = false;
            fetchHistory(true);
        }
    }

    private void setupRecycler(View view) {
        adapter = new GiftCardHistoryAdapter(this);
        adapter.setItems(giftCards);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(pager);
        // A ready host starts with the interstitial on. fetchHistory may turn it on later, and
        // executeResult turns it off for a host that is not ready.
        adapter.setShowInterstitial(host.isReady());
    }

    public void fetchHistory(boolean showInterstitial) {
        if (AppHelper.isNetworkConnected(getContext())) {
            HashMap<String, String> params = new HashMap<String, String>();
            // page carries the number of cards already held; after two full pages of 8 it sends
            // page=16.
            params.put("page", String.valueOf(giftCards.size()));
            params.put("size", String.valueOf(pageSize));
            params.put("isExpired", expired ? "true" : "false");

            // The response comes back through executeResult, because this fragment is passed as
            // the callback.
            CacheRouter.getInstance().fetchGiftCardTransactions(getContext(), params, getKeyForCommand())
                .performRequest(this).setRequestId(182)
                .execute();
            if (showInterstitial) {
                adapter.setShowInterstitial(true);
            }
        } else {
            // Else raise an error
            AppHelper.showToast(getActivity(), getResources()
                .getString(R.string.error_internet_not_working));
        }

    }

    @Override
    public void executeResult(ChainedRequest request) {
        // Returns early when the base class reports the fragment finishing or destroyed, so no
        // views are touched after teardown.
        if (isFinishingOrDestroying(request.getResponse())) {
            return;
        }
        ResponseHolder holder = request.getResponse();
        // Set on failure as well, so a fragment restored after a failed load does not fetch again
        // from onActivityCreated.
        historyReceived = true;
        // A response is handled as a result only when getMaxRetries() returns 6 and raw data is
        // present. Any other response tells the pager the load failed and shows the holder's
        // messages.
        if (holder.getMaxRetries() == 6
            && holder.getRawData() != null) {
            SearchResult result = (SearchResult) holder.getRawData();
            if (result != null && result.getRelatedItems() != null) {
                // Appends rather than replaces, so each successful call adds one page to the list.
                giftCards.addAll(result.getRelatedItems());
                adapter.setItems(giftCards);
                adapter.notifyDataSetChanged();
                pager.onLoadComplete(true);
            }
        } else {
            pager.onLoadComplete(false);
            AppHelper.showJoinedMessages(getContext(), holder);
        }
        if (!host.isReady()) {
            if (historyReceived) {
                adapter.setShowInterstitial(false);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("gcHistory", giftCards);
        outState.putBoolean("isGCHistoryReceived", historyReceived);
        outState.putInt("pageId", pageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMore(int page) {
        // Stored for saved state; the request itself is based on the card count, not on this page.
        this.pageId = page;
        fetchHistory(false);
    }

    @Override
    public void onIdle() {

    }
}
