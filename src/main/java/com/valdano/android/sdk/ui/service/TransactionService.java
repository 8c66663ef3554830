/*
 * Drives the UpiSigner for three bound-client operations and reports each outcome through the
 * callback set by setCallback, as error, response and body JSON strings. getChallenge,
 * getCredentials and fetchToken each obtain a signer through initPaymentSdk and do their work
 * inside onSignerReady. Credential results arrive in onResult. When a callback is set they are
 * delivered at once; otherwise they are parked in pendingCredBlock with lastStatus, and a client
 * can collect them once with takePendingCredBlock. gson and deviceInfo are set in onCreate, which
 * must have run before any of these calls.
 */
package com.valdano.android.sdk.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.valdano.android.sdk.bridge.ResultCallback2;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.data.internal.mpin.MpinRequest;
import com.valdano.android.sdk.data.internal.mpin.RequestFactory;
import com.valdano.android.sdk.data.internal.model.ChallengeInput;
import com.valdano.android.sdk.data.internal.response.ChallengeResponse;
import com.valdano.android.sdk.data.internal.model.CredBlockResponse;
import com.valdano.android.sdk.data.internal.model.ErrorData;
import com.valdano.android.sdk.data.internal.model.EventPayload;
import com.valdano.android.sdk.data.internal.response.PayloadWrapper;
import com.valdano.android.sdk.data.internal.model.RegisterAppRequest;
import com.valdano.android.sdk.data.internal.response.RegistrationResult;
import com.valdano.android.sdk.data.internal.model.ResponseEnvelope;
import com.valdano.android.sdk.factory.DataObjectFactory;
import com.valdano.android.sdk.upi.CredBlockFetcher;
import com.valdano.android.sdk.upi.UpiError;
import com.valdano.android.sdk.upi.SignatureCallback;
import com.valdano.android.sdk.upi.SignatureFetcher;
import com.valdano.android.sdk.upi.UpiUtil;
import com.valdano.android.sdk.model.AccountParams;
import com.valdano.android.sdk.model.DeviceParams;
import com.valdano.android.sdk.model.PaymentParams;
import com.valdano.android.sdk.model.TransactionRequest2;
import com.valdano.android.sdk.device.DeviceInfo;
import com.valdano.android.sdk.device.CryptoUtils;
import com.valdano.android.sdk.ui.debit.views.TransactionActivity;
import com.upi.remote.UpiSigner;
import com.upi.sdk.UpiSignerCallback;

import java.util.ArrayList;

/**
 * Maintains the service which will be kept alive until a transaction is processed. This service holds reference
 * to the pending credential block. After returning the response, the block will be consumed and destroyed.
 */
public class TransactionService extends Service implements ResultCallback2 {
    /**
     * These values track a credential request: REQUESTED when getCredentials starts, FETCHED when
     * onResult sees any code, and RETURNED after delivery to a live callback. They are compared
     * with equals.
     */
    private static String STATUS_REQUESTED = "REQUESTED";
    private static String STATUS_FETCHED = "FETCHED";
    private static String STATUS_RETURNED = "RETURNED";

    private IBinder binder = new LocalBinder();
    private Gson gson;
    /**
     * Receives every result. When it is null, challenge and token results are dropped, while
     * credential results stay pending for takePendingCredBlock.
     */
    private ResultCallback2 callback;
    /**
     * Holds the SignatureFetcher of the latest getChallenge call; requestChallenge reads it from
     * here.
     */
    private SignatureFetcher challengeManager;

    private String lastStatus;
    /**
     * Set only by onResult codes 2 and 3. It is cleared by getCredentials, by delivery to the
     * callback and by takePendingCredBlock.
     */
    private CredBlockStore pendingCredBlock;

    DeviceInfo deviceInfo;

