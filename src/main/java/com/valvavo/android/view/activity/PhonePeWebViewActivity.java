/*
 * Loads a wallet page in a WebView and reports back to the calling activity through the result. It
 * returns RESULT_OK when navigation reaches the completion marker for its mode, and
 * RESULT_CANCELED on a load error or the home button. The mode and the start url come from the
 * intent on first launch and from saved state after recreation. Every started page is appended to
 * visitedUrls, while currentUrl holds the latest url seen by any client callback. Cookies are
 * cleared at creation and syncing restarts on each resume.
 */
package com.valvavo.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;

import org.json.JSONArray;

public class PhonePeWebViewActivity extends BaseActivity {

    private WebView webView;
    /**
     * Start url; it is saved as "pageUrl", so a recreated screen reloads the first page rather
     * than the page reached.
     */
    private String redirectUrl;
    /**
     * Picks the completion marker that shouldOverrideUrlLoading looks for; read from the
     * "registeration" extra as spelled, or "isFromRegistration" after recreation.
     */
    private boolean isRegistration = false;
    /**
     * Created lazily in recordUrl and not saved across recreation, so a recreated screen starts a
     * new list.
     */
    private JSONArray visitedUrls;
    /**
     * Written by shouldOverrideUrlLoading, onPageStarted and onPageFinished, so it holds whichever
     * of them ran last.
     */
    private String currentUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar();
        // The sync manager must exist before onResume calls getInstance; existing cookies are
        // removed so the page starts without any.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);
        webView = (WebView) findViewById(R.id.webview);
        getSupportActionBar().setTitle("PhonePe");
        if (savedInstanceState != null) {
            isRegistration = savedInstanceState.getBoolean("isFromRegistration");
            redirectUrl = savedInstanceState.getString("pageUrl");
        } else {
            isRegistration = getIntent().getBooleanExtra("registeration", false);
            redirectUrl = getIntent().getStringExtra("redirect_url");
        }

