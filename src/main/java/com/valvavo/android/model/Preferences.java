package com.valvavo.android.model;

public class Preferences {
    private boolean tracking;
    private boolean autoSync;
    private boolean vibrate;
    private boolean sound;
    private boolean darkMode;
    private boolean notifyEmail;
    private boolean wifiOnly;
    private boolean subscribed;

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setNotifyEmail(boolean notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
