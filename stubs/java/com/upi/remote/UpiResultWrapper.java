package com.upi.remote;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * STAND-IN for the UPI common library's result holder: carries the receiver that gets the
 * credential blocks (or an error) back from the signer.
 */
public class UpiResultWrapper {

    private final ResultReceiver receiver;

    public UpiResultWrapper(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    public void send(int resultCode, Bundle data) {
        receiver.send(resultCode, data);
    }
}
