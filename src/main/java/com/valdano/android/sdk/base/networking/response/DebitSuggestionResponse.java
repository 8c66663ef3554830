/*
 * Wraps a debit-suggestion reply: the success flag, message and code around a DebitSuggestion held
 * under the data key, with balance getters that pass through to it.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

public class DebitSuggestionResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    @SerializedName("data")
    DebitSuggestion debitSuggestion;

    public DebitSuggestionResponse() {
    }

    /**
     * Falls back to 0 only when the data block is absent; if the block is present but lacks the
     * balance, the inner null is returned as is.
     */
    public Long getAvailableBalanceInWallet() {
        return debitSuggestion == null ? Long.valueOf(0L) : debitSuggestion.getAvailableBalanceInWallet();
    }

    public DebitSuggestion getDebitSuggestion() {
        return debitSuggestion;
    }

    public Long getUsableAvailableBalanceInWallet() {
        return debitSuggestion == null ? Long.valueOf(0L) : debitSuggestion.getUsableAvailableBalanceInWallet();
    }

    @Override
    public String toString() {
        return "DebitSuggestionResponse{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", code='" + code + '\'' +
                ", debitSuggestion=" + debitSuggestion +
                '}';
    }
}
