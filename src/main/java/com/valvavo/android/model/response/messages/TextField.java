/*
 * Base for the form field types, giving each one a text string that starts empty rather than null.
 */
package com.valvavo.android.model.response.messages;

public class TextField {
    protected String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
