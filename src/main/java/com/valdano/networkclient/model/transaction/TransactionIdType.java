/*
 * Lists two identifier kinds, each holding the same string used for its Gson name and for lookup.
 */
package com.valdano.networkclient.model.transaction;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Type of identifier a transaction is referenced by.
 */
public enum TransactionIdType {
    @SerializedName("UPI_META")
    @Keep UPI_META("UPI_META"),

    @SerializedName("PAYMENT")
    @Keep PAYMENT("PAYMENT");

    private String value;

    TransactionIdType(String value) {
        this.value = value;
    }


    /**
     * Scans the constants with an exact, case-sensitive match, so "payment" or null returns null
     * rather than throwing.
     */
    public static TransactionIdType fromValue(String string) {
        for (TransactionIdType type : TransactionIdType.values()) {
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
