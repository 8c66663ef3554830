/*
 * Read-only text and value pair; this class has no setters.
 */
package com.valvavo.android.model.response;

public class TextValue {
    private String value;
    private String text;

    public TextValue() {
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
