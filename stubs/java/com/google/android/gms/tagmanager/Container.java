// Stand-in for Google Tag Manager (play-services-tagmanager is not served): a loaded container.
package com.google.android.gms.tagmanager;

public class Container {
}
