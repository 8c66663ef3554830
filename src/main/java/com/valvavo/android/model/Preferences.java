/*
 * Holds sixteen boolean flags and passes them between Android components as a Parcelable. Only the
 * eight flags with setters travel through the parcel: tracking, autoSync, vibrate, sound,
 * darkMode, notifyEmail, wifiOnly and subscribed. Each of these is written as one byte, 1 for
 * true. The other eight are neither set nor parcelled here, so they read false after a round trip.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Preferences implements Parcelable {
    /**
     * These seven flags and notifyPush have getters but no setters, and they are not parcelled.
     * Nothing in this class assigns them, so here they stay false.
     */
    private boolean tryAndBuyEnabled;
    private boolean openBoxPickupEnabled;
    private boolean codEnabled;
    private boolean fragile;
    private boolean jewellery;
    private boolean large;
    private boolean hazmat;
    private boolean notifyPush;
    /**
     * tracking and vibrate can be set and are parcelled, but this class gives no getter for
     * either.
     */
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

    public Preferences() {
    }

    /**
     * Reads the eight bytes in the order writeToParcel writes them, tracking first and subscribed
     * last, and any nonzero byte reads as true. A flag added to the parcel must take the same
     * position on both sides, or every later flag shifts.
     */
    protected Preferences(Parcel in) {
        tracking = in.readByte() != 0;
        autoSync = in.readByte() != 0;
        vibrate = in.readByte() != 0;
        sound = in.readByte() != 0;
        darkMode = in.readByte() != 0;
        notifyEmail = in.readByte() != 0;
        wifiOnly = in.readByte() != 0;
        subscribed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one byte per flag, 1 or 0. The order of these writes is the parcel layout the
        // constructor reads back.
        dest.writeByte((byte) (tracking ? 1 : 0));
        dest.writeByte((byte) (autoSync ? 1 : 0));
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (sound ? 1 : 0));
        dest.writeByte((byte) (darkMode ? 1 : 0));
        dest.writeByte((byte) (notifyEmail ? 1 : 0));
        dest.writeByte((byte) (wifiOnly ? 1 : 0));
        dest.writeByte((byte) (subscribed ? 1 : 0));
    }

    public static final Creator<Preferences> CREATOR = new Creator<Preferences>() {
        @Override
        public Preferences createFromParcel(Parcel in) {
            return new Preferences(in);
        }

        @Override
        public Preferences[] newArray(int size) {
            return new Preferences[size];
        }
    };

    public boolean isNotifyEmail() {
        return notifyEmail;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isNotifyPush() {
        return notifyPush;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isHazmat() {
        return hazmat;
    }

    public boolean isLarge() {
        return large;
    }

    public boolean isJewellery() {
        return jewellery;
    }

    public boolean isFragile() {
        return fragile;
    }

    public boolean isCodEnabled() {
        return codEnabled;
    }

    public boolean isOpenBoxPickupEnabled() {
        return openBoxPickupEnabled;
    }

    public boolean isTryAndBuyEnabled() {
        return tryAndBuyEnabled;
    }
}
