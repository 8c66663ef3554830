package com.valdano.android.sdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.data.rest.RootIndicators;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;

public class DeviceIntegrityChecker {

    /**
     * Checks for the presence of 'su' file in various known locations
     *
     * @return boolean, true if su file is found
     */
    public static boolean hasSuFile() {
        for (String path : RootIndicators.suFilePaths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Checks for the presence of root detectors and rooting apps on the device
     *
     * @param context current context
     * @return boolean, true if root detector is present
     */
    public static boolean hasRootManagerInstalled(Context context) {
        for (String packageName : RootIndicators.rootManagerPackages) {
            if (isPackageInstalled(packageName, context)) return true;
        }
        return false;
    }

    /**
     * Checks if a specific package is already installed or not
     *
     * @param packageName the package to be checked
     * @param context     the current context
     * @return boolean, true if the package is installed
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getInstallerPackageName(packageName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Checks for busybox file in common locations
     *
     * @return boolean, true if busybox file is present
     */
    public static boolean hasBusyBoxFile() {
        for (String path : RootIndicators.busyBoxPaths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Checks whether any of the known system read-write indicator paths exist
     *
     * @return boolean, true if any such path is found
     */
    public static boolean hasSystemRwFile() {
        for (String path : RootIndicators.systemRwPaths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Checks for drivers that might be part of an emulated environment
     *
     * @return boolean, true if an emulator driver is found
     */
    public static boolean hasEmulatorDriver() {
        final File[] drivers = {new File("/proc/tty/drivers"), new File("/proc/cpuinfo")};
        for (final File file : drivers) {
            if (file.exists() && file.canRead()) {
                byte[] bytes = new byte[1024];
                try {
                    InputStream in = new FileInputStream(file);
                    in.read(bytes);
                    in.close();
                } catch (Exception e) {
                    if (PhonePe.isDebuggable()) e.printStackTrace();
                }
                String s = new String(bytes);
                for (String emu : RootIndicators.emulatorDrivers)
                    if (s.indexOf(emu) != -1) return true;
            }
        }
        return false;
    }

    /**
     * Checks for presence of a file containing testing keys
     *
     * @return boolean, true if a file with testing keys is found
     */
    public static boolean hasTestKeysFile() {
        for (String path : RootIndicators.testKeysPaths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Checks whether the taint tracking class dalvik.system.Taint is present
     *
     * @return boolean, true if the class is found
     */
    public static boolean hasTaintTracking() {
        try {
            Class.forName("dalvik.system.Taint");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks the presence of specific fields added due to hooking frameworks
     *
     * @return boolean, true if a specific field is found
     */
    public static boolean hasHookingFramework() {
        boolean result = false;
        try {
            FileDescriptor.class.getField("name");
            result = true;
        } catch (NoSuchFieldException e) {
        }
        try {
            Cipher.class.getField("key");
            result = true;
        } catch (NoSuchFieldException e) {
        }

        return result;
    }

    public static boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }

    /**
     * Tries to find the pid of any process that is tracing the current process
     *
     * @return boolean, true if a tracer is found
     */
    public static boolean isTracerAttached() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status")), 1000);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.length() > 9 && line.substring(0, 9).equalsIgnoreCase("TracerPid")) {
                    return Integer.decode(line.substring(10).trim()) > 0;
                }
            }
        } catch (Exception e) {
            if (PhonePe.isDebuggable()) e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException ex) {
            }
        }
        return false;
    }

}
