/*
 * Shows the payment web page and wires three parties together: it is the view for DebitPresenter,
 * the callback of a bound TransactionService, and the host of a WebView whose clients report page
 * events to the presenter. Service requests follow a loop; for example, onChallenge goes to the
 * presenter, which calls requestChallenge back here, which calls the service if bound or else has
 * the presenter report that the service is not ready. onCreate starts and binds the service, sets
 * up two delayed runnables and the handler, then calls presenter.resume; onDestroy removes the
 * runnables and unbinds. Back presses and the screen's result go through the presenter.
 */
package com.valdano.android.sdk.ui.debit.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valdano.android.sdk.R;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.data.internal.ConfigResponse;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;
import com.valdano.android.sdk.device.CryptoUtils;
import com.valdano.android.sdk.factory.ComponentFactory;
import com.valdano.android.sdk.ui.core.presenter.Presenter;
import com.valdano.android.sdk.ui.core.presenter.PresenterView;
import com.valdano.android.sdk.ui.core.widgets.RestrictedWebViewClient;
import com.valdano.android.sdk.ui.debit.presenter.DebitPresenter;
import com.valdano.android.sdk.ui.debit.presenter.DebitView;
import com.valdano.android.sdk.ui.service.TransactionService;
import com.valdano.android.sdk.ui.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class TransactionActivity extends WebViewActivity implements DebitView,
                                                                    TransactionService.ResultCallback2 {
    public static final String TAG = "TransactionActivity";
    private TransactionService transactionService;
    private DebitPresenter presenter;
    private Handler handler;
    private Runnable keepWaitingRunnable;
    private Runnable loaderTimeoutRunnable;
    private boolean serviceBound = false;
    /**
     * Sets transactionService and serviceBound together; the request methods test both before
     * calling the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            TransactionService.LocalBinder binder = (TransactionService.LocalBinder) service;
            transactionService = binder.getService();
            transactionService.setCallback(TransactionActivity.this);
            Log.v(TAG, TransactionActivity.this + " got binded to " + transactionService);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the callback before dropping the reference so the service stops calling this
            // activity.
            transactionService.setCallback(null);
            transactionService = null;
            serviceBound = false;
        }
    };

    /**
     * The extras keys are the ones DebitPresenterImpl reads when the screen is attached.
     */
    public static Intent createIntent(Context context, String merchantId, TransactionRequest transactionRequest, boolean debuggable) {
        Intent intent = new Intent(context, TransactionActivity.class);
        Bundle arguments = new Bundle();
        arguments.putString("key_payment_merchant_id", merchantId);
        arguments.putSerializable("key_debit_info", transactionRequest);
        arguments.putBoolean("key_debuggable", debuggable);
        intent.putExtras(arguments);
        return intent;
    }

    @Override
    public void onChallenge(ChallengeInput challengeInput, String context, String callback) {
        presenter.onChallengeRequested(challengeInput, context, callback);
    }

    @Override
    public void onRegisterApp(RegisterAppRequest registerAppRequest, String context, String callback) {
        presenter.onRegisterAppRequested(registerAppRequest, context, callback);
    }

    @Override
    public void onCredBlock(CredBlockResponse credBlockResponse, String context, String callback) {
        presenter.onCredentialsRequested(credBlockResponse, context, callback);
    }

    @Override
    public void requestChallenge(ChallengeInput challengeInput, String context, String callback) {
        // While the service is not yet bound, or after it disconnects, the request is answered at
        // once with a not-ready error.
        if (serviceBound && transactionService != null) {
            transactionService.getChallenge(challengeInput, context, callback);
        } else {
            presenter.onServiceNotReady(context, callback);
        }
    }

    @Override
    public void requestAppRegistration(RegisterAppRequest registerAppRequest, String context, String callback) {
        if (serviceBound && transactionService != null) {
            transactionService.fetchToken(registerAppRequest, context, callback);
        } else {
            presenter.onServiceNotReady(context, callback);
        }
    }

    @Override
    public void requestCredentials(CredBlockResponse credBlockResponse, String context, String callback) {
        if (serviceBound && transactionService != null) {
            transactionService.getCredentials(credBlockResponse, context, callback);
        } else {
            presenter.onServiceNotReady(context, callback);
        }
    }

    @Override
    public void onUnusedCredBlock(String context, String error, String response) {
        // When bound, the credential reply stored by the service is replayed as a transaction
        // result with its own callback but the current context, and if nothing is stored nothing
        // is sent; when not bound, a credentials-missing error is sent instead.
        if (transactionService != null && serviceBound) {
            TransactionService.CredBlockStore mostRecentGetCreds = transactionService.takePendingCredBlock();
            if (mostRecentGetCreds != null) {
                if (PhonePe.isDebuggable()) {
                    Log.v(TAG, mostRecentGetCreds.toString());
                }
                presenter.onTransactionResult(mostRecentGetCreds.error, mostRecentGetCreds.response, mostRecentGetCreds.body, context, mostRecentGetCreds.callback);
            }
        } else {
            presenter.onCredentialsMissing(context, error, response);
        }
    }

    @Override
    public void onResult(String error, String response, String body, String context, String callback) {
        presenter.onTransactionResult(error, response, body, context, callback);
    }

    @Override
    protected Presenter createPresenter() {
        // Created once and reused, so repeated calls return the same presenter.
        if (presenter == null) {
            presenter = ComponentFactory.getInstance().createDebitPresenter(this,this);
        }
        return presenter;
    }

    @Override
    protected PresenterView createView() {
        return this;
    }

    @Override
    protected void initViews(){
        super.initViews();
        List<String> allowedUrls = new ArrayList<>();
        // The client passes page start and finish to the presenter, and the chrome client drives
        // the loader from load progress.
        DebitWebViewClient webViewClient = new DebitWebViewClient(allowedUrls);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public void showError(String url) {
        // Every page the presenter shows, including the payment URL and reloads, is loaded here.
        webView.loadUrl(url);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // If the loader is still up after 10000 ms, loaderTimeoutRunnable reveals the cancel
        // button and status text; hideLoading removes every pending post of it.
        handler.postDelayed(loaderTimeoutRunnable, 10000);
    }

    @Override
    public void hideLoading() {
        // Also hides the cancel button and status text that the loader timeout may have revealed.
        progressBar.setVisibility(View.GONE);
        handler.removeCallbacks(loaderTimeoutRunnable);
        cancelButton.setVisibility(View.GONE);
        loadingStatusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage() {
        showMessage(getString(R.string.load_again));
    }

    @Override
    public void finishView() {
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(TransactionActivity.this);
        // Not cancelable, so the user must pick OK (cancel the transaction) or CANCEL (stay).
        alertDialog.setMessage("Are you sure you want to cancel this transaction ?")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.
                                OnClickListener() {
                            public void
                            onClick(DialogInterface dialog, int which) {
                                confirmBack();
                            }
                        }).setNegativeButton
                ("CANCEL",
                        new DialogInterface.
                                OnClickListener() {
                            public void
                            onClick(DialogInterface dialog, int which) {
                                cancelBackRequest();
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialogObject = alertDialog.create();
        alertDialogObject.show();
        // getButton returns the buttons only once the dialog is shown, so colors are set after
        // show().
        alertDialogObject.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorText));
        alertDialogObject.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorText));
    }

    private void cancelBackRequest() {
        presenter.onTransactionSuccess();
    }

    private void confirmBack() {
        presenter.retryTransaction();
        // Calls the superclass directly, bypassing this class's onBackPressed, which would route
        // the press to the presenter again.
        super.onBackPressed();
    }

    protected void showMessage(String msg) {
        errorContainer.setVisibility(View.VISIBLE);
        // An empty or null message hides the status line but still shows the error box and retry
        // button.
        if (!CryptoUtils.isNullOrEmpty(msg)) {
            statusView.setText(msg);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        retryButton.setVisibility(View.VISIBLE);
        // After 10000 ms, keepWaitingRunnable reveals the cancel button; hideAllViews removes it.
        handler.postDelayed(keepWaitingRunnable, 10000);
    }

    @Override
    protected void onRetryClicked() {
        // A new transaction is requested first, then the error views are hidden.
        presenter.startTransaction();
        hideAllViews();
    }

    @Override
    protected void onCancelClicked() {
        // The presenter logs this and ends the screen with a cancel result.
        presenter.onTransactionFailure();
    }

    private class DebitWebViewClient extends RestrictedWebViewClient {
        public DebitWebViewClient(List<String> allowedUrlPrefixes) {
            super.setAllowedUrlPrefixes(allowedUrlPrefixes);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The presenter may remember a finished page for reload and may log the render-start
            // event.
            if (presenter != null && url != null) {
                PhonePe.isDebuggable();
                presenter.handleIntentUrl(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (presenter != null && url != null) {
                PhonePe.isDebuggable();
                presenter.handleError(url);
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the message as handled so the WebView does not log it, so
            // console output reaches the log only in debuggable mode.
            return !PhonePe.isDebuggable();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The page stays hidden while it is loading and is shown once it is nearly done
            if (newProgress < 20) {
                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                    showLoading();
                }
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.INVISIBLE);
                }
            } else if (newProgress > 90) {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    hideLoading();
                }
                if (webView != null && webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void hideAllViews() {
        // Undoes showMessage, including its pending cancel-button runnable.
        errorContainer.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        handler.removeCallbacks(keepWaitingRunnable);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The presenter decides between a back event to the page, the confirmation dialog, or a
        // cancel result.
        presenter.cancelTransaction();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishWithSuccess(String status) {
        Intent intent = new Intent();
        intent.putExtra("key_txn_result", status);
        // The caller reads the status JSON under key_txn_result, and RESULT_OK marks success.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finishWithCancel(String status) {
        Intent intent = new Intent();
        intent.putExtra("key_txn_result", status);
        // Same extra as finishWithSuccess but with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started as well as bound, so the service does not rely on this binding alone to keep
        // running.
        Intent intent = new Intent(getApplicationContext(), TransactionService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        keepWaitingRunnable = new Runnable() {
            @Override
            public void run() {
                if (cancelButton != null)
                    cancelButton.setVisibility(View.VISIBLE);
            }
        };

        loaderTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (cancelButton != null && loadingStatusView != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                    loadingStatusView.setVisibility(View.VISIBLE);
                }
            }
        };

        // The handler and both runnables must exist before resume, which can start a transaction
        // and call showLoading, which posts to the handler.
        handler = new Handler();
        presenter.resume();
        // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KitKat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (PhonePe.isDebuggable()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public void onUrlReady(ConfigResponse.UrlConfig urlConfig) {
        // The presenter turns this config into the page that the next resume reloads.
        presenter.setIntentInfo(urlConfig);
    }

    @Override
    public void onTransactionComplete(String body) {
        // The body is the status JSON that decides whether the screen finishes as success or
        // cancel.
        presenter.onTransactionStatus(body);
    }

    @Override
    public void onJsLoadStateChanged(String error, String response, String callback) {
        // The presenter reads its back-request flag from the response argument.
        presenter.handleIntentResult(error, response, callback);
    }

    @Override
    public void onBridgeCallBack(String callback, String error, String response, String context, String body) {
        super.onBridgeCallBack(callback, error, response, context, body);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending runnables are removed so they do not touch views after destroy, and the service
        // callback is cleared before unbinding.
        handler.removeCallbacks(keepWaitingRunnable);
        handler.removeCallbacks(loaderTimeoutRunnable);
        if (serviceBound && transactionService != null) {
            transactionService.setCallback(null);
        }
        unbindService(serviceConnection);
    }


}
