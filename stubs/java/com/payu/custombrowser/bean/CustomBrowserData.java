package com.payu.custombrowser.bean;

import com.payu.custombrowser.PayUCustomBrowserCallback;

/**
 * Stand-in for PayU's shared browser state (the library is not served): the callback and config
 * of the browser being opened.
 */
public enum CustomBrowserData {
    SINGLETON;

    private PayUCustomBrowserCallback callback;
    private CustomBrowserConfig config;

    public void setPayuCustomBrowserCallback(PayUCustomBrowserCallback callback) {
        this.callback = callback;
    }

    public PayUCustomBrowserCallback getPayuCustomBrowserCallback() {
        return callback;
    }

    public void setConfig(CustomBrowserConfig config) {
        this.config = config;
    }

    public CustomBrowserConfig getConfig() {
        return config;
    }
}
