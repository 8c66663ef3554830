/*
 * Hosts a payment gateway page in a WebView and turns the gateway's redirect urls into app
 * navigation. onCreate restores the shipment group, clears cookies, configures the WebView,
 * installs a client that inspects every navigation, and finally loads HTML passed in the intent. A
 * url containing "orderid" becomes thank-you data handed to openThankYou together with the stored
 * order items. A url containing "errorCode" shows a catalogued message, for three codes also
 * reopens the cart, and closes the screen. Back and the home button raise a cancel confirmation
 * whose yes or no answer is tracked, with yes finishing the screen.
 */
package com.valvavo.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MessageCatalog;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.view.dialog.MessageDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentWebViewActivity extends BaseActivity {

	private WebView webView;


    /**
     * Shipment group forwarded to the thank-you screen; it is saved in onSaveInstanceState under
     * the same "order_items" key it is read from, so it survives recreation.
     */
    private ShipmentGroup orderItems;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
        // A fresh launch reads the order items from the intent, while a recreated activity reads
        // them from the saved bundle instead.
        if (savedInstanceState == null) {
            orderItems = (ShipmentGroup) getIntent().getParcelableExtra("order_items");
        } else {
            orderItems = (ShipmentGroup) savedInstanceState.getParcelable("order_items");
        }
		setupToolbar();
		// The sync manager is created before the cookie store is touched, and all cookies are
		// removed so the gateway session starts with none left from an earlier WebView session.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().setAcceptCookie(true);
		webView = (WebView) findViewById(R.id.webview);
		// configureActionBar below may set a toolbar title by screen mode after this
		// intent-supplied title.
		getSupportActionBar().setTitle(getIntent().getStringExtra("webview_title"));
		// A scale of 1 percent together with overview mode and wide viewport lets the WebView fall
		// back to its smallest scale, so the page opens fitted to the screen width.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setScrollbarFadingEnabled(false);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Scripts, DOM storage and script-opened windows are allowed, and the default chrome
		// client handles browser events such as script dialogs.
		webView.setWebChromeClient(new WebChromeClient());
		configureActionBar();
		setRequestedOrientation(AppHelper.getOrientationType(this));
		webView.setWebViewClient(new WebViewClient() {

				// The gateway redirects either to a url carrying the order id or to one carrying an error code.
				@SuppressLint("ShowToast")
				@SuppressWarnings("CanBeFinal")
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The success test comes first, so a url containing both "orderid" and
					// "errorCode" is treated as success.
					if (url.contains("orderid")) {
						ProductDetail2 thankYouData = new ProductDetail2();
						thankYouData.setPaymentMethodTitle(getIntent().getStringExtra("pm_title"));
						// The pattern comes from remote config with the default orderid=(\d+), and
						// group 1 becomes the order id; for example ".../done?orderid=4521" gives
						// "4521". If the configured pattern has no group or no match, the order id
						// stays unset and the thank-you screen still opens.
						String regEx = MobileAppsConfig.getMobileAppsStorage()
								.getConfigString("configuration", "payment_success_regex", "orderid=(\\d+)");
						Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(url);
						if (m.find() && m.groupCount() > 0) {
							thankYouData.setOrderId(m.group(1));
						}
                        openThankYou(thankYouData);
					} else if (url.contains("errorCode")) {

						// With the default pattern, "...errorCode=1005" yields 1005; a configured
						// pattern that matches but has no capture group falls back to a fixed
						// code.
						String regEx = MobileAppsConfig.getMobileAppsStorage()
								.getConfigString("configuration", "payment_error_regex", "errorCode=(\\d+)");
						Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(url);
						if (m.find()) {
							int errorCode;
							if (m.groupCount() > 0) {
								errorCode = AppHelper.parseIntSafe(m.group(1));
							} else {
								errorCode = 201028;
							}
                            // For these three codes the cart screen is opened as well; the toast
                            // and finish below still run.
                            if (1002 == errorCode
                                    || 1005 == errorCode
                                    || 1041 == errorCode) {
                                onDone();
                            }
							// The message text is looked up by the numeric code under the "pps_"
							// prefix.
							Toast.makeText(PaymentWebViewActivity.this,
                                    MessageCatalog.getPrefixedMessage(errorCode, "", false,
                                            "pps_"), Toast.LENGTH_LONG).show();
						}
						// The screen closes for every url containing "errorCode", even when the
						// pattern finds nothing and no toast appears.
						finish();
					}
					// Returning false leaves loading to the WebView for every url, including the
					// success and error redirects.
					return false;

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The progress dialog shows on each page start and is hidden in
					// onPageFinished.
					showLoading(getString(R.string.progress_message));
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					hideProgressDialog();
					super.onPageFinished(view, url);
				}
			}

		);

		// HTML is loaded only when "is_html_load" is "true" in any letter case; otherwise the
		// WebView stays empty. The base url makes relative links in the HTML resolve against the
		// configured gateway base.
		if (getIntent().hasExtra("is_html_load")) {
			if (getIntent().getStringExtra("is_html_load").equalsIgnoreCase("true")) {
				webView.loadDataWithBaseURL(AppConstants.ppsBaseUrl,
                        getIntent().getStringExtra("html_string"),
						"text/html; charset=utf-8", "UTF-8", null);

			}
		}


	}

    /**
     * Clear-top with single-top reuses a cart activity already in the task and removes the
     * activities above it, instead of stacking a new one.
     */
    private void onDone() {
        Intent intent = new Intent(this, CartWishListActivity.class);
        intent.putExtra("landing_on_for_cart", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);


    }


    /**
     * Maps the "screen_mode" extra to a toolbar title: 105 Debit Card, 102 Credit Card, 301 Net
     * Banking, 304 Wallet, 108 EMI; any other value, including the default 0, sets no title here.
     */
    private void configureActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
        if (getIntent().getIntExtra("screen_mode", 0) == 105) {
            setToolbarTitle("Debit Card");
        } else if (getIntent().getIntExtra("screen_mode", 0) == 102) {
            setToolbarTitle("Credit Card");
        } else if (getIntent().getIntExtra("screen_mode", 0) == 301) {
            setToolbarTitle("Net Banking");
        } else if (getIntent().getIntExtra("screen_mode", 0)
            == 304) {
            setToolbarTitle("Wallet");
        } else if (getIntent().getIntExtra("screen_mode", 0) == 108) {
            setToolbarTitle("EMI");
        }
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setIcon((android.graphics.drawable.Drawable) null);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button goes through onBackPressed so it shows the same cancel confirmation.
		if (android.R.id.home == id) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        // Builds the analytics label: the express-checkout flag wins over screen_mode, and unknown
        // modes leave an empty string. The label becomes the dialog's first extra and is read back
        // in both click handlers.
        String screenName = "";
        if (getIntent().getBooleanExtra("extra_is_express_checkout", false)) {
            screenName = "Express";
        } else if (getIntent().getIntExtra("screen_mode", 0) == 105) {
            screenName = "DC";
        } else if (getIntent().getIntExtra("screen_mode", 0) == 102) {
            screenName = "CC";
        } else if (getIntent().getIntExtra("screen_mode", 0) == 301) {
            screenName = "Netbanking";
        } else if (getIntent().getIntExtra("screen_mode", 0)
            == 304) {
            screenName = "Wallet";
        } else if (getIntent().getIntExtra("screen_mode", 0)
            == 305) {
            screenName = "Phone Pe";
        } else if (getIntent().getIntExtra("screen_mode", 0) == 108) {
            screenName = "EMI";
        }
		// Request code 1020 links this dialog to the branches in the click handlers; since
		// super.onBackPressed is never called, back never closes the screen without an answer.
		DialogParams dialogParams = new DialogParams(1020, getString(R.string.cancel_transaction), null,
				getString(R.string.payment_exit_popup_body));
		// Not cancelable, so the dialog can only be left with yes or no.
		dialogParams.setCancelable(false);
		dialogParams.setNegativeButtonText(getString(R.string.confirmation_popup_no));
		dialogParams.setPositiveButtonText(getString(R.string.confirmation_popup_yes));
		MessageDialog messageDialog = MessageDialog.newInstance(dialogParams);
        messageDialog.addExtra(screenName);
		messageDialog.show(getSupportFragmentManager(), dialogParams.getDialogTag());

	}


	@Override
	public void onDialogPositiveClick(int requestCode, DialogFragment dialogFragment, View view) {
		if (requestCode == 1020) {
			// Yes closes the payment screen and records the label from the dialog with "Yes".
			finish();
			AnalyticsTracker.trackEvent(null, "Cancel Transaction",
					(String) ((MessageDialog) dialogFragment).getExtras().get(0),
					"Yes", null);
		}
		super.onDialogPositiveClick(requestCode, dialogFragment, view);
	}



	@Override
	public void onDialogNegativeClick(int requestCode, DialogFragment dialogFragment, View view) {
		if (requestCode == 1020) {
			// No keeps the screen open and only records the label with "No".
			AnalyticsTracker.trackEvent(null, "Cancel Transaction",
					(String) ((MessageDialog) dialogFragment).getExtras().get(0),
					"No", null);
		}
		super.onDialogNegativeClick(requestCode, dialogFragment, view);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A screen view is tracked on every start, with the intent extras attached.
		AnalyticsTracker.trackScreenView(getIntent().getExtras(), "CheckoutViaWebview", this);
	}

    /**
     * Packs the thank-you data and order items after the referrer bundle into one intent, then
     * finishes so back from the thank-you screen does not return to the gateway page.
     */
    public void openThankYou(ProductDetail2 thankYouData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("paymemt_thank_you_data", thankYouData);
        bundle.putParcelable("order_items", orderItems);

        Intent intent = new Intent(this, ThankYouActivity.class);
        intent.putExtras(buildReferrerBundle(null));
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("order_items", orderItems);
        super.onSaveInstanceState(outState);
    }
}
