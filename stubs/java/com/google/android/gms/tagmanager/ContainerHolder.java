/*
 * Stand-in for Google Tag Manager's container holder (play-services-tagmanager is not served):
 * only the listener type the app implements.
 */
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
