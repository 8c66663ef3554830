package com.valdano.android.sdk.bridge;

public interface ResultCallback2 {
    void onResult(int resultCode, String previousCommand, String reqResponsePayload, String resultPayload, String callbackId, String extraFlags);
}