    /**
     * Request a challenge/token data to be signed by UPI
     */
    private void requestChallenge(UpiSigner upiSigner, String challengeData, final String txnId, final String clientRef) {
        // Copies the field into a local, so the listener below clears and uses this exact fetcher
        // even if a later getChallenge replaces challengeManager.
        final SignatureFetcher fetcher = challengeManager;
        fetcher.setListener(new SignatureCallback() {
            @Override
            public void onResult(String challengeResponse) {
                // The listener is removed on its first result, so the fetcher delivers at most
                // once for this request.
                fetcher.setListener(null);

                String error = null;
                String response = null;

                // An empty or null signature counts as failure: error gets GET_CHALLENGE_ERROR
                // JSON and response stays null. Otherwise response is the empty EventPayload JSON
                // and error stays null.
                if (TextUtils.isEmpty(challengeResponse)) {
                    if (PhonePe.isDebuggable()) {
                        Log.d("TransactionService", "Challenge generation failed");
                    }
                    ErrorData errorData = new ErrorData();
                    errorData.code = "GET_CHALLENGE_ERROR";
                    error = gson.toJson(errorData, ErrorData.class);
                } else {
                    if (PhonePe.isDebuggable()) {
                        Log.d("TransactionService", "Challenge generation successful");
                    }
                    response = gson.toJson(EventPayload.EMPTY, EventPayload.class);
                }

                // The envelope wraps the raw challengeResponse in both cases, so on failure a body
                // is still sent, carrying the empty or null value.
                ResponseEnvelope<ChallengeResponse> envelope = new ResponseEnvelope<>();
                envelope.setBody(new ChallengeResponse(challengeResponse));
                final String body = gson.toJson(envelope, ResponseEnvelope.class);

                if (PhonePe.isDebuggable()) {
                    Log.d("TransactionService", "onChallengeReceived: " + error);
                    Log.d("TransactionService", "onChallengeReceived: " + response);
                    Log.d("TransactionService", "onChallengeReceived: " + txnId);
                    Log.d("TransactionService", "onChallengeReceived: " + body);
                }

                if (TransactionService.this.callback != null) {
                    TransactionService.this.callback.onResult(error, response, body, txnId, clientRef);
                }
            }
        });

        // The outcome comes back later through the listener above, not through a return value.
        fetcher.signAsync(upiSigner, challengeData);
    }

    /**
     * Initializes the Payments SDK instance with App context
     */
    private void initPaymentSdk(UpiSignerCallback upiSignerCallback) {
        // The signer is only available inside upiSignerCallback's onSignerReady, so every caller
        // places its signer work there.
        UpiSigner.create(getApplicationContext(), upiSignerCallback);
    }

    /**
     * Register with the UPI SDK - supplying the token, app and device info.
     */
    private boolean registerWithUpi(UpiSigner upiSigner, final String key, final String phoneNumber, final DeviceInfo deviceInfo) {
        String appId = deviceInfo.getPackageName(this);
        String deviceId = deviceInfo.getShortDeviceId();

        // The HMAC covers appId, phone number, key and deviceId, with the four transaction fields
        // passed as null. The boolean from register is returned unchanged.
        boolean status = upiSigner.register(appId, phoneNumber, deviceId, UpiUtil.computeHmac(null, null, null, null, appId, phoneNumber, key, deviceId));
        if (status) {
            if (PhonePe.isDebuggable()) {
                Log.d("TransactionService", "Successfully registered with UPI");
            }
        } else {
            if (PhonePe.isDebuggable()) {
                Log.d("TransactionService", "Registration failed with UPI");
            }
        }
        return status;
    }

    /**
     * Check if the required parameters are non null
     */
    private boolean validateParams(String xml, AccountParams data, DeviceParams config, TransactionRequest2 salt, ArrayList<PaymentParams> payInfo) {
        // Returns false if any argument is null. In getCredentials payInfo is always a non-null
        // list, so in practice only xml, credAllowed, npciConfig and transactionRequest decide the
        // result.
        boolean isValid = true;
        if (xml == null) isValid = false;
        if (data == null) isValid = false;
        if (config == null) isValid = false;
        if (salt == null) isValid = false;
        if (payInfo == null) isValid = false;
        return isValid;
    }

    /**
     * Returns the latest credBlock only if the last status is FETCHED.
     * Once this method is called, we are ensuring that the credBlock is returned only to ONE recipient, the caller of this method.
     */
    public CredBlockStore takePendingCredBlock() {
        // Hands out the block only when lastStatus is FETCHED, meaning a result arrived while no
        // callback was set. Before any result (REQUESTED) or after a RETURNED delivery, this
        // returns null.
        CredBlockStore localCopy = null;
        if (lastStatus != null && lastStatus.equals(STATUS_FETCHED)) {
            localCopy = pendingCredBlock;
        }
        // Throw away the object irrespective of the case.
        pendingCredBlock = null;
        // Because the field was cleared, a second call returns null until another result is
        // stored, so each block reaches at most one caller.
        return localCopy;
    }

