/*
 * Shows the checkout's saved shipping addresses in a list, lets the user pick one, and then opens
 * the order summary or sends an address change. Addresses come from setAddressList, from a page-39
 * server reply, or, for guests, from a '&'-joined, '_'-separated string in shared preferences
 * keyed by the guest e-mail; populateAddressList binds them to AddressAdapter2. selectedPosition
 * is the shared state: list taps set it, and every delivery path reads addressList.getItems() at
 * that index. Server replies arrive through executeResult, pass through onBlock and are dispatched
 * by page index in handleFragmentResponse, while dialog answers come back through
 * onDialogPositiveClick and onDialogNegativeClick.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.ProductDetails;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ResponseItemList;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.AddressAdapter2;
import com.valvavo.android.view.activity.CheckOutActivity;
import com.valvavo.android.view.activity.OrderSummaryActivity;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RequestListener {
    /**
     * The address sent by submitAddressChange, kept so the success dialog can return a copy of it
     * to the calling activity.
     */
    private ProductItem pendingAddress;
    /**
     * Guest addresses parsed into ProductDetails by loadAddressesFromPrefs, with a different field
     * mapping from the ProductItem list.
     */
    private List<ProductDetails> savedAddresses;
    private ProductDetails selectedAddress;
    private String savedAddressId;
    /**
     * Holds the subtitle of a page-40 reply when getMaxRetries is 6, and is reset to empty
     * otherwise.
     */
    private String paymentData = "";
    private String emailId;
    /**
     * Passed with change-address requests and analytics events, and appended to the failure event
     * label after a '|'.
     */
    private String changeSource;
    private String releaseId;
    /**
     * When true, the deliver button sends an address change (request 230) instead of going to the
     * order summary.
     */
    private boolean editMode;
    /**
     * Set only by the make-default dialog; when true, updateAddressOnServer also sends the address
     * to the server as an edit.
     */
    private boolean defaultUpdated;
    /**
     * Index into addressList.getItems() for the chosen address; list taps and
     * populateAddressList's reordering both change it.
     */
    private int selectedPosition = 0;
    private ListView addressListView;
    private Button deliverButton;
    private ResponseItemList addressList;
    /**
     * Guards the logged-in empty-list branch of populateAddressList so it runs only once; later
     * calls fall through to the no-saved-address view.
     */
    private boolean loadAttempted = false;

    public ShippingAddressFragment2() {
        defaultUpdated = false;
    }

    public void setChangeSource(String changeSrc) {
        changeSource = changeSrc;
    }

    public void setEditMode(boolean edtmd) {
        editMode = edtmd;
    }

    /**
     * Method to set the address list data to the Fragment
     */
    public void setAddressList(ResponseItemList data) {
        // The list is only stored here; it is shown when onViewCreated calls populateAddressList,
        // or on a later populate call.
        addressList = data;
    }

    /**
     * Called to get the View for this fragment and inflate the Xml
     * for the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shipping_address_list, container, false);
        addressListView = (ListView) rootView.findViewById(R.id.list_view_shipping_address);
        // The layout is shared, so the save-label and header sections are hidden and the
        // add-new-address entry is shown and wired to onClick.
        rootView.findViewById(R.id.save_address_label_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.header_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.add_new_address).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.add_new_address).setOnClickListener(this);
        rootView.findViewById(R.id.btn_deliver_to_this_address).setOnClickListener(this);
        deliverButton = (Button) rootView.findViewById(R.id.btn_deliver_to_this_address);
        // Each tap records the position, marks that row in the adapter and redraws it, and when
        // address scoring is on, sets the deliver button from the tapped item's score.
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ListView listView = (ListView) parent;
                selectedPosition = position;
                AddressAdapter2 adapter = (AddressAdapter2) listView.getAdapter();
                adapter.setEditClickListener(ShippingAddressFragment2.this);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                if (!AppHelper.isAddressScoreEnabled()) {
                    return;
                } else {
                    AppHelper.updateDeliverButton(deliverButton, ((ProductItem) adapter.getItem(position)).getAddressScore());
                }
            }

        });
        // Guest addresses must be loaded here, before onViewCreated calls populateAddressList, so
        // the list has items to show.
        if (!AppHelper.isLoggedIn(getActivity())) {
            loadAddressesFromPrefs();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateAddressList calls getView(), so it can only run once onCreateView has returned
        // the root view.
        populateAddressList();
    }

    /**
     * Dispatches a reply by its page index, then by getMaxRetries (6 or 5), and each branch first
     * dismisses the progress dialog; unknown indexes are ignored.
     */
    public void handleFragmentResponse(ResponseHolder response) {
        String message = null;
        switch (response.getPageIndex()) {
            case 230:
                dismissProgress();
                if (response.getMaxRetries() == 6) {
                    AnalyticsEvents.sendEvent("orders", "Change Address Successful", changeSource);
                    // The message text comes from the remote config entry add_chng_msg, with the
                    // string resource as the default, and request code 1 brings the OK click back
                    // to onDialogPositiveClick.
                    showMessageDialog(1, "Address Changed", MobileAppsConfig.getMobileAppsStorage().getValue("messages", "add_chng_msg",
                            getActivity().getString(R.string.address_change_success_message)), false, true);
                }
                break;
            case 63:
                dismissProgress();
                if (response.getMaxRetries() == 6) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // The guest e-mail stored under guest_email_id is itself the key of the
                    // guest's address string, so the string is rewritten only when that key exists
                    // and is not blank.
                    if (settings.contains(settings.getString(getActivity().getString(R.string.guest_email_id), ""))) {
                        if (!StringHelper.isBlank(settings.getString(settings.getString(getActivity().getString(R.string.guest_email_id), ""), ""))) {

                            String addressesString = settings.getString(settings.getString(getActivity().getString(R.string.guest_email_id), ""), "");
                            String[] addresses = addressesString.split("&");
                            List<String> addressListString = new ArrayList<String>();
                            for (int i = 0; i < addresses.length; i++) {
                                try {
                                    addressListString.add(addresses[i]);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Moves the chosen record to the front so it is first on the next
                            // load; for example, with "A&B&C" and selectedPosition 2, the list
                            // becomes C, A, B and is saved as "C&A&B".
                            String addrs = addressListString.get(selectedPosition);
                            addressListString.remove(selectedPosition);
                            addressListString.add(0, addrs);

                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < addressListString.size(); i++) {
                                sb.append(addressListString.get(i));
                                if (i != addressListString.size() - 1) {
                                    sb.append("&");
                                }
                            }

                            SharedPreferences.Editor editor = settings.edit();
                            // An empty join is not written, so the stored string is never replaced
                            // by an empty value.
                            if (!sb.toString().equalsIgnoreCase("")) {
                                editor.putString(settings.getString(getString(R.string.guest_email_id), ""), sb.toString());
                                editor.commit();
                            }
                        }
                    }
                    ((CheckOutActivity) getActivity()).setAddressSaved(true);
                    Intent openOrderSummaryIntent = new Intent(getActivity(), OrderSummaryActivity.class);
                    if (callbacks != null) {
                        openOrderSummaryIntent.putExtras(callbacks.createBundle(null));
                    }
                    openOrderSummaryIntent.putExtra("is_cofirm_button_hide", false);
                    openOrderSummaryIntent.putExtra("applied_valvavo_credits", getArguments().getString("applied_valvavo_credits"));
                    // The summary gets the chosen address's zone as address_id; this needs
                    // addressList to hold an item at selectedPosition.
                    openOrderSummaryIntent.putExtra("address_id", addressList.getItems().get(selectedPosition).getZone());
                    openOrderSummaryIntent.putExtra(getString(R.string.drawer), (Parcelable) getArguments().getParcelable(getString(R.string.drawer)));
                    openOrderSummaryIntent.putExtra(getString(R.string.slider_menu), getArguments().getParcelableArrayList(getString(R.string.slider_menu)));

                    openOrderSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The summary is started for result 302 and this activity is finished right
                    // after, so that result does not come back here.
                    startActivityForResult(openOrderSummaryIntent, 302);
                    getActivity().finish();

                } else if (response.getMaxRetries() == 5) {
                    dismissProgress();
                    showErrorMessage(response.getRequestId());
                }
                break;
            case 40:
                dismissProgress();
                // Any reply other than 6 clears the payment data through updateValvavoCredits; on
                // 6 the subtitle is kept and the options menu is redrawn so it can use the new
                // value.
                if (response.getMaxRetries() != 6) {
                    updateValvavoCredits();
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    paymentData = ((CheckoutDetails) response.getRawData()).getSubtitle();
                    CheckoutDetails pay = (CheckoutDetails) response.getRawData();
                    editor.commit();
                    getActivity().supportInvalidateOptionsMenu();
                }
                break;
            case 56:
                dismissProgress();
                if (response.getMaxRetries() == 6) {
                    if (!StringHelper.isBlank(response.getMessage())) {
                        AppHelper.showToast(getActivity(), response.getMessage());
                    }
                    // Passing null means no address_apify extra is added to the summary intent.
                    saveAndOpenSummary(null);
                }
                break;
            case 39:
                dismissProgress();
                if (response.getMaxRetries() == 6) {
                    getView().findViewById(R.id.layout_top_addresses).setVisibility(View.VISIBLE);
                    addressList = (ResponseItemList) response.getRawData();
                    populateAddressList();
                    // The break inside the if ends the switch, so a reply with 6 never reaches the
                    // 5 branch below.
                    break;
                }
                if (response.getMaxRetries() == 5) {
                    dismissProgress();
                    if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                        // Warnings are joined with nothing between them; for example, "a" and "b"
                        // become "ab". With no warnings, message stays null when passed to
                        // showErrorMessage.
                        for (int i = 0; i < response.getWarnings().size(); i++) {
                            if (message == null) {
                                message = response.getWarnings().get(i);
                            } else {
                                message = message + response.getWarnings().get(i);
                            }
                        }
                    }
                    showErrorMessage(message);
                }
                break;
        }
    }

    /**
     * Without payment data in the reply the kept payment data is dropped, and the options menu is
     * redrawn as after a successful reply.
     */
    private void updateValvavoCredits() {
        paymentData = "";
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Stores the chosen zone under addressId in AppPreferences and opens the summary with the same
     * zone, the credits, the drawer and slider-menu arguments and, when given, the address itself.
     * getArguments() must not be null, and selectedPosition must be a valid index.
     */
    private void saveAndOpenSummary(ProductItem apify) {
        AppPreferences.getInstance(getContext()).putString("addressId", addressList.getItems().get(selectedPosition).getZone());
        Intent openOrderSummaryIntent = new Intent(getActivity(), OrderSummaryActivity.class);
        if (callbacks != null) {
            openOrderSummaryIntent.putExtras(callbacks.createBundle(null));
        }
        openOrderSummaryIntent.putExtra("is_cofirm_button_hide", false);
        openOrderSummaryIntent.putExtra("applied_valvavo_credits", getArguments().getString("applied_valvavo_credits"));
        openOrderSummaryIntent.putExtra("address_id", addressList.getItems().get(selectedPosition).getZone());
        if (apify != null) {
            openOrderSummaryIntent.putExtra("address_apify", apify);
        }
        openOrderSummaryIntent.putExtra(getString(R.string.drawer), (Parcelable) getArguments().getParcelable(getString(R.string.drawer)));
        openOrderSummaryIntent.putExtra(getString(R.string.slider_menu), getArguments().getParcelableArrayList(getString(R.string.slider_menu)));
        // CLEAR_TOP with SINGLE_TOP reuses an OrderSummaryActivity instance that is already on the
        // back stack, instead of creating a new one on top of it.
        openOrderSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(openOrderSummaryIntent, 302);
        getActivity().finish();
    }

    /**
     * With items, it binds the adapter and shows the list; without items, it either waits for a
     * first load (logged in, first call) or shows the no-saved-address view.
     */
    private void populateAddressList() {
        if (addressList != null && addressList.getItems().size() > 0) {
            getView().findViewById(R.id.no_saved_address_layout).setVisibility(View.GONE);
            ((CustomFontTextView) getView().findViewById(R.id.header_short_description)).setText("Add Address");
            ((CustomFontTextView) getView().findViewById(R.id.header_long_description)).setText(addressList.getItems().size() + " Saved Addresses");
            AddressAdapter2 adapter = new AddressAdapter2(getActivity());
            adapter.setEditClickListener(ShippingAddressFragment2.this);
            if (AppHelper.isLoggedIn(getActivity())) {
                // Logged-in users get the address whose zone matches PREF_ADDRESS_ID preselected;
                // the comparison ignores case, and the first match wins.
                savedAddressId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PREF_ADDRESS_ID", "");

                if (!savedAddressId.equalsIgnoreCase("")) {
                    for (int i = 0; i < addressList.getItems().size(); i++) {
                        if (savedAddressId.equalsIgnoreCase(addressList.getItems().get(i).getZone())) {
                            adapter.setSelectedPosition(i);
                            selectedPosition = i;
                            break;
                        }
                    }
                }
                // The matched address is moved to the top and the selection is reset to 0. For
                // example, a match at index 3 is removed there, inserted at 0, and
                // selectedPosition becomes 0. With no match, the previous selectedPosition is
                // kept, and any non-zero value is moved the same way.
                if (selectedPosition > 0) {
                    adapter.setSelectedPosition(0);
                    ProductItem zeroPositionObj = addressList.getItems().get(selectedPosition);
                    addressList.getItems().remove(selectedPosition);
                    addressList.getItems().add(0, zeroPositionObj);
                    selectedPosition = 0;
                }
            } else {
                adapter.setSelectedPosition(selectedPosition);
            }
            adapter.setAddresses(addressList.getItems());
            if (!AppHelper.isAddressScoreEnabled()) {
                //Do nothing
            } else {
                // adapter.getItem is called with selectedPosition, so that index must lie inside
                // the bound list.
                AppHelper.updateDeliverButton(deliverButton, ((ProductItem) adapter.getItem(selectedPosition)).getAddressScore());
            }
            addressListView.setAdapter(adapter);
            // The list height is set to its content, so all rows are laid out inside the
            // surrounding layout instead of scrolling on their own.
            AppHelper.setListViewHeightToContent(addressListView);
            getView().findViewById(R.id.shipping_address_main_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_top_addresses).setVisibility(View.VISIBLE);
        } else {
            // On the first empty call for a logged-in user, both layouts are hidden, and the
            // no-address view appears only if there is no network.
            if (AppHelper.isLoggedIn(getActivity()) && !loadAttempted) {
                loadAttempted = true;
                getView().findViewById(R.id.shipping_address_main_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.no_saved_address_layout).setVisibility(View.GONE);
                if (!AppHelper.isNetworkConnected(getActivity())) {
                    getView().findViewById(R.id.no_saved_address_layout).setVisibility(View.VISIBLE);
                }

            } else {
                getView().findViewById(R.id.no_saved_address_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.shipping_address_main_layout).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called on receiving a response from the server and manipulate the response
     */
    @Override
    public void onBlock(ResponseHolder response) {
        // Only replies with getMaxRetries 5 for pages 230 and 39 are handled here; page 39 returns
        // at once, while page 230 and every other reply go on to handleFragmentResponse.
        if (response.getMaxRetries() == 5) {
            switch (response.getPageIndex()) {

                case 230:
                    dismissProgress();

                    showMessageDialog(1, "Cannot change address", response.getRequestId(), false, false);
                    // The failure event label joins the change source and the request id, for
                    // example "source|id".
                    AnalyticsEvents.sendEvent("orders", "Change Address Unsuccessful", changeSource + "|" + response.getRequestId());
                    break;
                case 39:
                    dismissProgress();
                    String message = null;
                    if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                        for (int i = 0; i < response.getWarnings().size(); i++) {
                            if (message == null) {
                                message = response.getWarnings().get(i);
                            } else {
                                message = message + response.getWarnings().get(i);
                            }
                        }
                    }
                    showErrorMessage(message);
                    return;

            }
        }
        handleFragmentResponse(response);

    }

    /**
     * Called when on click of ok or done button on the Dialog / Dialog State
     * Fragment positively
     */
    @Override
    public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment dialog, View view) {

        switch (requestCode) {
            case 1: //Address Change-Success
                Intent returnIntent = new Intent();
                // Returns a copy of the changed address as the activity result under "address",
                // then finishes the activity.
                returnIntent.putExtra("address", copyAddress(pendingAddress));
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                break;
            case 2: //Address change- Failed
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 1020: //Update default address dialog Yes clicked
                // Marks the chosen address as default locally with sku "1" before it is sent, so
                // updateAddressOnServer gets inStock true.
                addressList.getItems().get(selectedPosition).setSku("1");
                defaultUpdated = true;
                deliverToAddress("1");
                break;
        }

        // The base class's handler runs after the local cases for every request code.
        super.onDialogPositiveClick(requestCode, dialog, view);
    }

    /**
     * Called when on click of cancel button on the Dialog / Dialog State
     * Fragment negatively
     */
    @Override
    public void onDialogNegativeClick(int requestCode, android.support.v4.app.DialogFragment dialog, View view) {
        switch (requestCode) {
            case 1020: //Update default address dialog NO clicked
                defaultUpdated = false;
                // Declining still delivers, but with sku "0", so no edit request is sent.
                deliverToAddress("0");
                break;
        }
        super.onDialogNegativeClick(requestCode, dialog, view);
    }

    private void showUpdateDefaultDialog() {
        // Request code 1020 sends YES or NO back to the dialog callbacks; the dialog cannot be
        // cancelled, so one of the two buttons must be pressed.
        DialogParams params = new DialogParams(1020, "Update Address", null, getActivity().getString(R.string.make_default_address_message));
        params.setCancelable(false);
        params.setNegativeText("NO");
        params.setPositiveText("YES");
        MessageDialog messageDialog = MessageDialog.newInstance(params);
        messageDialog.setListener((DataDialog.DialogListener) this);
        // the answer comes here: the dialog's listener is found again when it attaches (its target)
        messageDialog.setTargetFragment(this, 0);
        messageDialog.show(getActivity().getSupportFragmentManager(), params.getTag());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_new_address:
                ((CheckOutActivity) getActivity()).openAddAddress();
                break;

            case R.id.btn_deliver_to_this_address: // Call here service to update Default
                // Logged in and not in edit mode: an address whose sku is already "1" is delivered
                // at once, and any other address first gets the make-default question. Guests
                // deliver with the stored sku.
                if (selectedPosition >= 0) {
                    if (!editMode) { //Normal Deliver to this address button
                        if (AppHelper.isLoggedIn(getActivity())) { //isLoggedIn

                            //Check for default address here
                            if (addressList.getItems().get(selectedPosition).getSku().equalsIgnoreCase("1")) {
                                deliverToAddress(addressList.getItems().get(selectedPosition).getSku());
                            } else {
                                showUpdateDefaultDialog();
                            }


                        } else { //Not logged in
                            deliverToAddress(addressList.getItems().get(selectedPosition).getSku());
                        }
                    } else { //Edit mode, call Deliver to this address
                        deliverToAddressWithChange(addressList.getItems().get(selectedPosition).getSku());
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.msg_no_address_selected), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.card_new_address: //Add New Address
                ((CheckOutActivity) getActivity()).openAddAddress();
                break;

            case R.id.edit_btn: // Open Edit Address Page
                // The edit button's tag must hold the row's index as an Integer; it is unboxed and
                // used to look up the address to edit.
                int clickedIndex = (int) view.getTag();
                ProductItem address = addressList.getItems().get(clickedIndex);
                ((CheckOutActivity) getActivity()).openEditAddress(address);
                break;
        }
    }

    private void deliverToAddress(String sku) {
        // The progress dialog is shown before either path; it is dismissed in the reply handlers
        // when a server reply comes back.
        showDialog(getString(R.string.progress_message), false);
        // Both server calls run only for logged-in users; guests go straight on to the summary.
        if (AppHelper.isLoggedIn(getActivity())) {
            updateAddressOnServer(sku);
        } else {
            saveAndOpenSummary(null);
        }
    }

    private void deliverToAddressWithChange(String sku) {
        showDialog(getString(R.string.progress_message), false);
        // Guests get only the progress dialog here, because no change request is sent for them.
        if (AppHelper.isLoggedIn(getActivity())) {
            submitAddressChange(sku);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Branches on the clicked row view's id, and only list_view_shipping_address is acted on;
        // row taps are mainly handled by the anonymous listener set in onCreateView.
        switch (view.getId()) {
            case R.id.list_view_shipping_address:
                ListView listView = (ListView) parent;
                selectedPosition = position;
                AddressAdapter2 adapter = (AddressAdapter2) listView.getAdapter();
                adapter.setEditClickListener(ShippingAddressFragment2.this);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen view is tracked with the hosting activity's intent extras.
        AnalyticsTracker.trackScreenView(getActivity().getIntent().getExtras(), "Shipping Address", getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Parses the guest address string into two lists: ProductItems for the adapter, and
     * ProductDetails in savedAddresses. Afterwards, selectedPosition is always 0.
     */
    private void loadAddressesFromPrefs() {
        addressList = new ResponseItemList();
        ArrayList<ProductItem> itemsList = new ArrayList<>();
        emailId = getArguments().getString("EmailId");

        savedAddresses = new ArrayList<>();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String addresskey = "", addressesString = "";
        try {
            addresskey = settings.getString(getActivity().getString(R.string.guest_email_id), "");
            addressesString = settings.getString(addresskey, "");
        } catch (ClassCastException e) {
            selectedPosition = 0;
            return;
        }
        if (settings.contains(addresskey)) {
            if (!(StringHelper.isBlank(addressesString))) {
                String[] addresses = addressesString.split("&");
                List<String> addressListString = new ArrayList<String>();
                for (int i = 0; i < addresses.length; i++) {
                    try {
                        addressListString.add(addresses[i]);
                        // Records with one field are skipped, and short records throw
                        // IndexOutOfBoundsException, which is caught so the rest still load. For
                        // example, "A_B_1_e_L_T_C_Ct_St_1_77_X" gives id "A B", sku "1" and zone
                        // "77".
                        String[] singleAddress = addresses[i].split("_");
                        if (singleAddress.length > 1) {

                            ProductItem item = new ProductItem();
                            // The record fields are read by position: 0 and 1 form the display id,
                            // 2 the size field, 4 region, 5 title, 6 colour, 7 category, 9 sku
                            // (the default flag), 10 zone and 11 brand. A record needs at least
                            // 12 fields to be used here.
                            item.setId(singleAddress[0] + " " + singleAddress[1]);
                            item.setSize(singleAddress[2]);
                            item.setRegion(singleAddress[4]);
                            item.setColor(singleAddress[6]);
                            item.setTitle(singleAddress[5]);
                            item.setBrand(singleAddress[11]);
                            item.setCategory(singleAddress[7]);
                            item.setZone(singleAddress[10]);
                            item.setSku(singleAddress[9]);
                            itemsList.add(item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                addressList.setItems(itemsList);

                for (int i = 0; i < addresses.length; i++) {
                    String[] savedAddress = addresses[i].split("_");
                    if (savedAddress.length >= 12) {
                        selectedAddress = new ProductDetails();
                        selectedAddress.setFirstName(savedAddress[0]);
                        selectedAddress.setLastName(savedAddress[1]);
                        selectedAddress.setMobile(savedAddress[2]);
                        selectedAddress.setEmail(savedAddress[3]);
                        selectedAddress.setLocality(savedAddress[4]);
                        selectedAddress.setAddress(savedAddress[5]);
                        selectedAddress.setPincode(savedAddress[6]);
                        selectedAddress.setCity(savedAddress[7]);
                        selectedAddress.setState(savedAddress[8]);
                        selectedAddress.setAddressId(savedAddress[10]);
                        selectedAddress.setStateCode(savedAddress[9]);
                        selectedAddress.setAddressLine2(savedAddress[11]);
                        savedAddresses.add(selectedAddress);
                    }

                }
            }
        }
        selectedPosition = 0;
    }

    private void updateAddressOnServer(String sku) {

        ProductItem addressToUpdate = addressList.getItems().get(selectedPosition);
        // inStock is true only for sku "1", compared ignoring case, so "0" clears it.
        addressToUpdate.setInStock("1".equalsIgnoreCase(sku));
        addressToUpdate.setSku(sku);
        // finish() inside saveAndOpenSummary only schedules the activity's end, so the edit
        // request below is still sent when defaultUpdated is set.
        saveAndOpenSummary(addressToUpdate);
        if (defaultUpdated) {
            submitAddressData(addressToUpdate); //Update the address on the server
        }

    }

    private void submitAddressChange(String sku) {
        // The selected item itself is changed, not a copy, so its new sku also shows in
        // addressList.
        pendingAddress = addressList.getItems().get(selectedPosition);
        pendingAddress.setInStock("1".equalsIgnoreCase(sku));
        pendingAddress.setSku(sku);
        String json = buildAddressJson(pendingAddress);
        // The change request uses id 230, and its reply comes back through executeResult to
        // onBlock and handleFragmentResponse.
        CacheRouter.getInstance().changeAddress
                (
                        getContext().getApplicationContext(),
                        json,
                        getClassName(),
                        changeSource
                ).setCallback(this).setRequestId(230).execute();
    }

    /**
     * The dialog is always built with code 1; the listener is attached only when listenOnDismiss
     * is true, so only the page-230 success dialog reports its OK click back to
     * onDialogPositiveClick.
     */
    private void showMessageDialog(int requestCode, String title, String result, boolean forceCancel, boolean listenOnDismiss) {
        //Initiate Dialog Params object with required details to show alert
        DialogParams params = new DialogParams(1, title, null, result);
        //Set whether dialog box is cancelable by back/screen click
        params.setCancelable(forceCancel);
        //Set positive button text, by default it's OK
        params.setPositiveText("OK");
        //Get reference to dialog object
        MessageDialog dialog = MessageDialog.newInstance(params);
        //In any case if you need callback of dialog box, set listener as below
        if (listenOnDismiss) {
            dialog.setListener((DataDialog.DialogListener) this);
        }
        //Lastly to show dialog on screen, show call on it
        dialog.show(getActivity().getSupportFragmentManager(), params.getTag());
    }

    private void submitAddressData(ProductItem addresses) {

        // Builds the edit payload from the item's fields through AppHelper.buildAddressMap and
        // sends it as request 104.
        HashMap selectedAddressmap = AppHelper.buildAddressMap(
                addresses.getZone(),
                addresses.getId(),
                addresses.getSize(),
                addresses.getCategory(),
                addresses.getMaterial(),
                addresses.getDetails(),
                addresses.getColor(),
                addresses.getTitle(),
                addresses.getImageUrl(),
                addresses.getRegion(),
                addresses.isInStock(),
                getContext().getApplicationContext());
        CacheRouter.getInstance().editAddress(getContext().getApplicationContext(), selectedAddressmap, getClassName()).setCallback(this).setRequestId(104).execute();
    }

    /**
     * Copies the fields across positions, as the code maps them: id from brand, brand from colour
     * and colour from pincode, while title, category and size keep their names.
     */
    public ProductItem copyAddress(ProductItem addr) {
        ProductItem copy = new ProductItem();
        copy.setId(addr.getBrand());
        copy.setTitle(addr.getTitle());
        copy.setBrand(addr.getColor());
        copy.setColor(addr.getPincode());
        copy.setCategory(addr.getCategory());
        copy.setSize(addr.getSize());
        return copy;
    }

    private String buildAddressJson(ProductItem selectedAddress) {
        JSONObject data = new JSONObject();
        try {
            // If setReleaseId was never called, releaseId is null, and org.json's put removes the
            // key instead of storing it.
            data.put("releaseid", releaseId);
            data.put("firstName", selectedAddress.getBrand());
            // newAddress is title and colour joined with no separator.
            data.put("newAddress", selectedAddress.getTitle() + selectedAddress.getColor());
            data.put("country", selectedAddress.getNote());
            data.put("state", selectedAddress.getMaterial());
            data.put("stateCode", selectedAddress.getDetails());
            data.put("city", selectedAddress.getCategory());
            data.put("pincode", selectedAddress.getPincode());
            data.put("mobile", selectedAddress.getSize());
            // A blank region falls back to the category for locality.
            if (!StringHelper.isBlank(selectedAddress.getRegion())) {
                data.put("locality", selectedAddress.getRegion());
            } else {
                data.put("locality", selectedAddress.getCategory());
            }
            data.put("email", selectedAddress.getThumbnail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public void handleTrackedResult(final TrackedRequest cr) {
        // Results are forwarded only while the screen is still up.
        if (handleResponse(cr.getResponse())) {
            onBlock(cr.getResponse());
        }
    }

    @Override
    public void executeResult(final BaseRequest cr) {
        // Every BaseRequest is cast to TrackedRequest and handled the same way as a tracked
        // result.
        handleTrackedResult((TrackedRequest) cr);
    }

    @Override
    public void executeResult(final ChainedRequest cr) {
        // Chained requests take the same path as tracked ones, but without the cast.
        if (handleResponse(cr.getResponse())) {
            onBlock(cr.getResponse());
        }
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }
}
