/*
 * Shows the order confirmation screen after checkout and reports the completed order to several
 * analytics trackers. onCreate reads the order detail and shipment group from the saved state or
 * the launching intent, and populateOrderItems copies the shipment's items and totals into
 * orderData. onPostCreate then calls showOrderFrame, which fills the message rows, the payment
 * summary table, the address, the rating, share and verify cards and the recommendations, and then
 * sends the screen and purchase events. Two request/response chains end in onBlock: a wallet link
 * request that starts a transaction for a result, followed by a status update once that result is
 * RESULT_OK. Rating bar input opens a QuestionnaireFragment whose answers come back through
 * onCounts and are reported again in onDestroy.
 */
package com.valvavo.android.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.FbEvents;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.broadcasts.BroadcastListener;
import com.valvavo.android.broadcasts.BroadcastManager;
import com.valvavo.android.cart.CartHorizontalListFragment;
import com.valvavo.android.cart.RecommendationAdapter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.Address2;
import com.valvavo.android.model.ProductInfo;
import com.valvavo.android.model.Question;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.model.response.address.ContactInfo;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.ItemCache;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.CountsListener;
import com.valvavo.android.view.adapter.OrderedItemsAdapter;
import com.valvavo.android.view.fragment.QuestionnaireFragment;
import com.valvavo.android.view.fragment.RenderFragment;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.MynacoScreenBuilder;
import com.jalrafen.mynaco.builders.MynacoWidgetBuilder;
import com.jalrafen.mynaco.builders.resultset.Entity;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.api.PhonePeInitException;
import com.valdano.android.sdk.api.builders.TransactionRequestBuilder;
import com.valdano.android.sdk.base.model.TransactionRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, touches and rating changes, takes responses through BroadcastListener
 * and onBlock, and takes questionnaire answers through CountsListener.onCounts. Most view state
 * depends on orderData being set before showOrderFrame runs.
 */
public class ThankYouActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		RatingBar.OnRatingBarChangeListener, BroadcastListener, CountsListener {

	/**
	 * Used as the fragment tag for the recommendation fragment, so that setupRecommendations finds
	 * the retained instance again after the activity is recreated.
	 */
	private static final String CLASS_NAME = "com.valvavo.android.view.activity.ThankYouActivity";

	private SharedPreferences preferences;

	/**
	 * Editor for the default preferences; onCreate uses it once to blank the stored title and gift
	 * wrap values.
	 */
	private SharedPreferences.Editor preferencesEditor;

	private CustomFontTextView textRateUs;
	private CustomFontTextView textRefer;
	private CustomFontTextView thankYouMessageText;

	/**
	 * Receives one TextView for each entry of orderData.getDiscountAmountList(), appended by
	 * addOrderItemViews.
	 */
	private LinearLayout orderContainer;

	/**
	 * Receives one inflated row per HTML message in orderData.getReviewCount(); it is hidden when
	 * there are none.
	 */
	private LinearLayout codMessageContainer;

	private ListView orderItemsList;

	/**
	 * Created only on the first renderPaymentSummary call that has items, then reused on later
	 * calls.
	 */
	private OrderedItemsAdapter orderItemsAdapter;

	private RatingBar ratingBar;

	/**
	 * Saved and restored through the "rating_given" bundle key. When true, renderPaymentSummary
	 * shows the success card in place of the rating card, and sendFeedbackAnalytics skips the
	 * BigData rating event.
	 */
	private boolean ratingGiven;

	/**
	 * Central model for the screen. populateOrderItems fills its item list and totals from the
	 * shipment group, and onBlock can replace it with a response's raw data. Many getters here
	 * carry values that the setter names do not suggest; see populateOrderItems for the mapping.
	 */
	private ProductDetail2 orderData;

	private Context appContext;

	/**
	 * Shipment group passed with the intent or restored from the bundle; it is the source of the
	 * rebuilt item list, totals and address bundle.
	 */
	private ShipmentGroup orderItems;

	/**
	 * Null until hasRatingQuestions creates an empty map during rendering. showRatingFeedback
	 * writes the first question's rating into it, and onCounts replaces it with the
	 * questionnaire's full answer map.
	 */
	private HashMap<String, Integer> ratingsByQuestion;

	private CartHorizontalListFragment recommendationFragment;

	/**
	 * Request code for the wallet transaction activity; onActivityResult acts only on results that
	 * carry this code.
	 */
	public final int phonePeRequestCode = 10002;

	private TextView shareText;
	private TextView shareSubText;
	private TextView shareCta;
	private FrameLayout shareLayout;
	private int counter = 0;

	/**
	 * Spinner created by updatePhonePeStatus; onBlock dismisses it when any response arrives.
	 */
	private ProgressDialog progressDialog;

	private boolean flag = false;

	/**
	 * Link response from the request numbered 161; startPhonePeTransaction reads its email,
	 * nickname and mobile number fields.
	 */
	private ContactInfo phonePeData;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Sets up the layout, restores or reads the order data, rebuilds the item list and wires
		// the listeners. Rendering waits for onPostCreate. Both the order detail and the shipment
		// group must be present, because populateOrderItems dereferences both.
		super.onCreate(savedInstanceState);
		appContext = this;
		setContentView(R.layout.card_order_confirmation);
		// As an instant app, the rate, share, contact and continue controls are swapped for an
		// install prompt.
		if (InstantApps.isInstantApp(this)) {
			showInstallPrompt();
		}
		// The keys here match those written in onSaveInstanceState. Restored data takes priority
		// over the intent extras.
		if (savedInstanceState != null) {
			ratingGiven = savedInstanceState.getBoolean("rating_given");
			orderData = savedInstanceState.getParcelable("thankyou_data");
			orderItems = savedInstanceState.getParcelable("orderItems");
		} else {
			// A first launch reads the order detail and shipment group from the intent extras
			// under their own key names, which differ from the saved-state keys.
			final Bundle extras = getIntent().getExtras();
			orderData = extras.getParcelable("paymemt_thank_you_data");
			orderItems = extras.getParcelable("order_items");
		}
		setupToolbar();

		// Registered here and removed in onDestroy, so this activity receives broadcasts for its
		// whole lifetime.
		BroadcastManager.getInstance().addListener(this);

		// For guests, any data filled in during checkout is moved under the stored guest e-mail
		// key before the screen is built.
		if (!AppHelper.isLoggedIn(this)) {
			migrateGuestData();
		}

		// Must run before any rendering, because it clears and refills orderData's item list and
		// sets the totals that renderPaymentSummary and the analytics read.
		populateOrderItems(orderItems);

		orderData.getDeliveryNote();

		findViewById(R.id.btn_continue_shopping).setOnClickListener(this);
		textRateUs = (CustomFontTextView) findViewById(R.id.text_rate_us);
		textRefer = (CustomFontTextView) findViewById(R.id.text_reffer);
		thankYouMessageText = (CustomFontTextView) findViewById(R.id.txtv_thank_you_message);
		orderContainer = (LinearLayout) findViewById(R.id.linear_thank_you_order);
		codMessageContainer = (LinearLayout) findViewById(R.id.linear_cod_message);
		orderItemsList = (ListView) findViewById(R.id.list_order_items);
		ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		shareText = (TextView) findViewById(R.id.t_share_text);
		shareSubText = (TextView) findViewById(R.id.t_share_sub_text);
		shareCta = (TextView) findViewById(R.id.t_share_cta);
		shareLayout = (FrameLayout) findViewById(R.id.rel_share);
		findViewById(R.id.btn_track_product).setOnClickListener(this);
		findViewById(R.id.thank_phone).setOnClickListener(this);
		findViewById(R.id.thank_email).setOnClickListener(this);
		findViewById(R.id.thank_faq).setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
		textRateUs.setOnClickListener(this);
		textRefer.setOnClickListener(this);
		findViewById(R.id.card_thank_email).setOnClickListener(this);
		findViewById(R.id.card_thank_phone).setOnClickListener(this);
		findViewById(R.id.card_thank_faq).setOnClickListener(this);
		findViewById(R.id.rel_text_reffer).setOnClickListener(this);
		findViewById(R.id.rel_rate_us).setOnClickListener(this);
		shareCta.setOnClickListener(this);

