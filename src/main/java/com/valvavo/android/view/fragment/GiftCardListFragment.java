/*
 * Shows the user's gift cards in a RecyclerView, filled from fragment arguments, saved state or
 * paged requests. Fetching starts in page mode. When the scroll pager calls onIdle, the fragment
 * switches once to offset mode, restarts at page 0 and counts only the items fetched in that mode.
 * executeResult appends every page to one list, records whether any cards exist and tells the
 * pager how many items to count. reload returns everything to page mode. The host activity must
 * implement ReadyCheck, and its isReady() drives the adapter's interstitial flag.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.EndlessScrollListener;
import com.valvavo.android.view.activity.callbacks.ReadyCheck;
import com.valvavo.android.view.adapter.GiftCardListAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class GiftCardListFragment extends BaseDialogFragment
    implements ChainedRequest.ResultCallback2, EndlessScrollListener.LoadMoreCallback,
    GiftCardListAdapter.OnItemClickListener {

    /**
     * Sent as the size parameter on every request.
     */
    public static int DEFAULT_PAGE_SIZE = 8;
    View rootView;
    RecyclerView recyclerView;
    GiftCardListAdapter adapter;
    private ReadyCheck host;
    private ArrayList<Promotion2> giftCards;
    private EndlessScrollListener pager;
    private int pageId = 0;
    /**
     * Number of items received since switching to offset mode. While usesOffset is true, the pager
     * is given this count instead of the list size.
     */
    private int totalCount = 0;
    /**
     * false means page mode. onIdle sets it once, only reload clears it, and every request passes
     * it to fetchGiftCardList.
     */
    private boolean usesOffset = false;
    private boolean listReceived = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_card_list, container, false);
        host = (ReadyCheck) getActivity();
        // This first pager is replaced below once pageId is known; only the later one is attached
        // to the recycler.
        pager = new EndlessScrollListener(pageId, this);
        Bundle bundle = getArguments();
        if (savedInstanceState != null) {
            giftCards = savedInstanceState.getParcelableArrayList("gcList");
            listReceived = savedInstanceState.getBoolean("isGcListReceived");
            pageId = savedInstanceState.getInt("pageId");
        } else if (bundle != null) {
            giftCards = bundle.getParcelableArrayList("giftcards");
        }
        if (giftCards == null || giftCards.size() <= 0) {
            giftCards = new ArrayList<>();
        } else {
            // A non-empty starting list counts as received, so onActivityCreated skips the first
            // fetch. pageId starts at the card count, so 8 preloaded cards give pageId 8.
            listReceived = true;
            pageId = giftCards.size();
        }

        pager = new EndlessScrollListener(pageId, this);
        setupRecycler(rootView);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!listReceived) {
            listReceived = false;
            fetchPage(true);
        }
    }

    private void setupRecycler(View view) {
        adapter = new GiftCardListAdapter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setItems(giftCards);
        adapter.setShowInterstitial(host.isReady());
        recyclerView.addOnScrollListener(pager);
    }

    public void fetchPage(boolean showInterstitial) {
        if (AppHelper.isNetworkConnected(getContext())) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Sends pageId unchanged in either mode; after onIdle or reload it is 0.
            params.put("page", String.valueOf(pageId));
            params.put("size", String.valueOf(DEFAULT_PAGE_SIZE));
            CacheRouter.getInstance()
                .fetchGiftCardList(getContext(), params, getKeyForCommand(), usesOffset)
                .performRequest(this).setRequestId(181)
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
        if (isFinishingOrDestroying(request.getResponse())) {
            return;
        }
        ResponseHolder holder = request.getResponse();
        listReceived = true;
        int itemCount = 0;
        if (holder.getMaxRetries() == 6
            && holder.getRawData() != null) {
            SearchResult result = (SearchResult) holder.getRawData();
            if (result != null) {
                if (result.getItems() != null) {
                    if (giftCards == null) {
                        giftCards = new ArrayList<>();
                    }
                    if (result != null && result.getItems() != null) {
                        giftCards.addAll(result.getItems());
                        if (usesOffset) {
                            // Only offset-mode items add to totalCount. Example: 8 cards arrive in
                            // page mode, then offset mode returns 3, leaving 11 cards held and
                            // totalCount at 3.
                            totalCount += result.getItems().size();
                        }
                    }
                    // Records whether any card is held once this page has been added.
                    AppHelper.saveGcLinked(getContext(),
                        !AppHelper.isListEmpty(giftCards));
                    adapter.setItems(giftCards);
                    adapter.notifyDataSetChanged();
                    if (usesOffset) {
                        // In the example above the pager is told 3, not 11, because offset mode
                        // reports totalCount instead of the full list size.
                        itemCount = totalCount;
                    } else {
                        itemCount = giftCards.size();
                    }

                    pager.onLoadCompleteWithPage(
                        true, itemCount);
                } else {
                    // A result without items counts as a failed load for the pager but shows no
                    // message.
                    pager.onLoadComplete(false);
                }
            }
        } else {
            pager.onLoadComplete(false);
            AppHelper.showJoinedMessages(getContext(), holder);
        }
        // After every handled response, a host that is not ready has the interstitial turned off.
        if (!host.isReady()) {
            if (listReceived) {
                adapter.setShowInterstitial(false);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("gcList", giftCards);
        outState.putBoolean("isGcListReceived", listReceived);
        outState.putInt("pageId", pageId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must run after onCreateView, because it uses the pager and adapter built there.
     */
    public void reload() {
        // Clears the loaded cards and restarts at page 0 with the active cards.
        giftCards.clear();
        listReceived = false;
        usesOffset = false;
        pageId = 0;
        totalCount = 0;
        // Resets the pager's page to match pageId.
        pager.setCurrentPage(pageId);
        fetchPage(true);
    }

    @Override
    public void onLoadMore(int page) {
        this.pageId = page;
        fetchPage(true);
    }

    @Override
    public void onIdle() {
        // Acts only on the first idle callback; later ones are ignored until reload clears
        // usesOffset.
        if (!usesOffset) {
            usesOffset = true;
            pageId = 0;
            pager.setCurrentPage(pageId);
            fetchPage(true);
        }
    }

    /**
     * Orders cards by getExpiryMillis in ascending order, so the earliest expiry comes first.
     */
    public Comparator<Promotion2> comparator = new Comparator<Promotion2>() {
        @Override
        public int compare(Promotion2 lhs, Promotion2 rhs) {
            return compareByExpiry( lhs,  rhs);
        }

        public int compareByExpiry(Promotion2 lhs, Promotion2 rhs) {
            // The expiry times in milliseconds are compared directly, so large gaps keep the sign.
            long lhsVal = lhs.getExpiryMillis();
            long rhsVal = rhs.getExpiryMillis();
            // Example: lhs 1000 and rhs 5000 give -1, and equal times give 0.
            return lhsVal < rhsVal ? -1 : (lhsVal == rhsVal ? 0 : 1);
        }
    };
}
