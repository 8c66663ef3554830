package com.valdano.android.sdk.ui.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.valdano.android.sdk.api.PhonePe;

public class SmsReceiver extends BroadcastReceiver {

    private OtpListener listener;

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    //This method will be called when sms will be recieved
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get The SMS message passed in
        SmsMessage smsMessages = null;
        String senderNum = "";
        String message = "";

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            try {
                // Get the SMS message received
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    for (Object pdu : pdus) {

                        // Check Android version and use appropriate createFromPdu.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If Android version M or newer:
                            smsMessages = SmsMessage.createFromPdu((byte[]) pdu, "3gpp");
                        } else {
                            // If Android version L or older:
                            smsMessages = SmsMessage.createFromPdu((byte[]) pdu);
                        }

                        // Get sender phone number/address, and SMS message body
                        senderNum = smsMessages.getDisplayOriginatingAddress();
                        message = smsMessages.getDisplayMessageBody();


                        if (PhonePe.isDebuggable()) {
                            Log.i("SmsReceiver", "senderNum: " + senderNum + "; message: " + message);
                        }

                        if (listener != null) {
                            listener.onSmsReceived(senderNum, message);
                        }
                    }
                }
            } catch (Exception e) {
                if (PhonePe.isDebuggable()) {
                    Log.i("SmsReceiver", "Exception smsReceiver" + e);
                }
            }
        }
    }
}
