/*
 * Two modes, each with a lowercase string from getValue that differs from the constant's name().
 */
package com.valdano.android.sdk.data.internal;

public enum RotationMode {
    INITIAL("initial"),
    ROTATE("rotate")
    ;

    private String value;

    RotationMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
