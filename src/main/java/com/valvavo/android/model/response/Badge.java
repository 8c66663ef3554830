/*
 * Holds a badge's text and an enabled flag, read and written through plain getters and setters
 * with no checks.
 */
package com.valvavo.android.model.response;

public class Badge {
    private String text;
    private boolean enabled;

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
