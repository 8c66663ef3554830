/*
 * Holds three mutable strings, primary, secondary and tertiary, through plain getters and setters;
 * each stays null until set, and nothing checks or links the values.
 */
package com.valvavo.android.util;

public class StringHolder {

    private String primary;
    private String secondary;
    private String tertiary;

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getTertiary() {
        return tertiary;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }
}
