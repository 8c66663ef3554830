/*
 * Callbacks for four account actions: sign in, sign up, unlink and exiting the profile details.
 */
package com.valdano.android.sdk.base.listeners;

public interface AccountDetailsListener {
    public void onSignInClicked();

    public void onSignUpClicked();

    public void onProfileDetailsExited();

    public void onUnlinkClicked();
}