        // A scale of 1 percent with overview mode and wide viewport makes the page open at the
        // smallest scale, fitted to the screen width.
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
        webView.setWebChromeClient(new WebChromeClient());
        // Sets up the action bar title and up arrow before the WebView client is installed.
        onDone();
        setRequestedOrientation(AppHelper.getOrientationType(this));
        webView.setWebViewClient(new WebViewClient() {

                                     @SuppressWarnings("CanBeFinal")
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         PhonePeWebViewActivity.this.currentUrl = url;//record url in web view
                                         if (!isRegistration) {
                                             // In withdrawal mode the completion url itself goes
                                             // back to the caller under the extra "url"; returning
                                             // true keeps the WebView from loading it.
                                             if (url.contains("type=phonepe&action=withdraw")) {
                                                 Intent intent = new Intent();
                                                 intent.putExtra("url", url);
                                                 setResult(RESULT_OK, intent);
                                                 finish();
                                                 return true;
                                             }
                                         } else {
                                             // In registration mode only RESULT_OK is returned,
                                             // with an empty intent.
                                             if (url.contains("type=phonepe&action=update")) {
                                                 Intent intent = new Intent();
                                                 setResult(RESULT_OK, intent);
                                                 finish();
                                                 return true;
                                             }
                                         }

                                         // Any other url is loaded by the WebView as usual.
                                         return false;

                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         // Codes outside the switch keep this default text; the
                                         // chosen text appears only in the debug log.
                                         String errorReason = "Unknown ErroNetr while Payment : ";
                                         switch (errorCode) {
                                             case ERROR_AUTHENTICATION:
                                                 errorReason = "User authentication failed on server ";
                                                 break;
                                             case ERROR_BAD_URL:
                                                 errorReason = " Malformed URL ";
                                                 break;
                                             case ERROR_CONNECT:
                                                 errorReason = "Failed to connect to the server ";
                                                 break;
                                             case ERROR_FAILED_SSL_HANDSHAKE:
                                                 errorReason = "Failed to perform SSL handshake ";
                                                 break;
                                             case ERROR_FILE:
                                                 errorReason = " Generic file error ";
                                                 break;
                                             case ERROR_FILE_NOT_FOUND:
                                                 errorReason = " File not found ";
                                                 break;
                                             case ERROR_HOST_LOOKUP:
                                                 errorReason = "Server or proxy hostname lookup failed";
                                                 break;
                                             case ERROR_IO:
                                                 errorReason = "Failed to read or write to the server ";
                                                 break;
                                             case ERROR_PROXY_AUTHENTICATION:
                                                 errorReason = "User authentication failed on proxy ";
                                                 break;
                                             case ERROR_REDIRECT_LOOP:
                                                 errorReason = "Too many redirects ";
                                                 break;
                                             case ERROR_TIMEOUT:
                                                 errorReason = "Connection timed out ";
                                                 break;
                                             case ERROR_TOO_MANY_REQUESTS:
                                                 errorReason = "Too many requests during this load ";
                                                 break;
                                             case ERROR_UNSUPPORTED_AUTH_SCHEME:
                                                 errorReason = "Unsupported authentication scheme (not basic or digest) ";
                                                 break;
                                             case ERROR_UNSUPPORTED_SCHEME:
                                                 errorReason = " Unsupported URI scheme ";
                                                 break;
                                         }
                                         // Every error reported here closes the screen as
                                         // canceled, after logging the url, reason and
                                         // description.
                                         showPaymentFailure(failingUrl, errorReason, description);
                                         super.onReceivedError(view, errorCode, description, failingUrl);
                                     }

                                     @Override
                                     public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                                         super.onReceivedLoginRequest(view, realm, account, args);
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         // Page starts are logged, stored in currentUrl and
                                         // appended to visitedUrls before the progress dialog
                                         // appears.
                                         Logger.debug("Payment : page started : Url : " + url);
                                         PhonePeWebViewActivity.this.currentUrl = url;//record url in web view
                                         recordUrl(url);
                                         showLoading(getString(R.string.progress_message));
                                         super.onPageStarted(view, url, favicon);
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         // The progress dialog from onPageStarted is hidden here,
                                         // and also in onBlock.
                                         hideProgressDialog();
                                         PhonePeWebViewActivity.this.currentUrl = url;//record current url in web view
                                         super.onPageFinished(view, url);
                                     }
                                 }

        );
        // Loads the url restored above; the page is loaded only after the client is set, so even
        // its first navigation passes through the checks.
        webView.loadUrl(redirectUrl);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the mode and the start url are saved; visitedUrls and currentUrl are rebuilt from
        // the reloaded page.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromRegistration", isRegistration);
        outState.putString("pageUrl", redirectUrl);
    }

    //log the load failure and close the screen with RESULT_CANCELED
    private void showPaymentFailure(String failingUrl, String failureReason, String failureErrorDes) {
        Logger.debug("Failing Url: " + failingUrl
                + " | Payment Failure Reason : " + failureReason
                + " | Failure Error Des: " + failureErrorDes);
        // The caller gets RESULT_CANCELED here, so it can tell failure from success by the
        // result code.
        setResult(RESULT_CANCELED);
        // setResult runs before finish so the cancel result reaches the caller.
        finish();
    }

    //record every url the web view starts loading
    private void recordUrl(String url) {
        // The array is created on the first recorded url; put appends in load order and keeps
        // repeats.
        if (visitedUrls == null) {
            visitedUrls = new JSONArray();

        }
        visitedUrls.put(url);
    }

    /**
     * Shows the up arrow and the title text, and removes the action bar icon.
     */
    private void onDone() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setTitleText("PhonePe");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setIcon((android.graphics.drawable.Drawable) null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            // Home closes the screen as canceled directly, without going through onBackPressed.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Restarts cookie syncing on the manager created in onCreate, which always runs before
        // onResume.
        CookieSyncManager.getInstance().startSync();
        super.onResume();
    }


    @Override
    public void onBlock(ResponseHolder response) {
        super.onBlock(response);
        // Any network response also hides the progress dialog.
        hideProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view is tracked on every start, with the intent extras attached.
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "PhonePeWebView", this);
    }

}
