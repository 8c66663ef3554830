/*
 * Declares two package-private-class static native methods whose bodies are implemented outside
 * Java.
 */
package com.valdano.networkclient.rest;

class EncryptionUtils {
    public native static boolean imcv(String proxyName, String proxyValue, String cloudValue, String packageName, long version, Object context);

    public native static String mc(String userId, String randomSeed, String pingToken, Object context);

}
