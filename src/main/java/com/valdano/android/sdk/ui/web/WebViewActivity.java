/*
 * Hosts a web page and connects it to native bridges for storage, SMS, permissions, external
 * intents and one more handler. onCreate builds the bridges from the shared Gson and device info
 * and enables the HTTP cache. initViews then looks up the layout's views and registers each bridge
 * as a JavaScript interface. Bridges report back through the BridgeCallback methods, which build
 * javascript: URLs and load them into the page. Activity and permission results go to the bridge
 * that owns the request code. Subclasses supply the presenter, the view, and retry and cancel
 * handling.
 */
package com.valdano.android.sdk.ui.web;

import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valdano.android.sdk.R;
import com.valdano.android.sdk.bridge.BridgeCallback;
import com.valdano.android.sdk.bridge.BridgeHandler;
import com.valdano.android.sdk.bridge.IntentLauncher;
import com.valdano.android.sdk.bridge.PermissionBridge;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.device.CryptoUtils;
import com.valdano.android.sdk.device.DeviceInfo;
import com.valdano.android.sdk.factory.DataObjectFactory;
import com.valdano.android.sdk.data.internal.store.StoreBridge;
import com.valdano.android.sdk.ui.core.activity.BaseActivity;
import com.valdano.android.sdk.ui.intent.IntentPresenter;
import com.valdano.android.sdk.ui.debit.views.TransactionActivity;
import com.valdano.android.sdk.ui.sms.SmsFlowBridge;

public abstract class WebViewActivity extends BaseActivity implements BridgeCallback{

    protected WebView webView;
    protected TextView loadingStatusView;
    protected ProgressBar progressBar;
    protected LinearLayout errorContainer;
    protected TextView retryButton;
    protected TextView cancelButton;
    protected CoordinatorLayout coordinatorLayout;
    protected TextView statusView;
    private BridgeHandler npciBridge;
    private StoreBridge storeBridge;
    private SmsFlowBridge smsBridge;
    private PermissionBridge permissionBridge;
    private IntentLauncher intentHandler;
    private Gson gson;
    /**
     * Set in onCreate from createPresenter; receives intent data prepared by the intent launcher
     * through onIntentPrepared.
     */
    private IntentPresenter intentPresenter;


  @Override
    public void onIntentPrepared(IntentLauncher.IntentData intent) {
        intentPresenter.setIntentInfo(intent);
    }

    @Override
    public void onBridgeCallBack(String id, String errorCode, String errorMessage, String clientId, String sessionId) {
        // Builds a call to the JavaScript function named by id with four arguments, each
        // JSON-quoted; only sessionId can become a bare null. For id "cb", errorCode "E1", message
        // "m", clientId "c" and no session the script is javascript:cb("E1"  , "m" , "c" , null) .
        final String script = "javascript:" + id + "(" + toJsString(errorCode) + "  , " + toJsString(errorMessage) + " " +
                ", " + toJsString(clientId) + " , " + (null == sessionId ? "null" : toJsString(sessionId)) + ") ";

        if (PhonePe.isDebuggable()) {
            Log.i(TransactionActivity.TAG, "onBridgeCallBack: for "+id+" "+ this);
        }
        // Skips the call only when the activity is finishing and the web view is missing or
        // hidden. Otherwise the script is posted to the UI thread, where WebView calls must be
        // made.
        if(isFinishing() && (null== webView || webView.getVisibility()!=View.VISIBLE)){
            return;
        }else
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    webView.loadUrl(script);
                }
            }
        });
    }

    /**
     * Gson escapes the value into a JavaScript string literal, so a null input becomes the quoted
     * text "null", not JavaScript null. A new Gson is used if onCreate has not yet set the field.
     */
    private String toJsString(String value) {
        return (null != gson ? gson : new Gson()).toJson(String.valueOf(value));
    }

    @Override
    public void onIntentResult(String script) {
        // The script is loaded as given, on the caller's thread.
        if(null!= webView) {
            webView.loadUrl(script);
        }
    }

    /**
     * Init all views.
     */
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webviewId);
        loadingStatusView = (TextView) findViewById(R.id.loading_status);
        progressBar = (ProgressBar) findViewById(R.id.id_progressBar);
        errorContainer = (LinearLayout) findViewById(R.id.error_container);
        statusView = (TextView) findViewById(R.id.id_status);
        retryButton = (TextView) findViewById(R.id.id_button_retry);
        cancelButton = (TextView) findViewById(R.id.id_button_cancel);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetryClicked();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });

        // These names are the global objects that page scripts call. Each bridge must already
        // exist, which onCreate ensures by creating them before calling initViews.
        webView.addJavascriptInterface(npciBridge, "NativeNPCI");
        webView.addJavascriptInterface(storeBridge, "NativeStore");
        webView.addJavascriptInterface(smsBridge, "SMSManager");
        webView.addJavascriptInterface(permissionBridge, "PermissionManager");
        webView.addJavascriptInterface(intentHandler, "IntentHandler");
    }

    protected abstract void onCancelClicked();

    protected abstract void onRetryClicked();

    /**
     * Result for activity.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each bridge handles only its own request code. The two checks are independent, so an
        // unmatched code is ignored.
        if(null!= intentHandler && requestCode == IntentLauncher.requestCode){
            intentHandler.onActivityResult(requestCode, resultCode, data);
        }
        if (null != smsBridge && requestCode == SmsFlowBridge.REQUEST_CODE_SMS_COMPOSER) {
            smsBridge.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Called whenever activity is created.
     *
     * @param savedInstanceState saved instance state if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires createPresenter to return an IntentPresenter, otherwise onCreate
        // throws ClassCastException.
        intentPresenter = ((IntentPresenter) createPresenter());

        // The layout must be set before initViews, because its findViewById lookups depend on it.
        setContentView(R.layout.ph_activity_main);

        DataObjectFactory dataObjectFactory = DataObjectFactory.getInstance(this);
        gson = dataObjectFactory.getGson();

        DeviceInfo deviceInfo = dataObjectFactory.createRequestFactory();
        smsBridge = new SmsFlowBridge(this, deviceInfo, gson, this);
        permissionBridge = new PermissionBridge(this, gson, this);
        npciBridge = new BridgeHandler(getApplicationContext(), gson, this);
        // The launcher starts with whatever intent data the presenter holds at this point; later
        // data arrives through onIntentPrepared.
        intentHandler = new IntentLauncher(this, intentPresenter.getIntentInfo(), gson, this);
        storeBridge = new StoreBridge(this, this);
        /**
         * Enable http cache.
         */
        CryptoUtils.enableHttpCache(this);
        /**
         * init views.
         */
        initViews();
    }

    /**
     * Called whenever activity gets destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SMS bridge is released after BaseActivity has torn down the presenter.
        smsBridge.release();
    }

    /**
     * Listen to results of permission grants / denials.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        /**
         * The result of the specific permission .
         */
        switch (requestCode) {
            // Request codes 456 to 458 go to the SMS bridge and 1011 goes to the permission
            // bridge; any other code is ignored.
            case 456:
            case 457:
            case 458:
                smsBridge.onRequestPermissionsResult(permissions, grantResults);
                break;
            case 1011:
                if (null != permissionBridge) {
                    permissionBridge.onRequestPermissionsResult(permissions, grantResults);
                }
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flushes the installed response cache so that buffered entries reach the filesystem when
        // the activity stops; nothing happens if no cache is installed.
        HttpResponseCache installed = HttpResponseCache.getInstalled();
        if (null != installed) {
            installed.flush();
        }
    }


}