		// The referral row appears only when the referral feature is enabled; its click opens the
		// referral screen.
		if (AppHelper.isReferEnabled(this)) {
			findViewById(R.id.rel_text_reffer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rel_text_reffer).setVisibility(View.GONE);
		}

		// Clears the stored title and gift wrap values and commits synchronously, so later readers
		// of the default preferences see the empty strings.
		preferences = PreferenceManager.getDefaultSharedPreferences(ThankYouActivity.this);
		preferencesEditor = preferences.edit();
		preferencesEditor.putString("title", "");
		preferencesEditor.putString(AppConstants.giftWrapKey, "");
		preferencesEditor.commit();
		// Static flag on RenderFragment, set each time this screen is created.
		RenderFragment.shouldRefresh = true;
		if (savedInstanceState == null && orderData == null) {
			return;
		}

	}

	/**
	 * updates the share section from the configured messages
	 */
	private void updateShareSection() {

		// Reads six strings from the "messages" config group, each defaulting to an empty string
		// when it is absent.
		final String shareImage = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_image", "");
		final String shareCta = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_cta", "");
		final String shareUrl = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_url", "");
		final String shareText = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_text", "");
		final String shareTitle = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_title", "");
		final String shareSubTitle = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_sub_title", "");

		// The section needs an image, a call-to-action and at least one of URL or text. For
		// example, an image and a CTA with only the text set still show the section, while a
		// missing image hides it even when everything else is set.
		if (StringHelper.isEmpty(shareImage) || StringHelper.isEmpty(shareCta) || (StringHelper.isEmpty(shareUrl) && StringHelper.isEmpty(shareText))) {
			findViewById(R.id.view_seprator_share).setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.view_seprator_share).setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			// Title and subtitle are shown even when empty; only the CTA is upper-cased.
			this.shareText.setText(shareTitle);
			this.shareSubText.setText(shareSubTitle);
			this.shareCta.setText(shareCta.toUpperCase());
			// Resolves the image key against shareLayout so the request can be sized to that view.
			final String shareImageKey = ImageLoader2.getInstance().getEngine().resolve(shareImage, shareLayout);
			final ImageLoadListener shareImageListener = new ImageLoadListener();
			// The bitmap overload shows the section and uses the bitmap as its background. The
			// key-only overload hides both the section and its separator, so the section stays
			// visible only when a bitmap is delivered.
			shareImageListener.setCallback(new ImageLoadListener.Callback2() {
				@Override
				public void onLoaded(final String imageKey, final Bitmap bitmap) {
					if (bitmap != null) {
						if (findViewById(R.id.view_seprator_share) != null) {
							findViewById(R.id.view_seprator_share).setVisibility(View.VISIBLE);
						}
						if (shareLayout != null) {
							shareLayout.setVisibility(View.VISIBLE);
							shareLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
						}
					}
				}

				@Override
				public void onLoaded(final String imageKey) {
					if (shareLayout != null) {
						shareLayout.setVisibility(View.GONE);
					}
					if (findViewById(R.id.view_seprator_share) != null) {
						findViewById(R.id.view_seprator_share).setVisibility(View.GONE);
					}
				}
			});
			ImageLoader2.load(ImageLoader2.requestManager(this), shareImageListener, shareImageKey);
			// The label joins the customer id and the order number with "|"; the click handler
			// sends the same label under a "Clicked" action.
			AnalyticsEvents.sendEvent("share", "Shown |CheckoutResult", AppHelper.getCustomerId(this) + "|" +
					orderData.getDeliveryNote());
		}
	}

	/**
	 * populates the views with order data received from server
	 */
	private void populateOrderScreen() {
		// The item rows and the COD messages are appended to their containers without clearing
		// them first, so each call of this method adds another set of rows. The payment summary
		// table, by contrast, is cleared in renderPaymentSummary.
		addOrderItemViews();
		showCodMessages();
		setThankYouMessage();
		if (orderData != null && orderData.getAdditionalInfo() != null) {
			onOrderLoaded();
		}
		// Renders the payment summary for orderData; the summary also refreshes the rating, share
		// and verify cards.
		onRestoreReady();
		// Clears the cached cart widget contents in the background, because the order has been
		// placed.
		new CartWidgetRefreshTask(this).execute();
		sendScreenLoadEvent();
		// Sent for every call, whereas the purchase event below is sent only when the payment
		// label (getCareInfo) is non-blank.
		BigDataEvents.sendOrderSuccess(this, orderData);
		setupRecommendations();
		if (orderData != null && !StringHelper.isBlank(orderData.getCareInfo())) {
			AppsFlyerEvents.trackPurchase(getApplicationContext(), "af_purchase", "successful", orderData.getColour(),
					orderData.getCareInfo(), orderData.getImageUrl(), orderData.getSizes(), orderData.getDeliveryNote(),
					orderData.getWarranty(), orderData.getSummaryText(), orderData.getSubtitle(),
							AppHelper.getCustomerId(ThankYouActivity.this));
		}
	}

	private void setThankYouMessage() {
		// Uses the remote "thank_you_message" value, with the string resource as its default. If
		// the result is empty, the text from the layout is kept.
		if (thankYouMessageText != null) {
			final String commonDataValue = RemoteConfig.getInstance(this).getMessages()
					.getCommonDataValue("thank_you_message", getString(R.string.thank_you_message));
			if (!StringHelper.isEmpty(commonDataValue)) {
				thankYouMessageText.setText(commonDataValue);
			}
		}
	}

	private void trackOrderAnalytics() {
		// Runs only when there is at least one ordered item. getCategory holds the item quantity,
		// and Integer.parseInt throws on a non-numeric value; both callers catch that exception,
		// so the rest of the loop and the checkout push are skipped.
		if (orderData != null && orderData.getSizes() != null && orderData.getSizes().size() > 0) {
			for (final ProductInfo productInfoOrder : orderData.getSizes()) {
				AnalyticsTracker.onProductAction(AnalyticsTracker.createProduct(productInfoOrder.getSize(), productInfoOrder.getTitle(),
						productInfoOrder.getImageUrl(), productInfoOrder.getBrand(), productInfoOrder.getColor(),
						Integer.parseInt(productInfoOrder.getCategory()), ""),
						AnalyticsTracker.createPurchaseAction(orderData.getDeliveryNote(), orderData.getColour(),
								orderData.getShortDescription(), orderData.getWarranty()));
			}
			// The customer type label depends on the login state at the time of the call.
			final String customerType = AppHelper.isLoggedIn(this) ? "LoggedIn User" : "Guest User";
			EcommerceTracker.pushCheckoutComplete(orderData.getSizes(), orderData, customerType);
		}
	}

	/**
	 * adds the mesage for cod in the layout if any
	 */
	private void showCodMessages() {
		// Each entry of getReviewCount() must be a String holding HTML. The confirmation text is
		// shown only when there is at least one message.
		if (orderData != null && orderData.getReviewCount() != null && orderData.getReviewCount().size() > 0) {
			findViewById(R.id.txtv_confirmation).setVisibility(View.VISIBLE);
			codMessageContainer.setVisibility(View.VISIBLE);
			for (int index = 0; index < orderData.getReviewCount().size(); index++) {
				codMessageContainer.addView(createCodMessageView(index));
			}
		} else {
			findViewById(R.id.txtv_confirmation).setVisibility(View.GONE);
			codMessageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * adds order item views to the order item container
	 */
	private void addOrderItemViews() {
		// Adds nothing when the list is null or empty; the container then keeps whatever it
		// already holds.
		final int orderItemViewCount;
		if (orderData != null && orderData.getDiscountAmountList() != null) {
			orderItemViewCount = orderData.getDiscountAmountList().size();
			if (orderItemViewCount > 0) {
				for (int index = 0; index < orderItemViewCount; index++) {
					orderContainer.addView(createOrderItemView(index));
				}
			}
		}
	}

	/**
	 * creates the view for a cod message
	 * 
	 * @param index
	 *            position of the message in the list
	 * @return the layout to be added to container
	 */
	private LinearLayout createCodMessageView(final int index) {
		// Inflated with a null parent, so the layout_* attributes on the XML root are not applied;
		// the row takes the container's default layout params when it is added.
		final LinearLayout codMessage = (LinearLayout) getLayoutInflater().inflate(R.layout.cod_message, null);
		final CustomFontTextView codMessageTextView = (CustomFontTextView) codMessage.findViewById(R.id.txtv_cod_message);
		if (codMessageTextView != null) {
			codMessageTextView.setText((Html.fromHtml((String) orderData.getReviewCount().get(index))));
		}
		return codMessage;
	}

	/**
	 * Builds the row in code with the regular font. getDimension returns pixels, which is why the
	 * size is set in COMPLEX_UNIT_PX.
	 */
	private TextView createOrderItemView(final int index) {
		final TextView orderItemView;

		orderItemView = new TextView(this);
		orderItemView.setTypeface(FontLoader.instance.regular);
		orderItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
		final LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		textParam.gravity = Gravity.CENTER_VERTICAL;
		// Only the first entry gets the accent colour; later entries keep the default text colour.
		if (index == 0) {
			orderItemView.setTextColor(getResources().getColor(R.color.text_color_22));
		}
		// Each list entry must be a CharSequence, otherwise the cast throws ClassCastException.
		orderItemView.setText((CharSequence) orderData.getDiscountAmountList().get(index));
		orderItemView.setLayoutParams(textParam);

		return orderItemView;
	}

	@Override
	protected void onRestoreReady() {
		renderPaymentSummary(orderData);
	}

	@Override
	protected boolean canRestoreViews() {
		return orderData != null;
	}

	@Override
	protected void restoreState(final Object data) {
		orderData = (ProductDetail2) data;
	}

	@Override
	protected Object saveState() {
		return orderData;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenView(getIntent().getExtras(), "CheckoutResult", this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setToolbarTitle(getResources().getString(R.string.thanks_page_title));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setSubtitleText(null);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		// Runs after onCreate has rebuilt orderData. The frame is filled and shown first; any
		// exception from the two analytics calls is then caught and dropped, so a malformed number
		// in the order data stops only the tracking and not the screen.
		super.onPostCreate(savedInstanceState);
		if (orderData != null) {
			showOrderFrame();
			try {
				trackOrderAnalytics();
				sendAnalyticsData();
			} catch (Exception e) {

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The up arrow takes the same path as the back key, so it leaves for the main activity
		// once no fragment is stacked.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBlock(final ResponseHolder response) {
		super.onBlock(response);
		hideProgressDialog();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (response.getPageIndex()) {
		// When getMaxRetries() is 6, the raw data replaces orderData and the whole order frame is
		// populated again, including the analytics. When it is 5, the getRequestId() text is shown
		// as a toast.
		case 48:

			hideProgressDialog();

			if (response.getMaxRetries() == 6) {
				orderData = (ProductDetail2) response.getRawData();
				if (orderData != null) {
					showOrderFrame();
					try {
						trackOrderAnalytics();
						sendAnalyticsData();
					} catch (Exception e) {

					}
				}
			} else if (response.getMaxRetries() == 5) {
				Toast.makeText(this, response.getRequestId(), Toast.LENGTH_LONG).show();
			}
			break;
		// 162 is the number that updatePhonePeStatus passes to setRequestId. Here the Address2 raw
		// data is saved as the link status and the linked state is shown; any other
		// getMaxRetries() value shows the getRequestId() text.
		case 162:
			if (response.getMaxRetries() == 6) {
				final Address2 address = (Address2) response.getRawData();
				if (address != null) {
					AppHelper.saveLinkStatus(this, address);
					onDone();
				}
			} else {
				AppHelper.showMessage(this, response.getRequestId());
			}
			break;
		// 161 is the number that startPhonePeLinking passes to setRequestId. Here the contact data
		// is stored in phonePeData and saved, and then the transaction activity is started.
		case 161:
			if (response.getMaxRetries() == 6) {
				phonePeData = (ContactInfo) response.getRawData();
				if (phonePeData != null) {
					AppHelper.saveLinkData(this, phonePeData);
					startPhonePeTransaction();
				}
			} else {
				AppHelper.showMessage(this, response.getRequestId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * show order details view
	 */
	private void showOrderFrame() {
		// The frame becomes visible only after it has been populated.
		populateOrderScreen();
		findViewById(R.id.frame_thank).setVisibility(View.VISIBLE);
	}

	public void onDone() {
		// Replaces the "yes" text with a tick image and the confirmation text after the link
		// status has been saved.
		findViewById(R.id.img_yes).setVisibility(View.VISIBLE);
		findViewById(R.id.text_yes).setVisibility(View.GONE);
		((CustomFontTextView) findViewById(R.id.text_phone_pe)).setText("Done, Your PhonePe account linked successfully");

		AnalyticsEvents.sendEvent("Checkout", "LinkPhonePeComplete");
	}

	public void startPhonePeTransaction() {
		// Builds the request from the link response: the email field becomes the data, the
		// nickname the checksum and the mobile number the URL. An empty email shows an error in
		// place of the request, and an init exception from the SDK simply ends the method.
		TransactionRequest request;

		if (!StringHelper.isEmpty(phonePeData.getEmail())) {
			request = new TransactionRequestBuilder().setData(phonePeData.getEmail()).setChecksum(phonePeData.getNickname())
					.setUrl(phonePeData.getMobileNumber()).build();
			try {
				startActivityForResult(PhonePe.getTransactionIntent(this, request), phonePeRequestCode);
			} catch (final PhonePeInitException e) {
				return;
			}
		} else {
			AppHelper.showMessage(this, "Unable to link , Please try again later");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for this request code continues the chain; a cancelled or failed result
		// leaves the link card as it is.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == phonePeRequestCode) {
			if (resultCode == RESULT_OK) {
				updatePhonePeStatus("linked");
			}
		}
	}

	public void updatePhonePeStatus(final String status) {
		// Shows a non-cancellable spinner, then sends the status update as request 162, whose
		// response reaches onBlock.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Updating...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// Consumes the camera and search keys while the dialog is up; every other key
				// passes on to the dialog.
				if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false; // let it go on
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_spinner_for_progressbar));
		progressDialog.show();

		ChainedRequest chainRequest = CacheRouter.getInstance().updatePhonePeWalletStatus(this, buildPhonePeStatusJson(), getActivityKey())
				.setCallback(this).setRequestId(162);
		if (chainRequest != null) {
			chainRequest.execute();
		} else {
			AppHelper.showMessage(this, "Could not update phonePe status. Please try again later!");
		}
	}

	private JSONObject buildPhonePeStatusJson() {
		// The transaction id comes from the default preferences and is empty when nothing has been
		// stored.
		final JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("transactionId", getPhonePeTransactionId());
			jsonData.put("walletName", "phonepe");
		} catch (JSONException e) {
			Log.e("JSONException occured", "");
		}
		return jsonData;
	}

	private String getPhonePeTransactionId() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getString("phonepe_trancationid", "");
	}

	@Override
	public void onBackPressed() {
		// An open questionnaire is popped first. Otherwise the main activity is brought forward
		// with CLEAR_TOP and SINGLE_TOP, which clears the activities above it and reuses an
		// existing instance, and this screen finishes with a slide-out animation.
		final FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
		} else {
			final Intent mainIntent = new Intent(this, ValvavoMainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtra("is_from_thank_you_screen", true);
			mainIntent.putExtra("is_from_thank_you_page", true);
			mainIntent.putExtra("move_to_home_screen", true);
			startActivity(mainIntent);
			finish();
			overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
		}
	}

	private void sendFeedbackAnalytics() {
		// Called from onDestroy with the answer count as the event value. If the questionnaire was
		// opened but onCounts never arrived, the map holds only the first question's rating from
		// showRatingFeedback, so that single answer is reported. The BigData event is skipped when
		// ratingGiven is set, because onCounts already sent it.
		if (ratingsByQuestion != null && ratingsByQuestion.keySet().size() > 0) {
			AnalyticsEvents.sendEvent("transaction_feedback", "feedback_submitted",
					ratingsByQuestion.keySet().size());
			AnalyticsTracker.trackEvent(null, "transaction_feedback", "feedback_submitted",
					Integer.toString(ratingsByQuestion.keySet().size()));
			if (!ratingGiven) {
				BigDataEvents.sendRatingSuccess(this, ratingsByQuestion, orderData.getDeliveryNote());
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Several ids have both a text and a card or row variant that share one case.
		switch (v.getId()) {
		case R.id.btn_continue_shopping:
			onBackPressed();
			AnalyticsTracker.trackEvent(getIntent().getExtras(), "Checkout ", "ContinueShopping");
			break;

		case R.id.btn_track_product:
			// Opens order tracking with the order number and the e-mail from the default
			// preferences, which is empty when none is stored.
			Intent intent = new Intent(this, OrderTrackingOrderDetailWithPackageCancelationActivity.class);
			intent.putExtra("product_store_order_id", orderData.getDeliveryNote());
			intent.putExtra("product_store_order_id", orderData.getDeliveryNote());
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			final String email = preferences.getString("user_email_id_key", "");
			intent.putExtra("order_email_from_thanku", email);
			startActivity(intent);
			AnalyticsEvents.sendEvent("thank_you_page", "order", "order_details");
			AnalyticsTracker.trackEvent(null, "thank_you_page", "order", "order_details");
			overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
			break;

		case R.id.btn_verify:
			// The verify button's listener is attached only by updateAccountVerifyCard, and only
			// when the verify card is visible. The "screen" preference records where the
			// verification started.
			AppPreferences.getInstance().putString("screen", "thankyou");
			NavigationHelper.openVerify(this, "");

			break;

		case R.id.thank_email:
		case R.id.card_thank_email:
			// ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps, addressed to the
			// support address from remote config.
			final Intent intent1 = new Intent(Intent.ACTION_SENDTO);
			intent1.setData(Uri.parse("mailto:" + RemoteConfig.getInstance(this).getSupportEmail()));

			startActivity(Intent.createChooser(intent1, "Send Email"));

			AnalyticsEvents.sendEvent("thank_you_page", "user_query", "email");
			AnalyticsTracker.trackEvent(null, "thank_you_page", "user_query", "email");
			break;

		case R.id.thank_faq:
		case R.id.card_thank_faq:
			// Opens the remote FAQ URL, after formatUrl, in the in-app web page.
			final String url = AppHelper.formatUrl(RemoteConfig.getInstance(this).getFaqUrl());

			openWebPage(url, "FAQ");

			AnalyticsEvents.sendEvent("thank_you_page", "user_query", "FAQ");
			AnalyticsTracker.trackEvent(null, "thank_you_page", "user_query", "FAQ");
			break;

		case R.id.thank_phone:
		case R.id.card_thank_phone:
			// The call starts only when a SIM is ready, but the event is sent either way.
			if (AppHelper.isSimReady(this)) {
				AppHelper.callNumber(this, RemoteConfig.getInstance(this).getSupportPhone());

			} else {
				showMessage("Either sim card is not available or not ready for the call.");
			}
			AnalyticsEvents.sendEvent("thank_you_page", "user_query", "call");
			AnalyticsTracker.trackEvent(null, "thank_you_page", "user_query", "call");
			break;

		case R.id.rating_bar:
			showRatingFeedback();
			break;

		case R.id.text_rate_us:
		case R.id.rel_rate_us:
			// Both this event and the referral event pass the order number, so they need orderData
			// to be set.
			openPlayStore();
			AnalyticsTracker.trackEvent(getIntent().getExtras(), "Thank You", "RateThisApp",
					orderData.getDeliveryNote(), null);
			AnalyticsEvents.sendEvent("thank_you_page", "user_experience_related_events", "rate_us");
			break;

		case R.id.text_reffer:
		case R.id.rel_text_reffer:
			openReferralScreen();
			AnalyticsTracker.trackEvent(getIntent().getExtras(), "Thank You", "ReferAFriend",
					orderData.getDeliveryNote(), null);
			AnalyticsEvents.sendEvent("thank_you_page", "user_experience_related_events", "refer_a_friend");
			break;

		case R.id.t_share_cta:
			onShareClicked();
			AnalyticsEvents.sendEvent("share", "Clicked |CheckoutResult", AppHelper.getCustomerId(this) + "|" +
					orderData.getDeliveryNote());
			break;
		default:
			break;
		}
	}

	private void onShareClicked() {
		// Sharing requires a network; without one only a message is shown, while the click event
		// is still sent.
		if (AppHelper.isNetworkAvailable(this)) {
			shareOrder();
		} else {
			showMessage(getString(R.string.error_internet_not_working));
		}
	}

	/**
	 * Displays a question fragment to give feedback
	 */
	public void showRatingFeedback() {
		// The float rating is truncated, so 3.5 stars becomes 3. That value is stored as the
		// answer to the first question and also used as the questionnaire's starting position.
		// ratingsByQuestion must already exist and the question list must be non-empty.
		final int rating = (int) ratingBar.getRating();
		final QuestionnaireFragment questFrag = new QuestionnaireFragment();
		ratingsByQuestion.put(((Question) orderData.getQuestions().get(0)).getQuestion(), rating);
		questFrag.setQuestions(orderData.getQuestions());
		questFrag.setInitialPosition(rating);
		// The fragment is retained across configuration changes and reports back through onCounts.
		// It goes on the back stack under "question", so back or up pops it before leaving the
		// screen.
		questFrag.setRetainInstance(true);
		questFrag.setListener(this);
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_up, R.anim.exit_out_bottom)
				.add(R.id.frame_thank, questFrag, "question").addToBackStack("question").commitAllowingStateLoss();
		AnalyticsEvents.sendEvent("transaction_feedback", "feedback_initiated");
		AnalyticsTracker.trackEvent(null, "transaction_feedback", "feedback_initiated");
	}

	@Override
	protected void openPlayStore() {
		// The message is shown only when the helper reports that the store could not be opened.
		if (!AppHelper.openPlayStore(this)) {
			showMessage("Unable to find this application at google play store.");
		}
	}

	@Override
	public void onDestroy() {
		// The listener is removed first, then the feedback that has been collected is reported.
		super.onDestroy();
		BroadcastManager.getInstance().removeListener(this);
		sendFeedbackAnalytics();
	}

	public void renderPaymentSummary(final ProductDetail2 payment) {
		// Does nothing for null. Past the first checks it reads the orderData field rather than
		// payment; onRestoreReady passes that same field.
		if (payment == null) {
			return;
		}
		TableLayout tableLayout = (TableLayout) findViewById(R.id.payment_summary_table);

		// Clearing the table first lets the method run more than once without duplicating rows.
		// The count is then zero, so the header goes in at index 0.
		int paymentModesCount = tableLayout.getChildCount();
		if (paymentModesCount > 0) {
			tableLayout.removeAllViews();
			paymentModesCount = tableLayout.getChildCount();
		}
		tableLayout.addView(LayoutInflater.from(this).inflate(R.layout.layout_thank_you_table_row_header, null), paymentModesCount);

		((CustomFontTextView) findViewById(R.id.txtv_order_number)).setText(payment.getDeliveryNote());
		// The wallet link card is considered only when the payment label is non-empty, and is
		// shown only when isAvailable() is true. Tapping its "yes" text starts the link request.
		if (!StringHelper.isEmpty(payment.getCareInfo())) {
			if (payment.isAvailable()) {
				AnalyticsEvents.sendEvent("Checkout", "LinkPhonePeShown");
				findViewById(R.id.phone_pe_link).setVisibility(View.VISIBLE);
				CustomFontTextView phoneText = (CustomFontTextView) findViewById(R.id.text_phone_pe);
				final String linkPPMessage = RemoteConfig.getInstance(this).getMessages()
						.getCommonDataValue("linkPP_msg", getString(R.string.phonepe_link_text));
				if (phoneText != null) {
					phoneText.setText(linkPPMessage);
				}
				CustomFontTextView iView = (CustomFontTextView) findViewById(R.id.text_yes);
				if (iView != null) {
					iView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AnalyticsEvents.sendEvent("Checkout", "LinkPhonePeClicked");
							startPhonePeLinking();
							AnalyticsTracker.trackEvent(null, "Checkout ", "Add PhonePe", "Not Linked",
									null);
						}
					});
				}
			} else {
				findViewById(R.id.phone_pe_link).setVisibility(View.GONE);

			}
		}
		// getColour holds the order total, set by populateOrderItems from getOrderTotal(); the
		// total row is hidden when it is empty.
		if (!StringHelper.isEmpty(payment.getColour())) {
			findViewById(R.id.total_row).setVisibility(View.VISIBLE);
			((CustomFontTextView) findViewById(R.id.t_total_txtv)).setText("Rs " + payment.getColour());
		} else {
			findViewById(R.id.total_row).setVisibility(View.GONE);

		}

		// The address block needs a non-blank getSellerName(), which is shown as the first address
		// line.
		if (orderData.getBundle() != null && !StringHelper.isBlank(orderData.getBundle().getSellerName())) {
			findViewById(R.id.address_container).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtv_shipping_name)).setText(orderData.getBundle().getFullName());
			((TextView) findViewById(R.id.txtv_address1)).setText(orderData.getBundle().getSellerName());
			if (!StringHelper.isEmpty(orderData.getBundle().getAddressLine2())) {
				findViewById(R.id.txtv_address2).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtv_address2)).setText(orderData.getBundle().getAddressLine2());
			} else {
				findViewById(R.id.txtv_address2).setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.txtv_mobile)).setText(orderData.getBundle().getMobile());
			// Joins the city and pincode with " ,". For example, "City" and "123456" give "City
			// ,123456", and a pincode alone gives "123456". Any pincode is also written to the
			// preferences under "pincode".
			String cityPincode = "";
			if (!StringHelper.isEmpty(orderData.getBundle().getCity())) {
				cityPincode = orderData.getBundle().getCity();
			}
			if (!StringHelper.isEmpty(orderData.getBundle().getPincode())) {
				if (!StringHelper.isEmpty(cityPincode)) {
					cityPincode = cityPincode + " ," + orderData.getBundle().getPincode();
				} else {
					cityPincode = orderData.getBundle().getPincode();
				}
				getPreferences().putString("pincode", orderData.getBundle().getPincode());
			}

			if (!StringHelper.isEmpty(cityPincode)) {
				findViewById(R.id.txtv_city_pincode).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtv_city_pincode)).setText(cityPincode);
			} else {
				findViewById(R.id.txtv_city_pincode).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.address_container).setVisibility(View.GONE);
		}

		// Rows go after the header, and the index advances with each added row. For example:
		// header at 0, payment row at 1, handling at 2, then COD, points or credits at 3 and later
		// only when present.
		paymentModesCount = tableLayout.getChildCount();

		// The first row uses the payment label as its text and the order total as its value.
		View view = createPaymentRow(orderData.getCareInfo(), "Rs " + orderData.getColour());
		tableLayout.addView(view, paymentModesCount++);

		// getWarranty holds the shipping charge, which populateOrderItems defaults to "0.00" when
		// it is blank, so a blank or zero charge shows "FREE".
		view = createPaymentRow(MobileAppsConfig.getMobileAppsStorage().getString("messages", "shipping_l",
						"Handling Charges"), "0.00".equalsIgnoreCase(orderData.getWarranty()) ? "FREE" : "Rs " + orderData.getWarranty());
		tableLayout.addView(view, paymentModesCount++);

		// Each optional charge row appears only when its value, parsed with 0.0 as the default, is
		// above zero.
		if (AppHelper.parseDouble(orderData.getSizeGuide(), 0.0) > 0.0) {
			view = createPaymentRow(MobileAppsConfig.getMobileAppsStorage().getString("messages", "cod_charges_payment",
							"COD Charges"), "Rs " + orderData.getSizeGuide());
			tableLayout.addView(view, paymentModesCount++);
		}

		if (AppHelper.parseDouble(orderData.getImageUrl(), 0.0) > 0.0) {
			view = createPaymentRow(MobileAppsConfig.getMobileAppsStorage().getString("messages", "loyaltyPoints_payment",
							"Valvavo Points"), "Rs " + orderData.getImageUrl());
			tableLayout.addView(view, paymentModesCount++);
		}

		if (AppHelper.parseDouble(orderData.getProductUrl(), 0.0) > 0.0) {
			view = createPaymentRow(MobileAppsConfig.getMobileAppsStorage().getString("messages", "myntraCredit_payment",
							"Valvavo Credits"), "Rs " + orderData.getProductUrl());
			tableLayout.addView(view, paymentModesCount++);
		}
		// In full sale mode, the fee row is added only for a positive fee. The event goes out
		// either way, with the fee appended to the label only when it applies.
		if (SaleModeManager.getInstance().isFullSale()) {

			if (AppHelper.parseDouble(orderData.getEarlyAccessFee(), 0.0) > 0.0) {
				view = createPaymentRow(MobileAppsConfig.getMobileAppsStorage().getString("messages", "giftwrap_l",
								"Early Access Fee"), "Rs " + orderData.getEarlyAccessFee());
				tableLayout.addView(view, paymentModesCount);
				AnalyticsEvents.sendEvent("Early Access", "Checkout Complete|Fees Applied",
						AppHelper.getCustomerId(this) + "|" + orderData.getColour() + "|" + orderData.getEarlyAccessFee());
			} else {
				AnalyticsEvents.sendEvent("Early Access", "Checkout Complete|Fees Applied",
						AppHelper.getCustomerId(this) + "|" + orderData.getColour());
			}
		}

		final ArrayList<ProductInfo> orderedItems = orderData.getSizes();
		if ((orderedItems != null) && (orderedItems.size() > 0)) {
			orderedItems.size();

			if (orderItemsList != null) {
				if (orderItemsAdapter == null) {
					orderItemsAdapter = new OrderedItemsAdapter(this, orderedItems);
				}
				orderItemsList.setAdapter(orderItemsAdapter);
			}
		}
		final RemoteConfig prefsProxy = RemoteConfig.getInstance(this);

		// Zeroes the static session count and the stored cart count.
		Valvavo.sessionCount = 0;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(AppConstants.cartCountKey, 0);
		editor.commit();

		// A logged-in user's stored share token is cleared after the order.
		if (AppHelper.isLoggedIn(this) && !StringHelper.isEmpty(prefsProxy.getShareToken())) {
			prefsProxy.setShareToken("");
		}

		// Guests get the order number saved locally with a timestamp, so it can be listed for
		// tracking without an account.
		if (!AppHelper.isLoggedIn(this)) {
			saveOrderTrackerEntry(orderData.getDeliveryNote());
		}

		// hasRatingQuestions also replaces ratingsByQuestion with an empty map on every render. A
		// restored ratingGiven shows the success card; otherwise the first question and the
		// zero-rating image are shown.
		if (hasRatingQuestions()) {
			if (!ratingGiven) {
				findViewById(R.id.card_rating).setVisibility(View.VISIBLE);
				final CustomFontTextView textRating = (CustomFontTextView) findViewById(R.id.text_rating);
				if (textRating != null) {
					textRating.setText(((Question) orderData.getQuestions().get(0)).getQuestion());

					((ImageView) findViewById(R.id.point_image)).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.nps_rating_0));
				}
			} else {
				showRatingSuccess();
			}
		} else {
			findViewById(R.id.card_rating).setVisibility(View.GONE);
		}
		// Done last, because both read state that the steps above may have changed.
		updateShareSection();
		updateAccountVerifyCard();
	}

	private void startPhonePeLinking() {
		// Shows the base loading indicator and sends request 161; onBlock hides the indicator when
		// the response arrives.
		showLoading("Linking...");
		ChainedRequest chainRequest = CacheRouter.getInstance().initiatePhonePeLinking(this, buildPhonePeLinkJson(), getActivityKey())
				.setCallback(this).setRequestId(161);
		if (chainRequest != null) {
			chainRequest.execute();
		} else {
			AppHelper.showMessage(this, "Could not start phonePe linking. Please try again later!");
		}
	}

	private JSONObject buildPhonePeLinkJson() {
		// Built from the user values in the default preferences, each defaulting to empty, plus
		// fixed url, walletName and channel fields.
		JSONObject jsonData = null;
		try {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			jsonData = new JSONObject();
			jsonData.put("login", preferences.getString("user_id_key", ""));
			jsonData.put("url", "demourl");
			jsonData.put("mobile", preferences.getString("user_phone_no_key", ""));
			jsonData.put("name", preferences.getString("user_name_key", ""));
			jsonData.put("email", preferences.getString("user_email_id_key", ""));
			jsonData.put("walletName", "PHONEPE");
			jsonData.put("channel", "SDK");
		} catch (JSONException e) {
			Log.e("JSONException occured", "");
		}
		return jsonData;
	}

	private View createPaymentRow(final String property, final String value) {
		// Inflates one table row and fills its label and value text views.
		final View view = LayoutInflater.from(this).inflate(R.layout.layout_thank_you_table_row, null);
		CustomFontTextView textView = (CustomFontTextView) view.findViewById(R.id.txtv_payment_mode_text);
		textView.setText(property);
		textView = (CustomFontTextView) view.findViewById(R.id.txtv_payment_mode);
		textView.setText(value);
		return view;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The keys match those read in onCreate, and they are written before super saves its own
		// state.
		outState.putBoolean("rating_given", ratingGiven);
		outState.putParcelable("thankyou_data", orderData);
		outState.putParcelable("orderItems", orderItems);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Send screen data to Analytics
	 */
	private void sendAnalyticsData() {
		// Marks the first order by changing a stored "0" count to "1"; any other count is left
		// unchanged. A non-numeric stored count throws, and the callers catch that exception.
		Logger.debug("Adx-GA : sendAnalyticsData()");
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ThankYouActivity.this);
		final SharedPreferences.Editor editor = preferences.edit();

		final String orderCountStr = preferences.getString("order_count", "0");

		if (!StringHelper.isEmpty(orderCountStr)) {
			if (Integer.parseInt(orderCountStr) == 0) {
				editor.putString("order_count", "1");
			}
		}
		editor.commit();

		// The revenue sent excludes shipping. For example, a total of "1050" with a shipping
		// charge of "50" gives 1000.0.
		final float revenue = AppHelper.toFloat(orderData.getColour());
		final ArrayList<ProductInfo> items = orderData.getSizes();
		final ArrayList<String> productIDs = new ArrayList<String>();

		final double tax;
		// A missing or empty tax string reports zero tax; a non-numeric string throws, which the
		// callers in onPostCreate and onBlock swallow.
		if (!StringHelper.isBlank(orderData.getShortDescription())) {
			tax = Double.valueOf(orderData.getShortDescription()).doubleValue();
		} else {
			tax = 0;
		}
		final double shipping = AppHelper.parseDouble(orderData.getWarranty(), 0.0);
		final double revenueWithoutShipping = revenue - shipping;
		AnalyticsTracker.trackTransaction(orderData.getDeliveryNote(), "", revenueWithoutShipping, tax, shipping);

		final JSONArray ecommerceProductSKUIds = new JSONArray();

		// For each item: getSize holds the SKU, getCategory the quantity and getColor the line
		// price. The unit price is the line price divided by the quantity, so "1998" at quantity
		// "2" gives 999.0. A quantity that is unparsable or zero stays 0, and the line price is
		// then sent unchanged with a quantity of 0.
		for (final ProductInfo productInfo : items) {
			ecommerceProductSKUIds.put(AppHelper.formatSku(productInfo.getSize()));
			productIDs.add(productInfo.getSize());

			double price = 0;
			try {
				price = Double.parseDouble(productInfo.getCategory());

			} catch (NumberFormatException e) {
				Logger.debug(e.toString());
			}

			double unitPrice = 0;
			try {
				unitPrice = Double.parseDouble(productInfo.getColor());
			} catch (NumberFormatException e) {
				Logger.debug(e.toString());
			}
			if (price > 0) {
				unitPrice = unitPrice / price;
			}

			AnalyticsTracker.trackItem(orderData.getDeliveryNote(), productInfo.getTitle(), productInfo.getSize(),
					productInfo.getImageUrl(), unitPrice, (long) price);
		}

		// The order event is sent only when at least one SKU was collected.
		if ((items != null) && (items.size() > 0) && (ecommerceProductSKUIds.length() > 0)) {
			FbEvents.sendOrderEvent(this, orderData.getColour(), items.size(), ecommerceProductSKUIds.toString());
		}

		AnalyticsTracker.trackEvent(getIntent().getExtras(), "Checkout ", "Finished", orderData.getDeliveryNote(), null);
		Logger.debug("Adx-GA : send GA Sale event for order id : " + orderData.getDeliveryNote());
	}

	/**
	 * Moves the guest's filled-in data under the stored guest e-mail key.
	 */

	private void migrateGuestData() {
		// The key used is the value stored under the guest e-mail preference. When an entry
		// already exists under that key, the filled data is joined in front of it with "&", so
		// "a=1" and "b=2" give "a=1&b=2". Empty filled data keeps the existing entry. Without an
		// entry, the filled data is stored as it is. Either way the filled data is then cleared.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();

		final String filledData = preferences.getString(getString(R.string.filled_data), "");
		String data;
		if (preferences.contains(preferences.getString(getString(R.string.guest_email_id), ""))) {
			final String userData = preferences.getString(
					preferences.getString(getString(R.string.guest_email_id), ""), "");

			if (!filledData.equalsIgnoreCase("")) {
				data = filledData + "&" + userData;

			} else {
				data = userData;
			}

			editor.putString(preferences.getString(getString(R.string.guest_email_id), ""), data);

		} else {
			editor.putString(preferences.getString(getString(R.string.guest_email_id), ""), filledData);
		}

		editor.putString(getString(R.string.filled_data), "");
		AppConstants.isFlagOff = false;
		editor.commit();
	}

	private void shareOrder() {
		// Text and URL are joined with no separator, so any space between them must be part of the
		// configured text.
		final String shareUrl = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_url", "");
		final String shareText = MobileAppsConfig.getMobileAppsStorage().getString("messages", "thankyou_share_text", "");
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + shareUrl);
		startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	private void saveOrderTrackerEntry(final String orderNo) {

		// Each entry is the order number, a time separator and a timestamp. The newest entry goes
		// first and the entries are joined by the orders separator. For example, with stored "B"
		// the result is "A<sep>B".
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();

		String newEntry = orderNo + getString(R.string.order_tracker_saved_orderno_time_separator) + currentTimestamp();

		final String orders = prefs.getString(getString(R.string.order_tracker_saved_orders), "");
		if (!StringHelper.isEmpty(orders)) {
			newEntry = newEntry + getString(R.string.order_tracker_saved_orders_separator);
			// split treats the separator as a regular expression. With 10 or more stored entries,
			// everything after the last separator is dropped before the rest is appended, so an
			// entry is removed for each one added.
			final String[] array = orders.split(getString(R.string.order_tracker_saved_orders_separator));
			if (array.length >= 10) {
				// Only the last 10 orders are kept, so the oldest entry is dropped.
				final int pos = orders.lastIndexOf(getString(R.string.order_tracker_saved_orders_separator));
				newEntry += orders.substring(0, pos);
			} else {
				newEntry = newEntry + orders;
			}
		}
		editor.putString(getString(R.string.order_tracker_saved_orders), newEntry);
		editor.commit();

	}

	/**
	 * Returns current time stamp as format "MMM dd yyyy, hh:mm a"
	 * 
	 * @return the formatted current time
	 */
	private String currentTimestamp() {
		// Formatted with the device's default locale and time zone.
		final Calendar calendar = Calendar.getInstance();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm a");
		return dateFormat.format(calendar.getTime());
	}

	private void setupRecommendations() {
		// A retained fragment found under the tag is reused, so recreation neither adds a second
		// one nor reloads a new instance into the container.
		final Fragment frag = getSupportFragmentManager().findFragmentByTag(CLASS_NAME);
		if (frag == null) {
			recommendationFragment = new CartHorizontalListFragment();
			recommendationFragment.setRetainInstance(true);
			if (getSupportFragmentManager().beginTransaction() != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.recommdation_fragment_container, recommendationFragment, CLASS_NAME).commit();
			}
		} else {
			recommendationFragment = (CartHorizontalListFragment) frag;
		}
		// The adapter and the fragment are configured again on every call, including when the
		// fragment was reused.
		final RecommendationAdapter adapter = new RecommendationAdapter(this);
		recommendationFragment.setCompact(true);
		adapter.setPageName("Recommendation");
		adapter.setSourceActivity("Thankyou_recommendation_used");
		recommendationFragment.setContainer(findViewById(R.id.recommdation_fragment_container));
		recommendationFragment.setSourceScreen("Thankyou_recommendation_used");
		recommendationFragment.setCallbacks(adapter, null);
		// The SKUs are converted with toInt. Recommendations load only when at least one SKU
		// exists, but the load event is sent regardless.
		final ArrayList<ProductInfo> items = orderData.getSizes();
		if (items != null && items.size() > 0) {
			final JSONArray mSkuArray = new JSONArray();
			for (int index = 0; index < items.size(); index++) {
				mSkuArray.put(AppHelper.toInt(items.get(index).getSize()));
			}
			if (mSkuArray.length() > 0) {
				recommendationFragment.loadRecommendations(this, mSkuArray);
			}
		}
		AnalyticsEvents.sendEvent("Recommendation", "Thankyou_recommendation_load");
	}

	@Override
	public void onCounts(final HashMap<String, Integer> ratingsByQuestion) {
		this.ratingsByQuestion = ratingsByQuestion;
		if (this.ratingsByQuestion != null && this.ratingsByQuestion.keySet().size() > 0) {
			BigDataEvents.sendRatingSuccess(this, this.ratingsByQuestion, orderData.getDeliveryNote());
			trackFeedbackEvent();
			if (!isActivityDestroyed()) {
				ratingGiven = true;
				showRatingSuccess();
			}
		}
	}

	/**
	 * Swaps the rating card for the success card; renderPaymentSummary makes the same choice when
	 * ratingGiven is restored.
	 */
	private void showRatingSuccess() {
		findViewById(R.id.card_rating_success).setVisibility(View.VISIBLE);
		findViewById(R.id.card_rating).setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.rating_bar:
				showRatingFeedback();
				break;
			default:
				break;
			}
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRatingChanged(final RatingBar ratingBar, final float ratingValue, final boolean fromUser) {
		if (fromUser) {
			final int rating = (int) this.ratingBar.getRating();
			final ImageView imageView = (ImageView) findViewById(R.id.point_image);
			switch (rating) {
			case 1:
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nps_rating_1));
				imageView.invalidate();
				break;
			case 2:
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nps_rating_2));
				imageView.invalidate();
				break;
			case 3:
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nps_rating_3));
				imageView.invalidate();
				break;
			case 4:
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nps_rating_4));
				imageView.invalidate();
				break;
			default:
				break;
			}
			showRatingFeedback();
		}

	}

	@Override
	public boolean shouldTrackScreen() {
		return false;
	}

	@Override
	public void onPhoneVerified() {
		updateAccountVerifyCard();

	}

	@Override
	public void onOtpBackPressed() {
	}

	private boolean hasRatingQuestions() {
		// Also resets ratingsByQuestion to a new empty map whenever questions exist, which is what
		// showRatingFeedback writes into.
		if (orderData.getQuestions() != null && orderData.getQuestions().size() > 0) {
			ratingsByQuestion = new HashMap<String, Integer>();
			return true;
		}
		return false;
	}

	/**
	 * Holds the activity as its context until the background work finishes.
	 */
	private class CartWidgetRefreshTask extends AsyncTask<String, Void, Void> {

		private Context context;

		private CartWidgetRefreshTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... data) {
			ItemCache.getInstance(context).deleteItems("CartWidget");
			AppPreferences.getInstance(context).putInt("COUNT_CartWidget", 0);
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("c_d_u_b_a"));
			return null;
		}
	}

	@Override
	public Screen buildScreen() {
		return new MynacoScreenBuilder().name("Checkout-confirmation")
				.url(ApiEndpoint.getOrderDetails.getApiUrl(this) + (orderData == null ? "" : ("/" + orderData.getDeliveryNote())))
				.type("Checkout").build();
	}

	private void sendScreenLoadEvent() {
		// Skipped without an order. The payment label's "|" separators become commas in the
		// payload.
		if (orderData == null) {
			return;
		}
		final Map<String, Object> eventMeta = new HashMap<String, Object>();
		eventMeta.put("eventName", "ScreenLoad");
		eventMeta.put("event_payload_version", "1.1.0");
		eventMeta.put("eventType", "screen_load_event");
		eventMeta.put("event_meta_version", "1.3.0");

		final Map<String, Object> payload = new HashMap<String, Object>();
		payload.put("order_total", orderData.getColour());
		if (!StringHelper.isBlank(orderData.getCareInfo())) {
			payload.put("payment_method", orderData.getCareInfo().replace('|', ','));
		}

		// currentScreen is the shared field that trackFeedbackEvent later passes with the rating
		// answers.
		currentScreen = buildScreen();
		currentScreen.dataSet = new SingleDataSet(orderData.getDeliveryNote(), "", "order", payload);

		currentScreen.screenReferrer = buildCurrentReferrer();

		// The quantities (getCategory) are summed so that order-level amounts can be split per
		// unit with integer division. For example, a coupon of 100 over 3 units gives 33 per item.
		// The total must be positive, because integer division by zero throws ArithmeticException.
		int totalQuantityOfAllItems = 0;
		for (ProductInfo productInfo : orderData.getSizes()) {
			totalQuantityOfAllItems += AppHelper.toInt(productInfo.getCategory());
		}

		final List<Entity> entityList = new ArrayList<Entity>();
		for (int i = 0; i < orderData.getSizes().size(); i++) {
			final ProductInfo productInfo = orderData.getSizes().get(i);
			final Map<String, Object> payload2 = new HashMap<>();
			payload2.put("category", productInfo.getImageUrl());
			payload2.put("price", productInfo.getColor());
			payload2.put("inv_count", productInfo.getCategory());
			payload2.put("name", productInfo.getTitle());
			payload2.put("coupon_discount", AppHelper.toInt(orderData.getSubtitle()) / totalQuantityOfAllItems);
			payload2.put("tax_amount", AppHelper.toInt(orderData.getShortDescription()) / totalQuantityOfAllItems);
			payload2.put("skuId", productInfo.getSize());
			payload2.put("loyalty_credits", (AppHelper.toInt(orderData.getImageUrl()) + AppHelper.toInt(orderData.getProductUrl()))
					/ totalQuantityOfAllItems);
			payload2.put("brand", productInfo.getBrand());
			payload2.put("qty", productInfo.getCategory());
			entityList.add(new Entity(AppHelper.formatSku(productInfo.getSize()), productInfo.getTitle(), "product", payload2));
		}

		track(MynacoEventBuilder.with().add(eventMeta).addScreen(currentScreen)
				.addWidgetItems(MynacoWidgetBuilder.with().addData(entityList).build()).build());

	}

	/**
	 * Hides the rate, share and contact rows and the continue button, and shows the install
	 * prompt. Its button opens the install flow with request code 100 and a post-install intent to
	 * DeepLinkActivity.
	 */
	private void showInstallPrompt() {
		((LinearLayout) findViewById(R.id.ll_rate_share)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ll_call_email_faqs)).setVisibility(View.GONE);
		((CustomFontTextView) findViewById(R.id.btn_continue_shopping)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ll_install_prompt)).setVisibility(View.VISIBLE);
		((CustomFontTextView) findViewById(R.id.btn_install_now)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent postInstallIntent = new Intent(appContext, DeepLinkActivity.class);
				postInstallIntent.setData(Uri.parse("valvavo://in/"));
				InstantApps.showInstallPrompt((ThankYouActivity) appContext, postInstallIntent, 100, "");
			}
		});
		((TextView) findViewById(R.id.txtv_install_prompt_msg)).setText(MobileAppsConfig.getMobileAppsStorage().getString("messages",
				"thank_you_install_msg", "To explore more exciting offers and experience"));
	}

	private void populateOrderItems(final ShipmentGroup itemGroup) {
		// The existing list is cleared or created, so repeated calls rebuild it rather than append
		// to it. Both orderData and itemGroup must be non-null.
		if (orderData.getSizes() == null) {
			orderData.setSizes(new ArrayList<ProductInfo>());
		} else {
			orderData.getSizes().clear();
		}
		final ArrayList<ProductDetail> groupItems = itemGroup.getItems();
		ProductInfo orderedProduct;
		final OrderTotals orderTotals = itemGroup.getAddress();
		final ProductItem bundle = itemGroup.getBundle();
		// Fields are copied under different names: getName becomes the size, later used as the
		// SKU; getColor becomes the category, later used as the quantity; getSize becomes the
		// colour, later used as the line price.
		for (ProductDetail item : groupItems) {
			orderedProduct = new ProductInfo();
			orderedProduct.setBrand(item.getCategory());
			orderedProduct.setTitle(item.getBrand());
			orderedProduct.setImageUrl(item.getLabel());
			orderedProduct.setColor(item.getSize());
			orderedProduct.setSize(item.getName());
			orderedProduct.setCategory(item.getColor());
			orderedProduct.setId(item.getId());
			orderedProduct.setDiscount(item.getUrl());
			orderedProduct.setOldPrice(item.getSku());
			orderedProduct.setSku(item.getPrice());
			orderedProduct.setStockStatus(item.getStockStatus());
			orderedProduct.setUrl(item.getItemUrl());
			orderedProduct.setTag(item.getLabel());
			orderData.getSizes().add(orderedProduct);
		}
		// The order totals map onto orderData's getters in the same way: the total label becomes
		// the care info, the order total the colour, the tax the short description, and the
		// loyalty points and gift card become the image and product URLs.
		orderData.setCareInfo(orderTotals.getTotalLabel());
		orderData.setColour(orderTotals.getOrderTotal());
		orderData.setTitle(orderTotals.getSubTotal());
		orderData.setSubtitle(orderTotals.getCouponDiscount());
		orderData.setImageUrl(orderTotals.getLoyaltyPoints());
		orderData.setSizeGuide(orderTotals.getCodCharges());
		orderData.setProductUrl(orderTotals.getGiftCard());
		// A blank shipping charge becomes "0.00" and is copied into the warranty field, which the
		// summary and the analytics read as shipping.
		orderData.setShippingCharge(StringHelper.isBlank(orderTotals.getShippingCharge()) ? "0.00" : orderTotals.getShippingCharge());
		orderData.setWarranty(orderData.getShippingCharge());
		orderData.setShortDescription(orderTotals.getTax());
		// Feedback questions come from the config list; when it is missing, the questions are null
		// and the rating card stays hidden.
		@SuppressWarnings("unchecked")
		ArrayList<Question> questions = (ArrayList<Question>) MobileAppsConfig.getMobileAppsStorage().getList("feedback_questions", (ArrayList) null);
		orderData.setQuestions(questions);
		orderData.setBundle(bundle);
	}

	private void updateAccountVerifyCard() {
		final CustomFontTextView title = (CustomFontTextView) findViewById(R.id.tv_title);
		final CustomFontTextView titleSub = (CustomFontTextView) findViewById(R.id.tv_title_sub);
		final CustomFontTextView verifyButton = (CustomFontTextView) findViewById(R.id.btn_verify);
		// Shown only to logged-in users whose mobile number is not yet verified, and only when
		// verification is enabled. The verify button's click listener is attached only in that
		// case.
		if (AppHelper.isLoggedIn(this) && !AppHelper.isMobileVerified(this) && AppHelper.isMobileVerificationEnabled()) {
			findViewById(R.id.rel_account_verify).setVisibility(View.VISIBLE);
			final String titleText = MobileAppsConfig.getMobileAppsStorage().getString("messages", "account_title",
					"Verify your mobile number");
			final String subTitleText = MobileAppsConfig.getMobileAppsStorage().getString("messages", "account_sub_title",
					"To get timely order updates and special offers.");
			title.setText(titleText);
			titleSub.setText(subTitleText);
			verifyButton.setOnClickListener(this);
		} else {
			findViewById(R.id.rel_account_verify).setVisibility(View.GONE);
		}

	}

	private void trackFeedbackEvent() {
		// Sends the rating answers together with the screen that sendScreenLoadEvent built.
		MynacoEventTracker.sendNpsEvent(currentScreen, ratingsByQuestion);
	}

	// Nothing to do here.
	private void onOrderLoaded() {
	}
}
