package com.valvavo.android.model;

public class NotificationSettings {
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

    public String getFrequency() {
        return frequency;
    }

    public String getEmail() {
        return email;
    }
}