    /**
     * Receives status-coded credential results. getCredentials also calls it directly with code 3
     * for failures found before the signer is asked.
     */
    @Override
    public void onResult(int code, String errorCode, String errorMessage, String context, String transactionId, String clientRef) {
        Log.v(TransactionActivity.TAG, "Credentials fetched with status:" + code);

        String error = null;
        String response = null;
        String body = null;

        ResponseEnvelope<PayloadWrapper> envelope = new ResponseEnvelope<>();

        // FETCHED is set for every code, including codes the switch ignores. An unknown code
        // leaves pendingCredBlock as it was, which getCredentials has already cleared.
        lastStatus = STATUS_FETCHED;
        switch (code) {
            // Code 2 is the success path: response is the empty EventPayload JSON and the body
            // wraps the MpinRequest built from errorMessage and context.
            case 2:
                response = gson.toJson(EventPayload.EMPTY, EventPayload.class);
                // For code 2, errorMessage is passed on to the request parser together with
                // context.
                MpinRequest mpin = RequestFactory.parseRequest(gson, errorMessage, context);
                envelope.setBody(new PayloadWrapper<>(mpin));
                body = gson.toJson(envelope, ResponseEnvelope.class);
                // Keep the block pending until a callback takes it.
                pendingCredBlock = new CredBlockStore(null, response, transactionId, body, clientRef);
                // If the listener is set, return to it and since it was already returned, we no longer have an instance.
                if (callback != null) {
                    callback.onResult(error, response, body, transactionId, clientRef);
                    lastStatus = STATUS_RETURNED;
                    pendingCredBlock = null;
                }
                break;
            // Code 3 is the failure path: error carries errorCode and errorMessage, response stays
            // null, and the body is an envelope whose body was never set.
            case 3:
                ErrorData errorData = new ErrorData();
                errorData.code = errorCode;
                errorData.message = errorMessage;
                error = gson.toJson(errorData, ErrorData.class);
                body = gson.toJson(envelope, ResponseEnvelope.class);
                // Keep the block pending until a callback takes it.
                pendingCredBlock = new CredBlockStore(error, null, transactionId, body, clientRef);
                // If the listener is set, return to it and since it was already returned, we no longer have an instance.
                if (callback != null) {
                    callback.onResult(error, response, body, transactionId, clientRef);
                    lastStatus = STATUS_RETURNED;
                    pendingCredBlock = null;
                }
                break;

        }
    }

    public void getChallenge(final ChallengeInput challengeInput, final String txnId, final String clientRef) {
        // A new fetcher is created per call and stored in challengeManager both now and again in
        // onSignerReady. That way requestChallenge picks up this call's fetcher even if another
        // getChallenge ran in between.
        final SignatureFetcher fetcher = new SignatureFetcher(deviceInfo);
        challengeManager = fetcher;
        if (PhonePe.isDebuggable()) {
            Log.d("TransactionService", "getChallenge() called with: " + "challengeData = [" + challengeInput + "]");
        }
        initPaymentSdk(new UpiSignerCallback() {
            @Override
            public void onSignerReady(UpiSigner upiSigner) {
                challengeManager = fetcher;
                TransactionService.this.requestChallenge(upiSigner, challengeInput.data, txnId, clientRef);
            }
        });
    }

