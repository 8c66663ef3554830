package com.valvavo.android.config;

/**
 * How an address is used in a return or exchange: delivery, the customer's own shipment
 * (self-ship), a drop-off point, another saved address, or a new one.
 */
public enum AddressType {
    DELIVERY("delivery", "Delivery address"),
    SELFSHIP("selfship", "Self ship"),
    DROPSHIP("dropship", "Drop off"),
    SAVED_OTHER("saved_other", "Other saved address"),
    NEW_ADDRESS("new_address", "New address");

    private final String value;
    private final String displayName;

    AddressType(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The name analytics events carry for the type: its display name. */
    public String getAnalyticsName() {
        return displayName;
    }

    /**
     * The type written by getValue; an unknown or null value is DELIVERY.
     */
    public static AddressType fromValue(String value) {
        for (AddressType type : values()) {
            if (type.value.equalsIgnoreCase(String.valueOf(value))) {
                return type;
            }
        }
        return DELIVERY;
    }

    /**
     * Accepts the value or the constant's name, in any letter case.
     */
    public static AddressType constructFromString(String text) {
        for (AddressType type : values()) {
            if (type.name().equalsIgnoreCase(String.valueOf(text))) {
                return type;
            }
        }
        return fromValue(text);
    }
}
