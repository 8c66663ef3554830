/*
 * Wraps two JCA primitives with fixed algorithm names; the caller supplies the key bytes and
 * handles the checked exceptions.
 */
package com.valdano.android.sdk.device;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and cipher steps of the UPI HMAC ({@link CryptoUtils#encryptMessage}).
 */
class CryptoHelper {

    /**
     * The text is encoded as UTF-8 first; the digest is always 32 bytes, whatever the message
     * length.
     */
    byte[] sha256(String message) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(message.getBytes("UTF-8"));
    }

    byte[] aesEncrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // PKCS5 padding always adds at least one byte: a 32-byte digest encrypts to 48 bytes.
        return cipher.doFinal(data);
    }
}
