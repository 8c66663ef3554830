/*
 * Callbacks that BroadcastManager sends out for phone verification and for going back from the OTP
 * step.
 */
package com.valvavo.android.broadcasts;

public interface BroadcastListener {
	public void onPhoneVerified();
	public void onOtpBackPressed();
}
