/*
 * Shows the saved addresses and lets the user add, edit or delete them. The list is fetched with
 * request 152 once the fragment is both visible and has a view. Add and edit open AddressActivity
 * with request code 65 and reload on RESULT_OK. Delete asks for confirmation in a MessageDialog
 * and holds the chosen id in pendingDeleteId until a button is pressed. Then it sends request 105
 * and reloads on success. The addresses list is the shared state: it is saved and restored through
 * getSavedState/restoreState, and refreshList shows either the list or the empty layout from it.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CustomerAddress;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.AddressActivity;
import com.valvavo.android.view.activity.callbacks.ExtendedBlockListener;
import com.valvavo.android.view.adapter.AddressAdapter;
import com.valvavo.android.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedAddressFragment extends BaseFragment implements View.OnClickListener, RequestListener, ChainedRequest.ResultCallback2, ExtendedBlockListener {

    private ListView addressListView;

    private AddressAdapter addressAdapter;
    /**
     * Last value given to setUserVisibleHint, read by onCreateView to fetch when visibility came
     * before the view.
     */
    private boolean userVisible;
    private View rootView;
    /**
     * Set from the tapped address's getArea() when delete is chosen, and cleared by either dialog
     * button.
     */
    private String pendingDeleteId;
    /**
     * Null until a fetch succeeds or state is restored. While it is null, becoming visible with a
     * view triggers a fetch.
     */
    private ArrayList<CustomerAddress> addresses;
    private View noAddressLayout;
    private View mainLayout;

    @Override
    public void executeResult(BaseRequest baseRequest) {
        handleTrackedResult((TrackedRequest) baseRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_saved_address_layout, container, false);
        setProgressVisible(rootView, false);
        setViewEnabled(rootView, true);
        // Covers a visibility hint that arrived while rootView was still null.
        if (userVisible && addresses == null) {
            loadAddresses();
        }
        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows restored addresses or the empty layout. This depends on setupViews having already
        // assigned both layouts.
        refreshList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && rootView != null && addresses == null) {
            loadAddresses();
        }
    }

    private void setupViews() {
        rootView.findViewById(R.id.card_new_address).setOnClickListener(this);
        // The adapter may start with a null list, and refreshList supplies the list later.
        addressAdapter = new AddressAdapter(getActivity(), addresses, this);
        addressListView = (ListView) rootView.findViewById(R.id.list_view_shipping_address);
        addressListView.setAdapter(addressAdapter);

        mainLayout = rootView.findViewById(R.id.main_layout);
        noAddressLayout = rootView.findViewById(R.id.no_saved_address_layout);
    }

    private void refreshList() {
        // A null or empty list shows the empty layout and leaves the adapter's previous data
        // untouched.
        if (addresses == null || addresses.size() <= 0) {
            mainLayout.setVisibility(View.GONE);
            noAddressLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            noAddressLayout.setVisibility(View.GONE);
            addressAdapter.setAddresses(addresses);
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        setProgressVisible(rootView, false);
        setViewEnabled(rootView, true);
        switch (responseHolder.getPageIndex()) {
            // For the list fetch, getMaxRetries() 6 carries the new list, and a null payload keeps
            // the old one. A value of 5 shows the holder's message, and any other value shows the
            // empty text.
            case 152:
                dismissProgress();
                switch (responseHolder.getMaxRetries()) {
                    case 6:
                        ArrayList<CustomerAddress> customerAddresses = (ArrayList<CustomerAddress>) responseHolder.getRawData();
                        if (customerAddresses != null)
                            addresses = customerAddresses;
                        refreshList();
                        break;
                    case 5:
                        setTextVisibility(getView(), responseHolder.getMessage(), true);
                        break;
                    default:
                        setTextVisibility(getView(), null, true);
                        break;
                }
                break;

            case 105:
                // A successful delete shows a toast and refetches. The "Deleting" dialog stays
                // until the 152 response calls dismissProgress.
                if (responseHolder.getCallback().isSelected()) {
                    AppHelper.showToast(getActivity(), responseHolder.getMessage());
                    loadAddresses();
                } else {
                    if (responseHolder.getMaxRetries() == 5) {
                        dismissProgress();
                        // Shows the first warning when one exists, otherwise null.
                        String message = (responseHolder.getWarnings() != null && responseHolder.getWarnings().size() > 0) ?
                                responseHolder.getWarnings().get(0) : null;
                        showErrorMessage(message);
                    } else if (responseHolder.getMaxRetries() == 4) {
                        dismissProgress();
                        // For getMaxRetries() 4, the endpoint string is what the error shows.
                        showErrorMessage(responseHolder.getEndpoint());
                    } else {
                        dismissProgress();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // Any click first clears a showing progress dialog.
        dismissProgress();
        switch (v.getId()) {
            case R.id.card_new_address:
                startActivityForResult(new Intent(getActivity(), AddressActivity.class), 65);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_as_is);
                break;
            // The adapter reports clicks on a row's overflow view. That view's tag must hold the
            // row's CustomerAddress, which both menu actions cast.
            case R.id.overflow_menu:
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.address_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.address_edit:
                                Intent intent = new Intent(getActivity(), AddressActivity.class);
                                intent.putExtra("com.data.title", "Edit Address");
                                intent.putExtra("com.data.addressList", (CustomerAddress) v.getTag());
                                startActivityForResult(intent, 65);
                                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_as_is);
                                return true;
                            case R.id.address_delete:
                                // The id is kept until the dialog answers, since the dialog
                                // callbacks receive no address.
                                pendingDeleteId = ((CustomerAddress) v.getTag()).getArea();
                                // Dialog id 1020 is what onDialogPositiveClick and
                                // onDialogNegativeClick match.
                                DialogParams dialogParams = new DialogParams(1020, "Delete!                                      ", null, "Delete this address?");
                                dialogParams.setPositiveButton(getString(R.string.ok));
                                dialogParams.setNegativeButton(getString(R.string.cancel));
                                dialogParams.setThemeId(3);
                                MessageDialog messageDialog = MessageDialog.newInstance(dialogParams);
                                messageDialog.setTargetFragment(SavedAddressFragment.this, Activity.RESULT_OK);
                                messageDialog.show(getFragmentManager(), dialogParams.getDialogTag());
                                return true;
                            default:
                                return true;
                        }
                    }
                });
                popup.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results keep the current list without a refetch.
        if (requestCode != 65 || resultCode != Activity.RESULT_OK)
            return;
        loadAddresses();
    }

    @Override
    public void onDialogPositiveClick(int dialogId, DialogFragment dialog, View view) {
        switch (dialogId) {
            case 1020:
                // A blank id sends nothing. Clearing it afterwards means a later confirmation
                // cannot repeat the same delete.
                if (!StringHelper.isBlank(pendingDeleteId)) {
                    deleteAddress(pendingDeleteId);
                }
                pendingDeleteId = null;
                break;
        }
        super.onDialogPositiveClick(dialogId, dialog, view);
    }

    @Override
    public void onDialogNegativeClick(int dialogId, DialogFragment dialog, View view) {
        switch (dialogId) {
            case 1020:
                pendingDeleteId = null;
                break;
        }
        super.onDialogNegativeClick(dialogId, dialog, view);
    }

    private void deleteAddress(String id) {
        // The blocking dialog and disabled view stay until onBlock handles request 105.
        showDialog("Deleting", false);
        setProgressVisible(rootView, false);
        setViewEnabled(rootView, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        CacheRouter.getInstance().deleteAddress(getContext(), params, getClassName())
                .setListener(this).setRequestId(105).execute();
    }

    @Override
    public void handleTrackedResult(TrackedRequest baseRequest) {
        if (handleResponse(baseRequest.getResponse()))
            restoreState(baseRequest.getResponseData());
    }

    private void loadAddresses() {
        // When offline, the view stays enabled and the error appears as text, so the add card
        // keeps working.
        if (AppHelper.isNetworkConnected(getContext())) {
            CacheRouter.getInstance().fetchAddresses(getContext(), (HashMap<String, String>) null, getClassName())
                    .setListener(this).setRequestId(152).execute();
            setProgressVisible(rootView, true);
        } else {
            setProgressVisible(rootView, false);
        setViewEnabled(rootView, true);
            setTextVisibility(getView(), getString(R.string.error_internet_not_working), true);
        }
    }

    @Override
    protected Object getSavedState() {
        return addresses;
    }

    @Override
    protected void restoreState(Object addresses) {
        // Unchecked cast: restored or response data must be an ArrayList of CustomerAddress.
        this.addresses = (ArrayList<CustomerAddress>) addresses;
    }

    @Override
    public void executeResult(ChainedRequest chainedRequest) {
        // The route by which responses 152 and 105 reach onBlock, once handleResponse accepts
        // them.
        if (handleResponse(chainedRequest.getResponse()))
            onBlock(chainedRequest.getResponse());
    }
}
