/*
 * Lets the user choose where a return is picked up from or sent to, then passes that choice to
 * ReturnOrderReviewActivity. On create it reads the order, items and platform from saved state or
 * intent extras. Unless an address collection is already held, it fetches one as request 90.
 * onBlock then builds a refund summary or asks for pickup eligibility (request 217), and
 * checkPincodeServiceability checks whether pickup works at the delivery address (request 218).
 * onRestoreReady builds the radio buttons from the shared addressCollection and clicks the one at
 * selectedIndex, which runs onAddressSelected; choosing another address goes through
 * PickupAddressActivity with request code 102, handled in onActivityResult.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.ChainedRequest.ResultCallback2;
import com.valvavo.android.config.AddressType;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.CategoryGroup;
import com.valvavo.android.model.Preferences;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.CheckoutInfo;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.ItemCollection;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.ProductSummary;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.ServiceTypeInfo;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.ParcelableMap;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.AddressView;
import com.valvavo.android.view.widget.ExpandableRadioButton;
import com.valvavo.android.view.widget.ExpandableRadioButton.OnAddressSelectedListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the address selection view for a return. Proceeds to ReturnOrderReviewActivity.
 */
public class InitiateReturnsSelectAddressActivity extends BaseActivity
		implements OnClickListener, OnAddressSelectedListener {

	private String orderId;
	private String orderReleaseId;
	private ReturnDetails orderDetail;
	private ArrayList<CartItemDetails> itemsToReturn;
	private CheckoutInfo addressCollection;
	/**
	 * Position in radioButtons of the chosen address: 0 is delivery, 1 is the other saved address
	 * and 2 is self-ship. It survives recreation through saveState and restoreState, before the
	 * views are rebuilt.
	 */
	private int selectedIndex = 0;
	private boolean alternateNumberPresent;
	private String alternatePhoneNo;
	private LinearLayout alternatePhoneContainer;
	private CustomFontTextView submitButton;
	private ProgressBar altNoProgressBar;
	private FloatLabelEditText alternatePhoneEdit;
	/**
	 * Read from the incoming extras and forwarded unchanged to the review screen.
	 */
	private HashMap<OrderItem2, OrderItem2> exchangedItemsMap;

	/**
	 * Read from the extras and sent with every pickup and serviceability request. When it is blank
	 * and the order has a ppsID, onBlock asks the server for pickup eligibility instead of
	 * building a refund summary locally.
	 */
	private String platform;

	private ExpandableRadioButton deliveryAddressRadio;
	private ExpandableRadioButton otherAddressRadio;
	private ExpandableRadioButton selfShipAddressRadio;

	/**
	 * Filled by initViews in a fixed order: delivery at 0, other at 1, and self-ship at 2 only
	 * once updateSelfShipAddress shows it. performClick by selectedIndex depends on this order.
	 */
	private ArrayList<ExpandableRadioButton> radioButtons = new ArrayList<ExpandableRadioButton>();

	/**
	 * While true, only the delivery card and an expand link are shown. The collapse card's click
	 * sets it to false, and nothing shown sets it back.
	 */
	private boolean addressCollapsed = true;
	private boolean newAddressSelected = false;
	/**
	 * Makes sure a tap on the other-address option, while no other address exists, opens the
	 * picker only once. It is cleared when the picker is cancelled.
	 */
	private boolean pickupLaunched = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returns_select_address);

		initToolbar();
		onDone();
		findViewById(R.id.btn_proceed).setOnClickListener(this);
		findViewById(R.id.btn_proceed2).setOnClickListener(this);
		findViewById(R.id.submit_button).setOnClickListener(this);

		// Saved state takes precedence over intent extras. Only this path restores
		// addressCollection; a fresh start leaves it null, so request 90 fetches it.
		if (savedInstanceState != null) {
			orderId = savedInstanceState.getString("_INTENT_EXTRA_ORDER_ID");
			orderReleaseId = savedInstanceState.getString("_INTENT_EXTRA_ORDER_RELEASE_ID");
			orderDetail = savedInstanceState.getParcelable("order_detail_for_return");
			itemsToReturn = savedInstanceState.getParcelableArrayList("_INTENT_EXTRA_ITEMS_TO_RETURN");
			alternateNumberPresent = savedInstanceState.getBoolean("_ALTERNATE_NUMBER_PRESENT");
			addressCollection = savedInstanceState.getParcelable("_INTENT_EXTRA_ADDRESS_COLLECTION");
			exchangedItemsMap = (HashMap) savedInstanceState.getParcelable("_INTENT_EXCHANGED_ITEMS_MAP");
			platform = savedInstanceState.getString("platform");

			// If no alternate number was recorded, the restored delivery address's alternate phone
			// is blanked, so initViews does not mark it as present again.
			if (!alternateNumberPresent && addressCollection != null) {
				addressCollection.getDeliveryAddress().setAlternatePhone("");
			}
		} else if (getIntent().getExtras() != null) {
			orderId = getIntent().getExtras().getString("_INTENT_EXTRA_ORDER_ID");
			orderReleaseId = getIntent().getExtras().getString("_INTENT_EXTRA_ORDER_RELEASE_ID");
			orderDetail = getIntent().getExtras().getParcelable("order_detail_for_return");
			itemsToReturn = getIntent().getExtras().getParcelableArrayList("_INTENT_EXTRA_ITEMS_TO_RETURN");
			exchangedItemsMap = (HashMap) getIntent().getExtras().getParcelable("_INTENT_EXCHANGED_ITEMS_MAP");
			platform = getIntent().getStringExtra("platform");

		}

		// 90: return review request
		onTaskRequested(90, null);
	}

	@Override
	public void executeResult(ChainedRequest request) {
		super.executeResult(request);
		// A network reply can arrive after the user has left the screen. Skipping onBlock then
		// keeps it from touching the views of a finishing activity.
		if (!isFinishingOrDestroyed()) {
			onBlock(request.getResponse());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenView(getIntent().getExtras(),
				"Return_SelectAddr/" + orderId,
				this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-out animation as the toolbar up arrow.
		overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
		finish();
	}

	/**
	 * Applies Actionbar customization
	 */
	private void onDone() {
		getSupportActionBar().setTitle(getString(R.string.initiate_return_activity_action_bar_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes the screen with the same slide-out as the back button.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Values are stored by position, and restoreState reads them back at indexes 0 to 4, so the
	 * two methods must change together.
	 */
	@Override
	protected Object saveState() {
		ArrayList<Object> objectArrayList = new ArrayList<>();
		objectArrayList.add(selectedIndex);
		objectArrayList.add(addressCollapsed);
		objectArrayList.add(newAddressSelected);
		objectArrayList.add(pickupLaunched);
		objectArrayList.add(addressCollection);
		return objectArrayList;
	}

	@Override
	protected void restoreState(Object obj) {
		ArrayList<Object>
				objectArrayList =
				(ArrayList)
						obj;
		// Each cast depends on the order used in saveState; a different order fails with a
		// ClassCastException.
		selectedIndex = (int) objectArrayList.get(0);
		addressCollapsed = (boolean) objectArrayList.get(1);
		newAddressSelected = (boolean) objectArrayList.get(2);
		pickupLaunched = (boolean) objectArrayList.get(3);
		addressCollection = (CheckoutInfo) objectArrayList.get(4);
	}

	/**
	 * Rebuilds radioButtons on every call, because onRestoreReady can run more than once per load:
	 * once from checkPincodeServiceability's finally block and again from its success callback. It
	 * requires addressCollection to hold a delivery address.
	 */
	private void initViews() {
		if (radioButtons == null) {
			radioButtons = new ArrayList<>();
		} else {
			radioButtons.clear();
		}

		deliveryAddressRadio = (ExpandableRadioButton) findViewById(R.id.erb_delivery_address);
		deliveryAddressRadio.bind(getString(R.string.delivery_address_radio_text), null, this);
		radioButtons.add(deliveryAddressRadio);

		// Tapping the collapsed delivery card expands the list to show the other address and, when
		// eligible, the self-ship option.
		findViewById(R.id.card_ll_collaapse_delivery_address).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addressCollapsed = false;
				updateAddressOptions();
			}
		});
		otherAddressRadio = (ExpandableRadioButton) findViewById(R.id.erb_other_address);
		otherAddressRadio.bind(getString(R.string.other_address_radio_text), null, this);
		radioButtons.add(otherAddressRadio);
		selfShipAddressRadio = (ExpandableRadioButton) findViewById(R.id.erb_self_ship_address);

		alternatePhoneContainer = (LinearLayout) findViewById(R.id.alternate_phone_no_container);
		submitButton = (CustomFontTextView) findViewById(R.id.submit_button);
		altNoProgressBar = (ProgressBar) findViewById(R.id.alt_no_progress_bar);
		alternatePhoneEdit = (FloatLabelEditText) findViewById(R.id.edt_alternate_phone);
		CustomFontTextView
				alternatePhoneNoText =
				(CustomFontTextView) findViewById(R.id.alt_phone_no_text);

		// Can only switch the flag on. A blank or NA phone leaves whatever value the flag already
		// had.
		if (!StringHelper.isBlankOrNa(addressCollection.getDeliveryAddress().getAlternatePhone())) {
			alternateNumberPresent = true;
		}
		alternatePhoneNoText.setText(R.string.add_alternate_contact_no);
		submitButton.setOnClickListener(this);
		alternatePhoneEdit.setOnClickListener(this);


		updateSelfShipAddress(addressCollection.getDeliveryAddress().isServiceable());
		updateAddressOptions();
	}

	private void updateSelfShipAddress(boolean serviceable) {
		// Self-ship is offered only when the feature is enabled, the address just checked cannot
		// be picked up from, and the collection has a self-ship address. For example, a
		// serviceable delivery address keeps the card hidden even when a self-ship address exists.
		if (AppHelper.isSelfShipEnabled(this) && !serviceable && addressCollection.getSelfShipAddress() != null) {
			findViewById(R.id.card_erb_self_ship_address).setVisibility(View.VISIBLE);
			selfShipAddressRadio.setVisibility(View.VISIBLE);

			String xmlTitle = addressCollection.getSelfShipTitle();

			selfShipAddressRadio.bind(getString(R.string.self_ship_address_radio_text),
					xmlTitle,
					InitiateReturnsSelectAddressActivity.this);

			AddressView
					selfShipAddView =
					new AddressView(InitiateReturnsSelectAddressActivity.this,
							addressCollection.getSelfShipAddress(),
							true,
							false);
			selfShipAddressRadio.setAddress(selfShipAddView, AddressType.SELFSHIP);

			// The contains check stops the self-ship button being added twice, since this method
			// runs from both initViews and updateAddressOptions.
			if (!radioButtons.contains(selfShipAddressRadio)) {
				radioButtons.add(selfShipAddressRadio);
			}

		} else {
			findViewById(R.id.card_erb_self_ship_address).setVisibility(View.GONE);
			selfShipAddressRadio.setVisibility(View.GONE);
		}
	}

	/**
	 * Both branches show btn_proceed2 and hide btn_proceed; they differ only in which address
	 * cards are visible.
	 */
	private void updateAddressOptions() {
		if (addressCollapsed) {
			otherAddressRadio.setVisibility(View.GONE);
			selfShipAddressRadio.setVisibility(View.GONE);
			findViewById(R.id.card_erb_self_ship_address).setVisibility(View.GONE);
			findViewById(R.id.card_erb_other_address).setVisibility(View.GONE);
			findViewById(R.id.tv_expand_address_options).setVisibility(View.VISIBLE);
			findViewById(R.id.card_ll_collaapse_delivery_address).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_proceed).setVisibility(View.GONE);
			findViewById(R.id.btn_proceed2).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.tv_expand_address_options).setVisibility(View.GONE);
			findViewById(R.id.card_ll_collaapse_delivery_address).setVisibility(View.GONE);
			findViewById(R.id.card_erb_other_address).setVisibility(View.VISIBLE);
			otherAddressRadio.setVisibility(View.VISIBLE);
			// Self-ship visibility is checked again here because the collapsed branch hides it
			// unconditionally.
			updateSelfShipAddress(addressCollection.getDeliveryAddress().isServiceable());
			findViewById(R.id.btn_proceed).setVisibility(View.GONE);
			findViewById(R.id.btn_proceed2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean canRestoreViews() {
		// A loaded address collection means the server data is already held, so onTaskRequested
		// can build the views without fetching.
		return addressCollection != null;
	}

	@Override
	protected void onRestoreReady() {
		super.onRestoreReady();
		setContentVisible(null, true);
		initViews();
		if (addressCollection != null) {
			setupDeliveryAddress();
		}
	}

	/**
	 * Sets up Delivery address and the saved pickup address
	 */
	private void setupDeliveryAddress() {
		AddressView deliveryAddView = new AddressView(this, addressCollection.getDeliveryAddress(), true, false);
		deliveryAddressRadio.setAddress(deliveryAddView, AddressType.DELIVERY);

		// The other address is shown only when there are saved addresses and one of them is set as
		// the other address. Otherwise that radio has no address, and selecting it opens the
		// picker through onAddressSelected.
		if (!AppHelper.isEmpty((List) addressCollection.getSavedAddresses()) && addressCollection.getOtherAddress() != null) {
			setupPickupAddress(addressCollection.getOtherAddress());
		}

		// Clicking the stored index replays the selection through onAddressSelected, which sets
		// the proceed label and the selected address. Index 2 works only if self-ship was added to
		// radioButtons.
		radioButtons.get(selectedIndex).performClick();
	}

	private void setupPickupAddress(DeliveryOption pickupOption) {

        // The edit action on the shown address reopens the picker for the first item to return.
        // The result comes back to onActivityResult as request 102.
        OnClickListener pickupAddressEditClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InitiateReturnsSelectAddressActivity.this, PickupAddressActivity.class);
                intent.putExtra("items", itemsToReturn.get(0));
                intent.putExtra("screen", "return");
				intent.putExtra("platform",platform);
                startActivityForResult(intent, 102);

            }
        };
        if (pickupOption != null) {
            AddressView pickupAddView = new AddressView(this, pickupOption, true, true, pickupAddressEditClickListener);
            otherAddressRadio.setAddress(pickupAddView, AddressType.SAVED_OTHER);
        } else {
            // With no address to show, the picker opens straight away.
            Intent intent = new Intent(InitiateReturnsSelectAddressActivity.this, PickupAddressActivity.class);
            intent.putExtra("items", itemsToReturn.get(0));
            intent.putExtra("screen", "return");
			intent.putExtra("platform",platform);
            startActivityForResult(intent, 102);

        }
    }

	/**
	 * For request 90, fetches the address collection, or builds the views directly if one is
	 * already held.
	 */
	protected void onTaskRequested(int requestCode, Object data) {
		if (requestCode == 90) {
			if (!canRestoreViews()) {
				requestReturnReview();
			} else {
				onRestoreReady();
			}
		}
	}

    /**
     * Sends the order's ppsID with the first item's SKU and seller partner id, using "19" when the
     * item has no seller partner id. The reply comes to onBlock as request 217, which replaces
     * addressCollection when its status code is 6.
     */
    private void requestPickupEligibility(){
        ApiEndpoint.getReturnRefunds.getApiUrl( InitiateReturnsSelectAddressActivity.this);
        JSONObject jsonObject=new JSONObject();
        JSONObject jSON=new JSONObject();
        try {
            jsonObject.put("ppsID", orderDetail.getTotals().getPpsId());
            jSON.put("skuID", itemsToReturn.get(0).getSku());
            jSON.put("sellerPartnerId", itemsToReturn.get(0).getSellerPartnerId()!=null ? itemsToReturn.get(0).getSellerPartnerId(): "19");
            jsonObject.put("item", jSON);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        CacheRouter.getInstance().fetchReturnRefunds(getApplicationContext(), jsonObject, getActivityKey(), (Object) addressCollection).setCallback(this).setRequestId(217).execute();
    }

	private void requestReturnReview() {

		if (SessionFlags.sessionActive) {
			Log.d("JB", "requesting for return review");
		}

		// With no items there is nothing to return, so nothing is fetched and no views are built.
		if (itemsToReturn == null || itemsToReturn.size() == 0) {
			return;
		}


		ArrayList<CartItemDetails> items = itemsToReturn;
		if (items == null || items.size() == 0) {
			finish();
			return;
		}


		// Sends the order detail. The reply reaches onBlock through executeResult with page index
		// 90.
		CacheRouter.getInstance().fetchReturnAddressCollection(getApplicationContext(), getActivityKey(), (Object) orderDetail).setCallback(this).setRequestId(90).execute();
	}

	@Override
	public void onBlock(ResponseHolder response) {
		if (response == null) {
			return;
		}
		// The response's page index carries the request id, which selects the branch below.
		int requestId = response.getPageIndex();
		switch (requestId) {
			case 90:
				// Here a max-retries value of 6 marks a usable address collection; any other value
				// shows the server's error.
				if (response != null && response.getMaxRetries() == 6) {
					addressCollection = (CheckoutInfo) response.getRawData();
					// With no platform and a non-blank ppsID, refund options come from the server
					// through request 217. Otherwise one refund summary is built from the order's
					// payment modes.
					if (StringHelper.isBlank(platform) && !StringHelper.isBlank(orderDetail.getTotals().getPpsId())){
						requestPickupEligibility();
					}else {
						ParcelableMap<String, String> payModes = orderDetail.getTotals().getPaymentModes();
						ProductSummary summary = new ProductSummary();

						ArrayList<ProductSummary> summaries = new ArrayList<>();

						// Payment modes are checked in a fixed order and the first non-blank one
						// wins: cod, creditCard, debitCard, netBanking, wallet, giftcard. For
						// example, an order with both cod and wallet set gets code NEFT and
						// message "Back to NEFT". Every message except NEFT is read from
						// mobile-apps storage under the title plus "_MSG", falling back to the
						// text shown.
						if (payModes != null) {
							if (!StringHelper.isBlank(payModes.get("cod"))) {
								summary.setCode("NEFT");
								summary.setTitle("NEFT");
								summary.setMessage("Back to NEFT");
							} else if (!StringHelper.isBlank(payModes.get("creditCard"))) {
								summary.setCode("CC");
								summary.setTitle("Credit Card");
								summary.setMessage(MobileAppsConfig.getMobileAppsStorage().getString(summary.getTitle() + "_MSG", "Back to Credit Card"));
							} else if (!StringHelper.isBlank(payModes.get("debitCard"))) {
								summary.setCode("DC");
								summary.setTitle("Debit Card");
								summary.setMessage(MobileAppsConfig.getMobileAppsStorage().getString(summary.getTitle() + "_MSG", "Back to Debit Card"));
							} else if (!StringHelper.isBlank(payModes.get("netBanking"))) {
								summary.setCode("NET");
								summary.setTitle("NET");
								summary.setMessage(MobileAppsConfig.getMobileAppsStorage().getString(summary.getTitle() + "_MSG", "Back to Bank"));
							} else if (!StringHelper.isBlank(payModes.get("wallet"))) {
								summary.setCode("WALLET");
								summary.setTitle("WALLET");
								summary.setMessage(MobileAppsConfig.getMobileAppsStorage().getString(summary.getTitle() + "_MSG", "Back to Wallet"));
							} else if (!StringHelper.isBlank(payModes.get("giftcard"))) {
								summary.setCode("GC");
								summary.setTitle("Gift Card");
								summary.setMessage(MobileAppsConfig.getMobileAppsStorage().getString(summary.getTitle() + "_MSG", "Back to GiftCard"));
							}
						}

						// The TAT key is built from the title set above for the payment mode.
						summary.setTat(MobileAppsConfig.getMobileAppsStorage().getString(summary.getTitle() + "_TAT", "Processed in 4 days"));
						// One summary is stored even when no mode matched. Its title is then null,
						// so the TAT key becomes "null_TAT" and the default "Processed in 4 days"
						// applies unless that key is stored.
						summaries.add(summary);
						addressCollection.setRefundSummaries(summaries);
					}
					// The progress bar may not be bound yet, because this can run before
					// initViews, so it is looked up here.
					if (altNoProgressBar == null) {
						altNoProgressBar = (ProgressBar) findViewById(R.id.alt_no_progress_bar);
					}
					altNoProgressBar.setVisibility(View.VISIBLE);
					// The views are built from checkPincodeServiceability, which also decides
					// whether pickup works at the delivery address.
					checkPincodeServiceability(addressCollection.getDeliveryAddress());
				} else {
					showErrorResponse(response);
				}
				break;
			case 217:
				if (response != null && response.getStatusCode() == 6) {
					// On status code 6 the eligibility reply replaces the whole address
					// collection; other codes leave it unchanged.
					addressCollection = (CheckoutInfo) response.getRawData();
				}
				break;
			// Handles the reply to an alternate phone number update. The spinner is hidden and the
			// submit button shown again whatever the outcome.
			case 104:
				altNoProgressBar.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				// On success (max retries 6) the server message is shown and the number is put on
				// the delivery address view. On status 5 the pending number is dropped and the
				// first warning, or a generic error, is shown on the phone field.
				if (response.getMaxRetries() == 6) {
					AppHelper.showToast(this, response.getMessage());

					deliveryAddressRadio.setAlternatePhoneNo(alternatePhoneNo);
				} else if (response.getStatusCode()==5) {
                    alternatePhoneNo=null;
					if (response.getWarnings() != null && response.getWarnings().size() > 0) {
						showErrorAndFocus(response.getWarnings().get(0), alternatePhoneEdit);
					} else {
						showErrorAndFocus(null, alternatePhoneEdit);
					}
				}
                break;
		}
	}

	/**
	 * Checks whether pickup is available at the given address and refreshes the views with the result.
	 */
	private void checkPincodeServiceability(final DeliveryOption pickupOption) {
		try {
			// Only the first item to return is described. Its preferences, SKU, warehouse and
			// values form the single entry of the items array.
			Preferences preferences = itemsToReturn.get(0).getPreferences();
			JSONObject
					itemDetails =
					new JSONObject();

			itemDetails.put("pincode", pickupOption.getPincode());

			JSONArray items = new JSONArray();
			JSONObject items_obj = new JSONObject();

			// Flags are sent as the strings "true" or "false", not as JSON booleans.
			items_obj.put("isHazmat", String.valueOf(preferences.isHazmat()));
			items_obj.put("isLarge", String.valueOf(preferences.isLarge()));
			items_obj.put("isJewellery", String.valueOf(preferences.isJewellery()));
			items_obj.put("isFragile", String.valueOf(preferences.isFragile()));
			items_obj.put("codEnabled", String.valueOf(preferences.isCodEnabled()));
			items_obj.put("openBoxPickupEnabled", String.valueOf(preferences.isOpenBoxPickupEnabled()));
			items_obj.put("tryAndBuyEnabled", String.valueOf(preferences.isTryAndBuyEnabled()));
			items_obj.put("isReturnable", "true");
			items_obj.put("procurementTimeInDays", "0");

			JSONArray availableInWarehouses = new JSONArray();
			availableInWarehouses.put(itemsToReturn.get(0).getWarehouse());

			items_obj.put("availableInWarehouses", availableInWarehouses);
			items_obj.put("skuId", itemsToReturn.get(0).getSku());
			items_obj.put("codValue", itemsToReturn.get(0).getCodValue());
			items_obj.put("itemValue", itemsToReturn.get(0).getItemValue());

			items.put(items_obj);
			itemDetails.put("items", items);
			// Fixed client, payment-mode and service-type values mark this as a return
			// serviceability check for the shipment in orderReleaseId.
			itemDetails.put("clientId", "4603");
			itemDetails.put("consolidationEnabled", "false");
			itemDetails.put("paymentMode", "ONLINE");
			itemDetails.put("serviceType", "RETURN");
			itemDetails.put("shippingMethod", itemsToReturn.get(0).getShippingMethod());
			itemDetails.put("shipmentId", orderReleaseId);
			itemDetails.put("platform", platform);
			ChainedRequest
					request =
					CacheRouter.getInstance().fetchAddressServiceability(this,
							itemDetails,
							getActivityKey(),
							itemsToReturn.get(0).getSku());
			// This request has its own callback, so its reply is handled below rather than in
			// onBlock.
			request.setRequestId(218)
					.setCallback(new ResultCallback2() {

						@Override
						public void executeResult(ChainedRequest request) {
							if (!isFinishingOrDestroyed()) {
								if (request.isSuccess()) {
									ItemCollection
											itemCollection =
											(ItemCollection)
													request.getResponse()
															.getRawData();
									if (itemCollection != null) {
										// If pickup is unavailable, the address is set to
										// self-ship, the self-ship option is offered, the
										// collection's delivery address gets the same service type
										// and message, and a toast asks for another address.
										pickupOption.setServiceable(itemCollection.isPickupAvailable());

										if (!itemCollection.isPickupAvailable()) {
                                            pickupOption.setServiceType("SELF_SHIP");
                                            pickupOption.setServiceMessage("Pick up not available at this address");
                                            updateSelfShipAddress(itemCollection.isPickupAvailable());
                                            addressCollection.getDeliveryAddress().setServiceType("SELF_SHIP");
                                            addressCollection.getDeliveryAddress().setServiceMessage("Pick up not available at this address");
                                            Toast.makeText(InitiateReturnsSelectAddressActivity.this, "Please select another address", Toast.LENGTH_SHORT).show();
                                        } else {

											// If pickup is available, the first listed service
											// type is copied to the address, so at least one is
											// expected in that case.
											pickupOption.setServiceType(((ServiceTypeInfo) itemCollection.getServiceTypes()
													.get(0))
													.getServiceType());
										}
									}

									altNoProgressBar.setVisibility(View.GONE);
									// Rebuilds the views so the radio buttons show the updated
									// serviceability.
									onRestoreReady();

								} else {
									// On failure with a response, the spinner is hidden and the
									// server's error message is shown in an alert.
									if (request.getResponse() != null) {
										altNoProgressBar.setVisibility(View.GONE);
										showAlertMessage(request.getResponse().getErrorMessage());
									}
								}
							}
						}
					});
			request.execute();
		} catch (JSONException je) {
			// Any failure while building the request marks the address as not serviceable, so
			// onClickProceed will refuse it.
			pickupOption.setServiceable(false);
			pickupOption.setServiceMessage("Pick up not available at this address");
		} catch (Exception e) {
			pickupOption.setServiceable(false);
			pickupOption.setServiceMessage("Pick up not available at this address");
		} finally {
			// The finally block builds the views at once, before the network reply, so the screen
			// appears while the check runs; the success callback builds them again.
			onRestoreReady();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onCreate reads back. selectedIndex and the view toggles are
		// saved through saveState instead.
		outState.putString("_INTENT_EXTRA_ORDER_ID", orderId);
		outState.putBoolean("_ALTERNATE_NUMBER_PRESENT", alternateNumberPresent);
		outState.putParcelableArrayList("_INTENT_EXTRA_ITEMS_TO_RETURN", itemsToReturn);
		outState.putParcelable("_INTENT_EXTRA_ADDRESS_COLLECTION", addressCollection);
		outState.putString("_INTENT_EXTRA_ORDER_RELEASE_ID", orderReleaseId);
		outState.putParcelable("order_detail_for_return", orderDetail);
		outState.putParcelable("_INTENT_EXCHANGED_ITEMS_MAP", (Parcelable) exchangedItemsMap);
		outState.putString("platform", platform);
	}

	@Override
	public void onClick(View view) {
		// Proceed acts only once addressCollection is loaded. The analytics label is the button's
		// text, which updateProceedLabel sets from the selected option.
		if ((view.getId() == R.id.btn_proceed || view.getId()==R.id.btn_proceed2) && addressCollection != null) {
			onClickProceed(null);
			AnalyticsEvents.sendEvent("return_initiation", "shipping_mode", ((CustomFontTextView)view).getText().toString());
		}
	}

	/**
	 * Any index outside 0 to 2 leaves the current text unchanged.
	 */
	public void updateProceedLabel(int selectedIndex) {
		if (selectedIndex == 0) {
			setProceedButtonText("PICKUP FROM DELIVERY ADDRESS");
		} else if (selectedIndex == 1) {
			setProceedButtonText("PICKUP FROM THIS ADDRESS");
		} else if (selectedIndex == 2) {
			setProceedButtonText("RETURN TO THIS ADDRESS");
		}
	}

	private void setProceedButtonText(String s) {
		CustomFontTextView proceedBtn = ((CustomFontTextView) findViewById(R.id.btn_proceed));
		CustomFontTextView proceedBtn2 = ((CustomFontTextView) findViewById(R.id.btn_proceed2));
		// The null checks let this run even when the layout lacks one of the two buttons.
		if (proceedBtn!=null) {
			proceedBtn.setText(s);
		}
		if (proceedBtn2!=null) {
			proceedBtn2.setText(s);
		}
	}

	@Override
	public void onAddressSelected(int clickedIndex,
			boolean
			isChecked,
			DeliveryOption address) {
		int prevSelectedIndex = selectedIndex;
		selectedIndex = clickedIndex;
		// The label follows the click even if the index is reverted below because no other address
		// exists yet.
		updateProceedLabel(selectedIndex);

		// A null address leaves the previous selection in the collection.
		if (address != null) addressCollection.setSelectedAddress(address);

		if (clickedIndex == 1) {
			if (addressCollection.getOtherAddress() == null) {
				// With no other address, the selection falls back to the previous index and the
				// picker is launched. onActivityResult then sets index 1 on success, or clicks the
				// previous button again on cancel.
				selectedIndex = prevSelectedIndex;

				if (!pickupLaunched) {
					pickupLaunched = true;
					Intent intent = new Intent(InitiateReturnsSelectAddressActivity.this,
							PickupAddressActivity.class);
					intent.putExtra("screen", "return");
					intent.putExtra("platform",platform);
					intent.putExtra("items", itemsToReturn.get(0));
					startActivityForResult(intent,
							102);
				}
			}
		} else if (clickedIndex == 0 && !alternateNumberPresent) {

		} else if (clickedIndex == 2) {
			alternatePhoneContainer.setVisibility(View.GONE);
		}

		// Each button whose tag string differs from the clicked index receives the opposite of
		// isChecked. For example, when index 1 is clicked, the button tagged "0" is updated.
		for (ExpandableRadioButton erb : radioButtons) {
			if (!erb.getTag()
					.equals("" + clickedIndex)) {
				erb.select(!isChecked, clickedIndex);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Any successful result hides the alternate phone entry.
			alternatePhoneContainer.setVisibility(View.GONE);
			// 102: pickup address selection
			if (requestCode == 102) {

				// The picker replies in one of two ways. With address_id, an existing saved
				// address is matched case-insensitively and given the returned service type. If
				// nothing matches, the selection stays unchanged.
				if (data.hasExtra("address_id")) {
					pickupLaunched = true;
					selectedIndex = 1;
					String addressid = data.getStringExtra("address_id");
					String serviceType = data.getStringExtra("service_type");
					for (int i = 0; i < addressCollection.getSavedAddresses()
							.size(); i++) {
						if (addressid.equalsIgnoreCase(((DeliveryOption) addressCollection.getSavedAddresses()
								.get(i))
								.getAddressId())) {
							((DeliveryOption) addressCollection.getSavedAddresses()
									.get(i))
									.setServiceType(serviceType);
							addressCollection.setSelectedAddressIndex(i);
							addressCollection.setOtherAddress((DeliveryOption) addressCollection.getSavedAddresses()
									.get(i));
							addressCollection.setSelectedAddress(addressCollection.getOtherAddress());
							break;
						}

					}
				} else if (data.hasExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS")) {
					if (altNoProgressBar == null) {
						altNoProgressBar = (ProgressBar) findViewById(R.id.alt_no_progress_bar);
					}
					altNoProgressBar.setVisibility(View.VISIBLE);

					pickupLaunched = true;
					selectedIndex = 1;
					DeliveryOption pickupOption = (DeliveryOption) data.getParcelableExtra("_INTENT_EXTRA_CHOOSEN_ADDRESS");

					addressCollection.getSavedAddresses()
							.add(0, pickupOption);
					addressCollection.setSelectedAddressIndex(0);
					addressCollection.setOtherAddress((DeliveryOption) addressCollection.getSavedAddresses()
							.get(addressCollection.getSelectedAddressIndex()));
					addressCollection.setSelectedAddress(addressCollection.getOtherAddress());
					updateSelfShipAddress(pickupOption.isServiceable());

					alternatePhoneContainer.setVisibility(View.GONE);
				}

				// The address now at the selected saved index is shown on the other-address
				// button.
				setupPickupAddress((DeliveryOption) addressCollection.getSavedAddresses()
						.get(addressCollection.getSelectedAddressIndex()));
			}
			// Clicking index 1 runs onAddressSelected, which now finds an other address and so
			// does not reopen the picker.
			radioButtons.get(selectedIndex).performClick();

		} else {
			if (requestCode == 102) {
				// Cancelling the picker lets it open again later, and clicks the previous choice
				// so the radio group shows it as checked.
				pickupLaunched = false;
				radioButtons.get(selectedIndex).performClick();
			}
		}
	}

	public void onClickProceed(View clickedView) {
		// Only a selected address marked as serviceable may go on to review; otherwise the compact
		// address error toast is shown.
		DeliveryOption deliveryOption = addressCollection.getSelectedAddress();
		if(deliveryOption != null) {
			if (deliveryOption.isServiceable()) {
				Intent intent = new Intent(InitiateReturnsSelectAddressActivity.this, ReturnOrderReviewActivity.class);
				intent.putExtra("INTENT_EXTRA_RETURN_ADDRESS_OBJECT",
						deliveryOption);
				intent.putExtra("_INTENT_EXTRA_ORDER_ID", orderId);
				intent.putExtra("_INTENT_EXTRA_ORDER_RELEASE_ID", orderReleaseId);
				intent.putExtra("_INTENT_EXTRA_PAYMENT_GATEWAY", "" + addressCollection.getPaymentGateway());
				intent.putExtra("platform", platform);
				// Refund modes are passed to the review screen as the product summaries of a
				// CategoryGroup.
				CategoryGroup refundMode = new CategoryGroup();
				refundMode.setProductSummaries(addressCollection.getRefundModes());
				intent.putExtra("_INTENT_EXTRA_REFUND_MODE", refundMode);
				intent.putExtra("INTENT_EXTRA_ITEM_TO_RETURN", itemsToReturn);
				intent.putExtra("OrderDetail", orderDetail);
				intent.putExtra("service_type", addressCollection.getSelectedAddress().getServiceType());
				intent.putExtra("_INTENT_EXCHANGED_ITEMS_MAP", exchangedItemsMap);
				startActivity(intent);
				// Analytics reports NEW_ADDRESS while newAddressSelected is set, and otherwise the
				// chosen option's delivery type.
				AnalyticsTracker.trackEvent(null,
						"Return Initiation",
						"SelectAddress", (newAddressSelected ?
								AddressType.NEW_ADDRESS :
								deliveryOption.getDeliveryType()).getAnalyticsName(), null);
		}else{
				AppHelper.showToastResource(this, R.string.compact_address_error_text);
			}

		} else {

			AppHelper.showToastResource(this, R.string.compact_address_error_text);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
