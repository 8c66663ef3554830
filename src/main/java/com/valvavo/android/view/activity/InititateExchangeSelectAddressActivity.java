/*
 * Lets the user choose where an exchange pickup happens, then opens the exchange review screen. On
 * a fresh start it reads the order data from the intent and sends a serviceability request for the
 * return address pincode. It records the result on the return address and only then builds the
 * views through onRestoreReady; after recreation it builds them directly. Two
 * ExpandableRadioButtons (delivery at index 0, other at index 1) share selectedIndex through
 * onAddressSelected. Choosing "other" launches PickupAddressActivity, and onActivityResult writes
 * its answer into exchangeOrder's saved, pickup and return addresses. Proceed continues only when
 * the chosen exchange address is express.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.config.AddressType;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.Preferences;
import com.valvavo.android.model.response.Address3;
import com.valvavo.android.model.response.AddressBook;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.ExchangeLineItem;
import com.valvavo.android.model.response.ItemCollection;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.AddressView;
import com.valvavo.android.view.widget.ExpandableRadioButton;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this activity user can choose address and proceed to exchange order review
 * activity
 */

public class InititateExchangeSelectAddressActivity extends BaseActivity
		implements View.OnClickListener, ExpandableRadioButton.OnAddressSelectedListener {

	/**
	 * Request code for every PickupAddressActivity launch on this screen; onActivityResult only
	 * updates addresses for results carrying this code.
	 */
	private static final int REQUEST_CODE_FOR_OTHER_ADDRESS = 102;
	/**
	 * Index into radioButtons of the current choice: 0 is the delivery radio and 1 is the
	 * other-address radio. updateProceedLabel also has a text for 2.
	 */
	private int selectedIndex = 0;
	private ArrayList<ExpandableRadioButton> radioButtons = new ArrayList<>();
	/**
	 * Saved and restored with the state list; initViews sets it to false each time the views are
	 * built.
	 */
	private boolean deliveryAddressSelected = true;
	/**
	 * Set when PickupAddressActivity returns a newly entered address. It makes both analytics
	 * events report NEW_ADDRESS instead of the address's own delivery type.
	 */
	private boolean isNewAddress = false;
	/**
	 * Keeps onAddressSelected from launching PickupAddressActivity a second time while one launch
	 * is pending. It is cleared only when that activity returns without RESULT_OK.
	 */
	private boolean pickupActivityOpen = false;
	private String orderId;
	/**
	 * Holds the return, pickup, exchange and saved addresses. It is changed in place by the
	 * callbacks below and handed whole to the review screen.
	 */
	private AddressBook exchangeOrder;
	private FloatLabelEditText alternatePhoneEdit;
	private ExpandableRadioButton erbDeliveryAddress;
	private ExpandableRadioButton erbOtherAddress;
	private LinearLayout alternatePhoneContainer;
	private CustomFontTextView submitButton;
	private ProgressBar altNoProgressBar;
	private String itemsMap;
	private String ppsId;
	/**
	 * Becomes true when the return address has a non-blank alternate phone. While it is false,
	 * choosing index 0 hides the alternate phone container.
	 */
	private boolean hasPhoneNumber;
	/**
	 * Only the first element is ever read, so the list must hold at least one item.
	 */
	private ArrayList<OrderItem2> exchangeItems = null;
	/**
	 * Shown on the delivery radio when a page-104 response succeeds, and cleared when it fails.
	 */
	private String alternatePhoneNo;
	/**
	 * Forwarded to the review screen as it stands.
	 */
	private boolean alternateNumberAdded;
	private String platform;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_select_address);
		initToolbar();
		setupActionBar();
		findViewById(R.id.relative_btn_proceed).setOnClickListener(this);

		// A saved bundle means the activity is being recreated, so the views are rebuilt right
		// away without repeating the serviceability request.
		if (savedInstanceState != null) {
			onRestoreReady();
		} else {
			orderId = getIntent().getExtras().getString(
					"_INTENT_EXTRA_ORDER_ID");

			if (getIntent() != null && getIntent().getExtras() != null) {

				exchangeOrder = getIntent()
						.getParcelableExtra(
								"_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING");
				exchangeItems = getIntent().getParcelableArrayListExtra(
						"exchangeItems");
				itemsMap = getIntent().getStringExtra("ITEMS_MAP");
				ppsId = getIntent().getStringExtra("PPSID");
				platform = getIntent().getStringExtra("platform");
				// Views are built only after this request finishes, because both the callback and
				// the exception paths end in onRestoreReady.
				onDone();
			}

		}
	}

	// call shipping service api
	private void onDone() {

		// Only the first exchange item is used; its preferences, selected variant and note fill
		// the single entry of the request.
		Preferences prefs = exchangeItems.get(0).getPreferences();
		OrderItem2 item = exchangeItems.get(0);
		ExchangeLineItem exchangeLineItem = null;
		// Stays null when the item has no selected variant, which sends an empty warehouse array
		// below.
		ArrayList<String> availableInWarehouses = null;
		if (item != null) {
			exchangeLineItem = item.getSelectedVariant();
			if (exchangeLineItem != null) {
				availableInWarehouses = exchangeLineItem.getAvailableInWarehouses();

			}
		}

		try {
			// The request body is the return address pincode plus a one-element items array. Every
			// flag is sent as a string, e.g. String.valueOf(true) gives "true".
			JSONObject request = new JSONObject();
			request.put("pincode", exchangeOrder.getReturnAddress().getPincode());
			JSONArray itemsArray = new JSONArray();
			JSONObject items = new JSONObject();
			items.put("isHazmat", String.valueOf(prefs.isNotifyEmail()));
			items.put("isLarge", String.valueOf(prefs.isWifiOnly()));
			items.put("isJewellery", String.valueOf(prefs.isSound()));
			items.put("isFragile", String.valueOf(prefs.isNotifyPush()));
			items.put("codEnabled", String.valueOf(prefs.isAutoSync()));
			items.put("openBoxPickupEnabled", String.valueOf(prefs.isDarkMode()));
			items.put("tryAndBuyEnabled", String.valueOf(prefs.isSubscribed()));
			items.put("isReturnable", "true");
			items.put("procurementTimeInDays", "0");
			JSONArray warhouseArray = new JSONArray();
			if (availableInWarehouses != null && availableInWarehouses.size() > 0) {

				for(String str : availableInWarehouses){
					warhouseArray.put(str);
				}
			}
			// Put even when empty, so the key is always present in the item.
			items.put("availableInWarehouses", warhouseArray);
			items.put("skuId", item.getNote());
			itemsArray.put(items);
			request.put("items", itemsArray);
			request.put("clientId", "4603");
			request.put("consolidationEnabled", "false");
			request.put("paymentMode", "ONLINE");
			request.put("serviceType", "EXCHANGE");
			request.put("shippingMethod", "NORMAL");
			request.put("platform", platform);
			// Keyed by this activity and the item note; the answer comes back through the callback
			// registered under request id 218.
			ChainedRequest chainedShippingRequest = CacheRouter.getInstance()
					.fetchAddressServiceability(this, request, getActivityKey(),
							item.getNote());
			chainedShippingRequest
					.setRequestId(218)
					.setCallback(new ChainedRequest.ResultCallback2() {

						@Override
						public void executeResult(ChainedRequest chainedRequest) {

							// The response can arrive after the user has left, and touching views
							// at that point would act on a dead screen.
							if (isFinishingOrDestroyed()) {
								return;
							}

							ResponseHolder holder = chainedRequest
									.getResponse();

							// On a selected callback, the collection's hasMore flag decides
							// whether the return address is express. False marks it with the
							// unavailable description and a toast; true copies the city of the
							// first returned Address3 into its estimate.
							if (holder.getCallback().isSelected()) {
								ItemCollection collection = (ItemCollection) holder
										.getRawData();
								exchangeOrder.getReturnAddress().setExpress(
										collection.isHasMore());
								if (!collection.isHasMore()) {
									exchangeOrder.getReturnAddress()
											.setDescription(
													"Pick up not available at this address");
									Toast.makeText(
											InititateExchangeSelectAddressActivity.this,
											"Please select another address",
											Toast.LENGTH_SHORT).show();
								} else {
									exchangeOrder
											.getReturnAddress()
											.setEstimate(
													((Address3) collection
															.getItems().get(0))
															.getCity());

								}

							}

							// Runs whether or not the response was selected, so the screen is
							// always shown once the request completes.
							onRestoreReady();

						}
					});
			chainedShippingRequest.execute();
		} catch (JSONException exception) {
			exchangeOrder.getReturnAddress().setExpress(false);
			exchangeOrder.getReturnAddress().setDescription(
					"Pick up not available at this address");
			onRestoreReady();
		} catch (Exception e) {
			exchangeOrder.getReturnAddress().setExpress(false);
			exchangeOrder.getReturnAddress().setDescription(
					"Pick up not available at this address");
			onRestoreReady();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen view is tagged with the order id, e.g. "Exchange_AddressSelect/" followed by
		// the id.
		AnalyticsTracker.trackScreenView(getIntent().getExtras(),
				"Exchange_AddressSelect/" + orderId, this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same exit animation as the toolbar home path.
		overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
		finish();
	}

	private void setupActionBar() {
		getSupportActionBar().setTitle(
				getString(R.string.initiate_exchnage_activity_action_bar_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The home arrow behaves like back: it finishes with the slide-left exit animation.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Object saveState() {

		// Holds the screen state as a positional list read back by restoreState.
		// alternatePhoneNo and hasPhoneNumber are not included.
		ArrayList list = new ArrayList<>();
		// Index 0. Adding, removing or reordering entries here needs the same change in
		// restoreState, which reads by position.
		list.add(selectedIndex);
		list.add(deliveryAddressSelected);
		list.add(isNewAddress);
		list.add(pickupActivityOpen);
		list.add(itemsMap);
		list.add(orderId);
		list.add(exchangeOrder);
		list.add(exchangeItems);
		list.add(ppsId);
		list.add(platform);
		return list;
	}

	@Override
	protected void restoreState(Object object) {
		ArrayList list = (ArrayList) object;

		// Each cast depends on the exact order saveState writes. A mismatch throws
		// ClassCastException, and a null boxed int or boolean throws NullPointerException on
		// unboxing.
		selectedIndex = (int) list.get(0);
		deliveryAddressSelected = (boolean) list.get(1);
		isNewAddress = (boolean) list.get(2);
		pickupActivityOpen = (boolean) list.get(3);
		itemsMap = (String) list.get(4);
		orderId = (String) list.get(5);
		exchangeOrder = (AddressBook) list.get(6);
		exchangeItems = (ArrayList) list.get(7);
		ppsId = (String) list.get(8);
		platform = (String) list.get(9);

	}

	private void initViews() {
		// Cleared on every rebuild so repeated onRestoreReady calls do not add duplicate radios.
		// The add order sets the indexes: delivery is 0 and other is 1.
		if (radioButtons == null) {
			radioButtons = new ArrayList<>();
		} else {
			radioButtons.clear();
		}
		erbDeliveryAddress = (ExpandableRadioButton) findViewById(R.id.erb_delivery_address);
		erbDeliveryAddress.bind(getString(R.string.delivery_address_radio_text),
				null, this);
		radioButtons.add(erbDeliveryAddress);
		deliveryAddressSelected = false;
		erbOtherAddress = (ExpandableRadioButton) findViewById(R.id.erb_other_address);
		erbOtherAddress.bind(getString(R.string.other_address_radio_text), null,
				this);
		radioButtons.add(erbOtherAddress);
		alternatePhoneContainer = (LinearLayout) findViewById(R.id.alternate_phone_no_container);

		submitButton = (CustomFontTextView) findViewById(R.id.submit_button);
		altNoProgressBar = (ProgressBar) findViewById(R.id.alt_no_progress_bar);
		alternatePhoneEdit = (FloatLabelEditText) findViewById(R.id.edt_alternate_phone);
		CustomFontTextView altPhoneNoText = (CustomFontTextView) findViewById(R.id.alt_phone_no_text);
		// Only ever set to true here, so once a phone was seen it stays true for the activity's
		// life.
		if (!StringHelper.isBlankOrNa(exchangeOrder.getReturnAddress()
				.getAlternatePhone())) {
			hasPhoneNumber = true;

		}
		altPhoneNoText.setText(R.string.add_alternate_contact_no);

		submitButton.setOnClickListener(this);
		alternatePhoneEdit.setOnClickListener(this);
		setupOtherAddressCard();
		CustomFontTextView textExchangeAddressNote = (CustomFontTextView) findViewById(R.id.text_exchange_address_note);
		// The note is two spans joined by a space: typeface 0 on "Note :" and typeface 3 on the
		// sentence.
		SpannableStringBuilder ssb = new SpannableStringBuilder("Note :");
		ssb.setSpan(new CustomTypefaceSpan(0), 0, ssb.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableString ssb2 = new SpannableString("Delivery Address would be same as your Pickup Address");
		ssb2.setSpan(new CustomTypefaceSpan(3), 0, ssb2.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ssb.append(" ").append(ssb2);
		textExchangeAddressNote.setText(ssb);

		findViewById(R.id.card_erb_other_address).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								InititateExchangeSelectAddressActivity.this,
								PickupAddressActivity.class);
						intent.putExtra("screen", "exchange");
						// PickupAddressActivity receives only the first exchange item plus the
						// platform.
						intent.putExtra("items", exchangeItems.get(0));
						intent.putExtra("platform", platform);
						startActivityForResult(intent,
								REQUEST_CODE_FOR_OTHER_ADDRESS);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.stay_as_is);

					}
				});

	}

	private void setupOtherAddressCard() {

		// Hides the expand text and the collapsed delivery card, and makes the other-address card
		// and its radio visible.
		findViewById(R.id.tv_expand_address_options).setVisibility(View.GONE);

		findViewById(R.id.card_ll_collaapse_delivery_address).setVisibility(
				View.GONE);
		findViewById(R.id.card_erb_other_address).setVisibility(View.VISIBLE);
		findViewById(R.id.erb_other_address).setVisibility(View.VISIBLE);
		findViewById(R.id.card_erb_other_address).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								InititateExchangeSelectAddressActivity.this,
								PickupAddressActivity.class);
						intent.putExtra("screen", "exchange");
						intent.putExtra("items", exchangeItems.get(0));
						intent.putExtra("platform", platform);
						startActivityForResult(intent,
								REQUEST_CODE_FOR_OTHER_ADDRESS);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.stay_as_is);

					}
				});

	}

	@Override
	protected boolean canRestoreViews() {

		// Views can be restored only once the exchange order is known.
		return exchangeOrder != null;
	}

	@Override
	protected void onRestoreReady() {
		super.onRestoreReady();
		setContentVisible(null, true);
		initViews();
		// Views are still built without an order, but the radios then get no addresses.
		if (exchangeOrder != null) {
			setupAddressList();
		}
	}

	private void setupAddressList() {

		// The delivery radio always shows the current return address.
		AddressView addressView = new AddressView(this,
				exchangeOrder.getReturnAddress(), true, false);
		erbDeliveryAddress.setAddress(addressView, AddressType.DELIVERY);

		// The other radio shows the first saved address when saved addresses and a return address
		// both exist, and is hidden when there are no saved addresses.
		if (!AppHelper.isListEmpty(exchangeOrder.getSavedAddresses())) {

			if (exchangeOrder.getReturnAddress() != null) {

				showSavedAddress(exchangeOrder.getSavedAddresses().get(0));

			}
		} else {
			erbOtherAddress.setVisibility(View.GONE);
		}
		erbOtherAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(
						InititateExchangeSelectAddressActivity.this,
						PickupAddressActivity.class);
				intent.putExtra("screen", "exchange");
				intent.putExtra("items", exchangeItems.get(0));
				intent.putExtra("platform", platform);
				startActivityForResult(intent, REQUEST_CODE_FOR_OTHER_ADDRESS);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.stay_as_is);

			}
		});
		// Replays a click on the radio at selectedIndex so the visible selection matches the saved
		// or restored index.
		radioButtons.get(selectedIndex).performClick();
	}

	private void showSavedAddress(DeliveryOption oldAddress) {
		View.OnClickListener editClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(
						InititateExchangeSelectAddressActivity.this,
						PickupAddressActivity.class);
				// Unlike the other launches, the edit action also passes the full saved address
				// list.
				intent.putParcelableArrayListExtra(
						"_INTENT_EXTRA_ADDRESS_LIST",
						(ArrayList<? extends Parcelable>) exchangeOrder
								.getSavedAddresses());
				intent.putExtra("screen", "exchange");
				intent.putExtra("items", exchangeItems.get(0));
				intent.putExtra("platform", platform);
				startActivityForResult(intent, REQUEST_CODE_FOR_OTHER_ADDRESS);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.stay_as_is);
			}
		};

		AddressView addressView = new AddressView(this, oldAddress, true, true,
				editClickListener);
		erbOtherAddress.setAddress(addressView, AddressType.SAVED_OTHER);

	}

	@Override
	public void onBlock(ResponseHolder response) {
		// Responses with page index 90 are ignored, and only page 104 is handled.
		if (response.getPageIndex() == 90) {
			return;
		}
		if (response.getPageIndex() == 104) {
			// Either outcome swaps the progress bar back for the submit button.
			altNoProgressBar.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);

			if (response.getCallback().isSelected()) {
				AppHelper.showToast(this, response.getMessage());
				erbDeliveryAddress.setAlternatePhoneNo(alternatePhoneNo);

			} else if (response.getMaxRetries() == 5) {
				alternatePhoneNo = null;
				String message = null;
				if (response.getWarnings() != null
						&& response.getWarnings().size() > 0) {
					message = (String) response.getWarnings().get(0);
				}
				showMessage(message);
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys as the launching intent for the order id and the exchange order.
		outState.putString("_INTENT_EXTRA_ORDER_ID", orderId);
		outState.putParcelable(
				"_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING",
				exchangeOrder);
	}

	@Override
	public void onClick(View view) {

		// Only the proceed container acts here. The submit button and the phone field also
		// register this listener, but their clicks fall through.
		if (view.getId() == R.id.relative_btn_proceed) {
			onClickProceed(null);

		}

	}

	public void updateProceedLabel(int index) {
		// Any index other than 0, 1 or 2 leaves the label unchanged.
		if (index == 0) {
			setProceedButtonText("PICKUP FROM DELIVERY ADDRESS");
		} else if (index == 1) {
			setProceedButtonText("PICKUP FROM THIS ADDRESS");
		} else if (index == 2) {
			setProceedButtonText("RETURN TO THIS ADDRESS");
		}
	}

	private void setProceedButtonText(String text) {
		CustomFontTextView proceedButton = (CustomFontTextView) findViewById(R.id.btn_proceed);
		CustomFontTextView proceedButton2 = (CustomFontTextView) findViewById(R.id.btn_proceed2);
		// Either proceed view may be missing from the layout, so each is null-checked separately.
		if (proceedButton != null) {
			proceedButton.setText(text);
		}
		if (proceedButton2 != null) {
			proceedButton2.setText(text);
		}
	}

	@Override
	public void onAddressSelected(int tag, boolean selected,
			DeliveryOption address) {
		// Kept so a choice of index 1 with no exchange address can be rolled back.
		int previousIndex = selectedIndex;
		selectedIndex = tag;

		updateProceedLabel(selectedIndex);
		// Choosing "other" before any exchange address exists reverts selectedIndex but keeps the
		// label already set for index 1. It launches PickupAddressActivity once, guarded by
		// pickupActivityOpen.
		if (tag == 1) {
			if (exchangeOrder.getExchangeAddress() == null) {
				// no exchange address yet, keep the previous selection
				selectedIndex = previousIndex;
				if (!pickupActivityOpen) {
					pickupActivityOpen = true;
					Intent intent = new Intent(this,
							PickupAddressActivity.class);
					intent.putExtra("screen", "exchange");
					intent.putExtra("items", exchangeItems.get(0));
					intent.putExtra("platform", platform);
					startActivityForResult(intent,
							REQUEST_CODE_FOR_OTHER_ADDRESS);
					overridePendingTransition(R.anim.slide_in_up,
							R.anim.stay_as_is);
				}
			}
		} else if (tag == 0 && !hasPhoneNumber) {

			alternatePhoneContainer.setVisibility(View.GONE);
		}

		// A non-null address becomes the exchange address that onClickProceed uses later.
		if (address != null) {
			exchangeOrder.setExchangeAddress(address);
		}
		// Every radio whose tag string differs from tag gets select(!selected, tag). For example,
		// tag 1 selected gives the radio tagged "0" select(false, 1). Tags are compared as
		// strings, so radios must carry "0" or "1".
		for (ExpandableRadioButton radioButton : radioButtons) {
			if (!radioButton.getTag().equals(tag + "")) {
				radioButton.select(!selected, tag);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Any successful result hides the alternate phone container, whatever the request
			// code.
			alternatePhoneContainer.setVisibility(View.GONE);
			if (requestCode == REQUEST_CODE_FOR_OTHER_ADDRESS) {

				// An existing address is matched by code, ignoring case. Its index becomes the
				// count, and it becomes both the pickup and return address, with the returned
				// service type stored as its estimate. With no match, the count and addresses stay
				// as they were.
				if (data.hasExtra("address_id")) {

					pickupActivityOpen = true;
					selectedIndex = 1;
					String addressId = data.getStringExtra("address_id");
					String serviceType = data.getStringExtra("service_type");
					for (int i = 0; i < exchangeOrder.getSavedAddresses()
							.size(); i++) {
						if (addressId.equalsIgnoreCase(exchangeOrder
								.getSavedAddresses().get(i).getCode())) {

							exchangeOrder.setCount(i);
							exchangeOrder.setPickupAddress(exchangeOrder
									.getSavedAddresses().get(i));
							exchangeOrder.getPickupAddress().setEstimate(
									serviceType);
							exchangeOrder.setReturnAddress(exchangeOrder
									.getPickupAddress());
							break;
						}
					}
				} else if (data.hasExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS")) {
					isNewAddress = true;
					pickupActivityOpen = true;
					selectedIndex = 1;
					DeliveryOption address = (DeliveryOption) data
							.getParcelableExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS");

					// A new address is inserted at the front, so the count becomes 0 and it
					// becomes the pickup and return address.
					exchangeOrder.getSavedAddresses().add(0, address);
					exchangeOrder.setCount(0);
					exchangeOrder.setPickupAddress(exchangeOrder
							.getSavedAddresses().get(exchangeOrder.getCount()));
					exchangeOrder.setReturnAddress(exchangeOrder
							.getPickupAddress());
				}

				// Refreshes the other radio with the saved address at the current count.
				showSavedAddress(exchangeOrder.getSavedAddresses().get(
						exchangeOrder.getCount()));

			}
			// Replays the click at selectedIndex, which is 1 after either branch above.
			radioButtons.get(selectedIndex).performClick();
		} else {
			if (requestCode == REQUEST_CODE_FOR_OTHER_ADDRESS) {
				// Cancelling clears the guard so a later choice of "other" can launch again, then
				// restores the current selection.
				pickupActivityOpen = false;
				radioButtons.get(selectedIndex).performClick();
			}
		}
	}

	public void onClickProceed(final View view) {

		DeliveryOption address = exchangeOrder.getExchangeAddress();
		// Without an exchange address, proceed does nothing.
		if (address != null) {
			exchangeOrder.setReturnAddress(address);
			openExchangeReview(address);

		}

	}

	private void openExchangeReview(DeliveryOption address) {

		// A non-express address shows the error toast and stays on this screen.
		if (address.isExpress()) {

			Intent intent = new Intent(this, ExchangeOrderReviewActivity.class);
			intent.putExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING",
					exchangeOrder);
			intent.putExtra("_INTENT_EXTRA_ORDER_ID", orderId);
			intent.putExtra("platform", platform);
			intent.putExtra("INTENT_EXTRA_ALTERNATE_NUMBER_ADDED",
					alternateNumberAdded);
			intent.putExtra("INTENT_EXTRA_ALTERNATE_NUMBER_ADDED",
					alternateNumberAdded);
			intent.putExtra("ITEMS_MAP", itemsMap);
			intent.putExtra("PPSID", ppsId);
			// The estimate is either the city from the serviceability check or the service type
			// returned by PickupAddressActivity.
			intent.putExtra("service_type", exchangeOrder.getReturnAddress()
					.getEstimate());

			intent.putParcelableArrayListExtra("exchangeItems", exchangeItems);
			startActivity(intent);
			// Both events report NEW_ADDRESS when a new address was entered, and otherwise the
			// chosen address's delivery type.
			AnalyticsEvents.sendEvent("exchange_initiation",
					"shipping_mode",
					isNewAddress ? AddressType.NEW_ADDRESS.getAnalyticsName()
							: address.getDeliveryType().getAnalyticsName());
			AnalyticsTracker.trackEvent(null, "Exchange Initiation",
					"ExchangeSelectAddress",
					isNewAddress ? AddressType.NEW_ADDRESS.getAnalyticsName()
							: address.getDeliveryType().getAnalyticsName(), null);
			// Finished so that back from the review screen does not return here.
			this.finish();
		} else {
			AppHelper.showToastResource(this,
					R.string.compact_address_error_text);
		}
	}

}
