package com.valvavo.android.model.response.messages;

/**
 * A single text holder that starts as "" and is used by several field models.
 */
public class Value {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The regex object's default pattern (kept as text). */
    public String getRegex() {
        return text;
    }
}
