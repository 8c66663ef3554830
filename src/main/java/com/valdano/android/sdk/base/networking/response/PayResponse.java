/*
 * Maps a pay reply to its success flag and a nested data block holding the transaction id.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

public class PayResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private TransactionData data;

    public String getTransactionId() {
        // Yields null both when the data block is missing and when it lacks a transaction id.
        return data == null ? null : data.getTransactionId();
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Inner class to contain transaction id
     */
    private static class TransactionData {
        @SerializedName("transactionId")
        private String transactionId;

        public String getTransactionId() {
            return transactionId;
        }
    }

}
