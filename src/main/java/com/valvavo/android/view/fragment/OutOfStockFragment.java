/*
 * Lists out-of-stock cart items taken from the "stock_out" argument and lets the user move each
 * one to the wishlist or drop it from the list. When attached, it searches the fragment manager
 * for a CartListFragment to use as its ItemActionListener, which gets onEnd once the view exists
 * and onRetry when the page closes. A wishlist click stores the item in selectedItem, shows the
 * interstitial view and sends a chained request. Both executeResult overloads pass the response to
 * handleStockResponse, which removes selectedItem from the adapter's list and hides the
 * interstitial view again.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.callbacks.ItemActionListener;
import com.valvavo.android.view.activity.callbacks.ObjectCallback;
import com.valvavo.android.view.adapter.OutOfStockAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment to show out of stock items.
 */

public class OutOfStockFragment extends BaseDialogFragment implements View.OnClickListener, RequestListener, ChainedRequest.ResultCallback2, ObjectCallback {

    private RecyclerView oosList;
    private View emptyView;
    private View rootView;
    private ImageView cancelIcon;
    private View interstitialView;
    /**
     * Starts as an empty list so that the emptiness check in onCreateView loads the arguments the
     * first time the view is built.
     */
    private ArrayList<ProductDetails> outOfStockItems = new ArrayList<>();
    /**
     * Set on every adapter click and read again when the response arrives, so a second click
     * before the first response changes which item that response removes.
     */
    private ProductDetails selectedItem;
    /**
     * Stays null unless onAttach finds a CartListFragment, and each use checks for null first.
     */
    private ItemActionListener callback = null;
    private CustomFontTextView headerText;

