package com.valvavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part: a device with Google Play services and the Play Store installed, as the phones the
 * app runs on have them. Robolectric's package manager is made to hold both packages, signed with the
 * certificate the Play services client library accepts (read from that library), in a current version.
 * Their code on the device is the host's too: see com.google.android.gms.common.security.ProviderInstallerImpl.
 */
public final class DevicePlayServices {

    private DevicePlayServices() {
    }

    public static void install(Application app) throws Exception {
        Signature google = new Signature(googleCertificate());
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 20_000_000;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** The first certificate of the client library's own list of Google's release certificates. */
    private static byte[] googleCertificate() throws Exception {
        Field list = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        list.setAccessible(true);
        Object first = Array.get(list.get(null), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(first);
    }
}
