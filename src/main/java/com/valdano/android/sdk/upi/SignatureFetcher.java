/*
 * Signs the device's short id off the calling thread with a UpiSigner, choosing INITIAL or ROTATE
 * mode, and delivers the result through onPostExecute. The listener is read only when the result
 * is posted, so it may be set after signAsync starts.
 */
package com.valdano.android.sdk.upi;

import android.os.AsyncTask;

import com.upi.remote.UpiSigner;
import com.valdano.android.sdk.data.internal.RotationMode;
import com.valdano.android.sdk.device.DeviceInfo;

public class SignatureFetcher {
    private SignatureCallback listener;
    private DeviceInfo config;

    public SignatureFetcher(DeviceInfo config) {
        this.config = config;
    }

    private String computeSignature(UpiSigner ver, String updateMode) {
        // A null signer yields a null signature for the listener.
        if (ver == null) {
            return null;
        }

        String mode = updateMode;
        // updateMode must be non-null. Any value other than "INITIAL", ignoring case, such as
        // "foo", signs in ROTATE mode.
        if (mode.equalsIgnoreCase("INITIAL")) {
            mode = RotationMode.INITIAL.getValue();
        } else {
            mode = RotationMode.ROTATE.getValue();
        }
        return ver.sign(mode, config.getShortDeviceId());
    }

    public void signAsync(UpiSigner signer, final String type) {
        new AsyncTask<UpiSigner, Void, String>() {
            @Override
            protected String doInBackground(UpiSigner... params) {
                return computeSignature(params[0], type);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (listener != null) {
                    listener.onResult(s);
                }
            }
        }.execute(signer);
    }

    public void setListener(SignatureCallback listener) {
        this.listener = listener;
    }
}
