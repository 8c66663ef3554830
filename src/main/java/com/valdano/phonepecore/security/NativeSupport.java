/*
 * Holds an optional alias and a secret string and passes them, or the secret's bytes, to four
 * static native methods. Decryption and verification are handed to CryptoUtils.
 */
package com.valdano.phonepecore.security;

public class NativeSupport {


    /**
     * This constructor leaves alias null, so getAlias returns null for such instances.
     */
    public NativeSupport(String secretKey){
        this.secret = secretKey;
    }

    public NativeSupport(String alias, String mSecret){
        this.alias = alias;
        this.secret = mSecret;
    }

    private String alias;

    private String secret;

    public byte[] getSecretBytes() {
        // Encodes with the platform default charset, so the bytes can vary by device. It throws
        // NullPointerException if the secret was null.
        return secret.getBytes();
    }

    public String getAlias() {
        return alias;
    }

    public native static boolean e(String receipt, NativeSupport nativeSupport);

    public native static String f(boolean isUser, NativeSupport nativeSupport);

    public native static String g(String key, byte[] secretBytes);

    public native static String h(String data, NativeSupport nativeSupport);

    public String decrypt(String data) {
        String key = CryptoUtils.getKey(4);
        return CryptoUtils.decrypt(data, key);
    }

    public boolean verify(String key, String value){
        return CryptoUtils.verify(key,value);
    }

}
