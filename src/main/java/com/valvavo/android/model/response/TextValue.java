package com.valvavo.android.model.response;

/**
 * Holds one text value, readable only through its getter.
 */
public class TextValue {
    private String text;

    public TextValue() {
    }

    public String getText() {
        return text;
    }
}