    public void getCredentials(final CredBlockResponse credBlock, final String txnId, final String clientRef) {
        // Initialise the status and make the block reusable.
        lastStatus = STATUS_REQUESTED;
        pendingCredBlock = null;

        initPaymentSdk(new UpiSignerCallback() {
            @Override
            public void onSignerReady(UpiSigner upiSigner) {

                // Grab the mobile number
                String phoneNumber = CryptoUtils.formatPhoneNumber(credBlock.transactionRequest.getMobileNumber());
                // An empty formatted phone number ends the request through onResult code 3, with
                // UpiError JSON as the message. The outcome therefore follows the same
                // deliver-or-park rule as a signer failure.
                if (TextUtils.isEmpty(phoneNumber)) {
                    UpiError data = new UpiError("GET_CREDENTIAL_ERROR", "Upi phone format invalid");
                    onResult(3, "GET_CREDENTIAL_ERROR", gson.toJson(data, UpiError.class), credBlock.context, txnId, clientRef);
                    return;
                }

                String key = credBlock.merchantKey;
                String xml = credBlock.xml;
                String amount = credBlock.transactionRequest.getAmount();
                // A non-null amount must be a decimal integer string. It goes through
                // Long.parseLong before formatAmount, and a non-numeric value throws
                // NumberFormatException here.
                if (amount != null) {
                    amount = CryptoUtils.formatAmount(Long.parseLong(amount));
                }

                // Set phone, appId and deviceId on the transaction request
                String appId = deviceInfo.getPackageName(TransactionService.this);
                String deviceId = deviceInfo.getShortDeviceId();
                // The transaction request is updated in place with the formatted values, and this
                // same object is later serialised into the signer call.
                credBlock.transactionRequest.setAppId(appId);
                credBlock.transactionRequest.setDeviceId(deviceId);
                credBlock.transactionRequest.setMobileNumber(phoneNumber);
                credBlock.transactionRequest.setAmount(amount);

                // Set the payeeName, account, note to PayInfo object
                ArrayList<PaymentParams> payInfo = new ArrayList<PaymentParams>();
                // payeeName, note and account are added only when present. refId and refUrl are
                // always added, so payInfo holds between two and five entries.
                if (credBlock.payInfo.payeeName != null) {
                    payInfo.add(new PaymentParams("payeeName", credBlock.payInfo.payeeName));
                }
                if (credBlock.payInfo.note != null) {
                    payInfo.add(new PaymentParams("note", credBlock.payInfo.note));
                }
                if (credBlock.payInfo.account != null) {
                    payInfo.add(new PaymentParams("account", credBlock.payInfo.account));
                }

                payInfo.add(new PaymentParams("refId", credBlock.transactionRequest.getTransactionId()));
                String refUrl = credBlock.payInfo.refUrl;
                // A missing refUrl falls back to the fixed default.
                if (refUrl == null) refUrl = "https://www.payments.example/";
                payInfo.add(new PaymentParams("refUrl", refUrl));

                // Grab the extra
                String extra = credBlock.extra;

                // Compute HS Tag from hmac computation
                String hsTag = UpiUtil.computeHmac(amount,
                                                   credBlock.transactionRequest.getTransactionId(),
                                                   credBlock.transactionRequest.getPayerAddress(),
                                                   credBlock.transactionRequest.getPayeeAddress(),
                                                   appId,
                                                   phoneNumber,
                                                   extra,
                                                   deviceId);

                // Validate the params
                boolean validStatus = validateParams(xml,
                                                     credBlock.credAllowed,
                                                     credBlock.npciConfig,
                                                     credBlock.transactionRequest,
                                                     payInfo);

                // If a required parameter is missing, return failure
                if (!validStatus) {
                    // A failed check is reported as code 3 with GET_CREDENTIAL_ERROR through
                    // onResult, so the signer is never asked.
                    UpiError data = new UpiError("GET_CREDENTIAL_ERROR", "Upi not registered");
                    onResult(3, "GET_CREDENTIAL_ERROR", gson.toJson(data, UpiError.class), credBlock.context, txnId, clientRef);
                } else {
                    // fetchCredentials runs on the main thread. It receives the JSON forms of the
                    // checked objects and hsTag, the HMAC over the formatted amount, transaction
                    // id, payer and payee addresses, appId, phone, extra and deviceId. It also
                    // receives a CredBlockFetcher built from this service, the credential context,
                    // txnId and clientRef.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (PhonePe.isDebuggable()) {
                                Log.d("TransactionService", "Xml:" + xml);
                                Log.d("TransactionService", "credAllowed:" + gson.toJson(credBlock.credAllowed));
                                Log.d("TransactionService", "NPCI Configuration:" + gson.toJson(credBlock.npciConfig));
                                Log.d("TransactionService", "NPCI Salt:" + gson.toJson(credBlock.transactionRequest));
                                Log.d("TransactionService", "NPCI Pay Info:" + gson.toJson(payInfo));
                            }
                            upiSigner.fetchCredentials(key,
                                                       xml,
                                                       gson.toJson(credBlock.credAllowed),
                                                       gson.toJson(credBlock.npciConfig),
                                                       gson.toJson(credBlock.transactionRequest),
                                                       gson.toJson(payInfo),
                                                       hsTag,
                                                       credBlock.sessionKey,
                                                       new CredBlockFetcher(gson, TransactionService.this, credBlock.context).requestCredBlocks(txnId, clientRef));
                        }
                    });
                }
            }
        });
    }

    public void fetchToken(RegisterAppRequest regUpiRequest, final String txnId, final String clientRef) {
        // fetchToken passes the key and phone number as params[0] and params[1]. doInBackground
        // only asks for a signer and returns null at once; registration and the callback happen
        // later in onSignerReady.
        new AsyncTask<String, Void, Void>() {

            Void fetchInBackground(final String... params) {
                // Get a signer and set an interface
                initPaymentSdk(new UpiSignerCallback() {
                    @Override
                    public void onSignerReady(UpiSigner upiSigner) {
                        String upiToken = params[0];
                        String phoneNumber = CryptoUtils.formatPhoneNumber(params[1]);

                        // If the key is available then register
                        if (!TextUtils.isEmpty(upiToken)) {
                            if (PhonePe.isDebuggable()) {
                                Log.d("TransactionService", "Successfully completed fetching token from server");
                            }
                            String error;
                            String response;
                            // Successful registration gives the empty EventPayload response;
                            // failure gives REGISTER_APP_ERROR. Either way the body carries
                            // registered equal to status.
                            boolean status = registerWithUpi(upiSigner, upiToken, phoneNumber, deviceInfo);
                            if (status) {
                                response = gson.toJson(EventPayload.EMPTY, EventPayload.class);
                                error = null;
                            } else {
                                ErrorData errorData = new ErrorData();
                                errorData.code = "REGISTER_APP_ERROR";
                                error = gson.toJson(errorData, ErrorData.class);
                                response = null;

                            }
                            ResponseEnvelope<RegistrationResult> envelope = new ResponseEnvelope<>();
                            RegistrationResult registrationResult = new RegistrationResult();
                            registrationResult.setRegistered(status);
                            envelope.setBody(registrationResult);
                            String body = gson.toJson(envelope, ResponseEnvelope.class);
                            if (callback != null) {
                                callback.onResult(error, response, body, txnId, clientRef);
                            }
                        } else if (callback != null) {
                            ErrorData errorData = new ErrorData();
                            errorData.code = "REGISTER_APP_ERROR";
                            ResponseEnvelope<RegistrationResult> envelope = new ResponseEnvelope<>();
                            RegistrationResult registrationResult = new RegistrationResult();
                            registrationResult.setRegistered(false);
                            envelope.setBody(registrationResult);
                            callback.onResult(gson.toJson(errorData, ErrorData.class), null, gson.toJson(envelope, ResponseEnvelope.class), txnId, clientRef);
                        }
                    }
                });
                return null;
            }

            @Override
            protected Void doInBackground(String... params) {
                return fetchInBackground(params);
            }
        }.execute(regUpiRequest.key, regUpiRequest.phoneNumber);
    }

    /**
     * Passing null makes later credential results park in pendingCredBlock instead of being
     * delivered.
     */
    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service on its own after the
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // gson and deviceInfo are assigned only here, and every operation above dereferences them.
        // They rely on onCreate running before clients bind, which Android does.
        DataObjectFactory dataObjectFactory = DataObjectFactory.getInstance(this);
        this.gson = dataObjectFactory.getGson();
        this.deviceInfo = dataObjectFactory.createRequestFactory();
    }

    /**
     * The five-argument callback type used by setCallback and the callback field. In every
     * delivering path above, exactly one of error and response is set and body is always set.
     */
    public interface ResultCallback2 {
        void onResult(String error, String response, String body, String transactionId, String clientRef);
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the service itself, so bound clients call its methods directly; this works only
         * for clients in the same process.
         */
        public TransactionService getService() {
            return TransactionService.this;
        }
    }

    /**
     * The constructor order is (error, response, context, body, callback). onResult passes
     * transactionId as context and clientRef as callback, so those fields hold the transaction id
     * and the client reference.
     */
    public class CredBlockStore {
        public String error;
        public String response;
        public String context;
        public String body;
        public String callback;

        public CredBlockStore(String error, String response, String context, String body, String callback) {
            this.error = error;
            this.response = response;
            this.context = context;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "CredBlockStore{" +
                    "error='" + error + '\'' +
                    ", response='" + response + '\'' +
                    ", context='" + context + '\'' +
                    ", body='" + body + '\'' +
                    ", callback='" + callback + '\'' +
                    '}';
        }
    }
}
