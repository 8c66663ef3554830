package com.valvavo.android.config;

/**
 * The label a customer gives an address.
 */
public enum AddressLabel {
    HOME("HOME"),
    OFFICE("OFFICE");

    private final String value;

    AddressLabel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null value is HOME.
     */
    public static AddressLabel fromValue(String value) {
        for (AddressLabel label : values()) {
            if (label.value.equalsIgnoreCase(String.valueOf(value))) {
                return label;
            }
        }
        return HOME;
    }
}
