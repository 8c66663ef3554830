/*
 * Models three transaction states whose Gson names equal their stored values, plus a lookup from
 * that string.
 */
package com.valdano.networkclient.model.transaction;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public enum TransactionState {
    @SerializedName("PENDING")
    @Keep PENDING("PENDING"),

    @SerializedName("COMPLETED")
    @Keep COMPLETED("COMPLETED"),

    @SerializedName("ERRORED")
    @Keep ERRORED("ERRORED");

    private String value;


    TransactionState(String value) {
        this.value = value;
    }


    /**
     * Any string that matches no constant, including null, returns null, so callers must check the
     * result.
     */
    public static TransactionState fromValue(String string) {
        for (TransactionState type : TransactionState.values()) {
            if (type.getValue().equals(string)) {
                return type;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
