// Stand-in for Google Tag Manager (play-services-tagmanager is not served): holds a container.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    Container getContainer();

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
