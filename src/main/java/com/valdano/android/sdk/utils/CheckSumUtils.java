/*
 * Builds request checksums: each public method concatenates its fields in a fixed order, hashes
 * the result with SHA-256 into lowercase hex, then appends "###" and the salt index.
 */
package com.valdano.android.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckSumUtils {

    private static String sha256Hex(String plainString) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(plainString.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns the signed byte into 0–255. toHexString then gives one
                // or two digits, so byte 0x0a yields "a", which is padded below to "0a", keeping
                // the digest at 64 characters.
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            result = hexString.toString();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw null;
        }

        return result;
    }

    public static String getCheckSumForPayment(String saltKey, String uid, Long amount, String payableEntity, int saltIndex) {
        // String.valueOf renders the amount in decimal, so 100L becomes "100". A null Long becomes
        // the text "null" rather than throwing.
        String base64payload = String.valueOf(amount);
        return sha256Hex(saltKey + uid + base64payload + payableEntity) +
                "###" +
                saltIndex;
    }

    public static String getCheckSumForRegister(String saltKey, String payableEntity, String pass, int saltIndex) {
        // Registration fixes the amount slot to "0" and keeps the same field order as the payment
        // checksum.
        String base64payload = "0";
        return sha256Hex(saltKey + payableEntity + base64payload + pass) +
                "###" +
                saltIndex;
    }

    public static String getCheckSumForNonTransaction(String saltKey, String base64payload, String basePpath, int saltIndex) {
        return sha256Hex(saltKey + base64payload + basePpath) +
                "###" +
                saltIndex;
    }

    public static String getCheckSumForTransactionStatus(String saltKey, String base64payload, String basePpath, int saltIndex) {
        // Same formula as getCheckSumForNonTransaction, offered as a separate entry point.
        return sha256Hex(saltKey + base64payload + basePpath) +
                "###" +
                saltIndex;
    }
}
