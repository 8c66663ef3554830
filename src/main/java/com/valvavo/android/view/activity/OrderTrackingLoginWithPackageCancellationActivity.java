/*
 * Lets a guest find an order by number and email and opens the package-cancellation detail screen
 * for it. It uses the same layout as the other tracking screen and fills the order number and the
 * email from deep-link extras. After validation it sends request id 71 to the seller-center order
 * endpoint through CacheRouter, with an OrderResponseParser built from the remote-config messages.
 * onBlock then unlocks the form and either opens the first returned ReturnDetails or shows a
 * message. onResume closes the screen for a logged-in user.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomAutoCompleteOrderNoTextView;
import com.valvavo.android.parser2.OrderResponseParser;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.adapter.RecentOrdersAdapter;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class OrderTrackingLoginWithPackageCancellationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in setupViews only while still null and attached to the order-number field; the
	 * recent-orders icon opens its dropdown.
	 */
	private RecentOrdersAdapter adapter;
	private CustomAutoCompleteOrderNoTextView orderNoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_track_login);
		initToolbar();
		this.setupViews();
	}

	private void setupViews() {
		this.findViewById(R.id.track_order_layout).setOnClickListener(this);
		this.findViewById(R.id.recent_orders_icon).setOnClickListener(this);
		// If the saved-orders preference is missing or empty, the recent-orders icon is removed
		// from the layout.
		String saved_email = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.order_tracker_saved_orders), "");
		if (StringUtils.isEmpty(saved_email)) {
			this.findViewById(R.id.recent_orders_icon).setVisibility(View.GONE);
		}
		orderNoView = (CustomAutoCompleteOrderNoTextView) findViewById(R.id.edt_order_no);
		// The cast requires the field's direct parent to be a RelativeLayout, whose background
		// changes with focus.
		orderNoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.theme_searchview_expanded_orange);
				} else {
					((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
				}
			}
		});
		// Fills the order number from the order_no_frm_deeplink extra when the extra is present
		// and non-empty.
		if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("order_no_frm_deeplink"))) {
			orderNoView.setText(getIntent().getStringExtra("order_no_frm_deeplink"));
		}
		// the "ot" link names the email the order was placed with
		if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("order_email_frm_deeplink"))) {
			((FloatLabelEditText) findViewById(R.id.edt_order_tracker_email)).setText(getIntent().getStringExtra("order_email_frm_deeplink"));
		}
		String savedOrders = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.order_tracker_saved_orders), "");
		String[] orders = savedOrders.split(getString(R.string.order_tracker_saved_orders_separator));
		if (adapter == null) {
			adapter = new RecentOrdersAdapter(this);
		}
		orderNoView.setAdapter(adapter);
		// The loading overlay starts hidden; showLoading and hideLoading toggle it around the
		// request.
		this.findViewById(R.id.loading_view).setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Only sets up the toolbar's up button and title; no menu items are inflated.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.setToolbarTitle(getResources().getString(R.string.order_tracker_login_title));
		this.getSupportActionBar().setDisplayShowTitleEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes this screen, and the item still reaches the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a user who has since logged in leaves the guest form.
		if (AppUtils.isLoggedIn(this)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.track_order_layout:
				if (validateInput()) {
					// Connectivity is checked only after validation passes, and the form is locked
					// only once the request is about to go out.
					if (!AppUtils.isNetworkAvailable(this)) {
						this.showMessage("Internet not available. Please check your network settings.");
						return;
					} else {
						showLoading();
						// Both values are trimmed, then form-encoded, so "12 34" becomes "12+34"
						// and "@" becomes "%40" in the URL.
						String orderNo = ((AutoCompleteTextView)findViewById(R.id.edt_order_no)).getText().toString().trim();
						String eamil = ((FloatLabelEditText)findViewById(R.id.edt_order_tracker_email)).getText().toString().trim();
						try {
							orderNo = URLEncoder.encode(orderNo,"utf-8");
							eamil = URLEncoder.encode(eamil,"utf-8");
							// The request goes to the seller-center order endpoint; onBlock
							// matches its reply by the value 71.
							requestOrderDetails(ApiEndpoint.getOrderDetailsSellerCenter.getApiUrl(this)+"/"+orderNo+"?email="+eamil,71);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.recent_orders_icon:
				// The dropdown takes its width from the field's parent row, so the suggestions
				// line up with the whole row.
				orderNoView.setDropDownWidth(((RelativeLayout) orderNoView.getParent()).getMeasuredWidth());
				orderNoView.showDropDown();
				break;
			default:
				break;
			}
	}
	private void requestOrderDetails(String url, int reqId) {

		// The parser is built from the remote-config messages, and this activity is set as the
		// callback for the request with the given id.
		CacheRouter.getInstance().fetchWithListener(this, url, getActivityKey(), null, new OrderResponseParser(RemoteConfig.getInstance(this).getMessages()))
				.setCallback(this)
				.setRequestId(reqId)
				.execute();
	}

	/**
	 * Runs the same checks in the same order as the other screen, but reports failures through
	 * showMessage and not as field errors. The order number is checked as typed, without trimming,
	 * and the label and required text come from the remote-config messages.
	 */
	private boolean validateInput() {
		AutoCompleteTextView orderNo = (AutoCompleteTextView) findViewById(R.id.edt_order_no);
		FloatLabelEditText emailId = (FloatLabelEditText) findViewById(R.id.edt_order_tracker_email);
		MessagesModel messageModel = RemoteConfig.getInstance(this).getMessages();
		if (StringUtils.isEmpty(orderNo.getText().toString())) {
			this.showMessage("Order Number : Required field");
			return false;
		} else if (StringUtils.isEmpty(emailId.getText().toString())) {
			this.showMessage(messageModel.getEmail().getLabel() + " : " + messageModel.getEmail().getMessages().getRequiredMessage());
			return false;
		} else if (!AppUtils.matchesPattern(emailId.getText().toString().trim(),
				"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
			// Uses the same email pattern as the other screen: a trimmed value with no
			// dot-separated part after the "@" fails.
			this.showMessage(messageModel.getEmail().getLabel() + " : " + getString(R.string.invalid_email));
			return false;
		}

		return true;
	}
	@Override
	public void onBlock(ResponseHolder response) {
		super.onBlock(response);
		// Page index 71 matches the id passed to setRequestId for the order request; other values
		// are left to the base class.
		switch (response.getPageIndex()) {
			case 71:
				// The form is unlocked first, so every holder with page index 71 re-enables the
				// inputs.
				hideLoading();
				// A getMaxRetries value of 6 carries a raw list of ReturnDetails. A non-empty list
				// opens its first entry, an empty list shows the holder's message, and a null list
				// only unlocks the form.
				if (response.getMaxRetries() == 6) {
					ArrayList<ReturnDetails> list = (ArrayList<ReturnDetails>)response.getRawData();
					if(list != null){

						if(list.size() > 0){
							openOrderDetail(list.get(0));

						}else{
							showMessage(response.getMessage());
						}

					}
				} else if (response.getMaxRetries() == 5) {
					String message = null;
					// Warnings are joined with no separator, so "A" then "B" give "AB". With no
					// warnings, the toast falls back to the holder's message.
					if(response.getWarnings()!=null && response.getWarnings().size()>0) {
						for (int i = 0; i < response.getWarnings().size(); i++) {
							if(message == null){
								message = response.getWarnings().get(i);
							}else{
								message = message + response.getWarnings().get(i);
							}


						}
					}

				// a server error (code and message) comes as the holder's message
				Toast.makeText(this,message != null ? message : response.getMessage(), Toast.LENGTH_LONG).show();

			} else {
				// Any other value shows the generic error text.
				showMessage(this.getResources().getString(R.string.common_error_msg));
			}
			break;

		}
	}
	private void openOrderDetail(ReturnDetails orderDetail) {
		// Passes the ReturnDetails object and the trimmed email. The inputs were locked during the
		// request, so this email matches the one that was sent.
		Intent intent = new Intent(this, OrderTrackingOrderDetailWithPackageCancelationActivity.class);
		intent.putExtra("order_detail_obj", orderDetail);
		intent.putExtra("order_detail_guest_email", ((FloatLabelEditText) findViewById(R.id.edt_order_tracker_email)).getText().toString().trim());
		this.startActivity(intent);
	}

	private void showLoading() {
		this.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		this.findViewById(R.id.track_order_layout).setClickable(false);
		this.findViewById(R.id.track_order_layout).setEnabled(false);
		this.findViewById(R.id.recent_orders_icon).setClickable(false);
		this.findViewById(R.id.edt_order_no).setEnabled(false);
		this.findViewById(R.id.edt_order_tracker_email).setEnabled(false);
	}

	private void hideLoading() {
		this.findViewById(R.id.loading_view).setVisibility(View.GONE);
		this.findViewById(R.id.track_order_layout).setClickable(true);
		this.findViewById(R.id.track_order_layout).setEnabled(true);
		this.findViewById(R.id.recent_orders_icon).setClickable(true);
		this.findViewById(R.id.edt_order_no).setEnabled(true);
		this.findViewById(R.id.edt_order_tracker_email).setEnabled(true);
	}

	@Override
	public void onStart () {
		super.onStart();
		// Reported on every start with the launching intent's extras and this activity passed
		// along.
		AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Track Order Guest", this);
	}

}
