/*
 * Form for adding or editing a delivery address that is held in a CustomerAddress model. Typing a
 * six-character PIN starts a lookup that fills city, state and the locality list. Pressing done
 * either submits directly or first asks the server to score the address line. Each request is
 * started with setRetryCount 34, 233 or 104, and every result goes through executeResult and
 * handleTrackedResult into onBlock, which switches on the response's getPageIndex using those same
 * three values. The model's fields are reused for other form values: the PIN is stored as state,
 * the state name as phone, the mobile as postcode, the alternate phone as country and the locality
 * as addressLine2. fillAllFields, saveViewStates and saveShippingData all follow this mapping.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.model.response.address.CustomerAddress;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.storage.AppPreferences;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static String DEFAULT_SHIPPING_QUERY = "?isDefaultShipping=1";

	private ViewGroup viewToShow;
	private FloatLabelEditText firstNameField;
	private FloatLabelEditText mobileField;
	private CheckBox smsCheckBox;
	private CheckBox defaultCheckBox;
	private RadioButton homeRadio;
	private RadioButton officeRadio;
	private LinearLayout defaultCheckboxLayout;
	private FloatLabelEditText pinCodeField;
	private FloatLabelEditText cityField;
	private FloatLabelEditText stateField;
	private FloatLabelEditText addressField;
	private FloatLabelEditText alternatePhoneField;
	private TextView localityView;
	private View splitterFooter;
	private ProgressBar pinCodeProgressBar;
	private ProgressBar loaderProgressBar;

	private MessagesModel mMessagesModel;
	private CustomerAddress addressModel;
	private ShippingDetails2 shippingData;
	private SingleChoiceAdapter<String> localityAdapter;
	/**
	 * A value of -1 means no locality matches or none has been chosen, and the locality dialog
	 * then opens without a preselected row.
	 */
	private int selectedLocalityIndex = -1;

	/**
	 * Overridden by the "com.data.title" extra, and submitAddress compares it to "Add New Address"
	 * to choose between the add request and the edit request.
	 */
	private String addressTitle = "Add New Address";

	/**
	 * Set to false when the address being edited is primary, which locks the default checkbox in
	 * the checked state.
	 */
	private boolean defaultCheckboxEnabled = true;

	private LinearLayout addressScoreInvalidLayout;

	@Override public void executeResult(BaseRequest request) {
		// Every request result is cast to TrackedRequest, so any other BaseRequest subtype would
		// throw ClassCastException here.
		handleTrackedResult((TrackedRequest) request);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_add_new_address_layout);

		mMessagesModel = RemoteConfig.getInstance(this).getMessages();

		// Must run first, because it binds every view and sets addressModel, and the calls below
		// all use both.
		onDone();

		// On a fresh start the form stays collapsed until the model already carries a PIN.
		toggleFormVisibility(addressModel.getState());

		if (savedInstanceState == null) {
			// The fields are filled from the model only on a fresh start, and after recreation
			// they are not refilled here.
			fillAllFields();
		}

		// An existing lookup result is shown again, and only when there is none is a PIN lookup
		// started, which returns early for a blank PIN.
		if (shippingData == null) {
			fetchPinCodeDetails(addressModel.getState());
		} else {
			populateShippingData(shippingData);
		}

		setupPhoneWatcher();

		FormValidator.bindValidators(
				mMessagesModel,
				pinCodeField,
				viewToShow,
				firstNameField,
                mobileField,
				alternatePhoneField,
				addressField);

		FormValidator.attachNameFocusListener(
				mMessagesModel,
				firstNameField);

		FormValidator.attachAlternateMobileFocusListener(
				mMessagesModel,
				alternatePhoneField);

		// Re-running validation after recreation shows the field errors again.
		if (savedInstanceState != null) {
			FormValidator.validateForm(
					mMessagesModel,
					pinCodeField,
					viewToShow,
					firstNameField,
                    mobileField,
					alternatePhoneField,
					addressField);
		}
	}

	private void onDone() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			addressModel = bundle.getParcelable("com.data.addressList");
			addressTitle = bundle.getString("com.data.title", addressTitle);
		}

		// With no extras, or no address in them, the form starts from an empty address, which is
		// the add case.
		if (addressModel == null) {
			addressModel = new CustomerAddress();
		}

		defaultCheckBox = (CheckBox)findViewById(R.id.default_checkbox);
		// A CheckBox toggles itself before its click listener runs, so this listener forces it
		// back to checked and explains why with a toast.
		if (bundle != null && addressModel.isPrimary()) {
			defaultCheckboxEnabled = false;
			defaultCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					defaultCheckBox.setChecked(true);
					AppHelper.showToast(
							getApplicationContext(),
							getString(R.string.default_address_message)
					);
				}
			});

			defaultCheckBox.setChecked(true);
		}

		homeRadio = (RadioButton)findViewById(R.id.radio_home);
		officeRadio = (RadioButton)findViewById(R.id.radio_office);
		// Default Selection : Home
		if (bundle != null && addressModel.isOffice()) {
			officeRadio.setChecked(true);
			homeRadio.setChecked(false);
		}

		defaultCheckboxLayout = (LinearLayout)findViewById(R.id.layout_checkbox_default);
		pinCodeProgressBar = (ProgressBar)findViewById(R.id.pinCodeProgressBar);
		loaderProgressBar = (ProgressBar)findViewById(R.id.in_page_loader);
		viewToShow = (ViewGroup)findViewById(R.id.view_to_show);
		cityField = (FloatLabelEditText)findViewById(R.id.edt_city);
		// City and state cannot be edited, and the PIN lookup fills them.
		cityField.getEditText().setEnabled(false);
		stateField = (FloatLabelEditText)findViewById(R.id.edt_states);
		stateField.getEditText().setEnabled(false);
		pinCodeField = (FloatLabelEditText)findViewById(R.id.edt_pincode);
		firstNameField = (FloatLabelEditText)findViewById(R.id.edt_first_name);
		mobileField = (FloatLabelEditText)findViewById(R.id.edt_mobile);
		alternatePhoneField = (FloatLabelEditText)findViewById(R.id.edt_alternate_phone);
		addressField = (FloatLabelEditText)findViewById(R.id.edt_address);
		// The length limit and message for the street-address field come from the remote messages'
		// address line2 settings.
		addressField.setFloatLabelEditTextWatcherListener(
				new FieldTextWatcher(this, mMessagesModel, addressField, mMessagesModel.getAddress()
						.getLine2()
						.getMaxLength(), mMessagesModel.getAddress().getLine2().getFormattedMessage())
		);

		localityView = (TextView)findViewById(R.id.spinner_locality);
		splitterFooter = findViewById(R.id.splitter_footer);
		localityView.setClickable(true);

		smsCheckBox = (CheckBox)findViewById(R.id.checkbox_sms);

		addressField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		findViewById(R.id.done_linear_layout).setOnClickListener(this);
		findViewById(R.id.cancel_icon_container).setOnClickListener(this);
		((TextView)findViewById(R.id.action_header_text)).setText(addressTitle);
		localityView.setOnClickListener(this);
		defaultCheckboxLayout.setOnClickListener(this);
		firstNameField.setOnKeyListener(enterKeyListener);
		mobileField.setOnKeyListener(enterKeyListener);

		// The PIN watcher is installed only after addressModel is set, because it takes the
		// model's current PIN as its starting value.
		setupPinCodeWatcher();

		addressScoreInvalidLayout = (LinearLayout)findViewById(R.id.address_score_invalid_layout);
	}

	@Override public void onBlock(ResponseHolder responseHolder) {
		super.onBlock(responseHolder);
		switch (responseHolder.getPageIndex()) {
			// The result of an add or edit save. The loader is always hidden and done is shown
			// again, so the user can retry after a failure.
			case 104:
				hideProgressDialog();
				loaderProgressBar.setVisibility(View.GONE);
				findViewById(R.id.done_linear_layout).setVisibility(View.VISIBLE);
				// When getMaxRetries returns 6 the caller receives RESULT_OK; otherwise the first
				// warning, if there is one, is shown as the message.
				if (responseHolder.getMaxRetries() == 6) {
					setResult(RESULT_OK);
					finish();
				} else {
					String errorMessage = null;
					if(responseHolder.getWarnings()!= null&&responseHolder.getWarnings().size()>0){
						errorMessage=(String) responseHolder.getWarnings().get(0);
					}
					showMessage(errorMessage);
				}
				break;

			// The result of a PIN lookup, and the locality view disabled by fetchPinCodeDetails is
			// enabled again here.
			case 34:
				localityView.setEnabled(true);
				pinCodeProgressBar.setVisibility(View.GONE);
				// When getMaxRetries returns 1, handling stops here and the fields are left as
				// they were.
				if (responseHolder.getMaxRetries() == 1) {
					return;
				}
				if (responseHolder.getCallback() != null) {
					String errorMessage = null;
					// A selected callback carries the lookup data, and a missing city in it turns
					// the response message into a PIN error.
					if (responseHolder.getCallback().isSelected()) {
						shippingData = (ShippingDetails2)responseHolder.getRawData();
						saveShippingData(shippingData);
						if (shippingData != null && shippingData.getCity() == null) {
							errorMessage = responseHolder.getMessage();
						}
					} else {
						// On failure the model's lookup fields are all cleared, which includes the
						// stored PIN, so the PIN field is emptied when the form is populated
						// below.
						shippingData = new ShippingDetails2();
						saveShippingData((ShippingDetails2)null);
						errorMessage = responseHolder.getRequestId();
					}

					populateShippingData(shippingData);
					if (errorMessage != null) {
						FormValidator.showFieldError(this, pinCodeField, errorMessage, true);
					}
				}
				break;

			// The result of the address-score request: a true raw value goes on to submit, and
			// false shows the invalid-address banner.
			case 233: {
				loaderProgressBar.setVisibility(View.GONE);
				if (responseHolder.getMaxRetries() == 6) {
					if (responseHolder.getRawData() != null) {
						Boolean isValid = (Boolean)responseHolder.getRawData();
						if (isValid) {
							submitAddress();
						} else {
							showInvalidAddress();
						}
					} else {
						findViewById(R.id.done_linear_layout).setVisibility(View.VISIBLE);
						Toast.makeText(
								this,
								getResources().getString(R.string.common_error_msg),
								Toast.LENGTH_SHORT
						).show();
					}
				} else {
					findViewById(R.id.done_linear_layout).setVisibility(View.VISIBLE);
					Toast.makeText(
							this,
							getResources().getString(R.string.common_error_msg),
							Toast.LENGTH_SHORT
					).show();
				}
			}
			break;
		}
	}

	private void showInvalidAddress() {
		AnalyticsEvents.sendEvent(
				"Address Validation",
				"Invalid Address",
				"Account"
		);
		addressScoreInvalidLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.done_linear_layout).setVisibility(View.VISIBLE);
		ScrollView containerScrollView = (ScrollView)findViewById(R.id.containerScrollView);
		// Scrolls to the top so the banner at the head of the form can be seen.
		containerScrollView.smoothScrollTo(0, 0);
	}

	private void populateShippingData(ShippingDetails2 shippingData) {
		fillBasicFields();

		// Visibility follows the PIN returned by the lookup, not the PIN typed into the field.
		toggleFormVisibility(shippingData.getPincode());

		// This must come after toggleFormVisibility, which shows the locality view whenever a PIN
		// is present.
		hideEmptyLocality(shippingData);

		localityAdapter = new SingleChoiceAdapter<>(this, shippingData.getLocalities());
		// Selects the locality that is already stored in the model, if it appears in the new list.
		selectedLocalityIndex =
				findLocalityIndex(shippingData, addressModel.getAddressLine2());
		localityAdapter.setSelectedPosition(selectedLocalityIndex);
	}

	/**
	 * Returns the first locality that matches case-insensitively; for example, "bandra" against
	 * ["Andheri", "Bandra"] gives 1. A null locality, a null list or no match gives -1.
	 */
	private int findLocalityIndex(ShippingDetails2 shippingData, String locality) {
		if (locality != null && shippingData.getLocalities() != null) {
			ArrayList<String> localities = shippingData.getLocalities();
			final int localityCount = localities.size();
			for (int i = 0; i < localityCount; i++) {
				if (localities.get(i).equalsIgnoreCase(locality)) {
					return i;
				}
			}
		}

		return -1;
	}

	private void saveShippingData(ShippingDetails2 shippingData) {
		if (shippingData != null) {
			addressModel.setState(shippingData.getPincode());
			addressModel.setCity(shippingData.getCity());
			addressModel.setPhone(shippingData.getPhone());
			addressModel.setRegion(shippingData.getRegion());
			addressModel.setDeliveryNotes(shippingData.getDeliveryNotes());
			// The region is stored as the country code too, and buildAddressParams later sends it
			// as stateCode.
			addressModel.setCountryCode(shippingData.getRegion());
		} else {
			// A null input clears every lookup-derived field to an empty string, which includes
			// the PIN held in state.
			addressModel.setState("");
			addressModel.setCity("");
			addressModel.setPhone("");
			addressModel.setRegion("");
			addressModel.setDeliveryNotes("");
			addressModel.setCountryCode("");
		}
	}

	/**
	 * Shows the address fields only once a PIN code is present.
	 */
	private void toggleFormVisibility(String pinCode) {
		// A blank PIN hides the address section and empties the PIN field, which does not trigger
		// a lookup because the watcher needs six characters.
		if (StringHelper.isBlank(pinCode)) {
			viewToShow.setVisibility(View.GONE);
			cityField.setVisibility(View.GONE);
			stateField.setVisibility(View.GONE);
			localityView.setVisibility(View.GONE);
			addressField.setVisibility(View.GONE);
			splitterFooter.setVisibility(View.GONE);
			pinCodeField.setText("");
		} else {
			viewToShow.setVisibility(View.VISIBLE);
			cityField.setVisibility(View.VISIBLE);
			stateField.setVisibility(View.VISIBLE);
			localityView.setVisibility(View.VISIBLE);
			addressField.setVisibility(View.VISIBLE);
			splitterFooter.setVisibility(View.VISIBLE);
		}
		// Keeps the cursor at the end of whatever PIN text remains.
		pinCodeField.getEditText().setSelection(pinCodeField.getEditText().getText().length());
	}

	/**
	 * Hide locality spinner if no locality is available.
	 *
	 */
	private void hideEmptyLocality(ShippingDetails2 shippingData) {
		if (shippingData.getLocalities() == null || shippingData.getLocalities().size() == 0) {
			localityView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the PIN code, city, state and locality fields.
	 *
	 */
	private void fillBasicFields() {
		pinCodeField.setText(addressModel.getState());
		cityField.setText(addressModel.getCity());
		// The state name is read from the model's phone field, where saveShippingData put it.
		stateField.setText(addressModel.getPhone());
		localityView.setText(addressModel.getAddressLine2());
	}

	/**
	 * Populates all fields available at this point.
	 *
	 */

	private void fillAllFields() {
		pinCodeField.setText(addressModel.getState());
		cityField.setText(addressModel.getCity());
		stateField.setText(addressModel.getPhone());
		// In each field, a null model value keeps the text already typed instead of clearing it.
		firstNameField.setText(
				addressModel.getFirstName() == null ? firstNameField.getText() : addressModel.getFirstName()
		);
		// A stored mobile longer than 10 characters loses its first three characters, so a
		// 13-character value leaves 10.
		mobileField.setText(
				addressModel.getPostcode() == null ? mobileField.getText() :
						(addressModel.getPostcode().length() > 10 ?
								addressModel.getPostcode().substring(3) : addressModel.getPostcode())
		);
		alternatePhoneField.setText(
				addressModel.getCountry() == null ? alternatePhoneField.getText() : addressModel
						.getCountry()
		);
		addressField.setText(
				addressModel.getAddressLine1() == null ? addressField.getText() : addressModel
						.getAddressLine1()
		);
		localityView.setText(addressModel.getAddressLine2());
	}

	private void showLocalityDialog(final SingleChoiceAdapter<String> localityAdapter) {
		// Setup Locality
		final DialogParams params =
				new DialogParams(1011, getString(R.string.select_locality), null, null);
		params.setAdapter(localityAdapter);
		if (selectedLocalityIndex >= 0) {
			localityAdapter.setSelectedPosition(selectedLocalityIndex);
			params.setGravity(selectedLocalityIndex);
		}

		SingleChoiceDialog.newInstance(params).show(getSupportFragmentManager(), params.getDialogTag());
	}

	@Override public void onDialogListItemClick(
			int type,
			android.support.v4.app.DialogFragment dialog,
			AdapterView<?> parent,
			View view,
			int position,
			long id) {
		// A locality row click updates the adapter's checked row, the stored index and the
		// displayed text together, so the next dialog opens on the same row.
		switch (type) {

			case 1011:
				@SuppressWarnings("unchecked")
				final SingleChoiceAdapter localityAdapter = (SingleChoiceAdapter<String>)parent.getAdapter();
				localityAdapter.setSelectedPosition(position);
				localityAdapter.notifyDataSetChanged();
				selectedLocalityIndex = position;
				localityView.setText((CharSequence) localityAdapter.getItem(position));
				break;
		}
		// Every dialog click, including types not handled here, is still passed to the base class.
		super.onDialogListItemClick(type, dialog, parent, view, position, id);
	}

	private void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
	}

	@Override public void onBackPressed() {
		finishWithAnimation();
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.done_linear_layout:
				// Any earlier invalid-address banner is cleared before a new attempt.
				addressScoreInvalidLayout.setVisibility(View.GONE);
				// With address scoring enabled, submitting waits for the 233 result, and onBlock
				// calls submitAddress only when the address is valid.
				if (AppHelper.isAddressScoreEnabled()) {
					validateAddress();
				} else {
					submitAddress();
				}
				break;

			case R.id.cancel_icon_container:
				setResult(RESULT_CANCELED, new Intent());
				finishWithAnimation();
				break;

			case R.id.spinner_locality:
				// The adapter exists only after a lookup has populated shipping data, so until
				// then a tap does nothing.
				if (localityAdapter != null) {
					showLocalityDialog(localityAdapter);
				}
				break;

			case R.id.layout_checkbox_default:
				// The default flag is toggled through its row, but on a locked primary address
				// only the explanation toast is shown.
				if (defaultCheckboxEnabled) {
					if (defaultCheckBox.isChecked()) {
						defaultCheckBox.setChecked(false);
					} else {
						defaultCheckBox.setChecked(true);
					}
				} else {
					AppHelper.showToast(this, getString(R.string.default_address_message));
				}
				break;
		}
	}

	private void validateAddress() {
		if (FormValidator.validateForm(
				mMessagesModel,
				pinCodeField,
				viewToShow,
				firstNameField,
                mobileField,
				alternatePhoneField,
				addressField)) {
			if (AppHelper.isNetworkConnected(this)) {
				loaderProgressBar.setVisibility(View.VISIBLE);
				// Hiding done while the request runs prevents a second submission, and onBlock
				// shows it again.
				findViewById(R.id.done_linear_layout).setVisibility(View.GONE);

				String address = addressField.getText().trim();

				JSONObject reqData = new JSONObject();
				try {
					reqData.put("addressLine", address);
					CacheRouter.getInstance().fetchAddressScore(this, reqData, getActivityKey())
							.setListener(this)
							.setRetryCount(233)
							.execute();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				showMessage("Internet not available. Please check your network settings.");
			}

		} else {
			FormValidator.showFormError(this, (RelativeLayout)findViewById(R.id.root_layout));
		}
	}

	private void submitAddress() {
		String firstName = firstNameField.getText().trim();
		String mobile = mobileField.getText().trim();
		String city = cityField.getText().trim();
		String state = stateField.getText().trim();
		String pincode = pinCodeField.getText().trim();
		String alternatePhone = alternatePhoneField.getText().trim();
		String address = addressField.getText().trim();

		// A blank locality view falls back to the locality already stored in the model.
		String locality = StringHelper.isBlank(localityView.getText().toString().trim()) ?
				addressModel.getAddressLine2() : localityView.getText().toString().trim();

		String addressType;
		// "0" means home and "1" means office, and buildAddressParams maps them to "HOME" and
		// "OFFICE".
		addressType = homeRadio.isChecked() ? "0" : "1";

		if (FormValidator.validateForm(
				mMessagesModel,
				pinCodeField,
				viewToShow,
				firstNameField,
                mobileField,
				alternatePhoneField,
				addressField)) {
			if (AppHelper.isNetworkConnected(this)) {
				loaderProgressBar.setVisibility(View.VISIBLE);
				findViewById(R.id.done_linear_layout).setVisibility(View.GONE);

				HashMap<String, String> params = buildAddressParams(
						addressModel.getArea(),
						firstName,
						mobile,
						city,
						state,
						addressModel.getCountryCode(),
						pincode,
						address,
						locality,
						addressType,
						defaultCheckBox.isChecked()
				);
				// Any title other than the default, whatever its case, sends an edit, and both
				// requests report back as 104.
				if (addressTitle.equalsIgnoreCase("Add New Address")) {
					CacheRouter.getInstance()
							.addAddressAlternate(getApplicationContext(), params, getActivityKey())
							.setListener(this)
							.setRetryCount(104)
							.execute();
				} else {
					CacheRouter.getInstance()
							.editAddress(getApplicationContext(), params, getActivityKey())
							.setListener(this)
							.setRetryCount(104)
							.execute();
				}
			} else {
				showMessage("Internet not available. Please check your network settings.");
			}

		} else {
			FormValidator.showFormError(this, (RelativeLayout)findViewById(R.id.root_layout));
		}
	}

	/**
	 * The id comes from the model's area, isDefault is sent as "true" or "false", and the email
	 * falls back to an empty string when none is stored.
	 */
	private HashMap<String, String> buildAddressParams(
			String id,
			String firstName,
			String mobile,
			String city,
			String state,
			String countryCode,
			String pincode,
			String address,
			String locality,
			String addressType,
			boolean isChecked) {
		HashMap<String, String> params = new HashMap();
		params.put("id", id);
		params.put("name", firstName);
		params.put("mobile", mobile);
		params.put("addressType", addressType.equals("0") ? "HOME" : "OFFICE");
		params.put("isDefault", String.valueOf(isChecked));
		params.put("streetAddress", address);
		params.put("locality", locality);
		params.put("city", city);
		params.put("pincode", pincode);
		params.put("stateName", state);
		params.put("stateCode", countryCode);
		params.put("email", AppPreferences.getInstance(this)
				.getStringOrDefault("user_email_id_key", ""));
		return params;
	}

	private void fetchPinCodeDetails(String pinCode) {
		// A blank PIN sends nothing and leaves the spinner and locality state unchanged.
		if (StringHelper.isBlank(pinCode)) {
			return;
		}
		pinCodeProgressBar.setVisibility(View.VISIBLE);
		// The locality view stays disabled until the 34 result re-enables it, so a stale locality
		// list cannot be opened.
		localityView.setEnabled(false);
		AppHelper.hideKeyboard(this);
		// Clears any earlier PIN error before the new lookup.
		FormValidator.showFieldError(this, pinCodeField, "", false);
		CacheRouter.getInstance().fetchPincodeLookup(getApplicationContext(), pinCode, getActivityKey())
				.setListener(this)
				.setRetryCount(34)
				.execute();
	}

	private void setupPinCodeWatcher() {
		pinCodeField.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
			// the PIN the address already has: filling the form with it is no change of PIN
			String previousText = addressModel.getState();

			@Override public void onTextChanged(
					CharSequence s, int start, int before, int count) {
				String currentText = s.toString();
				// A lookup runs only when the text has changed and is exactly six characters long,
				// and the old locality is dropped because it may not belong to the new PIN.
				// previousText follows every edit, so deleting the last digit of "560001" and
				// typing it again starts a new lookup.
				if (!currentText.equalsIgnoreCase(previousText) && s.length() == 6) {
					addressModel.setAddressLine2("");
					fetchPinCodeDetails(currentText);
				}
				previousText = currentText;
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override protected void restoreViewStates(Bundle inState) {
		super.restoreViewStates(inState);
		addressModel = inState.getParcelable("com.data.address");
		shippingData = inState.getParcelable("com.data.shipping_data");
	}

	@Override protected void saveViewStates(Bundle outState) {
		super.saveViewStates(outState);
		// The current field texts are copied into the model using the same field mapping as
		// fillAllFields, so restoreViewStates gets back exactly what was on screen.
		addressModel.setFirstName(firstNameField.getText().trim());
		addressModel.setPostcode(mobileField.getText().trim());
		addressModel.setCity(cityField.getText().trim());
		addressModel.setPhone(stateField.getText().trim());
		addressModel.setState(pinCodeField.getText().trim());
		addressModel.setCountry(alternatePhoneField.getText().trim());
		addressModel.setAddressLine1(addressField.getText().trim());
		addressModel.setAddressLine2(localityView.getText().toString().trim());
		outState.putParcelable("com.data.address", addressModel);
		outState.putParcelable("com.data.shipping_data", shippingData);
	}

	private void setupPhoneWatcher() {
		if (mobileField == null) {
			return;
		}
		mobileField.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
			@Override public void beforeTextChanged(
					CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				String currentText = s.toString();
				// Only exactly ten characters that pass validation clear the error, and shorter or
				// invalid input is left for the form validators to report.
				if (!StringHelper.isBlank(currentText) && (currentText.length() == 10)) {
					if (FormValidator.isMobileValid(
							mMessagesModel,
							mobileField,
							currentText,
							false
					)) {
						mobileField.setEditTextBottomLine(1);

						mobileField.hideError();
						mobileField.setEnteredFieldValid(true);
					}
				}
			}

			@Override public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override public void handleTrackedResult(TrackedRequest request) {
		super.handleTrackedResult(request);
		// Results that arrive after the screen is finishing or destroyed are dropped, so no views
		// are touched.
		if (!isFinishingOrDestroyed()) {
			onBlock(request.getResponse());
		}
	}

	/**
	 * Consumes Enter key releases; from the name field it moves focus to the mobile field.
	 */
	View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter key releases are always consumed; focus moves only from the name
			// field.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				switch (v.getId()) {
					case R.id.edt_first_name:
						mobileField.requestFocus(View.FOCUS_DOWN);
						break;
				}
				return true;
			}
			return false;
		}
	};
}
