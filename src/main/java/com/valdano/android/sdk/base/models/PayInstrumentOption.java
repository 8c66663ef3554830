package com.valdano.android.sdk.base.models;

/**
 * <h2>An enum for specifying the preferred payment instrument.</h2>
 */
public enum PayInstrumentOption {
    /**
     * Accounts only.
     */
    ACCOUNT_ONLY("ACCOUNT"),

    /**
     * Wallets only.
     */
    WALLET_ONLY("WALLET"),

    /**
     * Any instrument; also the fallback of {@link #from(String)}.
     */
    ANY("ANY");

    private final String value;

    PayInstrumentOption(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive on the wire value, not the constant name, so "WALLET"
     * matches but "wallet", "WALLET_ONLY" or null all fall back to ANY.
     */
    public static PayInstrumentOption from(String value) {
        for (PayInstrumentOption option : values()) {
            if (option.getValue().equals(value)) return option;
        }
        return ANY;
    }

    public String getValue() {
        return value;
    }
}
