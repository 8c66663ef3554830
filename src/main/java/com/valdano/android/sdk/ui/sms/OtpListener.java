/*
 * Callback contract that hands each incoming SMS's sender and body to a consumer.
 */
package com.valdano.android.sdk.ui.sms;

public interface OtpListener {

    void onSmsReceived(String senderNum, String message);
}
