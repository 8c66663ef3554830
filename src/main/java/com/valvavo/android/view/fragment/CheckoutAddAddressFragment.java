/*
 * Runs a checkout form for entering or editing a shipping address. Typing a six-character pincode
 * starts a lookup that fills city, state and a locality list, and the submit button validates the
 * form and then either sends the address or, for a guest, goes straight to the order summary.
 * Network replies come in through executeResult and onBlock, and onAddressResponse routes them by
 * page index; it chains follow-up calls (score check, add or edit, post-order change) and ends by
 * opening OrderSummaryActivity or finishing with a result. localityInfo and localityPosition are
 * the state most methods share and replace. For guests, onPause writes the form into default
 * SharedPreferences and restoreFilledData reads it back, with AppConstants.isFlagOff marking that
 * step.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.ProductDetails;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ResponseItemList;
import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.model.response.TextValue;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.CheckOutActivity;
import com.valvavo.android.view.activity.OrderSummaryActivity;
import com.valvavo.android.view.activity.callbacks.FieldTextWatcher;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.adapter.SingleChoiceAdapter;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//used for shipping address
public class CheckoutAddAddressFragment extends BaseFragment implements TextWatcher, View.OnClickListener, ChainedRequest.ResultCallback2 {

    /**
     * When six characters are typed here, the watcher installed by setupPincodeWatcher starts a
     * lookup. refreshLocalityViews also writes the looked-up pincode back into this field.
     */
    private FloatLabelEditText pincodeField;

    /**
     * Holds the latest pincode lookup result, or state rebuilt from saved guest data or from the
     * item being edited: the locality list, city, state, region id and address id. Several
     * response branches replace it whole, so any value worth keeping, such as the address id, has
     * to be copied across first. Several callers use it without a null check, for example the
     * locality spinner click.
     */
    private ShippingDetails2 localityInfo;

    /**
     * Holds the host activity, cast in onAttach. Its refresh() is called when form validation
     * fails on submit.
     */
    ShowErrorLayoutListener errorListener;

    // Field to show the entered pincode and associated city, region
    private ViewGroup viewToShow;

    /**
     * Shown when a pincode lookup starts and hidden when its response arrives, whatever the
     * outcome.
     */
    private ProgressBar pinCodeProgressBar;

    // Field to show the associated city
    private FloatLabelEditText cityField;

    /**
     * Like the city field, its edit text is disabled in bindViews and again in
     * refreshLocalityViews. The state therefore only comes from a lookup, restored data or the
     * item being edited.
     */
    private FloatLabelEditText stateField;

    private FloatLabelEditText firstNameField;

    /**
     * Its maximum length comes from the remotely configured mobile length rule, applied in
     * bindViews. alternatePhoneField uses the same rule.
     */
    private FloatLabelEditText mobileField;

    private FloatLabelEditText alternatePhoneField;

    private FloatLabelEditText addressField;

    /**
     * Read only by getSmsOptValue, which turns the checked state into "1" or "0" for the request
     * body.
     */
    private CheckBox smsCheckBox;

    /**
     * Loaded in onCreate. It must be set before onCreateView, because bindViews reads its length
     * rules and a null here fails there.
     */
    private MessagesModel messages;

    /**
     * Mirrors the default-shipping flag. While isDefaultShipping is true, both its listener and
     * the row click stop it from being unchecked.
     */
    private CheckBox defaultShippingCheckBox;

    // Store the regionId
    private String regionId = "";

    /**
     * Taken from the fragment arguments. applyPrefill only overwrites it when it is still blank.
     */
    private String emailId;

    /**
     * Holds the parsed response for page index 35. applyPrefill copies its name, phone and email
     * into the form.
     */
    private CheckoutDetails prefillData;

    /**
     * Shown while a submit is in flight. Each response branch that ends a submit hides it again.
     */
    private ProgressBar pageLoader;

    private View rootView;

    private RadioButton homeRadio;

    private RadioButton officeRadio;

    /**
     * Set from the responses with page index 38 and 104. It is committed to preferences under
     * "addressId" and appended to the serialized guest form.
     */
    private String addressId;

    /**
     * Set by updateDefaultCheckboxes in edit mode. When true, the address is already the default,
     * and both the checkbox listener and the row click keep the checkbox checked.
     */
    private boolean isDefaultShipping;

    /**
     * Built from the form by buildAddressJson, then replaced by the server's item in the page
     * index 104 response. It is passed to OrderSummaryActivity and returned as the "address"
     * result when the change dialog is confirmed.
     */
    private ProductItem shippingAddress;

    /**
     * Set by the host through setUpdateMode. When true, a successful add or edit (104) chains into
     * the post-order change request (230) instead of opening the order summary.
     */
    private boolean updateMode;

    // this is requrired only in case of update shipping address
    private String releaseId;

    /**
     * Made visible by showInvalidAddress when the address score request returns false. Nothing in
     * this class hides it again.
     */
    private LinearLayout addressScoreInvalidLayout;

    SharedPreferences preferences;

    /**
     * Created once in onCreateView and reused to commit "addressId" after the responses with page
     * index 38 and 104.
     */
    SharedPreferences.Editor preferencesEditor;

    /**
     * Sent with the change-address request and used as the label on the change-address analytics
     * events.
     */
    private String sourcePage;

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    /**
     * Must be called before onViewCreated, which reads updateMode to choose between restoring
     * saved guest data and loading the item being edited.
     */
    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    /**
     * Requires the host to implement ShowErrorLayoutListener. Any other activity fails here with a
     * ClassCastException naming the activity, so the mismatch shows up at attach time rather than
     * on the first failed submit.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            errorListener = (ShowErrorLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ShowErrorLayoutListener");
        }
    }

    /**
     * Callback to the host activity, called with no arguments when the submit-time form validation
     * fails.
     */
    public interface ShowErrorLayoutListener {
        public void refresh();
    }

    /**
     * Inflates the form, binds views and click targets, and sets up the policy link handling, the
     * SMS option and the validators. bindViews needs messages, which onCreate loads first. The
     * default-shipping row is shown only to logged-in users.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_address_checkout,
                container, false);
        // The editor is created once here and kept in a field, so later commits of "addressId"
        // reuse it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferencesEditor = preferences.edit();
        bindViews(rootView);
        // Asks the activity to rebuild its options menu. onViewCreated and onDetach do the same.
        getActivity().supportInvalidateOptionsMenu();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The argument key is itself a string resource, so it is resolved through the
            // activity.
            emailId = bundle.getString(getActivity()
                    .getString(R.string.tag_email_id));
        }

        pageLoader.setVisibility(View.GONE);

        // The home and office wrapper rows are null-checked because the layout may not contain
        // them. The default-shipping row is not checked, so it must exist.
        if (rootView.findViewById(R.id.radio_home_layout) != null) {
            rootView.findViewById(R.id.radio_home_layout)
                    .setOnClickListener(this);
        }

        if (rootView.findViewById(R.id.radio_office_layout) != null) {
            rootView.findViewById(R.id.radio_office_layout)
                    .setOnClickListener(this);
        }

        rootView.findViewById(R.id.relative_check_default_shipping)
                .setOnClickListener(this);

        TextView txtTermsCond = (TextView) rootView.findViewById(R.id.txtv_policy_text);
        txtTermsCond.setClickable(true);
        // Replaces the default link handling so that taps on links in the policy text open an
        // in-app page through openPolicyPage instead of following the raw URL.
        txtTermsCond.setMovementMethod(new LinkMovementMethod() {

            @Override public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
                int action = event.getAction();

                // Only finger-down and finger-up are inspected. Moves, cancels and every other
                // action go straight to the default handling.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Turns the touch point into text-layout coordinates by removing padding and
                    // adding scroll. For example, a touch at x = 120 with 16 px left padding and
                    // no scroll becomes x = 104.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    // Finds the text line at the vertical position, then the character offset on
                    // that line closest to the horizontal position.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Collects the clickable spans covering that one character. Only the first one
                    // found is used.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            // On finger-up, only a URLSpan opens a page. Any other clickable span
                            // is still consumed, but nothing happens.
                            if (link[0] instanceof URLSpan) {
                                String url = ((URLSpan) link[0]).getURL();
                                openPolicyPage(url);
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // On finger-down, the tapped link's text is selected so it shows as
                            // pressed until the finger lifts.
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }

                        // Consumes the event so the base movement method does not also act on the
                        // link.
                        return true;
                    } else {
                        // A touch that misses every link clears any earlier link highlight, then
                        // falls through to the default handling.
                        Selection.removeSelection(buffer);
                    }
                }

                return super.onTouchEvent(widget, buffer, event);
            }
        });

        // The policy text comes from an HTML string resource. Its anchors become the URLSpans the
        // touch handler looks for.
        txtTermsCond.setText(Html.fromHtml(getActivity().getResources().getString(R.string.sign_up_toc)));
        if (RemoteConfig.getInstance(getActivity()).isSmsOptionEnabled()) {
            // The value is true for guests, that is, when no user is logged in.
            boolean isUpdateUser = !AppHelper.isLoggedIn(getActivity());

            setFieldsEnabled(isUpdateUser,true);
            showSmsAlertText();
            setupMobileWatcher();
        } else {
            setFieldsEnabled(false,true);
        }
        // Binds the field validators. On recreation the form is validated again straight away so
        // that earlier errors show again.
        FormValidator.bindValidators(messages, pincodeField, viewToShow, firstNameField,
                mobileField, alternatePhoneField, addressField);
        if (savedInstanceState != null) {
            FormValidator.validateForm(messages, pincodeField, viewToShow, firstNameField,
                    mobileField, alternatePhoneField, addressField);
        }
        FormValidator.attachNameFocusListener(messages, firstNameField);
        FormValidator.attachAlternateMobileFocusListener(messages, alternatePhoneField);
        // Only logged-in users can set a default shipping address, so guests never see this row.
        if(AppHelper.isLoggedIn(getActivity())) {
            rootView.findViewById(R.id.relative_check_default_shipping).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.relative_check_default_shipping).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * The tapped URL only decides which page to open. A URL containing "privacy" opens the privacy
     * page, and any other link opens the terms page. Both URLs get the mobile-app flag added
     * before being handed to BaseActivity.openWebPage.
     */
    private void openPolicyPage(String url) {
        String pageTitle;
        if (url.contains("privacy")) {
            url = AppHelper.appendMobileAppFlag("https://www.shop.example/privacy_policy/");
            pageTitle = "Privacy";
        } else {
            url = AppHelper.appendMobileAppFlag("https://www.shop.example/terms_and_conditions/");
            pageTitle = "Terms of Service";
        }
        ((BaseActivity) getActivity()).openWebPage(url, pageTitle);
    }

    /**
     * Rebuilds the guest form from the "filled_data" string written in onPause, then rebuilds the
     * locality list from "locality_list". The saved string is read by position: 0 first name, 2
     * mobile, 3 alternate phone, 4 address type, 5 address, 6 pincode, 7 city, 8 state, 10 region
     * id and 11 locality.
     */
    private void restoreFilledData() {
        SharedPreferences sharedPrfes = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPrfes.contains("filled_data")) {
            String filledAddress = sharedPrfes.getString(getActivity().getString(R.string.filled_data), "");
            String states[] = null;
            if (!StringHelper.isBlank(filledAddress)) {
                // String.split drops trailing empty strings. For that reason later indexes are
                // guarded with length checks, such as states.length > 11 before the locality is
                // read.
                states = filledAddress.split("_");
                if (states != null && states.length > 1) {
                    firstNameField.setText(states[0]);
                    mobileField.setText(states[2]);
                    if (!StringHelper.isBlank(states[3])) {
                        alternatePhoneField.setText(states[3]);
                    }
                    // Any saved type other than "Home", compared case-insensitively, selects the
                    // office radio.
                    if (states[4].equalsIgnoreCase("Home")) {
                        selectHomeAddressType(true);
                    } else {
                        selectHomeAddressType(false);
                    }

                    addressField.setText(states[5]);

                    // The saved pincode is used only when none is known yet, shown by the "null"
                    // sentinel or null. A pincode set by a lookup in this view is therefore not
                    // overwritten.
                    if (savedPincode == null || savedPincode.equalsIgnoreCase("null")) {
                        savedPincode = states[6];
                        pincodeField.setText(states[6]);
                    }


                    cityField.setText(states[7]);
                    stateField.setText(states[8]);
                } else {
                    return;
                }
            }
            String statesList = "";
            String[] listState = null;
            if (sharedPrfes.contains("locality_list")) {
                statesList = sharedPrfes.getString("locality_list", "");
                listState = statesList.split(",");
                // The loop does not break, so the last case-insensitive match wins. For example,
                // the list "A,B,C," splits into [A, B, C] and a saved locality of "b" gives
                // position 1.
                localityPosition = -1;
                if (states != null && states.length > 11) {
                    for (int i = 0; i < listState.length; i++) {
                        if (listState[i].equalsIgnoreCase(states[11])) {
                            localityPosition = i;
                        }
                    }
                }
                // localityInfo is rebuilt from the saved list together with the saved pincode,
                // city and state. Index 10, which serializeAddress fills from the region id, is
                // restored as the state code.
                if (listState.length >= 1) {
                    ArrayList<String> ls = new ArrayList<String>(Arrays.asList(listState));
                    localityInfo = new ShippingDetails2();
                    localityInfo.setLocalities(ls);
                    if (states != null && states.length > 6) {
                        localityInfo.setPincode(states[6]);
                        localityInfo.setCity(states[7]);
                        localityInfo.setState(states[8]);
                        if (states.length > 10) {
                            localityInfo.setStateCode(states[10]);
                        }
                    }

                    refreshLocalityViews();
                }
            }
        }
    }

    /**
     * Saves the form only for guests. It also sets AppConstants.isFlagOff so that the next
     * onViewCreated restores the form even on the review-page and edit paths. Nothing is saved
     * before the first lookup (localityInfo is null) or when the host CheckOutActivity reports
     * onDone() as true.
     */
    @Override public void onPause() {
        super.onPause();
        if (!AppHelper.isLoggedIn(getActivity())) {
            AppConstants.isFlagOff = true;
            SharedPreferences sharedPrfes = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor edit = sharedPrfes.edit();
            if (localityInfo != null) {
                if (!(getActivity() instanceof CheckOutActivity && ((CheckOutActivity) getActivity()).onDone())) {
                    edit.putString("filled_data", serializeAddress(collectFormData()));
                    // An empty locality list is stored as "" with position -1, so a later restore
                    // does not point at a stale locality.
                    if (!StringHelper.isBlank(buildLocalityString())) {
                        edit.putString("locality_list", buildLocalityString());
                        edit.putInt("locality_position", localityPosition);
                    } else {
                        edit.putString("locality_list", "");
                        edit.putInt("locality_position", -1);
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Joins the localities with a trailing comma. For example, [A, B] becomes "A,B,". The split in
     * restoreFilledData drops the trailing empty piece again.
     */
    private String buildLocalityString() {
        final StringBuilder builder = new StringBuilder();
        if (localityInfo != null && localityInfo.getLocalities() != null) {
            for (int i = 0; i < localityInfo.getLocalities().size(); i++) {
                builder.append(localityInfo.getLocalities().get(i)).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Joins the form values with "_" in the order restoreFilledData reads them. The chosen
     * locality fills slot 11, or the slot stays empty when no position is chosen. The address id
     * follows only when one is set, and the stored guest email comes last, so its index shifts by
     * one depending on the address id.
     */
    private String serializeAddress(ProductDetails addressJson) {
        SharedPreferences sharedPrfes = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = sharedPrfes.edit();
        StringBuilder builder = new StringBuilder();
        builder.append(addressJson.getFirstName()).append(
                "_").append(addressJson.getLastName()).append("_").append(addressJson.getMobile()).append("_")
                .append(addressJson.getAlternatePhone())
                .append("_").append(addressJson.getAddressType()).append("_").append(addressJson.getAddress()).append(
                "_").append(addressJson.getPincode()).append("_").append(addressJson.getCity()).append("_")
                .append(addressJson.getState()).append("_").append(addressJson.getDefaultFlag())
                .append("_").append(addressJson.getRegionId()).append("_");
        if (localityInfo != null) {
            // The locality is written only for a real selection. With localityPosition at -1, slot
            // 11 stays empty.
            if ((localityInfo != null) && (localityInfo.getLocalities() != null) && (localityPosition != -1) && (
                    localityInfo.getLocalities().size() > 0)) {
                builder.append(localityInfo.getLocalities().get(localityPosition));
            }
        }
        builder.append("_");
        if (addressId != null) {
            builder.append(addressId).append("_");
        }
        builder.append(
                sharedPrfes.getString(getActivity().getString(R.string.guest_email_id), ""));
        return builder.toString();
    }

    /**
     * Loads the remotely configured messages before onCreateView, where bindViews and the
     * validators depend on them.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = RemoteConfig.getInstance(getActivity()).getMessages();
    }

    /**
     * Picks how the form is filled. A plain new address gets Home selected and any saved guest
     * data. On the review-page or edit paths, saved guest data wins when onPause has just set the
     * flag; otherwise an "IS UPDATE" argument loads the "single_shipping" item. The arguments
     * bundle must be present, because it is read without a null check.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((!getArguments().getBoolean("IS_COMING_FROM_REVIEW_ORDER_PAGE", false))
                && (!updateMode)) {
            selectHomeAddressType(true);
            restoreFilledData();
        } else {
            if (AppConstants.isFlagOff) {
                restoreFilledData();
            } else {
                if (getArguments().getBoolean("IS UPDATE", false)) {
                    Bundle bundle = this.getArguments();
                    if (bundle != null) {
                        ProductItem productItem = (ProductItem) bundle.getParcelable("single_shipping");
                        if (productItem != null) {
                            populateFields(productItem);
                            refreshLocalityViews();
                        }
                    }
                }
            }
        }

        // Clears the flag, so only a later onPause can make the next view creation restore saved
        // data again.
        AppConstants.isFlagOff = false;
        getActivity().supportInvalidateOptionsMenu();
        // The pincode watcher is attached only after the fields are filled above, so restoring or
        // populating a pincode here does not by itself start a lookup.
        setupPincodeWatcher();
        // For an address that is already the default, unchecking is undone straight away with a
        // toast. Otherwise the new checked state is kept.
        defaultShippingCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isDefaultShipping) {
                            AppHelper.showToast(getActivity(),
                                    getString(R.string.default_address_message));
                            buttonView.setChecked(true);
                        } else {
                            buttonView.setChecked(isChecked);
                        }
                    }
                });

    }

    /**
     * Looks up every view once. The city and state edit texts are disabled because only a lookup
     * fills them. The mobile and alternate phone lengths, and the address watcher's limit and
     * message, come from messages, so onCreate must already have run.
     */
    private void bindViews(View rootView) {
        pincodeField = (FloatLabelEditText) rootView.findViewById(R.id.edt_pincode);
        viewToShow = (ViewGroup) rootView.findViewById(R.id.view_to_show);
        pinCodeProgressBar = (ProgressBar) rootView.findViewById(R.id.pinCodeProgressBar);
        cityField = (FloatLabelEditText) rootView.findViewById(R.id.edt_city);
        cityField.getEditText().setEnabled(false);
        stateField = (FloatLabelEditText) rootView.findViewById(R.id.edt_states);
        stateField.getEditText().setEnabled(false);
        firstNameField = (FloatLabelEditText) rootView.findViewById(R.id.edt_first_name);

        smsCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_sms);

        defaultShippingCheckBox = (CheckBox) rootView.findViewById(R.id.check_default_shipping);

        homeRadio = (RadioButton) rootView.findViewById(R.id.radio_home);
        officeRadio = (RadioButton) rootView.findViewById(R.id.radio_office);

        firstNameField.setOnKeyListener(enterKeyListener);

        mobileField = (FloatLabelEditText) rootView.findViewById(R.id.edt_mobile);
        mobileField.setOnKeyListener(enterKeyListener);

        mobileField.setMaxLength(messages.getMobile().getLengthRule().getMaxLength());

        alternatePhoneField = (FloatLabelEditText) rootView.findViewById(R.id.edt_alternate_phone);
        alternatePhoneField.setMaxLength(messages.getMobile().getLengthRule().getMaxLength());

        addressField = (FloatLabelEditText) rootView.findViewById(R.id.edt_address);
        // A plain text input class with no multi-line flag, so the address is entered as a single
        // line.
        addressField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        addressField.setFloatLabelEditTextWatcherListener(new FieldTextWatcher(getActivity(),
                messages, addressField, messages.getAddress().getLine2().getMaxLength(),
                messages.getAddress().getLine2().getFormattedMessage()));

        // The locality "spinner" is a clickable text view. Its click, handled in onClick, opens a
        // single-choice dialog.
        localitySpinner = (CustomFontTextView) rootView.findViewById(R.id.spinner_locality);
        splitterFooter = rootView.findViewById(R.id.splitter_footer);
        localitySpinner.setClickable(true);
        rootView.findViewById(R.id.spinner_locality).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_address).setOnClickListener(this);
        pageLoader = (ProgressBar) rootView.findViewById(R.id.in_page_loader);
        addressScoreInvalidLayout = (LinearLayout) rootView.findViewById(R.id.address_score_invalid_layout);

    }

    /**
     * On key-up of ENTER, CALL or an unknown key code, focus moves from the name field to the
     * mobile field and from the mobile field to the alternate phone. The matched key is consumed
     * even on a view with no next field, and every other key is left to default handling.
     */
    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && ((keyCode == KeyEvent.KEYCODE_CALL) || (keyCode
                    == KeyEvent.KEYCODE_UNKNOWN) || (event.getKeyCode()
                    == KeyEvent.KEYCODE_ENTER))) {
                switch (v.getId()) {
                    case R.id.edt_first_name:
                        mobileField.requestFocus(View.FOCUS_DOWN);
                        break;
                    case R.id.edt_mobile:
                        alternatePhoneField.requestFocus(View.FOCUS_DOWN);
                        break;
                    default:
                        break;
                }

                return true;
            }
            return false;
        }
    };

    /**
     * Handles parsed replies by page index. The labels 34, 104, 230 and 233 match the ids passed
     * to setRequestId in this class: the pincode watcher, submitAddress, the post-order change
     * request and requestAddressValidation. Several branches compare getMaxRetries() against 6 or
     * 5 to choose their path.
     */
    public void onAddressResponse(ResponseHolder response) {
        switch (response.getPageIndex()) {
            // Pincode lookup result. Nothing further is done when getMaxRetries() is 1 or the
            // response has no callback.
            case 34:
                dismissProgress();
                pinCodeProgressBar.setVisibility(View.GONE);
                if (response.getMaxRetries() != 1 && response.getCallback() != null) {
                    if (response.getMaxRetries() == 6) {
                        // The address id of the current locality info is kept and copied onto the
                        // new result, so an address being edited keeps its id after the pincode
                        // changes.
                        String index = "";
                        if (localityInfo != null) {
                            index = localityInfo.getAddressId();
                        }
                        localityInfo = (ShippingDetails2) response.getRawData();
                        if (localityInfo != null) {
                            if (!StringHelper.isBlank(index)) {
                                localityInfo.setAddressId(index);
                            }
                            // The new lookup result carries no user choices, so the current
                            // default checkbox and the Home radio are copied into it ("Home" or an
                            // empty type).
                            localityInfo.setDefaultShipping(defaultShippingCheckBox.isChecked() ? "1" : "0");
                            localityInfo.setAddressType(homeRadio.isChecked() ? "Home" : "");
                            // A result without a city shows the response message, but the views
                            // are still refreshed from whatever the result holds.
                            if (localityInfo.getCity() == null) {
                                showErrorMessage(response.getMessage());
                            }
                            refreshLocalityViews();
                        }
                    } else {
                        // Any other retry value clears the pincode section. localityInfo becomes
                        // an empty object, the text of getRequestId() is shown as the pincode
                        // field error, and the pincode is blanked.
                        viewToShow.setVisibility(View.GONE);
                        pinCodeProgressBar.setVisibility(View.GONE);
                        localityInfo = new ShippingDetails2();
                        // Going back to the "null" sentinel lets a later restoreFilledData fill
                        // the pincode again.
                        savedPincode = "null";
                        cityField.setVisibility(View.GONE);
                        addressField.setVisibility(View.GONE);
                        stateField.setVisibility(View.GONE);
                        localitySpinner.setVisibility(View.GONE);
                        splitterFooter.setVisibility(View.GONE);
                        pincodeField.setText("");
                        if ((response != null) && (response.getRequestId() != null)) {
                            FormValidator.showFieldError(getActivity(), pincodeField, response.getRequestId(), true);
                        }
                    }
                } else {
                    return;
                }
                break;
            // Prefill data. applyPrefill copies it into the form only when no email is known yet.
            case 35:
                dismissProgress();
                prefillData = (CheckoutDetails) response.getRawData();
                if (prefillData != null) {
                    applyPrefill();
                }
                break;
            // The result is used only while the pincode field is blank, so it never replaces a
            // pincode the user has already entered or looked up.
            case 36:
                dismissProgress();
                if (response.getCallback() != null) {
                    if (response.getMaxRetries() == 6) {
                        if (StringHelper.isBlank(pincodeField.getText().toString())) {
                            String index = "";
                            if (localityInfo != null) {
                                index = localityInfo.getAddressId();
                                // The checkboxes are updated from the old locality info, before it
                                // is replaced just below.
                                updateDefaultCheckboxes();
                            }
                            localityInfo = (ShippingDetails2) response.getRawData();
                            if (localityInfo != null) {
                                if (!StringHelper.isBlank(index)) {
                                    localityInfo.setAddressId(index);
                                }
                                localityInfo.setDefaultShipping(defaultShippingCheckBox.isChecked() ? "1" : "0");
                                refreshLocalityViews();
                            }

                            // For guests, saved form data is applied after the result and may
                            // overwrite what it just filled.
                            if (!AppHelper.isLoggedIn(getActivity())) {
                                restoreFilledData();
                            }
                        }
                    }
                } else {
                    localityInfo = new ShippingDetails2();
                }
                break;
            // On value 6, the address id from the TextValue is saved and the order summary opens.
            // On value 5, the first warning is shown, or null when there are none. The screen is
            // re-enabled first in both cases because submit disabled it.
            case 38:
                dismissProgress();
                AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                pageLoader.setVisibility(View.GONE);
                if (response.getMaxRetries() == 6) {
                    AnalyticsTracker.onPromotion("enterAddress", "adressCorrect", "yes");
                    addressId = ((TextValue) response.getRawData()).getValue();
                    if (!StringHelper.isBlank(response.getMessage())) {
                        AppHelper.showToast(getActivity(), response.getMessage());
                    }
                    preferencesEditor.putString("addressId", addressId);
                    preferencesEditor.commit();
                    navigateToOrderSummary(addressId);
                } else if (response.getMaxRetries() == 5) {
                    String errorMessage = null;
                    if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                        errorMessage = response.getWarnings().get(0);
                    }
                    showErrorMessage(errorMessage);
                    AnalyticsTracker.onPromotion("enterAddress", "adressCorrect", "no");
                }
                break;
            // On value 6, the order summary opens with an empty address id and CLEAR_TOP. A
            // guest's email and phone are saved, then this activity finishes.
            case 64:
                dismissProgress();
                AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                pageLoader.setVisibility(View.GONE);
                if (response.getMaxRetries() == 6) {
                    AnalyticsTracker.onPromotion("enterAddress", "adressCorrect", "yes");

                    Intent intent = new Intent(getActivity(), OrderSummaryActivity.class);

                    intent.putExtra("is_cofirm_button_hide", false);

                    if (callbacks != null) {
                        Bundle extras = callbacks.createBundle(null);
                        intent.putExtras(extras);
                    }
                    intent.putExtra("address_id", "");
                    intent.putExtra("applied_valvavo_credits", getArguments().getString("applied_valvavo_credits"));
                    intent.putExtra(getString(R.string.drawer),
                            (Parcelable) getArguments().getParcelable(getString(R.string.drawer)));
                    intent.putExtra(getString(R.string.slider_menu),
                            getArguments().getParcelableArrayList(getString(R.string.slider_menu)));
                    // CLEAR_TOP brings an existing order-summary activity forward and removes the
                    // activities above it instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 302);

                    if (!AppHelper.isLoggedIn(getActivity())) {
                        saveGuestContact();
                    }
                    getActivity().finish();
                } else if (response.getMaxRetries() == 5) {
                    dismissProgress();
                    if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                        showErrorMessage(response.getWarnings().get(0));
                    }

                    AnalyticsTracker.onPromotion("enterAddress", "adressCorrect", "no");
                }
                break;

            // Result of submitAddress. On value 6, the server's item replaces shippingAddress and
            // its zone becomes the address id.
            case 104:
                dismissProgress();
                AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                pageLoader.setVisibility(View.GONE);

                if (response.getMaxRetries() == 6) {
                    ProductItem productItem = (ProductItem) response.getRawData();
                    if (productItem != null) {
                        shippingAddress = (ProductItem) response.getRawData();
                        addressId = productItem.getZone();
                    }
                    AnalyticsTracker.onPromotion("enterAddress", "adressCorrect", "yes");

                    if (!StringHelper.isBlank(response.getMessage())) {
                        AppHelper.showToast(getActivity(), response.getMessage());
                    }
                    // A blank or NA address id is stored as "", so later readers of "addressId"
                    // never see the NA marker.
                    if (StringHelper.isBlankOrNa(addressId)) {
                        addressId = "";
                    }
                    preferencesEditor.putString("addressId", addressId);
                    preferencesEditor.commit();
                    // In post-order update mode the flow chains into the change request (page
                    // index 230) with a JSON body from buildUpdateJson. Otherwise it goes straight
                    // to the order summary.
                    if (updateMode) {
                        String body = buildUpdateJson(shippingAddress);
                        showDialog("Please Wait ...Updating Address", false);
                        CacheRouter.getInstance()
                                .changeAddress(getContext().getApplicationContext(), body, getClassName(),
                                        sourcePage)
                                .performRequest(this).setRequestId(230).execute();
                    } else {
                        navigateToOrderSummary(addressId);
                    }
                } else if (response.getMaxRetries() == 5) {

                    String errorMessage = null;
                    if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                        errorMessage = response.getWarnings().get(0);
                    }
                    showErrorMessage(errorMessage);
                }

                break;

            // On value 6, a confirmation dialog is shown with its listener set, so tapping OK
            // reaches onDialogPositiveClick case 1, which returns shippingAddress and finishes.
            case 230: //editing address
                dismissProgress();
                pageLoader.setVisibility(View.GONE);
                if (response.getMaxRetries() == 6) {
                    AnalyticsEvents.sendEvent("orders", "Change Address Successful", sourcePage);
                    // The text comes from remote mobile-app config, with a bundled string as the
                    // fallback when that key is missing.
                    String message = MobileAppsConfig.getMobileAppsStorage().getValue("messages", "add_chng_msg", getActivity().getString(R.string.address_change_success_message));

                    showDialog(1, "Address Changed", message, false, true);
                }
                break;
            // Address score result. The raw data is unboxed as a Boolean. True goes on to
            // submitAddress, and the loader stays up until the 104 response; false shows the
            // invalid-address row and gives the screen back to the user.
            case 233:
                if (response.getMaxRetries() == 6) {
                    if (response.getRawData() != null) {
                        boolean isValid = (boolean) response.getRawData();
                        if (isValid) {
                            submitAddress(shippingAddress);
                        } else {
                            showInvalidAddress();
                            dismissProgress();
                            pageLoader.setVisibility(View.GONE);
                            AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                        }
                    } else {
                        // A reply with no data, or any other retry value, shows the generic error
                        // toast and re-enables the screen.
                        Toast.makeText(getContext(), getResources().getString(R.string.common_error_msg), Toast.LENGTH_SHORT).show();
                        AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                        dismissProgress();
                        pageLoader.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.common_error_msg), Toast.LENGTH_SHORT).show();
                    AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                    dismissProgress();
                    pageLoader.setVisibility(View.GONE);
                }
                break;
            // Hides the mobile progress bar. On value 6, the raw string goes to showSmsOptState;
            // otherwise the response messages are shown.
            case 106:
                setMobileProgressVisible(false);
                if (response.getMaxRetries() == 6) {
                    String state = (String) response.getRawData();
                    showSmsOptState(state);
                } else {
                    showResponseMessages(response);
                }
            default:
                break;
        }
    }

    /**
     * The analytics label tells a post-order address change apart from the checkout address list.
     */
    private void showInvalidAddress() {
        addressScoreInvalidLayout.setVisibility(View.VISIBLE);
        AnalyticsEvents.sendEvent("Address Validation", "Invalid Address", updateMode ? "PostOrder Address Change" : "Checkout Address List");
    }

    /**
     * Loads an existing address into localityInfo and the form. The address parts sit in
     * ProductItem fields: color holds the pincode, sku the default flag, region the type, details
     * the state code, zone the address id, category the city, material the state, imageUrl the
     * locality, id the name, size the mobile, subtitle the alternate phone, title the address line
     * and brand the shown locality.
     */
    private void populateFields(ProductItem productItem) {
        localityInfo = new ShippingDetails2();
        localityInfo.setPincode(productItem.getColor());
        localityInfo.setDefaultShipping(productItem.getSku());
        localityInfo.setAddressType(productItem.getRegion());
        localityInfo.setStateCode(productItem.getDetails());
        localityInfo.setAddressId(productItem.getZone());
        localityInfo.setCity(productItem.getCategory());
        localityInfo.setState(productItem.getMaterial());
        localityInfo.setLocality(productItem.getImageUrl());

        firstNameField.setText(productItem.getId());
        if (!StringHelper.isBlank(productItem.getSize())) {
            // A leading "+91" is removed before display. For example, "+919876543210" becomes
            // "9876543210"; any other value is shown unchanged.
            if (productItem.getSize().startsWith("+91")) {
                String mobile = productItem.getSize();
                mobile = mobile.substring(3, mobile.length());
                mobileField.setText(mobile);
            } else {
                mobileField.setText(productItem.getSize());
            }
        }
        if (!StringHelper.isBlank(productItem.getSubtitle())) {
            if (productItem.getSubtitle().startsWith("+91")) {
                String alternate = productItem.getSubtitle();
                alternate = alternate.substring(3, alternate.length());
                alternatePhoneField.setText(alternate);
            } else {
                alternatePhoneField.setText(productItem.getSubtitle());
            }
        }
        cityField.setText(productItem.getCategory());
        addressField.setText(productItem.getTitle());
        stateField.setText(productItem.getMaterial());
        localitySpinner.setText(productItem.getBrand());
    }

    /**
     * Opens OrderSummaryActivity with the callbacks' bundle, the applied credits, the drawer and
     * slider-menu extras and the given address id, then finishes this activity.
     */
    private void navigateToOrderSummary(String address_id) {

        Intent intent = new Intent(getActivity(), OrderSummaryActivity.class);

        if (callbacks != null) {
            Bundle extras = callbacks.createBundle(null);
            intent.putExtras(extras);
        }

        intent.putExtra("applied_valvavo_credits", getArguments().getString("applied_valvavo_credits"));

        intent.putExtra("address_id", address_id);
        intent.putExtra("is_cofirm_button_hide", false);
        intent.putExtra(getString(R.string.drawer),
                (Parcelable) getArguments().getParcelable(getString(R.string.drawer)));
        intent.putExtra(getString(R.string.slider_menu),
                getArguments().getParcelableArrayList(getString(R.string.slider_menu)));
        // With an address in hand, the order-summary object from the arguments gets it as its
        // billing address, is marked as updated, and has it appended to its address list. That
        // list is created first when it is absent.
        if (shippingAddress != null) {
            intent.putExtra("address_apify", shippingAddress);
            CheckoutData checkoutObj = getArguments().getParcelable("order_summary_obj");
            if (checkoutObj != null) {
                checkoutObj.setBillingAddress(shippingAddress);
                checkoutObj.setAddressUpdated(true);
                if (checkoutObj.getAddressList() == null) {
                    ResponseItemList responseItemList = new ResponseItemList();
                    responseItemList.setItems(new ArrayList<ProductItem>());
                    checkoutObj.setAddressList(responseItemList);
                }
                checkoutObj.getAddressList().getItems().add(shippingAddress);
                intent.putExtra("order_summary_obj", checkoutObj);
            }
        }

        // CLEAR_TOP with SINGLE_TOP reuses an order-summary activity already on the stack instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Tells the summary whether this was a new address (true) or an edit of an existing one
        // (false).
        intent.putExtra("added_address_apify", (!getArguments().getBoolean("IS UPDATE", false)));

        startActivityForResult(intent, 302);

        getActivity().finish();
    }

    // Refresh the locality views based on the pincode
    private void refreshLocalityViews() {
        // Does nothing until locality info exists. The locality row shows only for a non-empty
        // list, with the chosen locality or a hint when none is chosen. The city, state and
        // address fields show only when a pincode is known.
        if (localityInfo != null) {
            if (localityInfo.getLocalities() != null) {
                localities = localityInfo.getLocalities();
                if (localities.size() > 0) {
                    localitySpinner.setVisibility(View.VISIBLE);
                    splitterFooter.setVisibility(View.VISIBLE);
                    // With localities [A, B, C] and position 2, the spinner shows "C". With
                    // position -1 it shows the select-locality hint instead.
                    if (localityPosition > -1) {
                        localitySpinner.setText(localities.get(localityPosition));
                    } else {
                        localitySpinner.setText("");
                        localitySpinner.setHint(R.string.select_locality);
                    }
                } else {
                    localitySpinner.setVisibility(View.GONE);
                    splitterFooter.setVisibility(View.GONE);
                }
            }
            // Writing the same pincode back into the field does not start a new lookup, because
            // the watcher ignores text equal to its last value.
            if (localityInfo.getPincode() != null) {
                viewToShow.setVisibility(View.VISIBLE);
                cityField.setVisibility(View.VISIBLE);
                addressField.setVisibility(View.VISIBLE);
                stateField.setVisibility(View.VISIBLE);
                savedPincode = localityInfo.getPincode();
                cityField.setText(localityInfo.getCity());
                stateField.setText(localityInfo.getState());
                stateField.getEditText().setEnabled(false);
                cityField.getEditText().setEnabled(false);

                // Reading the region id here keeps the fallback in buildAddressJson in step with
                // the latest result.
                regionId = localityInfo.getRegionId();
                pincodeField.setText(localityInfo.getPincode());
            } else {
                // Without a pincode, the whole address section is hidden and the pincode field is
                // cleared.
                viewToShow.setVisibility(View.GONE);
                cityField.setVisibility(View.GONE);
                stateField.setVisibility(View.GONE);
                addressField.setVisibility(View.GONE);
                localitySpinner.setVisibility(View.GONE);
                splitterFooter.setVisibility(View.GONE);
                pincodeField.setText("");
            }

            updateDefaultCheckboxes();
        }
    }

    /**
     * Applies only in edit mode ("IS UPDATE"). It reads localityInfo without a null check, so
     * callers must make sure it is set.
     */
    private void updateDefaultCheckboxes() {
        if (getArguments().getBoolean("IS UPDATE", false)) {
            if (localityInfo.getDefaultShipping() != null && localityInfo.getDefaultShipping().equalsIgnoreCase("1")) {
                defaultShippingCheckBox.setChecked(true);
                isDefaultShipping = true;
            } else {
                defaultShippingCheckBox.setChecked(false);
                isDefaultShipping = false;
            }

            // Matching ignores case, so "Home" from a lookup and "HOME" from buildAddressJson both
            // select home. Any other value, including null, selects office.
            if (localityInfo.getAddressType() != null && localityInfo.getAddressType().equalsIgnoreCase("Home")) {
                homeRadio.setChecked(true);
                officeRadio.setChecked(false);
            } else {
                officeRadio.setChecked(true);
                homeRadio.setChecked(false);
            }
        }
    }

    /**
     * For a 230 reply with retry value 5, an analytics event is sent and a "Cannot change address"
     * dialog shows getRequestId() as its message, with no listener, so OK only closes it. Every
     * response is then passed on to onAddressResponse.
     */
    @Override public void onBlock(ResponseHolder response) {
        if (response.getMaxRetries() == 5) {
            if (response.getPageIndex() == 230) {
                AnalyticsEvents.sendEvent("orders", "Change Address Unsuccessful", sourcePage + "|" + response.getRequestId());
                dismissProgress();
                AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                showDialog(1, "Cannot change address", response.getRequestId(), false, false);
            }
        }
        onAddressResponse(response);
    }

    @Override public void onIndexedEvent(int pageIndex, Object result) {
    }

    private ArrayList<String> localities;

    // THe selected locality position from the spinner
    private int localityPosition = -1;

    private CustomFontTextView localitySpinner;

    private View splitterFooter;

    /**
     * Handles taps on the locality row, the address-type rows, the default-shipping row and the
     * submit button.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            // Stores the current choice on localityInfo before opening the dialog. A lookup or
            // restore must have run first, because localityInfo is not null-checked.
            case R.id.spinner_locality:
                localityInfo.setSelectedPosition(localityPosition);
                showLocalityDialog();
                break;

            case R.id.radio_home_layout:
                selectHomeAddressType(true);
                break;

            case R.id.radio_office_layout:
                selectHomeAddressType(false);
                break;

            case R.id.relative_check_default_shipping: {
                if (isDefaultShipping) {
                    AppHelper.showToast(getActivity(), getString(R.string.default_address_message));
                } else {
                    defaultShippingCheckBox.setChecked(!defaultShippingCheckBox.isChecked());
                }
                break;
            }
            // Submit flow: validate, check the network, disable the screen, then either force a
            // fresh pincode lookup when the city or state is still hidden, or send the address.
            case R.id.btn_add_address:

                if (FormValidator.validateForm(messages, pincodeField, viewToShow,
                        firstNameField, mobileField, alternatePhoneField, addressField)) {
                    boolean netState = AppHelper.isNetworkConnected(getActivity());
                    if (netState) {

                        pageLoader.setVisibility(View.VISIBLE);
                        // The whole window is disabled until a response branch, or the
                        // null-address path below, enables it again.
                        AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), false);
                        // Hidden city or state means no usable lookup result yet. Clearing the
                        // pincode and setting it back makes the watcher see a change from blank,
                        // which starts a new lookup for a six-character value.
                        if ((cityField.getVisibility() == View.GONE)
                                || (stateField.getVisibility() == View.GONE)) {
                            String pincode = pincodeField.getText().toString();
                            pincodeField.setText("");
                            pincodeField.setText(pincode);
                        } else {
                            pageLoader.setVisibility(View.VISIBLE);
                            // Only logged-in users build and send the address from here; a guest,
                            // whose form onPause keeps, goes straight on to the summary. The
                            // analytics event is sent in both cases.
                            if (AppHelper.isLoggedIn(getActivity())) {
                                // The returned JSON is not used here; what matters is that
                                // shippingAddress is filled, or left null when building fails.
                                buildAddressJson();
                                if (shippingAddress == null) {
                                    pageLoader.setVisibility(View.GONE);
                                    AppHelper.setViewTreeEnabled(getActivity().getWindow().getDecorView(), true);
                                    showErrorMessage(getString(R.string.common_error_msg));
                                } else if (AppHelper.isAddressScoreEnabled()) {
                                    requestAddressValidation(shippingAddress);
                                } else {
                                    submitAddress(shippingAddress);
                                }
                            } else {
                                saveGuestContact();
                                navigateToOrderSummary("");
                            }
                            // Analytics reads the activity's intent extras and screen label,
                            // whichever branch was taken.
                            Bundle bundle = getActivity().getIntent().getExtras();
                            AnalyticsTracker.trackEvent(bundle, "checkout2", "AddAddress", ((BaseActivity) getActivity()).getScreenLabel(), null);
                        }
                    } else {
                        showErrorMessage("Internet not available. Please check your network settings.");
                    }
                } else {
                    errorListener.refresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built with request code 1 whatever requestId is passed. With setListener set,
     * this fragment must also be a DataDialog.DialogListener, or the cast fails.
     */
    private void showDialog(int requestId, String title, String message, boolean isAutoCancel, boolean setListener) {
        DialogParams dialogParams = new DialogParams(1, title, null, message);

        dialogParams.setCancelable(isAutoCancel);
        dialogParams.setPositiveText("OK");
        MessageDialog mDialog = MessageDialog.newInstance(dialogParams);
        if (setListener) {
            mDialog.setListener((DataDialog.DialogListener) this);
        }
        mDialog.show(getActivity().getSupportFragmentManager(), dialogParams.getTag());
    }

    /**
     * Code 1, from the change-address confirmation, returns shippingAddress as an OK result and
     * finishes. Code 2 only dismisses the dialog. The base class handles every code afterwards.
     */
    @Override public void onDialogPositiveClick(int requestCode, DialogFragment dialog, View v) {

        switch (requestCode) {
            case 1:
                Intent intent = new Intent();
                intent.putExtra("address", shippingAddress);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
        super.onDialogPositiveClick(requestCode, dialog, v);
    }


    @Override public void afterTextChanged(Editable s) {
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Fills shippingAddress from the form, which submitAddress and navigateToOrderSummary then
     * read. It also returns the same values as JSON text. Any exception leaves shippingAddress
     * null.
     */
    public String buildAddressJson() {
        String postCode;

        shippingAddress = new ProductItem();
        JSONObject jsonBuilder = new JSONObject();
        try {
            String locality = "";
            // In edit mode, the stored locality and address id are reused. Otherwise the locality
            // is taken from the chosen list entry, or left empty when none is chosen.
            if (getArguments().getBoolean("IS UPDATE", false)) {
                locality = localityInfo.getLocality();
                shippingAddress.setZone(localityInfo.getAddressId());
            } else if ((localityInfo != null) && (localityInfo.getLocalities() != null)
                    && (localityPosition != -1) && (localityInfo.getLocalities().size() > 0)) {
                locality = localityInfo.getLocalities().get(localityPosition);
            }
            shippingAddress.setImageUrl(locality);

            postCode = pincodeField.getText().toString();
            jsonBuilder.put("postcode", postCode);
            shippingAddress.setColor(postCode);
            jsonBuilder.put("first_name", firstNameField.getText().toString().trim());
            shippingAddress.setId(firstNameField.getText().toString().trim());

            jsonBuilder.put("last_name", "");

            // The same local variable now holds the mobile number, which goes into "phone" and
            // into the item's size.
            postCode = mobileField.getText().toString();
            jsonBuilder.put("phone", postCode);
            shippingAddress.setSize(postCode);

            jsonBuilder.put("city", cityField.getText().toString());
            shippingAddress.setCategory(cityField.getText().toString());

            jsonBuilder.put("alternate_phone", alternatePhoneField.getText().toString());

            // The default flag is stored three ways: "1"/"0" in the JSON, as inStock on the item,
            // and "1"/"0" in its sku.
            boolean isDefaultShip = defaultShippingCheckBox.isChecked();
            jsonBuilder.put("is_default_shipping", isDefaultShip ? "1" : "0");
            shippingAddress.setInStock(isDefaultShip);
            shippingAddress.setSku(isDefaultShip ? "1" : "0");
            boolean isHome = homeRadio.isChecked();

            // The JSON encodes home as "0" and office as "1", while the item stores the words
            // "HOME" or "OFFICE".
            jsonBuilder.put("address_type", isHome ? "0" : "1");
            shippingAddress.setRegion(isHome ? "HOME" : "OFFICE");

            jsonBuilder.put("address2", locality);
            // The region id of the latest result is preferred, with its state. Without one, the
            // regionId field and the state shown in the form are used. Without any locality info,
            // the JSON gets an empty region.
            if (localityInfo != null) {
                if (localityInfo.getRegionId() != null) {
                    jsonBuilder.put("fk_customer_address_region", localityInfo.getRegionId());
                    shippingAddress.setDetails(localityInfo.getRegionId());
                    shippingAddress.setMaterial(localityInfo.getState());
                } else {
                    jsonBuilder.put("fk_customer_address_region", regionId);
                    shippingAddress.setDetails(regionId);
                    shippingAddress.setMaterial(stateField.getText().toString());
                }
            } else {
                jsonBuilder.put("fk_customer_address_region", "");
            }
            jsonBuilder.put("address1", addressField.getText().toString());
            shippingAddress.setTitle(addressField.getText().toString());

            jsonBuilder.put("regions_name", stateField.getText().toString());

            // "sms_opt" is sent only while the SMS opt-in row is visible on screen.
            if (rootView.findViewById(R.id.linear_enable_sms).getVisibility() == View.VISIBLE) {
                jsonBuilder.put("sms_opt", getSmsOptValue());
            }
        } catch (Exception e) {
            shippingAddress = null;
            Log.i("Database Error", "Database Error");
        }
        return jsonBuilder.toString();
    }

    /**
     * Only the address line (title) is sent for scoring. The reply comes back under page index
     * 233.
     */
    private void requestAddressValidation(ProductItem item) {
        JSONObject request = new JSONObject();
        try {
            request.put("addressLine", item.getTitle());
            CacheRouter.getInstance().fetchAddressScore(getContext(), request, getClassName()).performRequest(this).setRequestId(233).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The item's fields go to buildAddressMap in a fixed order: zone (address id), id (name), size
     * (mobile), category (city), material (state), details (region), color (pincode), title,
     * imageUrl (locality), region (type) and the inStock default flag.
     */
    private void submitAddress(ProductItem item) {
        HashMap addressMap = AppHelper
                .buildAddressMap(item.getZone(), item.getId(),
                        item.getSize(), item.getCategory(),
                        item.getMaterial(), item.getDetails(),
                        item.getColor(), item.getTitle(),
                        item.getImageUrl(), item.getRegion(), item.isInStock(), getContext().getApplicationContext());


        // A new address and an edit use different calls but share request id 104, so one response
        // branch handles both.
        if ((!getArguments().getBoolean("IS UPDATE", false))) {
            CacheRouter.getInstance().addAddressAlternate(getContext().getApplicationContext(), addressMap, getClassName())
                    .performRequest(this).setRequestId(104).execute();
        } else {
            CacheRouter.getInstance().editAddress(getContext().getApplicationContext(), addressMap, getClassName())
                    .performRequest(this).setRequestId(104).execute();
        }
    }

    /**
     * Fills the name from subtitle and imageUrl joined by a space, and the mobile from price. This
     * happens only when prefill data exists and no email was passed in.
     */
    public void applyPrefill() {
        if ((prefillData != null) && (StringHelper.isBlank(emailId))) {
            emailId = prefillData.getDescription();
            firstNameField.getEditText().setText(
                    prefillData.getSubtitle() + " " + prefillData.getImageUrl());
            mobileField.setText(prefillData.getPrice());
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onDetach() {
        super.onDetach();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Captures the form for the guest save in onPause. The last name and default flag are always
     * empty and "0". The type is "Home" or "Office" from the radio, and the locality is set only
     * when a list entry is chosen.
     */
    public ProductDetails collectFormData() {
        ProductDetails address_json = new ProductDetails();
        readEditTextValue(firstNameField.getEditText());
        address_json.setFirstName(readEditTextValue(firstNameField.getEditText()));
        address_json.setLastName("");
        address_json.setMobile(mobileField.getText().toString());
        address_json.setAlternatePhone(readEditText(alternatePhoneField.getEditText()));
        address_json.setAddress(readEditTextValue(addressField.getEditText()));
        address_json.setPincode(readEditTextValue(pincodeField.getEditText()));
        address_json.setCity(readEditTextValue(cityField.getEditText()));
        address_json.setState(readEditTextValue(stateField.getEditText()));
        if (localityInfo != null) {
            address_json.setRegionId(localityInfo.getRegionId());
        } else {
            address_json.setRegionId("");
        }

        RadioButton homeRadio = ((RadioButton) rootView.findViewById(R.id.radio_home));
        if (homeRadio.isChecked()) {
            address_json.setAddressType("Home");
        } else {
            address_json.setAddressType("Office");
        }

        address_json.setDefaultFlag("0");

        if ((localityInfo != null) && (localityInfo.getLocalities() != null) && (localityInfo.getLocalities().size() > 0)
                && (localityPosition >= 0)) {
            address_json.setLocality(localityInfo.getLocalities().get(localityPosition));
        }

        return address_json;
    }

    private String readEditText(EditText editText) {
        return editText.getText().toString();
    }

    private String readEditTextValue(EditText editText) {
        return editText.getText().toString();
    }

    // Saves the guest's email and phone number for later use
    private void saveGuestContact() {
        SharedPreferences sharedPrfes = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = sharedPrfes.edit();
        // Copies the guest email stored under the resource-named key, or "" when there is none,
        // together with the current mobile text, into the user contact keys.
        edit.putString("user_email_id_key", sharedPrfes.getString(
                getActivity().getString(R.string.guest_email_id), ""));
        edit.putString("user_phone_no_key", mobileField.getText());
        edit.commit();
    }

    /**
     * Tracks the screen view on every start, including each return from the background.
     */
    @Override public void onStart() {
        super.onStart();
        Bundle bundle = getActivity().getIntent().getExtras();
        AnalyticsTracker.trackScreenView(bundle, "New Shipping Address", getContext());
    }


    /**
     * The text "null" is the marker for no known pincode. restoreFilledData compares against it,
     * and a failed lookup sets it back.
     */
    private String savedPincode = "null";

    /**
     * Installs the pincode watcher that starts the lookup (request id 34). It returns early when
     * the field is not bound.
     */
    private void setupPincodeWatcher() {
        if (pincodeField == null) {
            return;
        }

        pincodeField.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            // The text seen on the previous change. A lookup starts only when the new text differs
            // from it, ignoring case.
            String previous;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String pinCode = charSequence.toString();
                // For example, typing "56003" does nothing; the sixth digit, making "560034",
                // starts one lookup; setting "560034" again does not.
                if (!StringHelper.isBlank(pinCode) && !pinCode.equalsIgnoreCase(previous)
                        && pinCode.length() == 6) {

                    // The old locality choice no longer applies to a new pincode's list.
                    localityPosition = -1;

                    pinCodeProgressBar.setVisibility(View.VISIBLE);

                    AppHelper.hideKeyboard(getActivity());

                    // Clears any earlier pincode error before the new lookup runs.
                    FormValidator.showFieldError(getActivity(), pincodeField, "", false);

                    CacheRouter.getInstance()
                            .fetchPincodeLookup(getContext(), pinCode, getClassName())
                            .performRequest(CheckoutAddAddressFragment.this)
                            .setRequestId(34)
                            .execute();
                }
                // Updated on every change, so deleting a digit and typing it again counts as new
                // and starts another lookup.
                previous = pinCode;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private SingleChoiceDialog localityDialog;

    /**
     * Opens a single-choice dialog over the current locality list, with the current choice
     * preselected.
     */
    private void showLocalityDialog() {
        DialogParams dialogParams = new DialogParams(1011,
                getString(R.string.select_locality), null, null);

        dialogParams.setSelectedPosition(localityPosition);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(getActivity(),
                localityInfo.getLocalities());

        adapter.setSelectedPosition(localityPosition);
        dialogParams.setAdapter(adapter);
        localityDialog = SingleChoiceDialog.newInstance(dialogParams);
        // Setting this fragment as the target routes the dialog's item clicks to
        // onDialogListItemClick, under request code 1011.
        localityDialog.setTargetFragment(this, 0);
        localityDialog.show(getFragmentManager(), dialogParams.getTag());
    }

    /**
     * Handles picks from the locality dialog only. The choice is saved as localityPosition, and
     * the spinner and localityInfo take the text unless the list is empty or the entry is blank.
     */
    @Override public void onDialogListItemClick(int requestCode, DialogFragment d, AdapterView<?> parent,
            View itemView, int position, long id) {
        if (requestCode == 1011) {
            SingleChoiceAdapter adapter = (SingleChoiceAdapter) parent.getAdapter();

            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            localityPosition = position;

            if (!AppHelper.isEmpty(localityInfo.getLocalities()) && !StringHelper.isBlank(localityInfo.getLocalities().get(position))) {
                localitySpinner.setText(localityInfo.getLocalities().get(position));
                localityInfo.setLocality(localityInfo.getLocalities().get(position));
            }
        }
        super.onDialogListItemClick(requestCode, d, parent, itemView, position, id);
    }

    /**
     * Radios are looked up by id on each call. Both are set explicitly because they are checked in
     * code rather than by a group.
     */
    private void selectHomeAddressType(boolean isHome) {
        RadioButton homeRadio = (RadioButton) rootView.findViewById(R.id.radio_home);
        RadioButton officeRadio = (RadioButton) rootView.findViewById(R.id.radio_office);

        homeRadio.setChecked(isHome);
        officeRadio.setChecked(!isHome);
    }

    /**
     * Once a ten-character mobile passes validation, the field's error is cleared and it is marked
     * valid. Shorter or invalid input leaves the field's state unchanged.
     */
    private void setupMobileWatcher() {
        if (mobileField == null) {
            return;
        }
        mobileField.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
                String mobile = charSequence.toString();
                if (!StringHelper.isBlank(mobile) && mobile.length() == 10 && FormValidator.isMobileValid(messages, mobileField, mobile, false)) {
                    mobileField.setEditTextBottomLine(1);
                    mobileField.hideError();
                    mobileField.setEnteredFieldValid(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setFieldsEnabled(boolean enabled, boolean afterCheckState) {
    }

    /**
     * Maps the opt-in state to setFieldsEnabled arguments: blank or "2" gives (true, true), "0"
     * gives (true, false), and any other value gives (false, false).
     */
    private void showSmsOptState(String state) {
        if (StringHelper.isBlank(state) || state.equalsIgnoreCase("2")) {
            setFieldsEnabled(true, true);
        } else if (state.equalsIgnoreCase("0")) {
            setFieldsEnabled(true, false);
        } else {
            setFieldsEnabled(false, false);
        }
    }

    private void setMobileProgressVisible(boolean enable) {
        rootView.findViewById(R.id.mobileProgressBar).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private String getSmsOptValue() {
        return smsCheckBox.isChecked() ? "1" : "0";
    }

    private void showSmsAlertText() {
        if (messages != null) {
            ((TextView) rootView.findViewById(R.id.sms_alert_tv)).setText(messages.getSmsOptMsg());
        }
    }

    /**
     * Only responses that handleResponse accepts reach onBlock, and from there onAddressResponse.
     */
    @Override public void executeResult(ChainedRequest request) {
        if (handleResponse(request.getResponse())) {
            onBlock(request.getResponse());
        }
    }

    public void setReleaseId(String id) {
        releaseId = id;
    }

    /**
     * Builds the post-order change body. "newAddress" joins title and brand with no separator.
     * Country falls back to "IN", email to the logged-in user's email, and locality to the city
     * when the item has none.
     */
    private String buildUpdateJson(ProductItem updateMap) {
        JSONObject json = new JSONObject();
        try {
            json.put("releaseid", releaseId);
            json.put("firstName", updateMap.getId());
            json.put("newAddress", updateMap.getTitle() + updateMap.getBrand());
            json.put("state", updateMap.getMaterial());
            json.put("stateCode", updateMap.getDetails());
            json.put("city", updateMap.getCategory());
            json.put("pincode", updateMap.getColor());
            json.put("mobile", updateMap.getSize());
            if ((!StringHelper.isBlank(updateMap.getNote()))) {
                json.put("country", updateMap.getNote());
            } else {
                json.put("country", "IN");
            }
            if ((!StringHelper.isBlank(updateMap.getThumbnail()))) {
                json.put("email", updateMap.getThumbnail());
            } else {
                json.put("email", AppHelper.getUserEmail(getContext().getApplicationContext()));
            }
            if ((!StringHelper.isBlank(updateMap.getImageUrl()))) {
                json.put("locality", updateMap.getImageUrl());
            } else {
                json.put("locality", updateMap.getCategory());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
