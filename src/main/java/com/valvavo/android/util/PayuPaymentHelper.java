/*
 * Drives a payment web page inside the custom browser library as one shared instance. A screen
 * sets its activity and request bundle first; createBrowser then reads the screen mode, post URL
 * and transaction id from that bundle, builds the browser config and registers a callback whose
 * web view client watches each URL the page navigates to. A URL with "orderid" opens the thank-you
 * screen, and one with "errorCode" shows a message and closes the screen. saveState and
 * restoreState carry the bundle across activity recreation, and reset drops the activity, bundle
 * and instance.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.ThankYouActivity;
import com.valvavo.android.view.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayuPaymentHelper extends com.payu.custombrowser.CustomBrowser {
    /**
     * This is the lock for lazy creation in getInstance; reset clears instance without taking it.
     */
    static private Object instanceLock = new Object();
    private static PayuPaymentHelper instance;
    private FragmentActivity activity;
    private String merchantId = "PAYU_MERCHANT_KEY";
    /**
     * Holds the request data read throughout: screen_mode, webviewurl, body, order_items, pm_title
     * and the html load keys.
     */
    private Bundle requestBundle;
    private String webViewUrl = null;
    private boolean isNetbanking = false;

    private PayuPaymentHelper() {
    }

    /**
     * The instance is created on first call; after reset the next call yields a new instance with
     * no activity or bundle set.
     */
    public static PayuPaymentHelper getInstance() { //Singleton Object
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new PayuPaymentHelper();
            }
        }
        return instance;
    }

    public void setRequestBundle(Bundle bundle) {
        requestBundle = bundle;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void trackCheckout() {
        AnalyticsTracker.trackScreenView(requestBundle, "CheckoutViaWebview", activity);
    }

    /**
     * A bundle saved by saveState replaces the current one. checkState then throws unless
     * setActivity was called and some bundle is present, so setActivity must come first. Web view
     * cookies are then cleared and accepting them is re-enabled.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            requestBundle = savedInstanceState.getBundle("PayuBrowserHelper");
        }
        checkState();
        this.clearCookies();
        activity.setRequestedOrientation(AppHelper.getOrientationType(activity));
    }

    public void reset() {
        activity = null; //Removing the activity reference
        requestBundle = null;
        instance = null; //Drops the singleton object
    }

    //Shows the cancel transaction confirmation dialog
    public void showCancelDialog() {
        // Code 1020 ties this dialog to onCancelConfirmed and onCancelRejected, and the payment
        // mode stored as its first extra becomes their analytics label.
        checkState();
        String payMethod = getPaymentModeName();

        DialogParams dialogParams = new DialogParams(1020, activity.getString(R.string.cancel_transaction), null,
                activity.getString(R.string.payment_exit_popup_body));
        dialogParams.setCancelable(false);
        dialogParams.setNegativeButton(activity.getString(R.string.confirmation_popup_no));
        dialogParams.setPositiveButton(activity.getString(R.string.confirmation_popup_yes));
        MessageDialog dialog = MessageDialog.newInstance(dialogParams);
        dialog.addExtra(payMethod);
        dialog.show(activity.getSupportFragmentManager(), dialogParams.getDialogTag());
    }

    /**
     * The express checkout flag wins over screen mode. Otherwise 105, 102, 301, 304, 305 and 108
     * map to names, so screen_mode 301 gives "Netbanking", and any other mode gives an empty
     * string. This needs a non-null bundle.
     */
    private String getPaymentModeName() {
        String payMethod = "";
        if (requestBundle.getBoolean("extra_is_express_checkout", false)) {
            payMethod = "Express";
        } else if (requestBundle.getInt("screen_mode", 0) == 105) {
            payMethod = "DC";
        } else if (requestBundle.getInt("screen_mode", 0) == 102) {
            payMethod = "CC";
        } else if (requestBundle.getInt("screen_mode", 0) == 301) {
            payMethod = "Netbanking";
        } else if (requestBundle.getInt("screen_mode", 0) == 304) {
            payMethod = "Wallet";
        } else if (requestBundle.getInt("screen_mode", 0) == 305) {
            payMethod = "Phone Pe";
        } else if (requestBundle.getInt("screen_mode", 0) == 108) {
            payMethod = "EMI";
        }
        return payMethod;
    }

    /**
     * Only the bundle is checked here, not the activity, so this can run before setActivity.
     */
    public com.payu.custombrowser.bean.CustomBrowserConfig createBrowser(Context context) {
        if (requestBundle == null) {
            throw new NullPointerException("Bundle data cannot null");
        }

        // Mode 301 is the mode named Netbanking above; it later enables the wide viewport.
        isNetbanking = requestBundle.getInt("screen_mode", 0) == 301;
        webViewUrl = requestBundle.getString("webviewurl");

        //Create reference for webViewCallback Interface
        com.payu.custombrowser.PayUCustomBrowserCallback webViewCallback = new com.payu.custombrowser.PayUCustomBrowserCallback() {
            @Override
            public void onCBErrorReceived(int i, String s) {
                Logger.log(s);
            }

            /*
             * Here you can set some properties to WebView
             */
            @Override
            public void setCBProperties(WebView cbWebView, com.payu.custombrowser.Bank customBrowser) {
                cbWebView.setWebChromeClient(new com.payu.custombrowser.PayUWebChromeClient(customBrowser));
                // Both clients are the inner class below, so navigations in this web view pass
                // through its URL checks.
                cbWebView.setWebViewClient(new PayuWebViewClient(customBrowser, merchantId));
            }

            @Override
            public void initializeMagicRetry(com.payu.custombrowser.Bank customBrowser, WebView webViewLocal, com.payu.magicretry.MagicRetryFragment payuMagicRetry) {
                webViewLocal.setWebViewClient(new PayuWebViewClient(customBrowser, payuMagicRetry, merchantId)); //Set clients for magic retry
                Map<String, String> singleRetry = new HashMap<>();
                // The map holds only the post URL, with an empty value, so only that URL is marked
                // for retry.
                singleRetry.put(webViewUrl, "");

                customBrowser.setMagicRetry(singleRetry);  //Mention which call to be magic retried

                //calling loadDataWithBaseURL ensures that html file get loaded
                if (requestBundle.containsKey("is_html_load") && requestBundle.getString("is_html_load").equalsIgnoreCase("true")) {
                    String magicRetryPage = requestBundle.getString("html_string");
                    webViewLocal.loadDataWithBaseURL(AppConstants.ppsBaseUrl, magicRetryPage, "text/html; charset=utf-8", "UTF-8", null);
                }
            }

            /*
             * This function is call when payment is terminated either in between of transaction or final status
             */
            @Override
            public void onPaymentTerminate() {
                super.onPaymentTerminate();
            }
        };
        //Transaction body from the request bundle
        com.payu.custombrowser.bean.CustomBrowserConfig browserConfig = null;
        HashMap<String, Object> body = null;
        if (requestBundle != null) {
            body = (HashMap<String, Object>) requestBundle.getSerializable("body");
        }
        // A missing body leaves the transaction id null in the config.
        String txnId = body == null ? null : (String) body.get("txnid");
        browserConfig = new com.payu.custombrowser.bean.CustomBrowserConfig(merchantId, txnId);
        /*
         * Enable webview view port
         */
        browserConfig.setViewPortWideEnable(isNetbanking);

        browserConfig.setAutoApprove(AppHelper.isAutoApproveEnabled(context));
        browserConfig.setAutoSelectOTP(AppHelper.isAutoSelectOtpEnabled(context));
        browserConfig.setDisableBackButtonDialog(true);
        browserConfig.setStoreOneClickHash(0);
        browserConfig.setMerchantSMSPermission(AppHelper.isMerchantSmsPermissionEnabled(context));
        browserConfig.setmagicRetry(true);

        browserConfig.setPostURL(webViewUrl);

        // The callback is stored in the library's shared singleton, so the latest createBrowser
        // call replaces any earlier one.
        setBrowserCallback(browserConfig, webViewCallback);

        //Track CCDC,NB open
        String payMethod = getPaymentModeName();

        String ccdcEventlabel;
        // Screen mode 304, the Wallet mode, is tracked as absent; every other mode is tracked as
        // present.
        if (requestBundle != null && requestBundle.getInt("screen_mode", 0) == 304) {
            ccdcEventlabel = "CustomBrowserAbsent";
        } else {
            ccdcEventlabel = "CustomBrowserPresent";
        }

        AnalyticsTracker.trackEvent(null,
                "Prepaid Payment",
                ccdcEventlabel,
                payMethod,
                null
        );

        return browserConfig;
    }

    private void setBrowserCallback(com.payu.custombrowser.bean.CustomBrowserConfig browserConfig, com.payu.custombrowser.PayUCustomBrowserCallback webViewCallBack) {
        com.payu.custombrowser.bean.CustomBrowserData.SINGLETON.setPayuCustomBrowserCallback(webViewCallBack);
    }

    /**
     * Throws NullPointerException with a message rather than failing later on a null field.
     */
    private void checkState() {
        if (activity == null) {
            throw new NullPointerException("Payment activity can not null");
        }
        if (requestBundle == null) {
            throw new NullPointerException("Bundle data can not null");
        }
    }

    /**
     * Stores the bundle under the key that restoreState reads back.
     */
    public void saveState(Bundle outState) {
        outState.putBundle("PayuBrowserHelper", requestBundle);
    }

    /* After Successful Transaction, It construct the intent with necessary details and start Thank you page */
    public void openThankYou(ProductDetail2 transactionDetails) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("paymemt_thank_you_data", transactionDetails);
        bundle.putParcelable("order_items", requestBundle.getParcelable("order_items"));
        Intent intent = new Intent(activity, ThankYouActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /* Yes click: finishes the payment screen and tracks the cancellation */
    public void onCancelConfirmed(int requestCodeFragment, android.support.v4.app.DialogFragment dialog, View view) {

        if (requestCodeFragment == 1020) {
            activity.finish();
            AnalyticsTracker.trackEvent(null, "Cancel Transaction", (String) ((MessageDialog) dialog).getExtras().get(0), "Yes", null);
        }
    }

    /* No click: tracks the choice */
    public void onCancelRejected(int requestCodeFragment, android.support.v4.app.DialogFragment dialog, View view) {
        if (requestCodeFragment == 1020) {
            AnalyticsTracker.trackEvent(null, "Cancel Transaction", (String) ((MessageDialog) dialog).getExtras().get(0), "No", null);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a cart activity already in the task and removes the
     * activities above it instead of stacking a new one; it is reached only from the error codes
     * checked below.
     */
    private void openCart() {
        Intent intent = new Intent(activity, CartWishListActivity.class);
        intent.putExtra("landing_on_for_cart", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * API 21 and later use the asynchronous call with no completion callback; older versions use
     * the deprecated synchronous one.
     */
    private void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
        } else {
            android.webkit.CookieManager.getInstance().removeAllCookie();
        }
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * This class is inner, not static, so it reads the helper's current bundle and activity when a
     * URL arrives.
     */
    private class PayuWebViewClient extends com.payu.custombrowser.PayUWebViewClient {
        public PayuWebViewClient(com.payu.custombrowser.Bank customBrowser, String merchantId) {
            super(customBrowser, merchantId);
        }

        public PayuWebViewClient(com.payu.custombrowser.Bank customBrowser, com.payu.magicretry.MagicRetryFragment payuMagicRetry, String merchantId) {
            super(customBrowser, payuMagicRetry, merchantId);
        }

        /**
         * The body is empty, so neither this code nor the base class does anything on page start.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * The base handling runs first and its result is dropped. Returning false lets the web
         * view load every URL itself, including the ones that end the flow.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            if (requestBundle != null) {
                // This substring test is case-sensitive, while the regex below ignores case.
                if (url.contains("orderid")) {


                    ProductDetail2 transactionData = new ProductDetail2(); //Parcelable class from the response package
                    transactionData.setCareInfo(requestBundle.getString("pm_title"));
                    // The pattern comes from remote config and defaults to digits after orderid=.
                    // For "...?orderid=12345", group 1 is "12345", which is stored as the delivery
                    // note. With no match, the thank-you screen still opens without it.
                    Pattern pattern = Pattern.compile(MobileAppsConfig.getMobileAppsStorage().
                            getConfigValue("configuration", "payment_success_regex", "orderid=(\\d+)"), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(url);

                    if (matcher.find()) {
                        if (matcher.groupCount() > 0) {
                            transactionData.setDeliveryNote(matcher.group(1));
                        }
                    }
                    openThankYou(transactionData);

                } else if (url.contains("errorCode")) {

                    // This default is kept when the pattern matches but has no capture group.
                    int errorCode = 201028;
                    Pattern pattern = Pattern.compile(MobileAppsConfig.getMobileAppsStorage().
                            getConfigValue("configuration", "payment_error_regex", "errorCode=(\\d+)"), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(url);

                    if (matcher.find()) {
                        if (matcher.groupCount() > 0) {
                            errorCode = AppHelper.parseIntSafe(matcher.group(1));
                        }
                        // These three codes also open the cart before the message is shown.
                        if (1002 == errorCode || 1005 == errorCode || 1041 == errorCode) {
                            //Redirect to cart page
                            openCart();
                        }
                        // The message is looked up by error code with the "pps_" prefix; nothing
                        // is shown when the pattern does not match.
                        Toast.makeText(activity, MessageCatalog.getPrefixedMessage(errorCode, "", false, "pps_"), Toast.LENGTH_LONG).show();
                    }
                    // The payment screen closes whether or not the pattern matched.
                    activity.finish();
                }
            }
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
