/*
 * Holds one status or filter option from a response: eight text fields plus enabled and visible
 * flags, each with a getter and a setter. It is Parcelable, so the Parcel constructor must read in
 * exactly the order writeToParcel writes: the eight strings from description to subtitle, then
 * enabled, then visible. A new field has to go in at the same position in both methods.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseStatusInfo implements Parcelable {
    private String description;
    private String detail;
    private String imageKey;
    private String value;
    private String label;
    private String filterName;
    private String url;
    private String subtitle;
    private boolean enabled;
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ResponseStatusInfo() {
    }

    /**
     * Reads in the order writeToParcel writes; a mismatch shifts every later field onto the wrong
     * value.
     */
    protected ResponseStatusInfo(Parcel in) {
        description = in.readString();
        detail = in.readString();
        imageKey = in.readString();
        value = in.readString();
        label = in.readString();
        filterName = in.readString();
        url = in.readString();
        subtitle = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        enabled = in.readByte() != 0;
        visible = in.readByte() != 0;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor, and sizes arrays when
     * several are unparceled at once.
     */
    public static final Creator<ResponseStatusInfo> CREATOR = new Creator<ResponseStatusInfo>() {
        @Override
        public ResponseStatusInfo createFromParcel(Parcel source) {
            return new ResponseStatusInfo(source);
        }

        @Override
        public ResponseStatusInfo[] newArray(int size) {
            return new ResponseStatusInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(detail);
        dest.writeString(imageKey);
        dest.writeString(value);
        dest.writeString(label);
        dest.writeString(filterName);
        dest.writeString(url);
        dest.writeString(subtitle);
        // Written last, after all the strings, to match the two readByte calls at the end of the
        // constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
