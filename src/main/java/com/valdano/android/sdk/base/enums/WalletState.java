/*
 * Wallet lifecycle states. @SerializedName ties each constant to its JSON string so Gson can read
 * a state directly, while from converts plain strings.
 */
package com.valdano.android.sdk.base.enums;

import com.google.gson.annotations.SerializedName;

public enum WalletState {
    @SerializedName("PERMANENTLY_BLOCKED")
    PERMANENTLY_BLOCKED("PERMANENTLY_BLOCKED"),
    @SerializedName("FAILED_TO_CREATE")
    FAILED_TO_CREATE("FAILED_TO_CREATE"),
    @SerializedName("CREATED")
    CREATED("CREATED"),
    @SerializedName("ACTIVATED")
    ACTIVATED("ACTIVATED"),
    @SerializedName("BLOCKED")
    BLOCKED("BLOCKED"),
    @SerializedName("UNKNOWN")
    UNKNOWN("UNKNOWN");

    private final String value;

    WalletState(String calue) {
        this.value = calue;
    }

    /**
     * Null and unrecognised strings both yield UNKNOWN rather than null; "ACTIVE" gives UNKNOWN
     * because only "ACTIVATED" matches exactly.
     */
    public static WalletState from(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        for (WalletState each : WalletState.values()) {
            if (each.getValue().equals(value)) {
                return each;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
