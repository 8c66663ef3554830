/*
 * Numeric mode choice between a single instrument (1) and several (2).
 */
package com.valdano.android.sdk.base.models;

public enum InstrumentSplitPreference {
    SINGLE_INSTRUMENT_MODE(1),
    MULTI_INSTRUMENT_MODE(2);

    private final int value;

    InstrumentSplitPreference(int value) {
        this.value = value;
    }

    /**
     * Any other number falls back to MULTI_INSTRUMENT_MODE, so from(0) gives MULTI while from(1)
     * gives SINGLE.
     */
    public static InstrumentSplitPreference from(int value) {
        for (InstrumentSplitPreference each : values()) {
            if (each.getValue() == value) {
                return each;
            }
        }
        return MULTI_INSTRUMENT_MODE;
    }

    public int getValue() {
        return value;
    }
}
