/*
 * Activity that shows a payment page in a WebView and reports the outcome to a bound
 * PgPaymentService. onCreate reads the return URL key and the redirect URL, builds the WebView and
 * then binds the service; the page loads only once the service connects. A page start whose
 * address ends with the return key calls completePayment and closes the screen. A confirmed back
 * press, the JavaScript setTER call and onDestroy call cancelPayment instead. Once paymentDone is
 * set, cancelPayment stops notifying the service, so a completed payment is not also reported as
 * cancelled.
 */
package com.valdano.phonepecore.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdano.networkclient.logging.Logger;
import com.valdano.networkclient.logging.LoggerFactory;
import com.valdano.phonepecore.R;
import com.valdano.phonepecore.data.config.ConfigStore;
import com.valdano.phonepecore.ui.service.PgPaymentService;

public class PaymentWebView extends AppCompatActivity {

    private WebView webView;
    private String redirectUrl;
    private Toolbar toolbar;
    private int toolbarVisibility;
    private String title;
    private ProgressDialog progressDialog;
    private Logger logger = LoggerFactory.getLogger(PaymentWebView.class);
    private PgPaymentService paymentService;
    /**
     * Set by a return-URL match or by the first cancelPayment call, and never reset.
     */
    private boolean paymentDone = false;
    /**
     * Suffix tested against the part of each started URL before ? or #. It must be non-null, or
     * endsWith throws in onPageStarted.
     */
    private String returnUrlKey;

    /**
     * Loading starts from here rather than from onCreate, so the service is bound before any page
     * can reach the return URL.
     */
    final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A binder of another type is ignored, which leaves paymentService null and the page
            // unloaded.
            if(iBinder instanceof PgPaymentService.LocalBinder) {
                paymentService = ((PgPaymentService.LocalBinder)iBinder).getService();
                loadRedirectUrl();
                if(logger.isLoggingEnabled()){
                    logger.log("PaymentService successfully connected");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service closes the screen, since no outcome could be reported any more.
            paymentService = null;
            finish();
            if(logger.isLoggingEnabled()){
                logger.log("PaymentService disconnected");
            }
        }
    };

    /**
     * Stores the URL under "redirect_url", the key onCreate reads back.
     */
    public static Intent createIntent(Context context, String url){
        Intent intent = new Intent(context, PaymentWebView.class);
        intent.putExtra("redirect_url", url);

        return intent;
    }

    /**
     * Page script reaches this object as window.Android. Because its calls arrive on a WebView
     * background thread, the finish override moves view work to the UI thread.
     */
    public class JsBridge {
        Context context;
        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Any call cancels the payment and closes the screen, whatever arguments are passed.
         */
        @JavascriptInterface
        public void setTER(String magicCode, String TER) {
            cancelPayment();
            finish();
        }
    }

    private Toolbar getToolbar(){
        return toolbar;
    }

    private void bindViews() {
        webView = (WebView)findViewById(R.id.webview);
        toolbar = (Toolbar)findViewById(R.id.id_toolbar);
    }

    /**
     * Only the positive button cancels. The negative button or a tap outside the dialog leaves the
     * payment page open.
     */
    private void showCancelDialog(){
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(getString(R.string.payment_cancel_confirmation))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelPayment();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.payment_confirmation_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }


    /**
     * Repeated calls only dismiss the progress dialog again. The service is told at most once, and
     * not at all after paymentDone was set by a completed payment.
     */
    private void cancelPayment() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(!paymentDone){
            paymentDone = true;
            // The service may already be gone (disconnected or not yet bound)
            if(paymentService != null){
                paymentService.cancelPayment();
            }
        }
    }

    /**
     * WebView must be used on the main thread. A call from any other thread re-posts itself
     * through runOnUiThread, and that second pass loads the URL.
     */
    public void loadRedirectUrl() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadRedirectUrl();
                }
            });
        } else {
            webView.loadUrl(redirectUrl);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setUpWebView(Bundle savedInstanceState) {
        bindViews();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);

        // Restores the saved page history after recreation; the redirect URL is still loaded again
        // once the service connects.
        if(savedInstanceState != null){
            webView.restoreState(savedInstanceState);
        }
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            webView.getSettings().setSavePassword(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From API 21, HTTP subresources on an HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Multiple windows are supported so that new windows reach onCreateWindow below, while
        // scripts cannot open them without a user gesture.
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setWebViewClient(webViewClient);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.clearView();
        webView.requestFocus(View.FOCUS_DOWN);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // The cache mode prefers cached copies, but clearCache(true) then deletes the cache,
            // disk files included. That preference therefore only applies to resources cached
            // after this point.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.clearCache(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                          Message resultMsg) {

                // A popup gets a child WebView with the same client, so the return-URL check also
                // covers it. The child is added on top of the parent at full size, and
                // removeAllViews in finish and onStop takes it away.
                WebView childWebView = new WebView(PaymentWebView.this);
                childWebView.getSettings().setJavaScriptEnabled(true);
                childWebView.getSettings().setLoadWithOverviewMode(true);
                childWebView.setWebViewClient(webViewClient);

                view.addView(childWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Passing the child through the transport message makes the new window load in it.
                // Returning true tells WebView the window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Only the main view gets the bridge; child windows from onCreateWindow do not.
        webView.addJavascriptInterface(new JsBridge(this), "Android");

        getToolbar().setVisibility(toolbarVisibility);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        // If the drawable is missing, setNavigationIcon receives null.
        if (upArrow != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(upArrow);
            upArrow.mutate();
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, android.R.color.white));
        }
        getToolbar().setNavigationIcon(upArrow);
        getToolbar().setTitle(title);
        // The toolbar arrow goes through onBackPressed, so it also asks for confirmation.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shared by the main view and every popup child, so all of them show the progress dialog and
     * run the return check.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is shown again on every page start, redirects included, and hidden on
            // finish or error.
            if(PaymentWebView.this.progressDialog != null) {
                progressDialog.show();
            }
            if(logger.isLoggingEnabled()) {
                logger.log("Current url to load:"+ url);
            }
            // Reaching the return URL (its address up to the query) ends the payment flow
            if(url != null && url.split("[?#]", 2)[0].endsWith(returnUrlKey)) {
                // If the service is not bound, completion only sets paymentDone and closes the
                // screen, and no callback fires.
                if(paymentService != null) {
                    paymentService.completePayment();
                }
                paymentDone = true;
                // Detaching both clients keeps later page events, this handler included, from
                // running while the screen closes.
                webView.stopLoading();
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                finish();
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (PaymentWebView.this.progressDialog != null && PaymentWebView.this.progressDialog.isShowing()) {
                PaymentWebView.this.progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    public void finish() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    webView.removeAllViews();
                }

                ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                if (rootView != null && rootView.getChildCount() > 0) {
                    rootView.removeAllViews();
                }
            }
        });
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it only opens the confirmation dialog.
        showCancelDialog();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any page can start, since onPageStarted compares every URL against it.
        returnUrlKey = new ConfigStore(getApplicationContext()).getPaymentReturnUrl();
        setContentView(R.layout.payment_webview);
        redirectUrl = getIntent().getStringExtra("redirect_url");
        toolbarVisibility = View.VISIBLE;
        title = "PayApp";

        Intent serviceIntent = new Intent(this, PgPaymentService.class);
        // Runs before bindService, so webView exists when the connection calls loadRedirectUrl.
        setUpWebView(savedInstanceState);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override protected void onDestroy() {
        // Any exit without reaching the return URL is reported to the service as a cancellation.
        cancelPayment();
        // Cleared before unbinding, so a later event on this activity cannot reach the service.
        paymentService = null;
        unbindService(serviceConnection);
        if (webView != null) {
            webView.removeAllViews();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                if (rootView != null && rootView.getChildCount() > 0) {
                    rootView.removeAllViews();
                }
            }
        });
        super.onDestroy();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the page history that setUpWebView restores on recreation.
            webView.saveState(outState);
        }
    }

    @Override protected void onStop() {
        if (webView != null) {
            // Removes popup child views when the screen is no longer visible.
            webView.removeAllViews();
        }
        super.onStop();
    }

}
