/*
 * Hook called on user logout, given a Context to work with.
 */
package com.jalrafen.mynaco;

import android.content.Context;

public interface IMynacoUser {
    public void onLogout(Context context);
}
