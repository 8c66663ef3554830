package com.payu.custombrowser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.payu.custombrowser.bean.CustomBrowserData;

/**
 * Stand-in for PayU's browser screen (the library is not served): a web view that the registered
 * callback sets up, loading the post URL of the current browser config when there is one.
 */
public class CBActivity extends AppCompatActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        PayUCustomBrowserCallback callback = CustomBrowserData.SINGLETON.getPayuCustomBrowserCallback();
        if (callback != null) {
            callback.setCBProperties(webView, new Bank());
        }
        if (CustomBrowserData.SINGLETON.getConfig() != null
                && CustomBrowserData.SINGLETON.getConfig().getPostURL() != null) {
            webView.loadUrl(CustomBrowserData.SINGLETON.getConfig().getPostURL());
        }
    }
}
