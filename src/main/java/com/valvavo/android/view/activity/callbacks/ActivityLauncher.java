/*
 * Declares a single callback that starts an activity from a given Intent.
 */
package com.valvavo.android.view.activity.callbacks;

import android.content.Intent;

public interface ActivityLauncher {

    public void startActivity(Intent intent);

}
