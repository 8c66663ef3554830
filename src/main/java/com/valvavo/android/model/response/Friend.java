/*
 * Holds a contact's details, an invitation status and a verified flag, and carries them across
 * Parcels. The status is stored as an enum. writeToParcel turns it into an int code between city
 * and displayName, and the Parcel constructor turns it back with a switch. setStatus sets the
 * status from server text, where "" counts as AWAITING. The fields are read in the same order they
 * are written, and verified goes out as 1 or 0.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Friend implements Parcelable {
    private String email;
    private String phone;
    private String avatarUrl;
    private String city;
    /**
     * Null on a new Friend until setStatus receives "", "YES" or "NO".
     */
    private InviteStatus status;
    private String displayName;
    private String username;
    private String title;
    private boolean verified;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public Friend() {
    }

    public Friend(Parcel in) {
        this.email = in.readString();
        this.phone = in.readString();
        this.avatarUrl = in.readString();
        this.city = in.readString();
        // Status codes: 0 = NO, 1 = YES, 2 = AWAITING. An unknown code leaves status null.
        // displayName, username, title and verified follow the status code.
        switch (in.readInt()) {
            case 0:
                this.status = InviteStatus.NO;
                break;
            case 1:
                this.status = InviteStatus.YES;
                break;
            case 2:
                this.status = InviteStatus.AWAITING;
                break;
        }
        this.displayName = in.readString();
        this.username = in.readString();
        this.title = in.readString();
        // Any nonzero int reads as true. writeToParcel writes only 1 or 0.
        this.verified = in.readInt() != 0;
    }

    public String getEmail() {
        return email;
    }

    public InviteStatus getStatus() {
        return this.status;
    }

    /**
     * Only "", "YES" and "NO" change the status. Any other text, such as "yes" (the match is
     * case-sensitive), keeps the previous value. value must be non-null, because equals is called
     * on it.
     */
    public void setStatus(String value) {
        if (value.equals("")) {
            this.status = InviteStatus.AWAITING;
        } else if (value.equals("YES")) {
            this.status = InviteStatus.YES;
        } else if (value.equals("NO")) {
            this.status = InviteStatus.NO;
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(avatarUrl);
        dest.writeString(city);
        // A null status is written as AWAITING's code, so a Friend with no status comes back from
        // a parcel as AWAITING.
        if (status != null) {
            switch (status) {
                case AWAITING:
                    dest.writeInt(2);
                    break;
                case NO:
                    dest.writeInt(0);
                    break;
                case YES:
                    dest.writeInt(1);
                    break;
            }
        } else {
            dest.writeInt(2);
        }
        dest.writeString(displayName);
        dest.writeString(username);
        dest.writeString(title);
        // Written as 1 or 0 to match the int read in the constructor.
        dest.writeInt(verified ? 1 : 0);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Parcel codes come from explicit switches, not from ordinal(), so reordering these constants
     * does not change the parcel format.
     */
    public enum InviteStatus {
        NO, YES, AWAITING
    }
}
