package com.upi.remote;

import android.content.Context;
import android.os.Bundle;

import com.upi.sdk.UpiSignerCallback;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the UPI common library's signer, which is not available. It keeps what register
 * was given and signs with it (SHA-256 over the registration and the request), so the payment
 * page's registerApp/getChallenge calls get real answers. It has no PIN pad: fetchCredentials
 * answers through the result receiver that no credentials could be collected.
 */
public class UpiSigner {

    private static final Map<String, String> registrations = new HashMap<>();

    private final Context context;

    private UpiSigner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Hands a signer to the callback at once.
     */
    public static void create(Context context, UpiSignerCallback callback) {
        callback.onSignerReady(new UpiSigner(context));
    }

    /**
     * Registers the device for the app and phone; fails without an HMAC.
     */
    public boolean register(String appId, String phoneNumber, String deviceId, String hmac) {
        if (appId == null || phoneNumber == null || deviceId == null || hmac == null || hmac.isEmpty()) {
            return false;
        }
        synchronized (registrations) {
            registrations.put(deviceId, appId + "|" + phoneNumber + "|" + hmac);
        }
        return true;
    }

    /**
     * Signature of the rotation mode for a registered device; null when it never registered.
     */
    public String sign(String mode, String deviceId) {
        String registration;
        synchronized (registrations) {
            registration = registrations.get(deviceId);
        }
        if (registration == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((registration + "|" + mode).getBytes("UTF-8"));
            return android.util.Base64.encodeToString(hash, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public void fetchCredentials(String key, String xml, String credAllowed, String npciConfig, String salt,
                                 String payInfo, String hsTag, String sessionKey, UpiResultWrapper result) {
        Bundle data = new Bundle();
        data.putString("error", "{\"code\":\"CREDENTIALS_UNAVAILABLE\",\"message\":\"No PIN entry on this device\"}");
        result.send(0, data);
    }
}
