/*
 * Base class for the app's fragments: it keeps the host activity from attach to detach and sends
 * toasts, progress dialogs, empty states and content toggles through BaseActivity while that host
 * is present. Across a save and re-create cycle, a static map keyed by class name carries whatever
 * getSavedState returns into the next onCreate, where restoreState receives it. Search view
 * callbacks hide the keyboard and report each search to the trackSearch hook. Most listener
 * callbacks are empty defaults for subclasses to override, and onDetach clears the host references
 * so the guarded helpers do nothing afterwards.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.cache2.EventBus;
import com.valvavo.android.model.response.ProductDetails2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.activity.callbacks.BlockListener;
import com.valvavo.android.view.adapter.SearchSuggestionAdapter;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.widget.ImageSearchView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseFragment extends Fragment implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, RequestListener, ChainedRequest.ResultCallback2, BlockListener,
        DataDialog.DialogListener {
    /**
     * Shared by every fragment and keyed by class name, so two live instances of the same class
     * use one entry; onCreate removes the entry once read, so a saved state is restored at most
     * once.
     */
    protected static HashMap<String, Object> savedStates = new HashMap<>();
    public ShippingDetails2 pageInfo;
    public String keyword;
    public CheckoutDetails responseData;
    public ArrayList<ProductDetails2> items = null;
    public View view;
    /** The inflated layout of fragments that keep it for later look-ups (the payment fragments). */
    protected View rootView;
    public boolean loading = false;
    public boolean hasMore = false;
    public AnalyticsTracker callbacks;
    protected ArrayList<MenuEntry> filters = new ArrayList<>();
    protected ImageSearchView searchBar;
    private Activity activity;

    /**
     * The cast means only TrackedRequest objects may arrive here; any other BaseRequest throws
     * ClassCastException.
     */
    @Override
    public void executeResult(BaseRequest request) {
        handleTrackedResult((TrackedRequest) request);
    }

    protected Activity getParentActivity() {
        return activity;
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    protected boolean isReady() {
        return handleResponse(null);
    }

    /**
     * Returns false only when the host activity is finishing or destroyed, so callers can drop
     * late results. With a null holder, as isReady passes, only that check runs and no error is
     * shown.
     */
    protected boolean handleResponse(ResponseHolder responseHolder) {
        if (responseHolder != null && responseHolder.getMaxRetries() == 8) {
            showErrorMessage(responseHolder.getRequestId());
        }
        if (getActivity() != null && ((BaseActivity) activity).isFinishingOrDestroyed())
            return false;
        else
            return true;
    }

    public void showToast(String message) {
        if (activity != null)
            ((BaseActivity) activity).showMessage(message);
    }

    public void showDialog(String msg, boolean cancelable) {
        if (activity != null)
            ((BaseActivity) activity).showProgressDialog(msg, cancelable);
    }

    public void dismissProgress() {
        if (activity != null)
            ((BaseActivity) activity).hideProgressDialog();
    }

    public void onIndexedEvent(int id, Object data) {

    }

    @Override
    public void executeResult(ChainedRequest request) {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads before removing, so restoreState sees the state saved by the last
        // onSaveInstanceState of this class, if any.
        Object savedState = savedStates.get(this.getClass().getName());
        if (savedState != null) {
            restoreState(savedState);
        }
        savedStates.remove(this.getClass().getName());

        // A non-null bundle means the fragment is being re-created, and only then is it posted
        // under its class name.
        if (bundle != null) {
            EventBus eventBus = new EventBus();
            eventBus.post(getClassName(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored whatever the subclass returns, null included; onCreate skips restoreState for a
        // null entry.
        savedStates.put(this.getClass().getName(), getSavedState());
    }

    protected void restoreState(Object object) {
    }

    protected Object getSavedState() {
        return null;
    }


    /**
     * A generic method to display a toast message
     */
    public void showErrorMessage(final String msg) {
        // An empty or null message shows the generic error only while the network is connected, so
        // offline it shows nothing; any other text is shown as given.
        if (TextUtils.isEmpty(msg)) {
            if (AppHelper.isNetworkConnected(getContext())) {
                AppHelper.showToast(activity,
                        getResources().getString(R.string.common_error_msg));
            }
        } else {
            AppHelper.showToast(activity, msg);
        }
    }

    public void showErrorAndFocus(final String msg, final View view) {
        showErrorMessage(msg);
        focusViewOnScreen(view);
    }

    public void focusViewOnScreen(View view) {
        if (view != null) {
            view.requestFocus();
            Rect rect = new Rect();
            // The view's own drawing rect is handed to requestRectangleOnScreen, so parents scroll
            // until the whole view is visible.
            view.getDrawingRect(rect);
            view.requestRectangleOnScreen(rect);
        }
    }

    public void showDefaultError() {
        showErrorMessage(getResources().getString(R.string.common_error_msg));
    }

    public void showError(String message) {
        showErrorMessage(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when the context is an Activity, and callbacks only when it
        // implements AnalyticsTracker; otherwise they keep their earlier values.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        if (context instanceof AnalyticsTracker) {
            this.callbacks = (AnalyticsTracker) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    public void trackSearch(String query, String source, int position, boolean voice) {

    }

    @Override
    public boolean onSuggestionClick(int position) {

        // The adapter is read from the autocomplete text view inside searchBar, so searchBar must
        // be set before suggestions can be clicked.
        SearchSuggestionAdapter adapter = (SearchSuggestionAdapter) ((SearchView.SearchAutoComplete)
                searchBar.findViewById(R.id.search_src_text)).getAdapter();

        String query = adapter.getItemAt(position).toString();
        AppHelper.hideKeyboard((Context) activity);

        // With the header shown the list holds saved searches and the position is reported as -1;
        // otherwise it is made 1-based, so position 0 is reported as 1.
        if (adapter.isShowHeader()) {
            trackSearch(query, "SavedSearch", -1, false);
        } else {
            trackSearch(query, "SearchAutoSuggest", (position + 1), false);
        }

        // Returning true tells SearchView the click is handled, so it does not fill in or submit
        // the suggestion itself.
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Same handling as onSuggestionClick, so both callbacks track the picked suggestion.
        onSuggestionClick(position);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        AppHelper.hideKeyboard(activity.getApplicationContext());
        trackSearch(query, "KeywordSearch", -1, false);
        // True marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    protected void setProgressVisible(final View container, final boolean visible) {
        // The cast of a null field gives null, so after detach these three helpers do nothing.
        BaseActivity activity = (BaseActivity) this.activity;
        if (activity != null) {
            activity.setInterstitialVisible(container, visible);
        }
    }

    protected void setViewEnabled(final View view, final boolean enabled) {
        BaseActivity activity = (BaseActivity) this.activity;
        if (activity != null) {
            activity.setContentVisible(view, enabled);
        }
    }

    protected void setTextVisibility(final View progressContainer, final String
            msg, final boolean togglevalue) {
        BaseActivity activity = (BaseActivity) this.activity;
        if (activity != null) {
            activity.setEmptyViewState(progressContainer, msg, togglevalue);
        }
    }

    public void showResponseMessages(ResponseHolder response) {
        String msg = null;
        // Warnings are joined with no separator, so "A" and "B" give "AB". With none, msg stays
        // null and showErrorMessage falls back to the generic error when online. The response
        // itself must not be null.
        if (response.getWarnings() != null && response.getWarnings().size() > 0) {
            for (int i = 0; i < response.getWarnings().size(); i++) {
                if (msg == null) {
                    msg = response.getWarnings().get(i);
                } else {
                    msg = msg + response.getWarnings().get(i);
                }
            }
        }
        showError(msg);
    }

    @Override
    public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment dialog, View v) {

    }

    @Override
    public void onDialogTitleSideClick(int requestCode, android.support.v4.app.DialogFragment dialog, View v) {

    }

    @Override
    public void onDialogNegativeClick(int requestCode, android.support.v4.app.DialogFragment
            dialog, View v) {

    }

    @Override
    public void onDialogListItemClick(int requestCode, android.support.v4.app.DialogFragment
            dialog, AdapterView<?> adapter, View view, int pos, long id) {

    }

    @Override
    public void onDialogUrlClick(int requestCode, android.support.v4.app.DialogFragment
            dialog, String url) {

    }

    @Override
    public boolean isUrlClickable(int requestCode, android.support.v4.app.DialogFragment dialog) {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops the guarded helpers after detach and stops the fragment
        // from keeping the old activity.
        callbacks = null;
        activity = null;
    }

    public void handleTrackedResult(TrackedRequest request) {
    }

    public void setPageInfo(ShippingDetails2 pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSessionState() {
        // Unlike the other helpers this has no null check, so it may only be called while the
        // fragment is attached to a BaseActivity.
        return ((BaseActivity) activity).getCachedCartCount();
    }

    /** True once the fragment has no live activity, so late callbacks should do nothing. */
    protected boolean isFragmentInactive() {
        return getActivity() == null || !isAdded() || !isReady();
    }

    /** Hook for fragments that show or hide a snackbar layout; the base has none. */
    protected void updateSnackbar(View snackbarLayout, boolean isInAnimation) {
    }

    /** Shows the empty state with the given text, in the view or else on the screen. */
    protected void onNoResults(View view, String text, boolean hasSearchBar) {
        setTextVisibility(view, text, true);
    }
}
