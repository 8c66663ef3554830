/*
 * Distinguishes debit from credit by an upper-case string value.
 */
package com.valdano.android.sdk.base.enums;

public enum PaymentType {
    DEBIT("DEBIT"),
    CREDIT("CREDIT");

    private final String value;

    PaymentType(String value) {
        this.value = value;
    }

    /**
     * Unknown, null or differently cased input falls back to DEBIT, so from("credit") returns
     * DEBIT.
     */
    public static PaymentType from(String value) {
        for (PaymentType each : PaymentType.values()) {
            if (each.getValue().equals(value)) {
                return each;
            }
        }
        return DEBIT;
    }

    public String getValue() {
        return value;
    }
}
