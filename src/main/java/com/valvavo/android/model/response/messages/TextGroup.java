/*
 * Stores message strings that all start empty; value and label can be read under their plain names
 * or as the blank and invalid messages.
 */
package com.valvavo.android.model.response.messages;

public class TextGroup {
    protected String value = "";
    protected String label = "";
    private String extra = "";

    /**
     * extra can be set but has no getter in this class.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The "blank" message (kept as value). */
    public String getRequiredMessage() {
        // Reads the same value field as getValue, so setValue also sets the blank message.
        return value;
    }

    /** The "invalid" message (kept as label). */
    public String getInvalidMessage() {
        // Shares the label field with getLabel, so setLabel changes the invalid message too.
        return label;
    }
}
