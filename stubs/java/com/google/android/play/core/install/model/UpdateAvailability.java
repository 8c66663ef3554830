/* Stand-in for Google Play Core (not served): no Play Store on this host, so no update is ever offered. */
package com.google.android.play.core.install.model;

/** Values are ints; the type is also the annotation that marks them. */
public @interface UpdateAvailability {
    int UNKNOWN = 0;
    int UPDATE_NOT_AVAILABLE = 1;
    int UPDATE_AVAILABLE = 2;
    int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;
}
