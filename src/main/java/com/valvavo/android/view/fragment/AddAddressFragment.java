/*
 * Lets the user type a new address for a return or an exchange, then hands a DeliveryOption for
 * that address back to the host activity as its result. A complete 6-digit pincode starts a lookup
 * (request 34) that fills city, state and the locality list. A save from the button or a local
 * broadcast validates the form, may score the address line (request 233), saves it (request 104)
 * and then runs a serviceability check (request 218). Responses arrive through executeResult,
 * which hands them to onBlock and then to the onAddressResponse switch on request id. The lookup
 * result, the chosen locality index and the in-flight flag are shared between the watchers, the
 * response handler and the save path.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.ExchangeLineItem;
import com.valvavo.android.model.response.ItemCollection;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.Preferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.FieldTextWatcher;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.adapter.SingleChoiceAdapter;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used to add manually new address
 * against view: layout/fragment_add_address_checkout.xml
 *
 */

public class AddAddressFragment extends BaseFragment implements TextWatcher, OnClickListener, ChainedRequest.ResultCallback2
{
    /**
     * Shown by showInvalidAddress when the score check rejects the address, and hidden again at
     * the start of each submit that passes validation.
     */
    private LinearLayout addressInvalidLayout;
    private View splitterFooter;
    private FloatLabelEditText pincodeField, mobileField, alternatePhoneField, nameField, cityField;
    private FloatLabelEditText addressField;
    /**
     * Result of the last pincode lookup, or details set by the host; replaced with an empty
     * ShippingDetails2 when a lookup fails, and read by the locality dialog.
     */
    private ShippingDetails2 pincodeDetails;
    private FloatLabelEditText stateField;
    private CustomFontTextView localityView;
    private SingleChoiceDialog localityDialog;
    private MessagesModel messages;
    /**
     * Same list as pincodeDetails.getLocalities(), kept so saveAddress can read the chosen entry
     * by index.
     */
    private ArrayList<String> localities;
    /**
     * Index into localities of the chosen entry; -1 means none is chosen, and it is reset to -1
     * whenever a new lookup starts so an old choice is never applied to a new list.
     */
    private int selectedLocalityIndex = -1;
    private ProgressBar pinCodeProgressBar;
    private CartItemDetails returnItem;
    private OrderItem2 exchangeItem;
    /**
     * Holds the string "null" rather than a null reference until a lookup returns a location code,
     * and is set back to "null" when a lookup fails.
     */
    private String locationCode = "null";
    /**
     * Filled from the lookup and sent as "stateCode" by saveAddress; stays empty if no lookup has
     * succeeded.
     */
    private String stateCode = "";
    /**
     * Compared case-insensitively with "return"; any other value, including "exchange", takes the
     * exchange paths in onSaveInstanceState, onCreate and checkServiceability.
     */
    private String screenName = "";
    private String platform;
    /**
     * Read in onCreate, from the return item's sku id or the exchange item's note, and sent as
     * "skuId" in the serviceability request.
     */
    private String skuId;
    /**
     * Parent of the city, state and address rows; it is visible only while the current lookup has
     * a location code.
     */
    private ViewGroup addressFormContainer;
    /**
     * The host activity, captured in onAttach; submitAddress calls refresh when form validation
     * fails.
     */
    ShowErrorLayoutListener errorListener;

    /**
     * Any activity hosting this fragment must implement this, or onAttach throws.
     */
    public interface ShowErrorLayoutListener
    {
        /**
         * Called only when the form fails validation in submitAddress.
         */
        public void refresh();
    }

    /**
     * new instance of AddAddressFragment
     *
     * @param params bundle containing screen name, platform and the item
     * @return new instance of AddAddressFragment
     */
    /** The pincode details the host already looked up for the address being added. */
    public void setShippingDetails(ShippingDetails2 shippingDetails) {
        // onViewCreated fills the form from these details when they are set before the view exists
        // and carry a city.
        this.pincodeDetails = shippingDetails;
    }

    /** "return" or "exchange": which flow the address is added for. */
    public void setScreenName(String screenName) {
        // onCreate overwrites this from saved state or from the "screen_name" argument, so a value
        // set before onCreate does not last.
        this.screenName = screenName;
    }

