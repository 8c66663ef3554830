/*
 * Drives the debit payment screen. It starts a transaction through the repository, turns the
 * redirect reply into a payment URL for the view to load, and answers bridge callbacks with JSON
 * built by Gson. Its state (request, redirect reply, last URL, back-request flag) is kept in
 * fields that saveState and attach carry across recreation. resume uses that state to choose
 * between reloading the last page, rebuilding the payment URL, or starting a new transaction. Each
 * view call is guarded by a null check because destroy clears the view while network replies may
 * still arrive.
 */
package com.valdano.android.sdk.ui.debit.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.api.listeners.DataListener;
import com.valdano.android.sdk.base.model.ErrorInfo;
import com.valdano.android.sdk.base.model.PhonePeContext;
import com.valdano.android.sdk.base.model.SDKContext;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.base.model.networking.response.Params;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;
import com.valdano.android.sdk.bridge.EventBridge;
import com.valdano.android.sdk.data.NetworkPreferences;
import com.valdano.android.sdk.data.internal.ConfigResponse;
import com.valdano.android.sdk.data.model.payload.BackRequest;
import com.valdano.android.sdk.data.model.payload.BackRequestInfo;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.ErrorData;
import com.valdano.android.sdk.data.internal.model.EventPayload;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;
import com.valdano.android.sdk.data.internal.model.ResponseEnvelope;
import com.valdano.android.sdk.data.rest.NetworkConstants;
import com.valdano.android.sdk.device.CryptoUtils;
import com.valdano.android.sdk.device.DeviceInfo;
import com.valdano.android.sdk.device.EventTracker;
import com.valdano.android.sdk.repository.Repository;
import com.valdano.android.sdk.repository.PhonePeRepository;
import com.valdano.android.sdk.ui.core.presenter.PresenterView;
import com.valdano.android.sdk.ui.intent.AbstractIntentPresenter;

import java.util.HashMap;
import java.util.Map;

public class DebitPresenterImpl extends AbstractIntentPresenter implements DebitPresenter{
    private static final String TAG = "a";
    private DebitView view;
    private PhonePeRepository paymentManager;
    private TransactionRequest transactionRequest;
    /**
     * Kept after a successful start so resume can rebuild the payment URL and saveState can
     * persist it.
     */
    private RedirectResponse redirectResponse;
    private String merchantId;
    private String payEndUrl;
    /**
     * Full page URL from the redirect; handleIntentUrl and handleError compare loaded URLs against
     * it, and it stays null until a redirect arrives, so no render event is logged before that.
     */
    private String paymentUrl;
    private boolean debuggable;
    /**
     * The page resume reloads first; it is set from checkout pages, from a URL config, or from
     * saved state.
     */
    private String lastUrl;
    private boolean backEnabled = false;
    /**
     * Set by handleIntentResult from page JSON; when true, back press sends an event to the page
     * instead of ending the screen.
     */
    private boolean shouldSendBackRequest = false;
    private Gson gson;
    private DeviceInfo deviceInfo;
    private NetworkPreferences campaignInfo;
    private EventBridge backRequestSender;

    public DebitPresenterImpl(PhonePeRepository paymentManager,
                              Repository repository,
                              Gson gson,
                              DeviceInfo deviceInfo,
                              NetworkPreferences campaignInfo,
                              EventBridge backRequestSender) {
        super(repository);
        this.paymentManager = paymentManager;
        this.gson = gson;
        this.deviceInfo = deviceInfo;
        this.campaignInfo = campaignInfo;
        this.backRequestSender = backRequestSender;
    }

    /**
     * Keys must match those written by TransactionActivity.createIntent; debuggable is read only
     * from here and is not in saveState.
     */
    private void readArguments(Bundle arguments) {
        merchantId = arguments.getString("key_payment_merchant_id");
        transactionRequest = (TransactionRequest) arguments.getSerializable("key_debit_info");
        debuggable = arguments.getBoolean("key_debuggable");
    }

