/*
 * Lists transaction kinds, each with a Gson wire name, an identical lookup string and an integer
 * code from 0 to 7 in declaration order. Parsing through from falls back to UNKNOWN, so
 * unrecognised strings still yield a usable constant.
 */
package com.valdano.networkclient.model.transaction;

import com.google.gson.annotations.SerializedName;

public enum TransactionType {
    @SerializedName("SENT_PAYMENT")
    SENT_PAYMENT("SENT_PAYMENT", 0),

    @SerializedName("RECEIVED_PAYMENT")
    RECEIVED_PAYMENT("RECEIVED_PAYMENT", 1),

    @SerializedName("USER_TO_USER_SENT_REQUEST")
    USER_TO_USER_SENT_REQUEST("USER_TO_USER_SENT_REQUEST", 2),

    @SerializedName("USER_TO_USER_RECEIVED_REQUEST")
    USER_TO_USER_RECEIVED_REQUEST("USER_TO_USER_RECEIVED_REQUEST", 3),

    @SerializedName("MISSED_PAYMENT")
    MISSED_PAYMENT("MISSED_PAYMENT", 4),

    @SerializedName("PHONE_RECHARGE")
    PHONE_RECHARGE("PHONE_RECHARGE", 5),

    @SerializedName("BILL_PAYMENT")
    BILL_PAYMENT("BILL_PAYMENT", 6),

    @SerializedName("UNKNOWN")
    UNKNOWN("UNKNOWN", 7);

    private String value;

    /**
     * Currently equals ordinal() for every constant, but it is set explicitly and does not follow
     * the declaration order.
     */
    private int code;

    TransactionType(String value, int code) {
        this.value = value;
        this.code = code;
    }

    /**
     * Exact, case-sensitive match: "BILL_PAYMENT" gives code 6, while "bill_payment" or null gives
     * UNKNOWN with code 7.
     */
    public static TransactionType from(String string) {
        for (TransactionType type : TransactionType.values()) {
            if (type.getValue().equals(string)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