    /**
     * onCreate reads "screen_name", "platform" and "items" from the arguments when there is no
     * saved state, so params must carry all three; a null params leaves the fragment without
     * arguments.
     */
    public static AddAddressFragment newInstance(final Bundle params)
    {
        AddAddressFragment fragment = new AddAddressFragment();
        // setArguments is skipped for null so the fragment is never given an empty argument
        // bundle.
        if (params != null) {
            fragment.setArguments(params);
        }
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        // The cast is wrapped only to add a message naming the interface the activity must
        // implement.
        super.onAttach(activity);
        try {
            errorListener = (ShowErrorLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ShowErrorLayoutListener");
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the
     *                           fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI should be
     *                           attached to. The fragment should not add the view itself
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     * @return container view inflated with the XML view descriptor(View inflated)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Several shared layout rows are hidden just below, because this screen adds one address
        // and has no saved-address list, default flag or address-type choice.
        final View rootView = inflater.inflate(R.layout.fragment_add_address_checkout, container, false);
        //hide add address button
        rootView.findViewById(R.id.btn_add_address).setVisibility(View.GONE);
        //hide default views
        rootView.findViewById(R.id.card_saved_address).setVisibility(View.GONE);
        rootView.findViewById(R.id.add_new_address_label).setVisibility(View.GONE);
        rootView.findViewById(R.id.relative_check_default_shipping).setVisibility(View.GONE);
        // The home and office rows are hidden only when the layout contains them.
        if(rootView.findViewById(R.id.radio_home_layout)!=null) {
            rootView.findViewById(R.id.radio_home_layout).setVisibility(View.GONE);
        }
        if(rootView.findViewById(R.id.radio_office_layout)!=null) {
            rootView.findViewById(R.id.radio_office_layout).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.linear_address_type).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_pincode_msg)).setText(getActivity().getString(R.string.return_new_address_pincode_under_message));
        // Fields must be bound before the watchers and validators below, which all use them.
        bindViews(rootView);

        //refresh options menu
        getActivity().supportInvalidateOptionsMenu();
        //setup watchers & rules
        setupPincodeWatcher();
        // messages was loaded in onCreate, which runs before onCreateView, so the validators get
        // the current rules.
        FormValidator.bindValidators(messages, pincodeField, addressFormContainer, nameField, mobileField, alternatePhoneField, addressField);
        FormValidator.attachNameFocusListener(messages, nameField);
        FormValidator.attachAlternateMobileFocusListener(messages, alternatePhoneField);
        // Set after bindValidators so this listener is in place together with the validators on
        // the mobile field.
        setupMobileWatcher();

        // Looked up here rather than in bindViews; showInvalidAddress and submitAddress use it.
        addressInvalidLayout=(LinearLayout) rootView.findViewById(R.id.address_score_invalid_layout_return);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both save and discard actions share one receiver and one filter.
        IntentFilter intentFilter = new IntentFilter("com.valvavo.android.ACTION_SAVE_BUTTON_CLICKED");
        intentFilter.addAction("com.valvavo.android.ACTION_DISCARD_BUTTON_CLICKED");
        // Registered only while resumed and removed in onPause, so a save or discard broadcast
        // sent while the fragment is paused is not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreate, so key names must match there.
        outState.putString("screen_name", screenName);
        outState.putString("platform", platform);
        // Only the item for the current flow is stored, under the shared key "items"; onCreate
        // picks its type from screen_name in the same way.
        if(screenName.equalsIgnoreCase("return")) {
            outState.putParcelable("items", returnItem);
        }else{
            outState.putParcelable("items", exchangeItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists, since bindViews reads field length rules from it.
        messages = RemoteConfig.getInstance(getActivity()).getMessagesModel();
        // Saved state wins over arguments, so a recreated fragment uses what onSaveInstanceState
        // stored.
        if (savedInstanceState != null) {
            screenName = savedInstanceState.getString("screen_name");
            platform = savedInstanceState.getString("platform");
            // For "return" the item is a CartItemDetails and the sku comes from getSkuId;
            // otherwise it is an OrderItem2 and the sku is its note.
            if(screenName.equalsIgnoreCase("return")) {
                returnItem = (CartItemDetails) savedInstanceState.getParcelable("items");
                skuId = returnItem.getSkuId();
            }else{
                exchangeItem = (OrderItem2) savedInstanceState.getParcelable("items");
                // The note is also matched against variant product ids in checkServiceability.
                skuId = exchangeItem.getNote();
            }
        } else {
            // With no saved state the arguments given to newInstance must be present.
            screenName = getArguments().getString("screen_name");
            platform = getArguments().getString("platform");
            if(screenName.equalsIgnoreCase("return")) {
                returnItem = (CartItemDetails) getArguments().getParcelable("items");
                skuId = returnItem.getSkuId();
            }else{
                exchangeItem = (OrderItem2) getArguments().getParcelable("items");
                skuId = exchangeItem.getNote();
            }
        }
    }

    private void setupMobileWatcher()
    {
        // Mobile field missing from the layout means no watcher.
        if (mobileField == null)
            return;
        mobileField.setFloatLabelEditTextWatcherListener(new TextChangeListener()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String entered = s.toString();
                // Like the pincode watcher, this sees the text with the edit, so a 10-digit
                // number is checked as its last digit is typed.
                if (entered.length() >= 10)
                {
                    // Only a valid number changes the field here; an invalid one is left to the
                    // focus and form validators, so no error is shown while typing.
                    if (FormValidator.isMobileValid(messages, mobileField, entered, false))
                    {
                        // Marks the field as valid in its own state so form validation sees it.
                        mobileField.setEditTextBottomLine(1);
                        mobileField.hideError();
                        mobileField.setEnteredFieldValid(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * FindViewsByIds bind views by their ids and in some cases apply(some) attributes like keyListeners or watchers
     *
     * @param rootView
     */
    private void bindViews(View rootView)
    {
        // Casts assume the layout ids map to these widget types.
        pincodeField = (FloatLabelEditText) rootView.findViewById(R.id.edt_pincode);
        addressFormContainer = (ViewGroup)rootView.findViewById(R.id.view_to_show);
        pinCodeProgressBar = (ProgressBar) rootView.findViewById(R.id.pinCodeProgressBar);
        cityField = (FloatLabelEditText) rootView.findViewById(R.id.edt_city);
        stateField = (FloatLabelEditText) rootView.findViewById(R.id.edt_states);
        nameField = (FloatLabelEditText) rootView.findViewById(R.id.edt_first_name);
        // Lets Enter on the name field move focus to the mobile field.
        nameField.setOnKeyListener(enterKeyListener);
        mobileField = (FloatLabelEditText) rootView.findViewById(R.id.edt_mobile);
        // Both phone fields use the mobile length rule from the remote messages, so a config
        // change alters both limits together.
        mobileField.setMaxLength(messages.getMobile().getLengthRule().getMaxLength());
        alternatePhoneField = (FloatLabelEditText) rootView.findViewById(R.id.edt_alternate_phone);
        alternatePhoneField.setMaxLength(messages.getMobile().getLengthRule().getMaxLength());
        addressField = (FloatLabelEditText) rootView.findViewById(R.id.edt_address);
        // Replaces the layout's input type for the street address field with plain text in the
        // visible-password variation.
        addressField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Limits the street address to the line2 max length from messages and shows its formatted
        // message.
        addressField.setFloatLabelEditTextWatcherListener(new FieldTextWatcher(getActivity(), messages, addressField, messages.getAddress().getLine2().getMaxLength(), messages.getAddress().getLine2().getFormattedMessage()));
        alternatePhoneField.setVisibility(View.VISIBLE);
        // A text view used as a spinner; clicks open showLocalityDialog through onClick.
        localityView = (CustomFontTextView) rootView.findViewById(R.id.spinner_locality);
        splitterFooter = rootView.findViewById(R.id.splitter_footer);
        localityView.setClickable(true);
        // Both click targets go to onClick on this fragment; the add button is hidden in
        // onCreateView, so saves normally come through the broadcast.
        rootView.findViewById(R.id.spinner_locality).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_address).setOnClickListener(this);

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Refreshes the menu again now that the view exists.
        getActivity().supportInvalidateOptionsMenu();
        // Details given through setShippingDetails fill the form only if they carry a city;
        // otherwise the user must enter a pincode.
        if (pincodeDetails != null && pincodeDetails.getCity() != null)
        {
            populateAddressFields();
        }
    }

    /**
     * Save runs submitAddress only when the extra flags this screen; discard always cancels and
     * closes the activity.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valvavo.android.ACTION_SAVE_BUTTON_CLICKED".equals(intent.getAction())) {
                // Defaults to false, so a save broadcast without this extra is ignored.
                boolean isReturnScreenSelected = intent.getBooleanExtra("_INTENT_EXTRA_IS_ADD_ADRESS_ACTIVITY_SELECTED", false);
                if(isReturnScreenSelected) {
                    submitAddress();
                }
            } else if ("com.valvavo.android.ACTION_DISCARD_BUTTON_CLICKED".equals(intent.getAction())) {
                // RESULT_CANCELED tells the caller no address was chosen.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }
    };

    /**
     * Treats Enter, Call and unknown key codes on key-up as "next field".
     */
    OnKeyListener enterKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
            // Only ACTION_UP triggers, so one key press moves focus once and not on both down and
            // up.
            if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_UNKNOWN || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Focus moves name to mobile and mobile to alternate phone.
                switch (view.getId()) {
                    case R.id.edt_first_name:
                        mobileField.requestFocus(View.FOCUS_DOWN);
                        return true;
                    case R.id.edt_mobile:
                        alternatePhoneField.requestFocus(View.FOCUS_DOWN);
                        return true;
                }
                // Any other view still consumes the matched key.
                return true;
            }
            // Other keys and key-down events go on to normal handling.
            return false;
        }
    };

    /**
     * Handle response of the network call
     *
     * @param responseObject object of ResponseHolder
     */
    public void onAddressResponse(final ResponseHolder responseObject)
    {
        // Branches on the request id given when the request was built: 34 lookup, 104 save, 233
        // address score.
        switch (responseObject.getPageIndex())
        {
            // shipping details for the entered pincode
            case 34:
                // Cleared before any early return, so a failed or dropped lookup never blocks the
                // next 6-digit entry.
                pincodeLookupInProgress = false;
                pinCodeProgressBar.setVisibility(View.GONE);
                // In these cases the result is dropped after the progress bar is hidden.
                if (responseObject.getMaxRetries() == 1 || responseObject.getCallback() == null) {
                    return;
                }
                // Only a value of 6 is handled as a result to show; other values go to the reset
                // branch below.
                if (responseObject.getMaxRetries() == 6) {
                    pincodeDetails = (ShippingDetails2) responseObject.getRawData();
                    if (pincodeDetails != null) {
                        // A lookup without a city still shows the response message, and the fields
                        // are still updated from the details.
                        if(pincodeDetails.getCity() == null){
                            showError(responseObject.getMessage());
                        }
                        // populateAddressFields decides from the location code whether the form is
                        // shown.
                        populateAddressFields();
                    }
                } else {
                    // Hides every address row and clears saved lookup state, so a later save sees
                    // hidden city and state and starts a new lookup.
                    addressFormContainer.setVisibility(View.GONE);
                    pinCodeProgressBar.setVisibility(View.GONE);
                    // An empty details object rather than null keeps later reads of pincodeDetails
                    // from needing a null check.
                    pincodeDetails =new ShippingDetails2();
                    locationCode="null";
                    cityField.setVisibility(View.GONE);
                    addressField.setVisibility(View.GONE);
                    stateField.setVisibility(View.GONE);
                    localityView.setVisibility(View.GONE);
                    splitterFooter.setVisibility(View.GONE);
                    ((FloatLabelEditText) getView().findViewById(R.id.edt_pincode)).setText("");
                    // The field error is shown only when the response carries a message.
                    if (!StringHelper.isBlank(responseObject.getMessage())) {
                        FormValidator.showFieldError(getActivity(), pincodeField, responseObject.getMessage(), true);
                    }
                }
                break;
            // new address saved
            case 104:
                // Closes the "Adding Address" dialog opened in submitAddress, whatever the
                // outcome.
                dismissProgress();
                // 6 continues to the serviceability check; 5 shows the first warning; other values
                // only close the dialog.
                if (responseObject.getMaxRetries() == 6) {
                    if (responseObject.getMessage() != null) {
                        AppHelper.showToast(getActivity(), responseObject.getMessage());
                    }
                    // A delivery option with a blank code is not passed on, and the activity stays
                    // open.
                    if (responseObject.getRawData() != null) {
                        final DeliveryOption option = (DeliveryOption) responseObject.getRawData();
                        if (option != null && !StringHelper.isBlank(option.getCode())) {
                            onDeliveryOptionReceived(option);
                        }
                    }
                }else if (responseObject.getMaxRetries() == 5) {
                    // Without warnings, null is passed to showErrorMessage.
                    String error=null;
                    if(responseObject.getWarnings()!=null && responseObject.getWarnings().size()>0){
                        error=responseObject.getWarnings().get(0);
                    }
                    // The activity stays open so the user can correct the address.
                    showErrorMessage(error);
                }
                break;

            // address validation result
            case 233:
                // The progress dialog stays open on a true result because saveAddress follows and
                // the 104 branch closes it.
                if (responseObject.getMaxRetries() == 6) {
                    if (responseObject.getRawData()!=null) {
                        // The raw data is expected to be a Boolean here; true means the address
                        // line passed.
                        boolean coresponseData=(Boolean)responseObject.getRawData();
                        if(coresponseData) {
                            // Only an accepted address reaches the save request.
                            saveAddress();
                        }else{
                            // Keeps the user on the form with the invalid-address row shown.
                            showInvalidAddress();
                        }
                    }else{
                        // Missing data and any other response value both close the dialog and show
                        // the same generic toast.
                        dismissProgress();
                        Toast.makeText(getContext(), getResources().getString(R.string.common_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Any response value other than 6 lands here.
                    dismissProgress();
                    Toast.makeText(getContext(), getResources().getString(R.string.common_error_msg), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Closes the dialog and reports the rejection with the flow name.
     */
    private void showInvalidAddress(){
        dismissProgress();
        // Hidden again by the next submit that passes validation.
        addressInvalidLayout.setVisibility(View.VISIBLE);
        // Any screen name other than "return" is reported as "Exchange".
        String event=(screenName.equalsIgnoreCase("return"))?"Return":"Exchange";
        AnalyticsEvents.sendEvent("Address Validation","Invalid Address",event);
    }

    /**
     * Passes the saved address on to the serviceability check.
     */
    private void onDeliveryOptionReceived(final DeliveryOption deliveryOption)
    {
        // Only a delivery option with a non-blank code reaches here, from the 104 branch.
        checkServiceability(deliveryOption);
    }

    /**
     * <p>
     * Shows the address fields filled from the pincode lookup, or hides them when the lookup
     * returned no location code.
     * </>
     */
    private void populateAddressFields()
    {
        // A null details object leaves the form as it is.
        if (pincodeDetails != null)
        {
            //to populate city, lcoation Code, state
            if (pincodeDetails.getLocationCode() != null)
            {
                // The location code alone decides whether the form shows; city and state are
                // copied even if null.
                addressFormContainer.setVisibility(View.VISIBLE);
                cityField.setVisibility(View.VISIBLE);
                addressField.setVisibility(View.VISIBLE);
                stateField.setVisibility(View.VISIBLE);
                // Kept for this fragment's state; saveAddress does not send it.
                locationCode = pincodeDetails.getLocationCode();
                cityField.setText(pincodeDetails.getCity());
                stateField.setText(pincodeDetails.getState());
                // stateCode is sent with the save, together with the state text.
                stateCode = pincodeDetails.getStateCode();
            } else
            {
                // With no location code the pincode text is also cleared, which resets the
                // watcher's last value to empty so retyping the same pincode starts a new lookup.
                addressFormContainer.setVisibility(View.GONE);
                cityField.setVisibility(View.GONE);
                addressField.setVisibility(View.GONE);
                stateField.setVisibility(View.GONE);
                localityView.setVisibility(View.GONE);
                splitterFooter.setVisibility(View.GONE);
                ((FloatLabelEditText) getView().findViewById(R.id.edt_pincode)).setText("");
            }
            //to populate the locality
            if (pincodeDetails.getLocalities() != null)
            {
                // A null list leaves the locality row visibility unchanged.
                localities = pincodeDetails.getLocalities();
                // Empty list hides the row; a non-empty list shows it.
                if (localities.size() > 0)
                {
                    localityView.setVisibility(View.VISIBLE);
                    splitterFooter.setVisibility(View.VISIBLE);
                    // After a new lookup the index is -1, so the hint shows instead of an old
                    // choice.
                    if (selectedLocalityIndex > -1)
                    {
                        localityView.setText(localities.get(selectedLocalityIndex));
                    }
                    else
                    {
                        localityView.setText("");
                        localityView.setHint(R.string.select_locality);
                    }
                }
                else
                {
                    // Hides the locality row and its footer divider together.
                    localityView.setVisibility(View.GONE);
                    splitterFooter.setVisibility(View.GONE);
                }
            }
        }
    }


    private void submitAddress()
    {
        // A failed validation only asks the host to refresh its error layout; no request is sent.
        if (FormValidator.validateForm(messages, pincodeField, addressFormContainer, nameField, mobileField, alternatePhoneField, addressField)) {
            // The network check comes after validation, so field errors show even when offline.
            if (AppHelper.isNetworkConnected(getActivity())) {
                // Hidden city or state means no usable lookup result, so the pincode is
                // lookup-triggered again instead of saving.
                if (cityField.getVisibility() == View.GONE || stateField.getVisibility() == View.GONE) {
                    // Example: with "560034" in the field, setting "" makes the watcher see blank
                    // text and store "" as its last value; setting "560034" back differs from "",
                    // so a new lookup starts if none is in progress.
                    String tempPincode = pincodeField.getText().toString();
                    pincodeField.setText("");
                    pincodeField.setText(tempPincode);
                } else {
                    // Clears any rejection shown by a previous attempt.
                    addressInvalidLayout.setVisibility(View.GONE);
                    // This dialog stays open through the score and save requests and is closed by
                    // their responses.
                    showDialog("Adding Address", false);
                    // With scoring on, saving waits for a true result in the 233 branch; with it
                    // off the save runs at once.
                    if(AppHelper.isAddressScoreEnabled()){
                        requestAddressValidation();
                    }else {
                        saveAddress();
                    }
                }
            } else {
                // No request is sent and no progress dialog is opened.
                showError("Internet not available. Please check your network settings.");
            }
        } else {
            // Only failed validation calls the host here.
            errorListener.refresh();
        }

    }

    private void requestAddressValidation(){
        // Only the trimmed street address is scored, not the city, state or pincode.
        String userAddressLine=addressField.getText().trim();
        // Payload is {"addressLine": <trimmed text>}.
        JSONObject requestPayload =new JSONObject();
        try {
            // put with a String key only throws for a null key, but the catch still closes the
            // dialog opened by submitAddress.
            requestPayload.put("addressLine",userAddressLine);
            // Result comes back through executeResult with id 233.
            CacheRouter.getInstance().fetchAddressScore(getContext(), requestPayload, getClassName()).performRequest(this).setRequestId(233).execute();
        } catch (JSONException e) {
            // Closes the progress dialog so the screen is not left blocked.
            dismissProgress();
            e.printStackTrace();
        }
    }

    @Override
    public void onBlock(ResponseHolder response) {
        // All results from executeResult are handled in one switch on request id.
        onAddressResponse(response);
    }

    @Override
    public void onClick(View v)
    {
        // Only the add button and the locality view are wired to this listener.
        switch (v.getId())
        {
            case R.id.btn_add_address:
                submitAddress();
                break;
            case R.id.spinner_locality:
                // Pushes the current choice into the details before the dialog opens.
                pincodeDetails.setSelectedIndex(selectedLocalityIndex);
                // The locality view is visible only after a lookup returns localities, so
                // pincodeDetails is set by then.
                showLocalityDialog();
                break;
        }
    }


    /**
     * save address on server
     */
    private void saveAddress()
    {
        // Sent as form fields to the add-address request.
        HashMap<String, String> postParams = new HashMap<>();
        // An empty id is sent for every address added here.
        postParams.put("id", "");
        postParams.put("name", nameField.getText());
        postParams.put("mobile", mobileField.getText());
        // Type and default flag are fixed, since their controls are hidden on this screen.
        postParams.put("addressType", "HOME");
        postParams.put("isDefault", "false");
        postParams.put("streetAddress", addressField.getText());
        // Locality is sent only when a list exists and an entry was chosen; otherwise the key is
        // left out.
        if (localities != null && localities.size() > 0 && selectedLocalityIndex != -1) {
            postParams.put("locality", localities.get(selectedLocalityIndex));
        }
        postParams.put("city", cityField.getText());
        postParams.put("pincode", pincodeField.getText());
        postParams.put("stateName", stateField.getText());
        // Empty when no lookup has set it.
        postParams.put("stateCode", stateCode);
        // Falls back to an empty string when no email is stored.
        postParams.put("email", AppPreferences.getInstance(getContext().getApplicationContext()).getStringOrDefault("user_email_id_key", ""));
        // Result comes back through executeResult with id 104; the application context is passed
        // in place of the fragment's context.
        CacheRouter.getInstance().addAddress(getContext().getApplicationContext(), postParams, getClassName()).performRequest(this).setRequestId(104).execute();
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        // The menu is refreshed after the fragment leaves the activity.
        super.onDetach();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Screen views are tracked with the hosting activity's intent extras.
        AnalyticsTracker.trackScreenView(getActivity().getIntent().getExtras(), "New Shipping Address", getContext());
    }

    /**
     * True from the start of a pincode lookup until its 34 response arrives, so a second 6-digit
     * entry cannot start a parallel lookup.
     */
    private boolean pincodeLookupInProgress;

    /**
     * Code to handle the flow once user enter a complete pincode
     */
    void setupPincodeWatcher()
    {
        // Pincode field missing from the layout means no lookup on typing.
        if (pincodeField == null)
            return;
        // Each call attaches a new watcher with its own last-seen value.
        pincodeField.setFloatLabelEditTextWatcherListener(new TextChangeListener()
        {
            // Starts as null, and equalsIgnoreCase(null) is false, so the first non-blank entry is
            // always checked.
            String lastPincode;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This runs from onTextChanged, so s is the text with the current edit, and the
                // lookup starts as the sixth digit is typed.
                String pincode = s.toString();
                // Blank text and text equal to the last seen value never start a lookup.
                if (!StringHelper.isBlank(pincode) && !pincode.equalsIgnoreCase(lastPincode))
                {
                    // Example: typing "56003" then "4" gives "560034", length 6; if no lookup is
                    // running, one starts; a 7th character would give length 7 and start none.
                    if (pincode.length() == 6 && !pincodeLookupInProgress)
                    {
                        // The previous locality choice belongs to the old list, so it is dropped
                        // before the new one arrives.
                        selectedLocalityIndex = -1;
                        pinCodeProgressBar.setVisibility(View.VISIBLE);
                        AppHelper.hideKeyboard(getActivity());
                        // Set before the request is sent so edits during the lookup are ignored.
                        pincodeLookupInProgress = true;
                        lookupPincode(pincode);
                    }
                }
                // Updated on every change, even when no lookup starts, so unchanged text cannot
                // start one later.
                lastPincode = pincode;
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void lookupPincode(String pincode)
    {
        // An empty message with false clears any earlier pincode error before the new lookup.
        FormValidator.showFieldError(getActivity(), pincodeField, "", false);
        // Result comes back through executeResult with id 34.
        CacheRouter.getInstance().fetchPincodeLookup(getContext(), pincode, getClassName()).performRequest(this).setRequestId(34).execute();
    }

    private void showLocalityDialog()
    {
        // 1011: locality list dialog
        DialogParams params = new DialogParams(1011, getString(R.string.select_locality), null, null);
        // Current index, -1 when nothing is chosen, passed to the params through setGravity.
        params.setGravity(selectedLocalityIndex);
        // Lists the same localities as pincodeDetails, so a click position indexes both.
        SingleChoiceAdapter<String> singleChoiceAdapter = new SingleChoiceAdapter<>(getActivity(), pincodeDetails.getLocalities());
        // Pre-marks the current choice; -1 marks none.
        singleChoiceAdapter.setSelectedPosition(selectedLocalityIndex);
        params.setAdapter(singleChoiceAdapter);
        localityDialog = SingleChoiceDialog.newInstance(params);
        // Target fragment links the dialog to this fragment so clicks reach onDialogListItemClick.
        localityDialog.setTargetFragment(this, 0);
        // Shown with the tag built into the params.
        localityDialog.show(getFragmentManager(), params.getDialogTag());
    }


    @Override
    public void onDialogListItemClick(final int dialogId, final android.support.v4.app.DialogFragment dialog, final AdapterView<?> parent, final View view, final int position, final long id)
    {
        switch (dialogId)
        {
            case 1011:
                // Moves the mark in the open dialog's list to the clicked row.
                SingleChoiceAdapter adapter = (SingleChoiceAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                // The same index is used later by saveAddress to pick the locality to send.
                selectedLocalityIndex = position;
                // Reads from pincodeDetails, the same list the adapter shows.
                localityView.setText(pincodeDetails.getLocalities().get(position));
                break;
        }

        // Every dialog click, whatever its id, is also passed to the base class.
        super.onDialogListItemClick(dialogId, dialog, parent, view, position, id);
    }


    @Override
    public void onIndexedEvent(int eventId, Object data)
    {

    }

    @Override
    public void executeResult(ChainedRequest request)
    {
        // anyResult is the negation of handleResponse, so onBlock runs only when handleResponse
        // returns true.
        boolean anyResult = !handleResponse(request.getResponse());

        if (!anyResult)
        {
            // Passes the response on to the onAddressResponse switch.
            onBlock(request.getResponse());
        }
    }

    private void checkServiceability(final DeliveryOption deliveryOption)
    {
        // Preferences and warehouses come from the return item or the exchange item, chosen by
        // screen name.
        Preferences prefs = null;
        // Stays an empty list if no exchange variant matches.
        ArrayList<String> whList = new ArrayList<>();
        // Any screen name other than "return" takes the exchange path.
        if(screenName.equalsIgnoreCase("return")) {
            prefs = returnItem.getPreferences();
            // A return item gives one warehouse, from getSku3.
            whList.add(returnItem.getSku3());
        }else{
            // Warehouses come from the variant whose product id matches the item's note.
            prefs = exchangeItem.getPreferences();

            // warehouses of the variant matching the item's sku
            for(ExchangeLineItem item: exchangeItem.getVariants()){
                // Matching ignores case; if several variants match, the last one's warehouses are
                // used.
                if(exchangeItem.getNote().equalsIgnoreCase(item.getProductId())){
                    // May replace the list with null; the null check below then sends an empty
                    // array.
                    whList = item.getAvailableWarehouses();
                }
            }
        }
        // Any failure building or sending the request still ends the activity with the address,
        // marked as not available.
        try
        {
            // Request body for the serviceability check on the saved address's pincode.
            JSONObject params = new JSONObject();
            // Pincode comes from the saved delivery option, not from the form field.
            params.put("pincode", deliveryOption.getPincode());

            // One item entry is sent, for the item being returned or exchanged.
            JSONArray items = new JSONArray();
            JSONObject item = new JSONObject();
            // Each flag is the string "true" or "false" from a Preferences boolean, not a JSON
            // boolean.
            item.put("isHazmat", String.valueOf(prefs.isNotifyEmail()));
            item.put("isLarge", String.valueOf(prefs.isWifiOnly()));
            item.put("isJewellery", String.valueOf(prefs.isSound()));
            item.put("isFragile", String.valueOf(prefs.isNotifyPush()));
            item.put("codEnabled", String.valueOf(prefs.isAutoSync()));
            item.put("openBoxPickupEnabled", String.valueOf(prefs.isDarkMode()));
            item.put("tryAndBuyEnabled", String.valueOf(prefs.isSubscribed()));
            // These two values are fixed for every request.
            item.put("isReturnable", "true");
            item.put("procurementTimeInDays", "0");

            // Empty when no warehouse was found; the key is always present.
            JSONArray wh = new JSONArray();
            if (whList != null && whList.size() > 0) {
                for (String sku : whList) {
                    wh.put(sku);
                }
            }
            // Sent as a JSON array of the warehouse strings.
            item.put("availableInWarehouses", wh);

            // Same sku id is also passed to fetchAddressServiceability below.
            item.put("skuId", skuId);
            items.put(item);

            params.put("items", items);

            // Fixed request values; only pincode, item details and platform vary.
            params.put("clientId", "4603");
            params.put("consolidationEnabled", "false");
            params.put("paymentMode", "ONLINE");
            params.put("serviceType", "EXCHANGE");
            params.put("shippingMethod", "NORMAL");
            params.put("platform", platform);


            // Built with its own callback below, not this fragment, so the result bypasses
            // onAddressResponse.
            ChainedRequest deliverOptionAvailabilityRequest = CacheRouter.getInstance().fetchAddressServiceability(getContext(), params, getClassName(), skuId);
            // Request id 218 is used only for this check.
            deliverOptionAvailabilityRequest.setRequestId(218).performRequest(new ChainedRequest.ResultCallback2() {
                @Override
                public void executeResult(ChainedRequest chainedRequest) {
                    // A response after the fragment is detached is dropped, so no activity result
                    // is set from it.
                    if(isAdded())
                    {
                        dismissProgress();
                        final ResponseHolder responseHolder = chainedRequest.getResponse();
                        // Only a response value of 6 updates the option; any other still returns
                        // the option unchanged.
                        if (responseHolder.getMaxRetries() == 6)
                        {
                            // Raw data must be an ItemCollection here, and isHasMore decides
                            // availability.
                            final ItemCollection data = (ItemCollection) responseHolder.getRawData();
                            // True marks the option as express and takes the estimate from the
                            // first item's city; false marks it unavailable with a fixed text.
                            if (data.isHasMore())
                            {
                                // isHasMore is true here, so express is true.
                                deliveryOption.setExpress(data.isHasMore());
                                deliveryOption.setEstimate(data.getItems().get(0).getCity());
                            }
                            else
                            {
                                // isHasMore is false here, so express is false.
                                deliveryOption.setExpress(data.isHasMore());
                                deliveryOption.setDescription("Pick up not available at this address");
                            }
                        }

                        // The option is returned with RESULT_OK in every case, available or not;
                        // the caller reads the express flag and text.
                        Intent result = new Intent();
                        result.putExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS", deliveryOption);
                        // RESULT_OK with the option under "_INTENT_EXTRA_CHOOSEN_ADDRESS" is what
                        // the caller gets back.
                        getActivity().setResult(Activity.RESULT_OK, result);
                        getActivity().finish();
                    }
                }
            });
            // The progress dialog is opened after execute and closed by the callback.
            deliverOptionAvailabilityRequest.execute();
            // Replaces the "Adding Address" dialog, which the 104 branch closed.
            showDialog("Checking Serviceability", false);

        }
        catch (JSONException e)
        {
            // A JSON error still returns the address, marked as not available.
            deliveryOption.setExpress(false);
            deliveryOption.setDescription("Pick up not available at this address");
            Intent result = new Intent();
            result.putExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS", deliveryOption);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }catch(Exception e){
            // Any other exception while building or sending the request ends the same way as a
            // JSON error.
            deliveryOption.setExpress(false);
            deliveryOption.setDescription("Pick up not available at this address");
            Intent result = new Intent();
            result.putExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS", deliveryOption);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }



    }
}