    /**
     * Uses the same keys attach reads, so a recreated screen gets back its request, redirect reply
     * and last URL; paymentUrl and payEndUrl are not saved.
     */
    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("key_debit_info", transactionRequest);
        outState.putString("key_payment_merchant_id", merchantId);
        outState.putParcelable("key_debit_response", redirectResponse);
        outState.putString("key_last_url", lastUrl);
        super.saveState(outState);
    }

    @Override
    public void onChallengeRequested(ChallengeInput challengeInput, String context, String callback) {
        if (view != null) {
            view.requestChallenge(challengeInput, context, callback);
        }
    }

    @Override
    public void onCredentialsRequested(CredBlockResponse credBlockResponse, String context, String callback) {
        if (view != null) {
            view.requestCredentials(credBlockResponse, context, callback);
        }
    }

    @Override
    public void onRegisterAppRequested(RegisterAppRequest registerAppRequest, String context, String callback) {
        if (view != null) {
            view.requestAppRegistration(registerAppRequest, context, callback);
        }
    }

    @Override
    public void setIntentInfo(ConfigResponse.UrlConfig urlConfig) {
        if (urlConfig != null && view != null) {
            // Built on the API base URL, and it replaces any remembered page, so the next resume
            // loads this URL.
            lastUrl = urlConfig.buildUrl(NetworkConstants.getApiBaseUrl(view.getContext()));
        }
    }

    @Override
    public void attach(PresenterView view, Bundle intent, Bundle savedInstanceState, boolean viewCreated) {
        super.attach(view, intent, savedInstanceState, viewCreated);
        this.view = (DebitView) view;
        readArguments(intent);
        String urlToShow = null;
        // Saved state overrides the intent values only when a redirect reply was saved; in every
        // other case lastUrl is reset to null here.
        if (savedInstanceState != null && savedInstanceState.get("key_debit_response") != null) {
            redirectResponse = (RedirectResponse) savedInstanceState.get("key_debit_response");
            transactionRequest = (TransactionRequest) savedInstanceState.get("key_debit_info");
            merchantId = (String) savedInstanceState.get("key_payment_merchant_id");
            urlToShow = (String) savedInstanceState.get("key_last_url");
        }
        lastUrl = urlToShow;
    }

    @Override
    public void handleIntentUrl(String url) {
        // Only trusted https pages are remembered so they can be reloaded later
        if (isCheckoutPage(url)
                && !url.toLowerCase().contains("javascript")) {
            // A URL containing "javascript" in any letter case is never remembered, even on a
            // checkout host.
            lastUrl = url;
        }
        // Called when a page finishes, so a match means the payment page itself has rendered.
        if (view != null && url.equals(paymentUrl)) {
            EventTracker.getInstance(view.getContext()).logEvent("MERCURY_RENDER_START");
        }
    }

    private static boolean isCheckoutPage(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || !scheme.equalsIgnoreCase("https")) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("checkout.example") || host.endsWith(".checkout.example");
    }

    @Override
    public void handleError(String url) {
        // Invoked as a page starts loading, so this event marks the payment URL beginning to load.
        if (view != null && url.equals(paymentUrl)) {
            EventTracker.getInstance(view.getContext()).logEvent("SDK_RENDER_START");
        }
    }

    @Override
    public void onTransactionResult(String error, String response, String body, String context, String callback) {
        if (view != null) {
            // Arguments are logged only in debuggable mode; the view gets them reordered with the
            // callback first.
            if (PhonePe.isDebuggable()) {
                Log.d(TAG, "transactionCallback() called with: "
                        + "error = [" + error + "], response = ["
                        + response + "], context = [" + context + "], body = [" + body + "]");
            }
            view.onBridgeCallBack(callback, error, response, context, body);
        }
    }

    @Override
    public void onTransactionStatus(String status) {
        Map<String, String> checkoutResult = new HashMap<>();
        checkoutResult.put("sdkTransactionStatus", status);
        if (view != null) {
            // The status string is JSON whose status field decides the result code: USER_CANCEL
            // ends the screen as cancelled and any other value as success, and the raw JSON is
            // passed through as the result.
            EventPayload eventPayload = this.gson.fromJson(status, EventPayload.class);
            if (eventPayload.status.equals("USER_CANCEL")) {
                view.finishWithCancel(status);
            } else {
                view.finishWithSuccess(status);
            }
            // Tracked under the same key that sendUserCancel uses, holding the raw status JSON.
            EventTracker.getInstance(view.getContext())
                    .trackEvent("SDK_MERCHANT_CALLBACK_SENT", checkoutResult);
        }
    }

    @Override
    public void onServiceNotReady(String context, String callback) {
        // Replies to the bridge with an error JSON whose code is SERVICE_NOT_READY, a null
        // response and an empty envelope as the body; TransactionActivity calls this when no
        // service is bound.
        ErrorData errorData = new ErrorData();
        errorData.code = "SERVICE_NOT_READY";
        ResponseEnvelope responseEnvelope = new ResponseEnvelope();
        String errorResponse = gson.toJson(errorData, ErrorData.class);
        String resultResponse = gson.toJson(responseEnvelope, ResponseEnvelope.class);
        if (view != null) {
            view.onBridgeCallBack(callback, errorResponse, null, context, resultResponse);
        }
    }

    @Override
    public void onCredentialsMissing(String context, String response, String callback) {
        // The error JSON with code CRED_NOT_FOUND goes back with no response and no body.
        ErrorData errorData = new ErrorData();
        errorData.code = "CRED_NOT_FOUND";
        String resultResponse = gson.toJson(errorData);
        if (view != null) {
            view.onBridgeCallBack(callback, resultResponse, null, context, null);
        }
    }

    @Override
    public void handleIntentResult(String context, String response, String callback) {
        // The page reply decides later back handling via sendBackRequest; the bridge then gets an
        // empty event payload as the response and an empty envelope as the body.
        BackRequestInfo backRequestInfo = gson.fromJson(response, BackRequestInfo.class);
        shouldSendBackRequest = backRequestInfo.sendBackRequest;
        ResponseEnvelope responseEnvelope = new ResponseEnvelope<>();
        String blockResponse = gson.toJson(EventPayload.EMPTY, EventPayload.class);
        String resultResponse = gson.toJson(responseEnvelope, ResponseEnvelope.class);
        if (view != null) {
            view.onBridgeCallBack(callback, null, blockResponse, context, resultResponse);
        }
    }

    @Override
    public void resume() {
        // A remembered page is reloaded first, then the stored redirect is rebuilt, and only with
        // neither is a new transaction started, so a recreated screen does not start a second one.
        if (lastUrl != null && lastUrl.length() > 0) {
            if (PhonePe.isDebuggable()) {
                Log.d(TAG, "urlSaved: " + lastUrl);
            }
            view.showError(lastUrl);
        } else if (redirectResponse != null) {
            StringBuilder urlBuilder = new StringBuilder();
            // This uses the web base URL, as handleRedirect does, so the rebuilt URL matches
            // paymentUrl.
            urlBuilder.append(redirectResponse.getPayRedirectUrl(NetworkConstants.getApiBaseWebUrl(view.getContext())))
                    .append(redirectResponse.getParamsString());
            view.showError(urlBuilder.toString());
        } else {
            startTransaction();
        }
    }

    @Override
    public void destroy() {
        // Later network replies and view events then skip their view work, because each checks for
        // null.
        view = null;
    }

    @Override
    public void startTransaction() {
        // With no request or no view nothing is sent; if a view is there, it shows the load-again
        // message so the user can retry.
        if (transactionRequest == null || view == null) {
            if (view != null) {
                view.hideLoading();
                view.showMessage();
            }
            return;
        }
        // Device and network details are added to the context sent with the start request, and the
        // campaign id comes from stored referral data.
        SDKContext sdkContext = CryptoUtils.createSdkContext();
        sdkContext.imei = deviceInfo.getImei();
        sdkContext.iccid = deviceInfo.getIccid();
        sdkContext.networkType = deviceInfo.getNetworkType();
        sdkContext.cellInfo = deviceInfo.collectCellInfo();
        sdkContext.location = deviceInfo.getLocation();
        PhonePeContext phonePeContext = new PhonePeContext();
        phonePeContext.PhonePeCampaignId = campaignInfo.getReferralValue();
        // The loader is shown before the async call, and each reply path hides it again.
        view.showLoading();
        paymentManager.startTransaction(merchantId, transactionRequest, sdkContext, phonePeContext, new DataListener<RedirectResponse>() {
            @Override
            public void onSuccess(RedirectResponse redirectResponse) {
                handleRedirect(redirectResponse);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (view != null) {
                    view.hideLoading();
                    view.showMessage();
                }
            }

            private void handleRedirect(RedirectResponse redirectResponse) {
                if (view != null) {
                    // Stored before loading so resume and saveState can use it if the screen is
                    // recreated.
                    DebitPresenterImpl.this.redirectResponse = redirectResponse;
                    String baseUrl = redirectResponse.getPayRedirectUrl(NetworkConstants.getApiBaseWebUrl(view.getContext()));
                    view.hideLoading();
                    if (debuggable) {
                        Log.d(TAG, "Redirecting to " + baseUrl);
                    }
                    payEndUrl = redirectResponse.getPayEndUrl();
                    // The params string is appended as is, and this exact value is what
                    // handleIntentUrl and handleError compare against.
                    paymentUrl = baseUrl + redirectResponse.getParamsString();
                    view.showError(paymentUrl);

                    // Every param named token is passed as the tracker auth token, so with several
                    // tokens the last one wins.
                    for (Params p : redirectResponse.getParams()) {
                        if (p.getKey().equals("token")) {
                            EventTracker.getInstance(view.getContext());
                            EventTracker.setAuthToken(p.getValue());
                        }
                    }
                    EventTracker.getInstance(view.getContext()).logEvent("SDK_TRANSACTION_TOKEN_RECEIVED");
                }
            }
        });
    }

    @Override
    public void cancelTransaction() {
        if (view != null) {
            EventTracker.getInstance(view.getContext()).logEvent("SDK_BACK_BUTTON_CLICKED");
        }
        // With a view there are three outcomes: a back event to the page when the flag is set, a
        // confirmation dialog for debit requests, or an immediate cancel otherwise.
        if (view != null) {
            if (shouldSendBackRequest) {
                sendBackPressRequest();
            } else {
                if(transactionRequest.isDebitRequest()) {
                    view.finishView();
                } else {
                    sendUserCancel();
                }
                return;
            }
        } else {
            sendUserCancel();
        }
    }

    /**
     * Sends JSON with action BACK_PRESSED and a parameter map holding action=back press through
     * the event bridge; the screen stays open.
     */
    public void sendBackPressRequest() {
        BackRequest backRequest = new BackRequest();
        backRequest.setAction("BACK_PRESSED");
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "back press");
        backRequest.setParameters(params);
        backRequestSender.sendEvent(gson.toJson(backRequest, BackRequest.class));
    }

    /**
     * Finishes with a cancel result carrying a USER_CANCEL payload and tracks the same key
     * onTransactionStatus uses; with no view it does nothing.
     */
    private void sendUserCancel() {
        if (view != null) {
            EventPayload eventPayload = new EventPayload("USER_CANCEL");
            view.finishWithCancel(gson.toJson(eventPayload));
            Map<String, String> checkoutResult = new HashMap<>();
            checkoutResult.put("sdkTransactionStatus", "USER_CANCEL");
            EventTracker.getInstance(view.getContext())
                    .trackEvent("SDK_MERCHANT_CALLBACK_SENT", checkoutResult);
        }
    }

    @Override
    public void retryTransaction() {
        if (view != null) {
            EventTracker.getInstance(view.getContext()).logEvent("SDK_BACK_CONFIRMED");
        }
        sendUserCancel();
    }

    @Override
    public void onTransactionSuccess() {
        if (view != null) {
            EventTracker.getInstance(view.getContext()).logEvent("SDK_BACK_CANCELLED");
        }
    }

    @Override
    public void onTransactionFailure() {
        if (view != null) {
            EventTracker.getInstance(view.getContext()).logEvent("SDK_TRANSACTION_CANCELLED");
        }
        sendUserCancel();
    }
}
