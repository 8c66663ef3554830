package com.valdano.android.sdk.device;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Base64;
import android.util.Log;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.base.model.SDKContext;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Creates a new SDKContext
     * @return {@link SDKContext}
     */
    public static SDKContext createSdkContext() {
        return new SDKContext();
    }

    /**
     * Converts the {@link Long} amount value (in paise) to an amount string in rupees
     * @param amountInPaise long value, in paise, to be converted to rupees string
     * @return {@link String}, converted amount string with 2 decimals
     */
    public static String formatAmount(long amountInPaise) {
        return String.format(Locale.ENGLISH, "%.2f", (double) (amountInPaise) / 100);
    }

    public static String decryptWithContextKey(Context context, String message) throws Exception {
        String key = KeyProvider.getKey(context);
        String decryptedText = aesDecrypt(message, key);
        byte[] decodedBase64 = Base64.decode(decryptedText.getBytes("UTF-8"), Base64.DEFAULT);
        return new String(decodedBase64, "UTF-8");
    }

    /**
     * Hashes the message and encrypts the hash with the trust creator token
     * @param message message to encrypt
     * @param trustCreatorToken sdk trust token
     * @return {@link String}, encrypted message, or {@code null} on failure
     */
    public static String encryptMessage(String message, String trustCreatorToken) {
        String encodedMessage = null;
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            if (PhonePe.isDebuggable()) {
                Log.d("PhonePe", "Trust creator message:" + message);
            }
            encodedMessage = Base64.encodeToString(cryptoHelper.aesEncrypt(cryptoHelper.sha256(message), Base64.decode(trustCreatorToken, Base64.NO_WRAP)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedMessage;
    }

    /**
     * Enables HTTP caching ( used by HTTP client )
     * @param ctx {@link Context} context of the application
     * @return {@link Boolean}, true if caching enabled successfully, false otherwise
     */
    public static boolean enableHttpCache(Context ctx) {
        try {
            if (HttpResponseCache.getInstalled() == null) {
                HttpResponseCache.install(new File(ctx.getCacheDir(), "http"), 1024 * 1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks if the passed {@link String} is {@code null} or {@code empty}
     * @return {@link Boolean}, true if string is {@code null} or {@code empty}
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.equals("");
    }

    /**
     * Formats phone number for Indian numbers to contain country code. For non-conforming phone numbers
     * it return {@code null}
     * @param originalPhoneNumber phone number string to be formatted
     * @return {@link String}, phone number with country code
     */
    public static String formatPhoneNumber(String originalPhoneNumber) {
        String phoneNumber = null;

        if (originalPhoneNumber.length() == 12 && originalPhoneNumber.startsWith("91")) {
            phoneNumber = originalPhoneNumber;
        } else if (originalPhoneNumber.length() == 10) {
            phoneNumber = "91" + originalPhoneNumber;
        }
        return phoneNumber;
    }

    /**
     * Performs AES decryption
     * @param encodedMessage Base64 encoded message to decrypt
     * @param secretKey passphrase from which the AES key is derived via SHA-1
     * @return {@link String}, decrypted message
     * @throws Exception if the key cannot be derived or decryption fails
     */
    public static String aesDecrypt(String encodedMessage, String secretKey) throws Exception {
        String decryptedMsg;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] keyBytes = Arrays.copyOfRange(MessageDigest.getInstance("SHA-1").digest(secretKey.getBytes("UTF-8")), 0, 16);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        byte[] plainTextBytes = cipher
                .doFinal(Base64.decode(encodedMessage, Base64.NO_WRAP));
        decryptedMsg = new String(plainTextBytes, "UTF-8");
        return decryptedMsg;

    }

    public static boolean hasCampaignId(String data) {
        if (data.contains("PhonePeCampaignId")) {
            return true;
        }
        return false;
    }
}
