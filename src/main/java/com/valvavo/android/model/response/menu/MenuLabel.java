/*
 * Pairs a text with a visibility flag; visible is a public field that callers may set directly.
 */
package com.valvavo.android.model.response.menu;

public class MenuLabel {
    public boolean visible;
    private String text;

    public String getText() {
        return text;
    }


    public boolean isVisible() {
        return visible;
    }
}
