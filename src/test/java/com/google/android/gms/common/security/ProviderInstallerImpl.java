package com.google.android.gms.common.security;

import android.content.Context;

/**
 * The host's part: the code that Google Play services on a device runs when an app asks it to update the
 * security provider (ProviderInstaller loads it from the Play services package). The JVM's own security
 * providers are current, so there is nothing to install.
 */
public final class ProviderInstallerImpl {

    private ProviderInstallerImpl() {
    }

    public static void insertProvider(Context context) {
    }
}
