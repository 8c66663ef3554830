/*
 * Wraps password hashing and encryption helpers. A password is first turned into its SHA-256 hex
 * string, and only that string goes to PasswordHasher, so storing (getEncryptedHashForPassword)
 * and checking (validatePassword) both apply the same pre-hash. encrpytAsHex passes the text and
 * the key bytes to NativeSupport.g and turns the Base64 string it returns into lowercase hex.
 */
package com.valdano.android.sdk.utils;

import android.content.Context;
import android.util.Base64;

import com.valdano.networkclient.logging.Logger;
import com.valdano.networkclient.logging.LoggerFactory;
import com.valdano.phonepecore.security.NativeSupport;
import com.valdano.phonepecore.security.PasswordHasher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    private static final Logger logger = LoggerFactory.getLogger(SecurityUtils.class);
    private static Context appContext;

    public static void init(Context context) {

        // Storing the application context rather than the passed one keeps an Activity from being
        // held by this static field.
        appContext = context.getApplicationContext();
    }

    private static String sha256Hex(String plainString) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(plainString.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            result = hexString.toString();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw null;
        }
        return result;
    }

    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking gives 0–255. The high nibble picks the first character and the low nibble
            // the second, so 0xA7 becomes "a7" and the output is twice the input length.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    public static String encrpytAsHex(String plainText, String key) {
        // key.getBytes() uses the platform default charset.
        String encrypted = NativeSupport.g(plainText, key.getBytes());
        // The native result is read as Base64 with NO_WRAP and re-encoded as hex. For example,
        // "AQI=" decodes to bytes 01 02 and becomes "0102".
        encrypted = bytesToHex(Base64.decode(encrypted.getBytes(), Base64.NO_WRAP));
        return encrypted;
    }

    public static String bCryptPassword(String encryptPassword) {
        String salt = PasswordHasher.generateSalt(8);
        return PasswordHasher.hash(encryptPassword, salt);
    }

    public static String bCryptPasswordForAppLock(String encryptPassword) {
        // Differs from bCryptPassword only in the value passed to generateSalt.
        String salt = PasswordHasher.generateSalt(4);
        return PasswordHasher.hash(encryptPassword, salt);
    }

    public static boolean validatePassword(String password, String hash) {
        // Applies the same SHA-256 pre-hash as getEncryptedHashForPassword, since the stored hash
        // was made from the hex digest, not from the raw password.
        String password_sha = getSHA256Hash(password);
        return bDcryptPassword(password_sha, hash);
    }

    public static boolean bDcryptPassword(String encryptPassword, String hash) {
        return PasswordHasher.check(encryptPassword, hash);
    }

    public static String getSHA256Hash(String password) {
        return sha256Hex(password);
    }

    public static String getEncryptedHashForPassword(String password) {
        String password_sha = getSHA256Hash(password);
        return bCryptPassword(password_sha);
    }

    public static String getEncryptedHashForAppLockPassword(String password) {
        String password_sha = getSHA256Hash(password);
        return bCryptPasswordForAppLock(password_sha);
    }
}
