/*
 * Exposes SMS sending, SIM state and OTP capture to WebView JavaScript through
 * @JavascriptInterface methods. Each entry point first stores its callbackName, contextData and
 * dataJson in fields, then either does the work or reports a missing permission.
 * onRequestPermissionsResult later reuses whatever the most recent call left in those fields.
 * Sending goes through SmsManager, whose sent status comes back to sentStatusReceiver, or through
 * an external composer activity. OTP listening registers SmsReceiver, which calls onSmsReceived
 * for each message. Every reply is Gson-serialized ResponseEnvelope JSON passed to BridgeCallback,
 * and release unregisters any receiver still registered.
 */
package com.valdano.android.sdk.ui.sms;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.bridge.BaseBridgeHandler;
import com.valdano.android.sdk.bridge.BridgeCallback;
import com.valdano.android.sdk.base.types.Permission;
import com.valdano.android.sdk.data.internal.model.ClientInfo;
import com.valdano.android.sdk.data.internal.model.DeviceDataBuilder;
import com.valdano.android.sdk.data.internal.model.DeviceDetails;
import com.valdano.android.sdk.data.internal.model.ErrorData;
import com.valdano.android.sdk.data.internal.model.EventPayload;
import com.valdano.android.sdk.data.internal.model.NetworkInfo2;
import com.valdano.android.sdk.data.internal.model.OtpData;
import com.valdano.android.sdk.data.internal.model.OtpPatternConfig;
import com.valdano.android.sdk.data.internal.model.PermissionRequest;
import com.valdano.android.sdk.data.internal.model.ResponseEnvelope;
import com.valdano.android.sdk.data.internal.model.SmsReceiveAck;
import com.valdano.android.sdk.data.internal.model.SmsRequest;
import com.valdano.android.sdk.device.DeviceInfo;
import com.valdano.android.sdk.device.DeviceIntegrityChecker;
import com.valdano.android.sdk.device.DeviceLocation;
import com.valdano.android.sdk.device.PermissionUtils;
import com.valdano.android.sdk.device.SimInfoUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsFlowBridge extends BaseBridgeHandler implements OtpListener {

    /**
     * Request code for the composer activity; onActivityResult compares against it.
     */
    public static final int REQUEST_CODE_SMS_COMPOSER = 100;
    /**
     * The same action string names the sent PendingIntent and the IntentFilter, so the send result
     * broadcast reaches sentStatusReceiver.
     */
    private static final String REQUESTCODE_SEND_SMS = "Send SMS";
    private static final String SMS_TO = "smsto:";
    private static final String INTENT_SMS_BODY = "sms_body";
    private static final String INTENT_ADDRESS = "address";
    private static final String INTENT_EXIT_ON_SENT = "exit_on_sent";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Error message text used when a required permission is not held.
     */
    private static final String DENIED = "PERMISSION_NOT_GRANTED";

    private Activity activity;
    private SmsReceiver smsReceiver;
    private Gson gson;
    private BridgeCallback callback;
    private String callbackName;
    private String dataJson;
    private String contextData;
    private DeviceInfo deviceInfo;
    private String otpPattern;
    /**
     * Copied from callbackName when listening starts, so OTP replies keep their own target even
     * after later bridge calls overwrite callbackName. Volatile so values written by
     * registerOtpReceiver are visible to the thread that later runs onSmsReceived.
     */
    private volatile String otpCallbackName;
    private volatile String otpContextData;
    /**
     * These flags guard the unregisterReceiver calls, since Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean receiverRegistered;
    private boolean sentReceiverRegistered;

    public SmsFlowBridge(Activity activity,
                         DeviceInfo deviceInfo,
                         Gson gson,
                         BridgeCallback callback) {
        this.activity = activity;
        // One SmsReceiver instance is reused for every registration and unregistration.
        this.smsReceiver = new SmsReceiver();
        this.gson = gson;
        this.deviceInfo = deviceInfo;
        this.callback = callback;
    }

    /**
     * Reports a missing permission: the error JSON carries DENIED, and the data lists the single
     * permission by its enum name, for example SEND_SMS.
     */
    private void sendPermissionDenied(Permission permission) {
        PermissionRequest.PermissionItem permissionItem = new PermissionRequest.PermissionItem();
        permissionItem.permission = permission.name();

        ErrorData errorData = new ErrorData();
        errorData.message = DENIED;
        String errorJson = gson.toJson(errorData, ErrorData.class);

        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.permissions = new ArrayList<>();
        permissionRequest.permissions.add(permissionItem);
        ResponseEnvelope prm = new ResponseEnvelope();
        prm.setData(permissionRequest);

        // Argument order is callback name, error JSON, callback type (null here), context data,
        // then data JSON.
        callback.onBridgeCallBack(callbackName, errorJson, null, contextData, gson.toJson(prm, ResponseEnvelope.class));
    }

    /**
     * Same reply shape as sendPermissionDenied, but with the given message and an empty
     * PermissionRequest as data.
     */
    private void sendErrorMessage(String message) {
        ErrorData errorData = new ErrorData();
        errorData.message = message;
        String errorJson = gson.toJson(errorData, ErrorData.class);
        ResponseEnvelope prm = new ResponseEnvelope();
        prm.setData(new PermissionRequest());
        callback.onBridgeCallBack(callbackName, errorJson, null, contextData, gson.toJson(prm, ResponseEnvelope.class));
    }

    /**
     * Receives the sentPI broadcast after SmsManager tries to send. getResultCode holds the send
     * outcome. RESULT_OK produces a success reply, and any other code produces an error naming the
     * failure. Both replies use the callbackName current at delivery time, not at send time.
     */
    BroadcastReceiver sentStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String error = null;
            boolean eventSent = false;
            boolean potentialError = false;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    eventSent = true;
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    error = "Sms Generic Failure";
                    potentialError = true;
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    error = "No Service";
                    potentialError = true;
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    error = "Null PDU";
                    potentialError = true;
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    error = "Radio Off";
                    potentialError = true;
                    break;
                default:
                    error = "Sms Send Failure";
                    potentialError = true;
                    break;
            }
            // Every non-OK branch sets potentialError, so exactly one of the two replies is sent.
            if (potentialError) {
                sendErrorMessage(error);
            } else if (eventSent) {
                sendReceiveDenied();
            }
        }
    };

    private void sendSmsMessage(String phone,
                                String message,
                                SimInfoUtils.SimSelectionMode mode,
                                SimInfoUtils.SimInfo simInfo,
                                boolean exitOnSent) {
        String intentAction = REQUESTCODE_SEND_SMS;
        Intent sentIntent = new Intent(intentAction);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated sends share one PendingIntent for
        // the same action.
        PendingIntent sentPI = PendingIntent.getBroadcast(activity,
                0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        sentReceiverRegistered = true;
        activity.registerReceiver(sentStatusReceiver, new IntentFilter(intentAction));

        // sendSmsRequest never passes null here, because valueOf either returns a constant or
        // throws.
        if (mode == null) {
            return;
        }
        // The sentPI is not used in the composer branch, so sentStatusReceiver gets no result for
        // it.
        if (mode.equals(SimInfoUtils.SimSelectionMode.CHOOSER)) {
            openSmsComposer(phone, message, exitOnSent);
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            // Any mode other than DEFAULT uses the manager for simInfo's subscription, which
            // requires simInfo to be non-null. Below API 22 the default manager is kept instead.
            if (!mode.equals(SimInfoUtils.SimSelectionMode.DEFAULT)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(
                        simInfo.subscriptionId
                );
            }
            // Passes a null service center and no delivery intent, so only the sent status is
            // reported.
            smsManager.sendTextMessage(phone, null, message, sentPI, null);
        }
    }

    private void openSmsComposer(String phone, String message, boolean exitOnSent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(SMS_TO + phone));

        intent.putExtra(INTENT_SMS_BODY, message);
        intent.putExtra(INTENT_ADDRESS, phone);
        // The exit_on_sent extra is added only when the request asks for it.
        if (exitOnSent) {
            intent.putExtra(INTENT_EXIT_ON_SENT, true);
        }
        try {
            // The activity's result arrives with REQUEST_CODE_SMS_COMPOSER, which onActivityResult
            // matches.
            activity.startActivityForResult(intent, REQUEST_CODE_SMS_COMPOSER);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the user sees a toast and the JavaScript side
            // gets no callback.
            Toast.makeText(activity, "No application capable of sending SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses dataJson into an SmsRequest, validates the mode, phone and message, then sends.
     */
    private void sendSmsRequest() {
        SmsRequest smsRequest = gson.fromJson(dataJson, SmsRequest.class);
        SimInfoUtils.SimSelectionMode mode;
        try {
            // valueOf throws NullPointerException for a null name and IllegalArgumentException for
            // an unknown one. Both end in the same error reply.
            mode = SimInfoUtils.SimSelectionMode.valueOf(smsRequest.simSelectionMode);
        } catch (NullPointerException | IllegalArgumentException e) {
            sendErrorMessage("Invalid SIM Selection Mode");
            return;
        }
        SimInfoUtils.SimInfo simInfo = smsRequest.simInfo;

        // simInfo is not checked here; only the message and phone must be non-empty.
        if (TextUtils.isEmpty(smsRequest.message) || TextUtils.isEmpty(smsRequest.phoneNumber)) {
            sendErrorMessage("Message or Phone Empty");
            return;
        }
        sendSmsMessage(smsRequest.phoneNumber, smsRequest.message, mode, simInfo, smsRequest.exitOnSent);
    }

    /**
     * Replies with device details, integrity flags, the SIM count status and, when known, the list
     * of SIMs.
     */
    private void sendSimState() {
        DeviceDetails deviceDetails = buildDeviceInfo();
        ClientInfo requestInfo = buildRequestInfo();
        NetworkInfo2 networkInfo = new NetworkInfo2(deviceDetails, requestInfo, 3);
        DeviceDataBuilder deviceData;

        SimInfoUtils.SimCountStatus simCountStatus = SimInfoUtils.getSimCountStatus(activity);

        deviceData = new DeviceDataBuilder();
        deviceData.setNetworkInfo(networkInfo);
        deviceData.setSimCountStatus(simCountStatus.name());
        // When the status is UNKNOWN, the SIM list is left unset.
        if (!simCountStatus.equals(SimInfoUtils.SimCountStatus.UNKNOWN)) {
            deviceData.setSimInfos(SimInfoUtils.getSimInfos(activity));
        }
        ResponseEnvelope prm = new ResponseEnvelope();
        String callbackType = gson.toJson(EventPayload.SUCCESS);
        prm.setData(deviceData);
        String callbackData = gson.toJson(prm, ResponseEnvelope.class);
        callback.onBridgeCallBack(callbackName, null, callbackType, contextData, callbackData);
    }

    private String getImsi() {
        return null;
    }

    /**
     * dataJson must parse to an object carrying regex. The callback target is captured here so
     * that later messages go to the listener's callback.
     */
    private void registerOtpReceiver() {
        OtpPatternConfig config = gson.fromJson(dataJson, OtpPatternConfig.class);
        otpPattern = config.regex;
        otpCallbackName = callbackName;
        otpContextData = contextData;
        smsReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SMS_RECEIVED);
        receiverRegistered = true;
        activity.registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * Sends a success reply whose data is SmsReceiveAck.INSTANCE. sentStatusReceiver calls it
     * after an SMS is sent OK.
     */
    private void sendReceiveDenied() {
        ResponseEnvelope prm = new ResponseEnvelope();
        String callbackType = gson.toJson(EventPayload.SUCCESS, EventPayload.class);
        prm.setData(SmsReceiveAck.INSTANCE);
        String callbackData = gson.toJson(prm, ResponseEnvelope.class);
        callback.onBridgeCallBack(callbackName, null, callbackType, contextData, callbackData);
    }

    public void onSmsComposerClosed() {

    }

    /**
     * Logs only in debuggable builds. Any request code other than the composer's is ignored.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (PhonePe.isDebuggable()) {
            Log.i("TESTING SMS FLOW :  ", "requestCode  " + requestCode + " " + "resultCode " + resultCode);
        }
        switch (requestCode) {
            case REQUEST_CODE_SMS_COMPOSER:
                onSmsComposerClosed();
                break;
        }
    }

    /**
     * Compiles otpPattern for each message and reports only group 1 of the first match. For
     * example, the regex (\d{6}) on "Code 123456 expires" sends "123456". A pattern with no
     * capturing group, or no match, sends nothing.
     */
    @Override
    public void onSmsReceived(String senderNum, String message) {
        Pattern pattern = Pattern.compile(otpPattern);
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            if (matcher.groupCount() > 0) {
                String res = matcher.group(1);
                OtpData otpData = new OtpData(res);
                ResponseEnvelope prm = new ResponseEnvelope();
                String callbackType = gson.toJson(EventPayload.SUCCESS, EventPayload.class);
                prm.setData(otpData);
                String callbackData = gson.toJson(prm, ResponseEnvelope.class);
                callback.onBridgeCallBack(otpCallbackName, null, callbackType, otpContextData, callbackData);
            }
        }
    }

    /**
     * Only the first permission and its grant result are examined. An empty grantResults array, as
     * after a cancelled dialog, does nothing. A denial sends an error keyed by that permission. A
     * grant replays the matching action using the fields stored by the last bridge call, and
     * permissions not listed are ignored.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                sendErrorMessage(PermissionUtils.getPermissionErrorKey(permissions[0]));
                return;
            }

            switch (permissions[0]) {
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                    registerOtpReceiver();
                    break;
                case Manifest.permission.SEND_SMS:
                    sendSmsRequest();
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    sendSimState();
                    break;
            }
        }
    }

    /**
     * Each flag is cleared before its receiver is unregistered, so a repeated call skips receivers
     * already removed.
     */
    public void release() {
        if (receiverRegistered) {
            receiverRegistered = false;
            activity.unregisterReceiver(smsReceiver);
        }

        if (sentReceiverRegistered) {
            sentReceiverRegistered = false;
            activity.unregisterReceiver(sentStatusReceiver);
        }
    }

    /**
     * Maps DeviceInfo getters into DeviceDetails' constructor order. Note that the local variable
     * names do not match the getters they read, for example appVersion holds getBuildFingerprint.
     */
    public DeviceDetails buildDeviceInfo() {
        String deviceUserFriendlyName = deviceInfo.getOsName();
        String deviceMake = deviceInfo.getManufacturer();
        String deviceId = deviceInfo.getDeviceFingerprint();
        String sdkName = deviceInfo.getSdkVersion();
        DeviceLocation deviceLocation = deviceInfo.getLocation();
        String platformType = deviceInfo.getPlatformType();
        String deviceUniqueID = deviceInfo.getCapability();
        String appVersion = deviceInfo.getBuildFingerprint();
        String imsi = getImsi();

        return new DeviceDetails(deviceLocation,
                deviceUniqueID,
                deviceId,
                deviceUserFriendlyName,
                deviceMake,
                sdkName,
                appVersion,
                platformType,
                imsi);
    }

    /**
     * Runs every DeviceIntegrityChecker probe on each call. The taint-tracking and
     * hooking-framework checks are combined into one flag with OR.
     */
    public ClientInfo buildRequestInfo() {
        ClientInfo requestInfo;
        requestInfo = new ClientInfo(deviceInfo.getProduct(),
                deviceInfo.getManufacturer(), deviceInfo.getBrand(), deviceInfo.getDevice(),
                deviceInfo.getModel(), deviceInfo.getHardware(), deviceInfo.getBuildFingerprint(),
                DeviceIntegrityChecker.hasSuFile(),
                DeviceIntegrityChecker.hasBusyBoxFile(),
                DeviceIntegrityChecker.hasSystemRwFile(),
                DeviceIntegrityChecker.hasEmulatorDriver(),
                DeviceIntegrityChecker.hasTestKeysFile(),
                DeviceIntegrityChecker.hasRootManagerInstalled(activity),
                DeviceIntegrityChecker.hasTaintTracking() ||
                        DeviceIntegrityChecker.hasHookingFramework(),
                DeviceIntegrityChecker.isDebuggerAttached(),
                DeviceIntegrityChecker.isTracerAttached()
        );
        return requestInfo;
    }

    /**
     * Checks no permission here and replies at once through sendSimState.
     */
    @JavascriptInterface
    public void getSimState(String contextData, String dataJson, String callbackName) {
        this.callbackName = callbackName;
        this.contextData = contextData;
        this.dataJson = dataJson;

        sendSimState();
    }

    /**
     * Sends when SEND_SMS is held; otherwise it replies with a permission-denied error naming
     * SEND_SMS.
     */
    @JavascriptInterface
    public void sendSMS(String contextData, String dataJson, String callbackName) {
        if (PhonePe.isDebuggable()) {
            Log.d("SMSManager", "sendSMS:\ncontext: " + contextData + "\ndata: " + dataJson + "\ncallback: " + callbackName);
        }

        this.callbackName = callbackName;
        this.contextData = contextData;
        this.dataJson = dataJson;

        if (PermissionUtils.checkPermission(activity, Manifest.permission.SEND_SMS)) {
            sendSmsRequest();
        } else {
            sendPermissionDenied(Permission.SEND_SMS);
        }
    }

    /**
     * Registers the OTP receiver when RECEIVE_SMS is held; otherwise it replies with a
     * permission-denied error.
     */
    @JavascriptInterface
    public void startListeningToOTP(String contextData, String dataJson, String callbackName) {
        this.callbackName = callbackName;
        this.contextData = contextData;
        this.dataJson = dataJson;

        if (PermissionUtils.checkPermission(activity, Manifest.permission.RECEIVE_SMS)) {
            registerOtpReceiver();
        } else {
            sendPermissionDenied(Permission.RECEIVE_SMS);
        }
    }

    /**
     * Unregisters only the OTP receiver. sentStatusReceiver, the pattern and the stored callback
     * stay as they are.
     */
    @JavascriptInterface
    public void stopListeningToOTP() {
        if (receiverRegistered) {
            activity.unregisterReceiver(smsReceiver);
            receiverRegistered = false;
        }
    }

}
