package com.payu.custombrowser;

import android.webkit.WebChromeClient;

/** Stand-in for PayU's chrome client (the library is not served): the plain WebChromeClient. */
public class PayUWebChromeClient extends WebChromeClient {

    protected final Bank bank;

    public PayUWebChromeClient(Bank bank) {
        this.bank = bank;
    }
}
