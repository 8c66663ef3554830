/*
 * Wraps a ResultReceiver in a UpiResultWrapper, so that the UPI service's reply for one
 * transaction arrives here. An "error" string in the reply is forwarded as it came, with status 3
 * and "GET_CREDENTIAL_ERROR". Otherwise each value of the serialized "credBlocks" map is decoded
 * as a CredBlock, and the blocks are gathered into one CredBlocks. That object is re-encoded to
 * JSON and sent with status 2 and "7000". The context and the per-request transaction id and
 * client reference are echoed back on every listener call.
 */
package com.valdano.android.sdk.upi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.upi.remote.UpiResultWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.bridge.ResultCallback2;

import java.util.HashMap;
import java.util.Set;

/**
 * Turns the credential blocks returned by the UPI service into CredBlocks JSON and passes them to
 * the listener together with the context, transaction id and client reference.
 */
public class CredBlockFetcher {

    /**
     * Used both to decode incoming blocks and errors and to re-encode the collected CredBlocks.
     */
    private Gson            gson;
    /**
     * Null-checked before every call; with no listener, results are dropped without notice.
     */
    private ResultCallback2 listener;
    /**
     * Passed through to the listener unchanged and shared by every receiver this instance creates.
     */
    private String          context;

    public CredBlockFetcher(Gson gson, ResultCallback2 listener, String context) {
        this.gson = gson;
        this.listener = listener;
        this.context = context;
    }

    /**
     * txnId and clientRef are captured by the receiver and returned with whichever result arrives.
     */
    public UpiResultWrapper requestCredBlocks(final String txnId,
            final String clientRef) {
        return new UpiResultWrapper(
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(
                            final int resultCode, final Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        if (PhonePe.isDebuggable()) {
                            Log.d("UpiRemoteResultReceiver", "OnReceiveResult [resultCode]:" + resultCode +
                                    ", [resultData]" + resultData);
                        }
                        // Results arriving on the main thread are handled again in the background
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            // Runs the whole method again on a background thread, where the
                            // main-looper check fails and processing continues. The super call and
                            // debug log therefore run a second time.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    onReceiveResult(resultCode, resultData);
                                    return null;
                                }
                            }.execute();
                            return;
                        }

                        // A null bundle produces no listener call at all.
                        if (resultData != null) {
                            String errorData = resultData.getString("error");

                            // A non-empty error string takes precedence, and any credBlocks in the
                            // same bundle are ignored.
                            if (errorData != null && !errorData.isEmpty()) {
                                try {
                                    // The parsed UpiError is used only for the debug log. The
                                    // listener receives the same raw errorData whether or not
                                    // parsing succeeds.
                                    UpiError upiError = gson.fromJson(errorData, UpiError.class);
                                    if (PhonePe.isDebuggable()) {
                                        Log.d("PhonePe",
                                                "Error occurred with " + upiError.getCode() + ", " + upiError.getMessage());
                                    }
                                    if (listener != null) {
                                        listener.onResult(3, "GET_CREDENTIAL_ERROR",
                                                errorData, context, txnId, clientRef);
                                    }
                                } catch (JsonSyntaxException je) {
                                    Log.e("PhonePe", "Error occurred while parsing json" + errorData);
                                    if (listener != null) {
                                        listener.onResult(3, "GET_CREDENTIAL_ERROR",
                                                errorData, context, txnId, clientRef);
                                    }
                                }
                            } else {
                                // Keys are ignored beyond iteration; each value is expected to be
                                // one CredBlock JSON object.
                                HashMap<String, String> credBlocks = (HashMap<String, String>)
                                        resultData.getSerializable("credBlocks");
                                if (credBlocks != null) {

                                    Set<String> keys = credBlocks.keySet();
                                    if (PhonePe.isDebuggable()) {
                                        Log.d("PhonePe", "Size cred blocks fetched:" + keys.size());
                                    }
                                    CredBlocks parsedCredBlocks = new CredBlocks();
                                    CredBlocks.CredBlock credBlock;
                                    // Blocks are added in the HashMap's iteration order, which
                                    // need not match any order the sender used.
                                    for (String key : keys) {
                                        credBlock = gson.fromJson(credBlocks.get(key),
                                                CredBlocks.CredBlock.class);
                                        if (PhonePe.isDebuggable()) {
                                            Log.d("PhonePe",
                                                    "Success. [type]: " + credBlock.type + " [data]:" +
                                                            credBlock.data.encryptedData);
                                        }
                                        parsedCredBlocks.addCredBlock(credBlock);
                                    }
                                    // An empty map sends nothing. For example, two entries produce
                                    // one JSON object whose "credBlock" array holds two blocks.
                                    if (keys.size() > 0) {
                                        String newData = gson.toJson(parsedCredBlocks);
                                        if (listener != null) {
                                            listener.onResult(2,
                                                    Integer.toString(7000),
                                                    newData, context, txnId, clientRef);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
