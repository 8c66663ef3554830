/*
 * Holds a wallet ID and an enabled flag, and parcels them as two strings: walletId first, then the
 * flag.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class WalletInfo implements Parcelable {

    private String walletId;
    private boolean enabled;

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Raw Creator that Android uses to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public WalletInfo createFromParcel(Parcel source) {
            return new WalletInfo(source);
        }

        public WalletInfo[] newArray(int size) {
            return new WalletInfo[size];
        }
    };

    /**
     * The flag travels as the text "true" or "false"; the read compares ignoring case, so any
     * string other than "true" gives false.
     */
    public WalletInfo(Parcel in) {
        walletId = in.readString();
        enabled = in.readString().equalsIgnoreCase("true");
    }

    public WalletInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(walletId);
        dest.writeString(enabled ? "true" : "false");
    }
}
