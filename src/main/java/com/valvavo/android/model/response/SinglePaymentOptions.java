/*
 * Describes one payment option offered to the user: a code, display texts, an icon link, a list of
 * bank names and three flags (recommended, default, enabled). It is passed through an Android
 * Parcel. writeToParcel and the Parcel constructor share a fixed order that mixes strings,
 * byte-encoded booleans and a string list, so both must change together. Null strings are written
 * as "", so an unparceled option has no null strings.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SinglePaymentOptions implements Parcelable {

    private String code;
    /**
     * Starts as "" so a default-constructed option returns a non-null label. setLabel can still
     * store null, which writeToParcel turns into "".
     */
    private String label = "";
    private boolean isDefault = false;
    private boolean isEnabled = false;

    /**
     * Package-private, so classes in this package can read or change it directly, bypassing the
     * setter.
     */
    boolean isRecommended;
    /**
     * Initialized here so the Parcel constructor can fill it in place. Field initializers run
     * before the constructor body, so the list exists when readStringList is called.
     */
    ArrayList<String> bankNames = new ArrayList<>();
    private String title;
    private String offerText;
    private String iconUrl;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    private String note;

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Sets the flag that isEnabled returns and that is parceled as the last byte.
     */
    public void setEnabled(boolean forceDefault) {
        this.isEnabled = forceDefault;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    private String helpText;

    public String getOfferText() {
        return offerText;
    }

    public void setOfferText(String offerText) {
        this.offerText = offerText;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public ArrayList<String> getBankNames() {
        return bankNames;
    }

    public void setBankNames(
            ArrayList<String> bankNames) {
        this.bankNames = bankNames;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SinglePaymentOptions() {

    }

    /**
     * Order is code, isRecommended, bankNames, title, offerText, isDefault, iconUrl, label,
     * helpText, note, isEnabled. The booleans are single bytes, and any nonzero byte reads as
     * true.
     */
    public SinglePaymentOptions(Parcel in) {
        this.code = in.readString();
        this.isRecommended = in.readByte() != 0;
        // Fills the list created by the field initializer instead of assigning a new one, so a
        // reference to bankNames obtained afterwards sees the parceled names.
        in.readStringList(this.bankNames);
        this.title = in.readString();
        this.offerText = in.readString();
        this.isDefault = in.readByte() != 0;
        this.iconUrl = in.readString();
        this.label = in.readString();
        this.helpText = in.readString();
        this.note = in.readString();
        this.isEnabled = in.readByte() != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls become "", so code, title, offerText, iconUrl, label, helpText and note are all
        // non-null after unparceling.
        dest.writeString(code != null ? code : "");
        dest.writeByte((byte) (isRecommended ? 1 : 0));
        dest.writeStringList(bankNames);
        dest.writeString(title != null ? title : "");
        dest.writeString(offerText != null ? offerText : "");
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(iconUrl != null ? iconUrl : "");
        dest.writeString(label != null ? label : "");
        dest.writeString(helpText != null ? helpText : "");
        dest.writeString(note != null ? note : "");
        // Written last, so the matching read in the Parcel constructor must also stay last.
        dest.writeByte((byte) (isEnabled ? 1 : 0));
    }

    public static final Creator CREATOR = new Creator() {
        public SinglePaymentOptions createFromParcel(Parcel in) {
            return new SinglePaymentOptions(in);
        }

        public SinglePaymentOptions[] newArray(int size) {
            return new SinglePaymentOptions[size];
        }
    };
}
