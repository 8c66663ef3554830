/*
 * Yes/no flag whose string form is lower-case.
 */
package com.valdano.android.sdk.base.enums;

public enum PartialPaymentOption {
    YES("yes"),
    NO("no");

    private final String value;

    PartialPaymentOption(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive: only exactly "yes" gives YES, while "YES", null or anything else falls back
     * to NO.
     */
    public static PartialPaymentOption from(String value) {
        for (PartialPaymentOption each : PartialPaymentOption.values()) {
            if (each.getValue().equals(value)) {
                return each;
            }
        }
        return NO;
    }

    public String getValue() {
        return value;
    }
}
