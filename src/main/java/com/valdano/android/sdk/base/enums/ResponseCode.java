/*
 * Lists response outcome codes whose string values equal the constant names.
 */
package com.valdano.android.sdk.base.enums;

public enum ResponseCode {
    INVALID_TRANSACTION_ID("INVALID_TRANSACTION_ID"),
    BAD_REQUEST("BAD_REQUEST"),
    INTERNAL_SERVER_ERROR("INTERNAL_SERVER_ERROR"),
    MERCHANT_USER_NOT_FOUND("MERCHANT_USER_NOT_FOUND"),
    PAYMENT_SUCCESS("PAYMENT_SUCCESS"),
    PAYMENT_ERROR("PAYMENT_ERROR"),
    AUTHORIZATION_FAILED("AUTHORIZATION_FAILED"),
    TIMED_OUT("TIMED_OUT"),
    TRANSACTION_NOT_FOUND("TRANSACTION_NOT_FOUND"),
    SUCCESS("SUCCESS");

    private final String value;

    ResponseCode(String value) {
        this.value = value;
    }

    /**
     * Unknown or null values give null.
     */
    public static ResponseCode from(String value) {
        // Because each value equals its name, this finds the same constant valueOf would, but
        // where valueOf throws on unknown or null input this returns null. Check the result for
        // null before switching on it.
        for (ResponseCode each : values()) {
            if (each.getValue().equals(value)) {
                return each;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
