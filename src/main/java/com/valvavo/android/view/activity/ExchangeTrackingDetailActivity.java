/*
 * Shows the tracking details of one exchange. onCreate reads the return and order ids from the
 * launching intent. loadDetail, an override of the base activity, either reuses a ReturnDetail
 * kept across recreation through getSavedState and restoreState, or requests it from the
 * return-tracking endpoint with the return id as crmNumber. handleResponse takes the parsed result
 * under request code 122, stores it in returnDetail and fills the summary views, or shows errors.
 * A contact line under the summary holds two links, and a custom movement method routes their
 * touches to handleContactLink for email or phone.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.api.ApiEndpoints;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.parser.ExchangeTrackingDetailParser;
import com.valvavo.android.session.SessionManager;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.ReturnDetail;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.adapter.ReturnItemsAdapter;

import java.util.ArrayList;

public class ExchangeTrackingDetailActivity extends BaseActivity {
	/**
	 * Null until a successful response arrives or state is restored. hasReturnDetail and
	 * loadDetail decide between reuse and a network request on this field alone.
	 */
	private ReturnDetail returnDetail;
	private String returnId;
	private String orderId;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_tracking_detail_activity);
		initToolbar();
		// returnId feeds both the action bar title and the crmNumber query parameter. An extra
		// missing from the intent leaves the field null.
		returnId = getIntent().getStringExtra("_INTENT_EXTRA_RETURN_ID");
		orderId = getIntent().getStringExtra("_INTENT_EXTRA_ORDER_ID");
	}

	@Override
	protected boolean hasReturnDetail() {
		return returnDetail != null;
	}

	@Override
	protected Object saveState() {
		// Wraps the detail in a one-element list, and restoreState reads index 0 back, so both
		// methods must keep this layout. A null detail is stored as well; after restore it leaves
		// hasReturnDetail false, so a fresh request is made.
		final ArrayList list = new ArrayList();
		list.add(returnDetail);
		return list;
	}

	@Override
	protected void restoreState(final Object object) {
		// Precondition: object must be the list built by getSavedState. Any other type throws
		// ClassCastException here.
		returnDetail = (ReturnDetail) ((ArrayList) object).get(0);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		setupActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Home closes the screen, but the item is still passed to super and super's result is
		// returned.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void setupActionBar() {
		AppUtils.setActionBarShadow(getSupportActionBar(), false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A null or empty returnId falls back to the fixed English title. Otherwise the id is
		// substituted into the formatted title resource.
		if (!StringUtils.isEmpty(returnId)) {
			setToolbarTitle(String.format(getString(R.string.exchange_order_detail_activity_action_bar_title), returnId));
		} else {
			setToolbarTitle("Exchange Details");
		}

		setToolbarSubtitle(null);
	}

	@Override
	protected void loadDetail(final int responseId, final Object request) {
		// Reusing restored data avoids a second network call after the activity is recreated.
		if (hasReturnDetail()) {
			onRestoreReady();
		} else {
			// The request code 122 must match the case in handleResponse, or the response is
			// ignored there.
			requestDetail(ApiEndpoints.getReturnTrackingOrderDetail.getUrl(this) + "?crmNumber=" + returnId, 122);
		}
	}

	private void requestDetail(final String url, final int responseCode) {
		// The activity registers itself as listener, so the parsed result comes back through
		// handleResponse.
		new ApiRequest(this).setUrl(url, getRequestHeaders()).setRequestCode(responseCode).setListener(this)
				.setParser(new ExchangeTrackingDetailParser()).execute();
	}

	@Override
	protected void onRestoreReady() {
		// Precondition: returnDetail is non-null, because every field below reads from it.
		findViewById(R.id.loading_view).setVisibility(View.GONE);
		findViewById(R.id.layout_order_summary).setVisibility(View.VISIBLE);

		fillShippingAddress();

		((TextView) findViewById(R.id.txtv_exchange_initiated_on)).setText(returnDetail.getInitiatedOn());
		((TextView) findViewById(R.id.txtv_exchange_by)).setText(returnDetail.getExchangeBy());
		ReturnItemsAdapter returnItemsAdapter = new ReturnItemsAdapter(this,
				returnDetail.getItems());
		final ListView listView = (ListView) findViewById(R.id.listview_summary);
		listView.setAdapter(returnItemsAdapter);

		setupContactLink();
	}

	private void fillShippingAddress() {
		// Without a shipping address these views keep whatever text the layout gives them. The
		// second address line joins city and pincode with one space; for example, "Delhi" and
		// "110001" give "Delhi 110001".
		if (returnDetail.getShippingAddress() != null) {
			((TextView) findViewById(R.id.txtv_shipping_name)).setText(returnDetail.getShippingAddress().getName());
			((TextView) findViewById(R.id.txtv_address1)).setText(returnDetail.getShippingAddress().getAddress());
			((TextView) findViewById(R.id.txtv_address2)).setText(returnDetail.getShippingAddress().getCity() + " "
					+ returnDetail.getShippingAddress().getPincode());
			((TextView) findViewById(R.id.txtv_mobile)).setText(returnDetail.getShippingAddress().getMobile());
		}

	}

	private void setupContactLink() {
		TextView tvContact = (TextView) findViewById(R.id.tv_clarification_contact);
		tvContact.setClickable(true);
		// Replaces the default link handling so the links never open their href. Instead, the
		// touch is mapped to a character offset and any ClickableSpan at that offset is handled
		// here.
		tvContact.setMovementMethod(new LinkMovementMethod() {
			@Override
			public boolean onTouchEvent(final TextView widget, final Spannable buffer,
					final MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					// Converts the touch point from view coordinates to text-layout coordinates:
					// padding is subtracted and scroll is added. For example, x = 50 with 10 px of
					// total left padding and no scroll gives layout x = 40.
					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();

					x += widget.getScrollX();
					y += widget.getScrollY();

					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

					// A press selects the link's text so it shows as highlighted. A release sends
					// a URLSpan's URL to handleContactLink. Returning true for both means super
					// never sees these events, so the default URL launch never runs.
					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							if (link[0] instanceof URLSpan)
								handleContactLink(((URLSpan) link[0]).getURL());
						} else if (action == MotionEvent.ACTION_DOWN) {
							Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
									buffer.getSpanEnd(link[0]));
						}

						return true;
					} else {
						// A touch outside any link clears the selection and then falls through to
						// the default behaviour.
						Selection.removeSelection(buffer);
					}
				}

				return super.onTouchEvent(widget, buffer, event);
			}
		});
		StringBuffer sbContactOptions = new StringBuffer(
				"In case of further clarification you can write back at ");
		SessionManager sessionManager = SessionManager.getInstance(this);
		// The hrefs are markers, not real destinations: handleContactLink only checks whether the
		// URL contains "EMAIL" or "PHONE". The visible text comes from SessionManager's support
		// email and phone.
		String actualMail = "<font color=#222222><u><a href='http://EMAIL'>"
				+ sessionManager.getSupportEmail() + "</a></u></font>";
		String actualPhone = "<font color=#222222><a href='http://PHONE'>" + sessionManager.getSupportPhone()
				+ "</a></font>";
		sbContactOptions.append(actualMail).append(" or call us at ").append(actualPhone);
		tvContact.setText(Html.fromHtml(sbContactOptions.toString()));
	}

	private void handleContactLink(final String link) {
		// Substrings are checked in the order FAQ, EMAIL, PHONE, and the first match wins. A link
		// that matches none of them does nothing.
		if (link.contains("FAQ")) {
			String url = AppUtils.getFullUrl(SessionManager.getInstance(this).getFaqUrl());
			openWebPage(url, "FAQ");
		} else if (link.contains("EMAIL")) {
			// ACTION_SENDTO with a mailto: URI, shown through a chooser so the user picks the mail
			// app.
			Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setData(Uri.parse("mailto:" + SessionManager.getInstance(this).getSupportEmail()));
			startActivity(Intent.createChooser(email, "Send Email"));
		} else if (link.contains("PHONE")) {
			// The call is placed only when AppUtils.isSimReady reports true; otherwise only a
			// toast appears.
			if (AppUtils.isSimReady(this)) {
				AppUtils.makeCall(this, SessionManager.getInstance(this).getSupportPhone());
			} else {
				AppHelper.showToast(this, "Either sim card is not available or not ready for the call.");
			}
		}
	}

	@Override
	public void handleResponse(final ApiResponse response) {
		super.handleResponse(response);
		switch (response.getRequestCode()) {
		case 122:
			// The loading view is hidden for every outcome of request 122.
			findViewById(R.id.loading_view).setVisibility(View.GONE);
			// Status 6 with non-null data fills the views. Status 6 with null data, or any status
			// other than 5, shows the common error. Status 5 shows the server's own error list.
			if (response.getStatus() == 6) {
				returnDetail = (ReturnDetail) response.getData();
				if (returnDetail != null) {
					onRestoreReady();
				} else {
					showMessage(getResources().getString(R.string.common_error_msg));
				}
			} else if (response.getStatus() == 5) {
				showResponseErrors(response);
			} else {
				showMessage(getResources().getString(R.string.common_error_msg));
			}
			break;

		default:
			break;
		}
	}

	private void showResponseErrors(ApiResponse response) {
		String errorMsg = null;
		// Messages are joined with no separator; for example, errors "A" and "B" show as "AB".
		if (response.getErrors() != null && response.getErrors().size() > 0) {
			for (int i = 0; i < response.getErrors().size(); i++) {
				if (errorMsg == null) {
					errorMsg = (String) response.getErrors().get(i);
				} else {
					errorMsg += (String) response.getErrors().get(i);
				}
			}
		}
		Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
	}

}
