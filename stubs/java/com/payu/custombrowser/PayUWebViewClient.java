package com.payu.custombrowser;

import android.webkit.WebViewClient;

import com.payu.magicretry.MagicRetryFragment;

/**
 * Stand-in for PayU's web view client (the library is not served): the plain WebViewClient, with
 * the browser, retry fragment and merchant key it was made for.
 */
public class PayUWebViewClient extends WebViewClient {

    protected final Bank bank;
    protected final MagicRetryFragment magicRetry;
    protected final String merchantKey;

    public PayUWebViewClient(Bank bank, String merchantKey) {
        this(bank, null, merchantKey);
    }

    public PayUWebViewClient(Bank bank, MagicRetryFragment magicRetry, String merchantKey) {
        this.bank = bank;
        this.magicRetry = magicRetry;
        this.merchantKey = merchantKey;
    }
}
