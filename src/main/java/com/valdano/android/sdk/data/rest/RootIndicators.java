/*
 * Holds fixed string lists and no logic; adding an entry widens what counts as a sign of root or
 * an emulator.
 */
package com.valdano.android.sdk.data.rest;

/**
 * Paths, packages and driver names that {@link com.valdano.android.sdk.device.DeviceIntegrityChecker}
 * looks for: the usual signs of a rooted device or an emulator.
 */
public class RootIndicators {

    /**
     * Common install locations of an su binary.
     */
    public static final String[] suFilePaths = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su"
    };

    /**
     * Package names of root-manager apps.
     */
    public static final String[] rootManagerPackages = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su"
    };

    /**
     * Common install locations of a busybox binary.
     */
    public static final String[] busyBoxPaths = {
            "/system/bin/busybox", "/system/xbin/busybox", "/sbin/busybox", "/data/local/busybox"
    };

    /**
     * Files that root tools place in the system partition.
     */
    public static final String[] systemRwPaths = {
            "/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon", "/system/xbin/daemonsu"
    };

    /**
     * Hardware names used by the stock Android emulator.
     */
    public static final String[] emulatorDrivers = {"goldfish", "ranchu"};

    /**
     * An OTA certificate file whose name marks a build signed with test keys.
     */
    public static final String[] testKeysPaths = {"/system/etc/security/otacerts.zip.test-keys"};
}
