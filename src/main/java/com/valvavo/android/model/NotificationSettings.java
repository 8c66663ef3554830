/*
 * Holds a user's notification settings: an email, on/off switches for general, SMS and push
 * notifications, and a newsletter frequency. The frequency is kept as raw text that getFrequency
 * maps onto the Frequency enum.
 */
package com.valvavo.android.model;

public class NotificationSettings {

    /** How often newsletter mails go out; NONE for a value the screen offers no choice for. */
    public enum Frequency {
        DAILY, MIDWEEK, WEEKLY, NONE
    }

    private String email;
    private String frequency;
    private boolean pushEnabled;
    private boolean smsEnabled;
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Compares the stored text with each constant's name, ignoring case, so "weekly" gives WEEKLY.
     * Null or unknown text gives NONE, so the result is never null.
     */
    public Frequency getFrequency() {
        for (Frequency value : Frequency.values()) {
            if (value.name().equalsIgnoreCase(frequency)) {
                return value;
            }
        }
        return Frequency.NONE;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
