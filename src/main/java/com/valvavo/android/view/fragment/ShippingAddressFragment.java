/*
 * Shows the user's saved addresses for a return or cart item and lets them pick one that the
 * server confirms as serviceable. It then hands that choice back to the host activity as its
 * result. onCreate either restores the list, screen type and item from saved state, or starts the
 * address-list request and reads them from the arguments. onViewCreated or the request callback
 * then fills the adapter through showAddresses. Tapping a row that has no description triggers a
 * serviceability request built by buildServiceabilityRequest. selectedPosition is shared by the
 * row clicks, the button handler and the broadcast receiver, and the receiver returns the chosen
 * address on a save broadcast.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.Preferences;
import com.valvavo.android.model.response.Address3;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.ExchangeLineItem;
import com.valvavo.android.model.response.ItemCollection;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.PickupAddressActivity;
import com.valvavo.android.view.adapter.ShippingAddressAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for fetching and showing the saved shipping address list
 */
public class ShippingAddressFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key for the address list, written in onSaveInstanceState and read back in onCreate.
     */
    private final String savedAddressKey = "savedAddress";
    private final String fragmentTag = "address_add_fragment";
    ShippingAddressAdapter adapter;
    private AddressListListener listener;
    private String skuId;
    /**
     * Index into addresses of the row accepted as serviceable; -1 means none yet, which the save
     * receiver and the button handler check before using it.
     */
    private int selectedPosition = -1;
    /**
     * When false, onCreateView hides the new-address card.
     */
    private boolean showNewAddressCard = true;
    private ArrayList<DeliveryOption> addresses;
    private ShippingDetails2 shippingDetails;
    /**
     * "return" (any case) makes returnItem the source of sku, preferences, warehouses and shipping
     * method; any other value uses cartItem.
     */
    private String screen = "";
    private String platform;
    private OrderItem2 cartItem;
    private CartItemDetails returnItem;
    /**
     * True once addresses holds a list from saved state or the network, so onViewCreated can draw
     * it without a new request.
     */
    private boolean addressesLoaded = false;

    private ListView listView;

    /**
     * On a fresh start, onCreate reads "screen", "platform" and "items" from these arguments; a
     * null bundle is simply not attached.
     */
    public static ShippingAddressFragment newInstance(Bundle args) {
        ShippingAddressFragment fragment = new ShippingAddressFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onBlock(ResponseHolder response) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the list and item come from the bundle, so the address request is not
        // repeated; addressesLoaded tells onViewCreated whether there is anything to draw.
        if (savedInstanceState != null) {
            addresses = savedInstanceState.getParcelableArrayList(savedAddressKey);
            addressesLoaded = addresses != null;
            shippingDetails = savedInstanceState.getParcelable("shipping_details");
            screen = savedInstanceState.getString("screen");
            platform = savedInstanceState.getString("platform");
            // "items" holds a CartItemDetails for returns and an OrderItem2 otherwise, matching
            // what onSaveInstanceState wrote, and skuId is taken from whichever it is.
            if (screen.equalsIgnoreCase("return")) {
                returnItem = savedInstanceState.getParcelable("items");
                skuId = returnItem.getSkuId();
            } else {
                cartItem = savedInstanceState.getParcelable("items");
                skuId = cartItem.getNote();
            }
        } else {

            // Fresh start: request the address list. The callback checks isAdded before touching
            // dialogs, views or the listener, since the fragment may be gone by then.
            CacheRouter.getInstance().fetchAddressList(getContext(), (HashMap<String, String>) null, getClassName()).performRequest(new ChainedRequest.ResultCallback2() {
                @Override
                public void executeResult(ChainedRequest request) {

                    if (isAdded()) {

                        ResponseHolder response = request.getResponse();

                        // Branches on the value of getMaxRetries: 5 shows the response message, 6
                        // carries the address list in getRawData, and anything else shows a
                        // generic error.
                        switch (response.getMaxRetries()) {

                            case 5:
                                dismissProgress();
                                showError(response.getMessage());
                                break;

                            case 6:
                                ArrayList<DeliveryOption> rsp = (ArrayList<DeliveryOption>) response.getRawData();
                                if (rsp != null) {

                                    // An empty list tells the host there is nothing to pick and
                                    // stops without drawing; a null list only closes the progress
                                    // dialog.
                                    if (rsp.size() < 1) {
                                        listener.onNoAddresses();
                                        dismissProgress();
                                        return;
                                    }
                                    addresses = rsp;
                                    addressesLoaded = true;
                                    showAddresses();
                                } else {
                                    dismissProgress();
                                }
                                break;

                            default:
                                dismissProgress();
                                showError(null);
                        }
                    }
                }
            }).setRequestId(152).execute();


            addressesLoaded = false;
            // The progress dialog stays up until the callback or showAddresses dismisses it.
            showDialog(getString(R.string.progress_message), false);

            screen = getArguments().getString("screen");
            platform = getArguments().getString("platform");
            // Same split as the restore path, but with null checks, so a missing item leaves skuId
            // null.
            if ("return".equalsIgnoreCase(screen)) {
                returnItem = getArguments().getParcelable("items");
                if (returnItem != null)
                    skuId = returnItem.getSkuId();
            } else {
                cartItem = getArguments().getParcelable("items");
                if (cartItem != null)
                    skuId = cartItem.getNote();
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_shipping_address_list, container, false);

        listView = (ListView) root.findViewById(R.id.list_view_shipping_address);
        root.findViewById(R.id.btn_deliver_to_this_address).setOnClickListener(this);
        root.findViewById(R.id.header_short_description).setOnClickListener(this);
        // The adapter starts with whatever addresses holds now, which is null on a fresh start
        // until showAddresses passes it the list.
        adapter = new ShippingAddressAdapter(getActivity(), addresses);
        listView.setAdapter(adapter);

        // A row becomes selected only when its DeliveryOption is marked express; a blank
        // description means its serviceability has not been asked yet.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {


                final ListView l = (ListView) adapterView;
                final ShippingAddressAdapter a = (ShippingAddressAdapter) l.getAdapter();
                // Serviceability not yet known for this address: ask the server first
                if (StringHelper.isBlank(addresses.get(position).getDescription())) {

                    // The request body comes from buildServiceabilityRequest for the tapped row,
                    // with skuId passed alongside.
                    ChainedRequest createAddressRequest = CacheRouter.getInstance().fetchAddressServiceability(getContext(), buildServiceabilityRequest(position), getClassName(), skuId);
                    createAddressRequest.setRequestId(218).performRequest(new ChainedRequest.ResultCallback2() {
                        @Override
                        public void executeResult(ChainedRequest data) {
                            try {
                                dismissProgress();
                                ResponseHolder response = data.getResponse();
                                ItemCollection shipping = (ItemCollection) response.getRawData();
                                // The reply's hasMore flag is stored as the express flag. For
                                // example, a tap on row 2 with hasMore true stores the first
                                // item's city as the estimate, sets selectedPosition to 2 and
                                // saves that row's code under PREF_SELECTED_RETURN_ADDRESS_ID.
                                addresses.get(position).setExpress(shipping.isHasMore());
                                if (addresses.get(position).isExpress()) {
                                    addresses.get(position).setEstimate(shipping.getItems().get(0).getCity());
                                    a.setSelectedPosition(position);
                                    AppPreferences.getInstance(getActivity()).putString("PREF_SELECTED_RETURN_ADDRESS_ID", addresses.get(position).getCode());
                                    selectedPosition = position;
                                } else {
                                    // A non-blank description makes later taps on this row skip
                                    // the request and go straight to the toast branch.
                                    addresses.get(position).setDescription("Pick up not available at this address");
                                    addresses.get(position).setEstimate("SELF_SHIP");
                                    Toast.makeText(getContext(), "Pick up not available at this address", Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception exception) {
                                // Any failure while reading the reply, such as an empty item list,
                                // is reported the same way as an unserviceable address.
                                Toast.makeText(getContext(), "Pick up not available at this address", Toast.LENGTH_SHORT).show();
                            }
                            // Runs for both outcomes so the list redraws with the updated flags
                            // and adapter selection; clearChoices drops the ListView's own checked
                            // state.
                            l.clearChoices();
                            a.notifyDataSetChanged();

                        }
                    });
                    // The request starts before the progress dialog is shown; the callback's first
                    // step dismisses it.
                    createAddressRequest.execute();
                    showDialog("Checking Serviceability", false);
                } else {
                    // Rows already checked reuse their stored express flag without another
                    // request.
                    if (addresses.get(position).isExpress()) {
                        a.setSelectedPosition(position);
                        AppPreferences.getInstance(getActivity()).putString("PREF_SELECTED_RETURN_ADDRESS_ID", addresses.get(position).getCode());
                        selectedPosition = position;
                    } else {
                        Toast.makeText(getContext(), "Pick up not available at this address", Toast.LENGTH_SHORT).show();

                    }
                    a.notifyDataSetChanged();

                }
                // Runs right after the tap, before any serviceability reply arrives, so it uses
                // the row's current address-score flag to show or hide the host's done layout.
                if (AppHelper.isAddressScoreEnabled() && getActivity() != null) {
                    int visibity = View.VISIBLE;
                    if (!((DeliveryOption) a.getItem(position)).isAddressScoreValid()) {
                        visibity = View.INVISIBLE;
                    }
                    getActivity().findViewById(R.id.done_linear_layout).setVisibility(visibity);
                }
            }
        });

        root.findViewById(R.id.btn_deliver_to_this_address).setVisibility(View.GONE);

        if (!showNewAddressCard) {
            root.findViewById(R.id.card_new_address).setVisibility(View.GONE);
        }

        root.findViewById(R.id.save_address_label_layout).setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only lists that are already loaded, such as restored ones, are drawn here; a fresh
        // request draws from its own callback.
        if (addressesLoaded) {
            showAddresses();
        }
    }

    /**
     * Builds the serviceability body for one address: its pincode, a single item entry from the
     * current item and its Preferences, and fixed order fields. A JSONException stops the filling,
     * and the partly built object is returned as it stands.
     */
    private JSONObject buildServiceabilityRequest(int position) {
        JSONObject data = null;
        Preferences prefs;
        try {
            if (screen.equalsIgnoreCase("return")) {
                prefs = returnItem.getPreferences();
            } else {
                prefs = cartItem.getPreferences();
            }

            data = new JSONObject();
            data.put("pincode", addresses.get(position).getPincode().toString());
            JSONArray jsonArray = new JSONArray();
            JSONObject item = new JSONObject();
            // Each item flag is the string form of one Preferences boolean in the mapping shown;
            // for example, isNotifyEmail true gives "isHazmat": "true".
            item.put("isHazmat", String.valueOf(prefs.isNotifyEmail()));
            item.put("isLarge", String.valueOf(prefs.isWifiOnly()));
            item.put("isJewellery", String.valueOf(prefs.isSound()));
            item.put("isFragile", String.valueOf(prefs.isNotifyPush()));
            item.put("codEnabled", String.valueOf(prefs.isAutoSync()));
            item.put("openBoxPickupEnabled", String.valueOf(prefs.isDarkMode()));
            item.put("tryAndBuyEnabled", String.valueOf(prefs.isSubscribed()));
            item.put("isReturnable", "true");
            item.put("procurementTimeInDays", "0");

            // For returns the single warehouse comes from returnItem. For carts, every warehouse
            // of the variant at getSelectedIndex is copied, and a null or empty list leaves the
            // array empty.
            JSONArray warehouseArray = new JSONArray();
            if (screen.equalsIgnoreCase("return")) {
                warehouseArray.put(returnItem.getWarehouse());
                item.put("skuId", returnItem.getSkuId());
                item.put("codValue", returnItem.getSize3());
                item.put("itemValue", returnItem.getImage());
                item.put("shipmentId", returnItem.getColor4());
            } else {
                item.put("skuId", cartItem.getNote());
                ArrayList<String> warehouseList = null;
                if (cartItem != null) {
                    ExchangeLineItem mySelectedItem = cartItem.getVariants().get(cartItem.getSelectedIndex());
                    if (mySelectedItem != null) {
                        warehouseList = mySelectedItem.getWarehouses();
                    }
                }
                if (warehouseList != null && warehouseList.size() > 0) {
                    for (String s : warehouseList) {
                        warehouseArray.put(s);
                    }
                }
            }
            item.put("availableInWarehouses", warehouseArray);
            jsonArray.put(item);
            data.put("items", jsonArray);
            data.put("clientId", "YOUR_CLIENT_ID");
            data.put("consolidationEnabled", "false");
            data.put("paymentMode", "ONLINE");
            data.put("platform", platform);
            // The screen name is upper-cased, so "return" becomes "RETURN".
            data.put("serviceType", screen.toUpperCase());
            if (screen.equalsIgnoreCase("return")) {
                data.put("shippingMethod", returnItem.getShippingMethod());
            } else {
                data.put("shippingMethod", cartItem.getShippingMethod());
            }
        } catch (JSONException e) {

        }
        return data;
    }

    /**
     * Either fills the headers and the adapter with the list, or shows the empty layout and
     * notifies the listener; both branches close the progress dialog. It reads getView, so it must
     * run after onCreateView.
     */
    private void showAddresses() {
        if (addresses != null && addresses.size() > 0) {

            getView().findViewById(R.id.no_saved_address_layout).setVisibility(View.GONE);
            ((CustomFontTextView) getView().findViewById(R.id.header_short_description)).setText("Add Address");
            ((CustomFontTextView) getView().findViewById(R.id.header_long_description)).setText(addresses.size() + " Saved Addresses");
            adapter.setAddresses(addresses);
            getView().findViewById(R.id.shipping_address_main_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_top_addresses).setVisibility(View.VISIBLE);
            dismissProgress();
        } else {
            getView().findViewById(R.id.no_saved_address_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.shipping_address_main_layout).setVisibility(View.GONE);
            dismissProgress();
            listener.onNoAddresses();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with screen, item and platform, this lets onCreate rebuild the fragment without
        // a network call.
        outState.putParcelableArrayList(savedAddressKey, addresses);
        outState.putString("screen", screen);
        if (screen.equalsIgnoreCase("return")) {
            outState.putParcelable("items", returnItem);
        } else {
            outState.putParcelable("items", cartItem);
        }

        outState.putString("platform", platform);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Once addresses are shown this header reads "Add Address"; tapping it calls onDone on
            // the host.
            case R.id.header_short_description:
                ((PickupAddressActivity) getActivity()).onDone();
                break;
            case R.id.btn_deliver_to_this_address:
                // With a selected row this only shows a progress dialog; otherwise a toast asks
                // for a selection.
                if (selectedPosition >= 0) {

                    showDialog(getString(R.string.progress_message), false);

                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.msg_no_address_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (view.getId()) {
            default:
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        // The header text is part of the host activity's layout and is made visible again on each
        // resume.
        getActivity().findViewById(R.id.giftwrap_header_text).setVisibility(View.VISIBLE);
        super.onResume();

        // Save and discard actions are only received between onResume and onPause, which
        // unregisters the receiver.
        IntentFilter localIntentFilter = new IntentFilter("com.valvavo.android.ACTION_SAVE_BUTTON_CLICKED");
        localIntentFilter.addAction("com.valvavo.android.ACTION_DISCARD_BUTTON_CLICKED");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, localIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PickupAddressActivity; any other host throws
        // ClassCastException here.
        listener = (PickupAddressActivity) context;
    }


    /**
     * Turns the host's save and discard broadcasts into the activity result and closes the
     * activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valvavo.android.ACTION_SAVE_BUTTON_CLICKED".equals(intent.getAction())) {
                // A save whose extra marks the add-address screen as selected is ignored here.
                // Without a serviceable selection, a save only shows a toast.
                if (!intent.getBooleanExtra("_INTENT_EXTRA_IS_ADD_ADRESS_ACTIVITY_SELECTED", false)) {
                    if (selectedPosition == -1) {
                        Toast.makeText(context, "Please select serviceable address", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (addresses == null) {
                        return;
                    }
                    // The result carries the whole address parcel, its code as address_id, and its
                    // estimate as service_type, which is the city stored from the serviceability
                    // reply.
                    Intent chooseAddress = new Intent();
                    chooseAddress.putExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS", (Parcelable) addresses.get(selectedPosition));
                    chooseAddress.putExtra("address_id", addresses.get(selectedPosition).getCode());
                    chooseAddress.putExtra("service_type", addresses.get(selectedPosition).getEstimate());
                    getActivity().setResult(Activity.RESULT_OK, chooseAddress);
                    getActivity().finish();
                }
                return;

            } else if ("com.valvavo.android.ACTION_DISCARD_BUTTON_CLICKED".equals(intent.getAction())) {
                // Discard closes the activity with RESULT_CANCELED and no data.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                return;

            } else {
                return;
            }
        }
    };

    /**
     * Implemented by the host so the fragment can report an empty address list, both from the
     * fetch callback and from showAddresses.
     */
    public static interface AddressListListener
    {
        public void onNoAddresses();
    }
}
