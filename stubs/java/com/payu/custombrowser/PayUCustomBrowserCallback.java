package com.payu.custombrowser;

import android.webkit.WebView;

import com.payu.magicretry.MagicRetryFragment;

/**
 * Stand-in for PayU's custom browser callback (the library is not served): what the browser
 * screen tells the app. Every hook does nothing unless the app overrides it.
 */
public abstract class PayUCustomBrowserCallback {

    public void onCBErrorReceived(int code, String message) {
    }

    /** Lets the app set its clients on the browser's web view. */
    public void setCBProperties(WebView webView, Bank bank) {
    }

    public void initializeMagicRetry(Bank bank, WebView webView, MagicRetryFragment magicRetry) {
    }

    public void onPaymentTerminate() {
    }
}
