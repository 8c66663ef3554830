/*
 * Names the two credit modes by their upper-case string values.
 */
package com.valdano.android.sdk.base.enums;

public enum CreditType {
    INSTANT("INSTANT"),
    DEFERRED("DEFERRED");

    private final String value;

    CreditType(String value) {
        this.value = value;
    }

    /**
     * Matching is case-sensitive, and null or unknown input falls back to INSTANT, so "DEFERRED"
     * gives DEFERRED but "deferred" gives INSTANT.
     */
    public static CreditType from(String value) {
        for (CreditType each : CreditType.values()) {
            if (each.getValue().equals(value)) {
                return each;
            }
        }
        return INSTANT;
    }

    public String getValue() {
        return value;
    }
}
