/*
 * Stand-in for a Google Tag Manager container (play-services-tagmanager is not served): the type
 * the app's listener receives.
 */
package com.google.android.gms.tagmanager;

public class Container {
}