    @Override
    public void executeResult(BaseRequest dataHolder) {
        // Any BaseRequest that is not a TrackedRequest throws ClassCastException here.
        handleResult((TrackedRequest) dataHolder);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Scans the fragments of the manager this fragment is joining and stops at the first
        // CartListFragment that implements ItemActionListener. Other implementers are skipped, so
        // callback can stay null.
        List<android.support.v4.app.Fragment> fragments = getFragmentManager().getFragments();
        for (android.support.v4.app.Fragment fragment : fragments) {
            if (fragment instanceof ItemActionListener) {
                if (fragment instanceof CartListFragment) {
                    callback = (ItemActionListener) fragment;
                    break;
                } else
                    continue;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.out_of_stock_fragment_layout, container, false);
        oosList = (RecyclerView) rootView.findViewById(R.id.oos_list);
        interstitialView = rootView.findViewById(R.id.interestial_view);
        cancelIcon = (ImageView) rootView.findViewById(R.id.cancel_icon_container);
        emptyView = rootView.findViewById(R.id.empty_view);
        headerText = (CustomFontTextView) rootView.findViewById(R.id.oos_header_text);
        cancelIcon.setOnClickListener(this);
        ((CartListFragment.HostCallback) getActivity()).setToolbarVisible(true);
        Bundle state = getArguments();
        // Items are read from the arguments whenever the field holds no items, including after
        // recreation.
        if (outOfStockItems == null || outOfStockItems.isEmpty())
            outOfStockItems = (ArrayList) state.getParcelableArrayList("stock_out");
        // Runs after the items are loaded, because the header count and the choice of empty view
        // depend on them.
        updateHeader();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((BaseActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.oos_items));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the cart fragment that this page has finished building its view.
        if (callback != null)
            callback.onEnd();
    }

    public void handleResult(TrackedRequest dataHolder) {
        // The response is handled only while isFinishingOrDestroying returns false for it, which
        // avoids touching views that may be gone.
        if (!isFinishingOrDestroying(dataHolder.getResponse())) {
            handleStockResponse(dataHolder.getResponse());
        }
    }

    private void populateList(ArrayList<ProductDetails> items) {
        // Builds a new adapter and layout manager on each call. The adapter gets this fragment as
        // its ObjectCallback, so its item clicks come back to the two wishlist handlers below.
        OutOfStockAdapter mAdapter = new OutOfStockAdapter(items, getContext(), this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        oosList.setLayoutManager(mLayoutManager);
        oosList.setAdapter(mAdapter);
    }

    private void updateHeader() {
        // With 3 items, the interstitial view is hidden and the header reads the oos_items string
        // followed by " (3)". With a null or empty list, no adapter is set, the header has no
        // count and the empty view is shown.
        if (outOfStockItems != null && outOfStockItems.size() > 0) {
            AppHelper.setVisibleOrGone(interstitialView, false);
            populateList(outOfStockItems);
            headerText.setText(getString(R.string.oos_items) + " (" + outOfStockItems.size() + ")");
        } else {
            headerText.setText(getString(R.string.oos_items));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void removeItem(ProductDetails details) {
        // Edits the adapter's own list rather than outOfStockItems. It needs an adapter, which
        // populateList only sets when the list had items.
        OutOfStockAdapter adapter = (OutOfStockAdapter) oosList.getAdapter();
        ArrayList<ProductDetails> items = adapter.getItems();
        // remove(Object) matches by equals and drops only the first match. If nothing matches, the
        // header and empty view are still refreshed. For example, removing one of 2 items leaves "
        // (1)"; removing the last one clears the count and shows the empty view.
        items.remove(details);
        if (items.size() > 0) {
            headerText.setText(getString(R.string.oos_items) + " (" + items.size() + ")");
            emptyView.setVisibility(View.GONE);
        } else {
            // The header count is dropped when the list empties.
            headerText.setText(getString(R.string.oos_items));
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void addToWishlist(ProductDetails details) {
        // Builds the wishlist parameters from the product id, an empty string and null.
        HashMap param = AppHelper.buildTrackingMap(details.getProductId(), "", null);
        ChainedRequest request = CacheRouter.getInstance().updateWishlist(getContext(), param, getKeyForCommand(), "add");
        // The number 13 used here is also the case that handleStockResponse takes for a wishlist
        // move.
        request = request.setCallback(this).setRequestId(13);
        request.execute();
    }

    @Override
    public void onAddToWishlistClick(Object arg) {
        selectedItem = (ProductDetails) arg;
        // Shown until handleStockResponse hides it at the end of any response.
        AppHelper.setVisibleOrGone(interstitialView, true);
        addToWishlist(selectedItem);
    }

    @Override
    public void onRemoveFromWishlistClick(Object arg) {
        selectedItem = (ProductDetails) arg;
        // Drops the item from the list at once, without a request or analytics event.
        removeItem(selectedItem);
    }

    private void showResponseErrors(ResponseHolder dataHolder) {
        // Joins all warnings with no separator, so ["A", "B"] becomes "AB". With no warnings the
        // message stays null.
        String errorMessages = null;
        if (dataHolder.getWarnings() != null && dataHolder.getWarnings().size() > 0) {
            for (int counter = 0; counter < dataHolder.getWarnings().size(); counter++) {
                if (errorMessages == null) {
                    errorMessages = dataHolder.getWarnings().get(counter);
                } else {
                    errorMessages = errorMessages + dataHolder.getWarnings().get(counter);
                }
            }
        }

        // The message is shown only when the response carries a callback.
        if (dataHolder.getCallback() != null) {
            showCommonError(errorMessages);
        }
    }


    @Override
    public void onClick(View v) {
        // The cancel icon is the only view that registers this listener, so any click here closes
        // the page.
        closePage();
    }

    private void closePage() {
        try {
            // Removes the fragment with commitAllowingStateLoss so the removal is not rejected
            // after state has been saved. It then hides the host toolbar and calls onRetry on the
            // cart fragment. An IllegalStateException from any of these steps is swallowed.
            if (!isFinishingOrDestroying()) {
                AnalyticsTracker.trackEvent(null, "OutofStock", "PageClosed", null, null);
                AnalyticsEvents.sendEvent("OutofStock", "PageClosed");
                getActivity().getSupportFragmentManager().beginTransaction().remove(OutOfStockFragment.this).commitAllowingStateLoss();
                ((CartListFragment.HostCallback) getActivity()).setToolbarVisible(false);
                if (callback != null)
                    callback.onRetry();
            }
        } catch (IllegalStateException ise) {
            // the fragment can no longer be removed; nothing to do
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also closes the page when the fragment is destroyed some other way, so the toolbar and
        // the cart callback are still updated if isFinishingOrDestroying allows it.
        closePage();
    }

    @Override
    public void executeResult(ChainedRequest dataHolder) {
        if (!isFinishingOrDestroying(dataHolder.getResponse())) {
            handleStockResponse(dataHolder.getResponse());
        }
    }

    private void handleStockResponse(ResponseHolder dataHolder) {
        int result = dataHolder.getPageIndex();
        // Branches on the response's page index. Values other than 190 and 13 skip both cases and
        // only hide the interstitial view.
        switch (result) {
            case 190:
                // When getMaxRetries returns 6, the removal is tracked and selectedItem leaves the
                // list; any other value shows the joined warnings instead.
                if (dataHolder.getMaxRetries() == 6) {
                    AnalyticsTracker.trackEvent(null, "OutofStock", "Remove", null, null);
                    AnalyticsEvents.sendEvent("OutofStock", "Remove");
                    removeItem(selectedItem);
                } else {
                    showResponseErrors(dataHolder);
                }
                break;
            case 13:
                if (dataHolder.getMaxRetries() == 6) {
                    AnalyticsTracker.trackEvent(null, "OutofStock", "MovetoWishlist", null, null);
                    AnalyticsEvents.sendEvent("OutofStock", "MovetoWishlist");
                    removeItem(selectedItem);
                    // selectedItem still holds the product after it is removed from the list, so
                    // its id and size can be passed to the cart and wishlist update.
                    AppHelper.onCartWishlistUpdate(selectedItem.getProductId(), selectedItem.getSize(), dataHolder.getMessage(), getContext());
                } else {
                    AnalyticsTracker.trackEvent(null, "OutofStock", "MovetoWishlist", "Already_InWishlist", null);
                    AnalyticsEvents.sendEvent("OutofStock", "MovetoWishlist", "Already_InWishlist");
                    // The toast text is the response's getRequestId value.
                    AppHelper.showToast(getActivity(), dataHolder.getRequestId());
                }
                break;
        }
        // Runs for every page index, including ones that match no case, so the interstitial view
        // never stays visible after a response.
        AppHelper.setVisibleOrGone(interstitialView, false);
    }

}
