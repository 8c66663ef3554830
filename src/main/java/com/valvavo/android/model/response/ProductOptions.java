/*
 * Describes one selectable option with a name, label, code, summary, description, brand, tags and
 * flags for available, featured, enabled and expanded. Setters fill most fields. The Parcelable
 * methods carry only description, summary, code, label, available and name, in that order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOptions implements Parcelable {
    /**
     * Starts as an empty string, so getTags returns an empty string rather than null when nothing
     * fills it. The initializer also runs for copies built from a Parcel, so they hold an empty
     * string too.
     */
    private String tags = "";
    private String brand;
    private boolean enabled;
    private boolean featured;
    private boolean expanded;
    private String description;
    private String summary;
    private String code;
    private String label;
    private boolean available;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProductOptions() {
    }

    /**
     * Reads the six parcelled fields in writeToParcel's order. tags keeps its empty-string
     * initializer, and brand, enabled, featured and expanded keep null or false in a rebuilt copy.
     */
    protected ProductOptions(Parcel in) {
        description = in.readString();
        summary = in.readString();
        code = in.readString();
        label = in.readString();
        available = in.readByte() != 0;
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(summary);
        dest.writeString(code);
        dest.writeString(label);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(name);
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            return new ProductOptions(in);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getDescription() {
        return description;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Separate from isEnabled. available comes from setAvailable or from the fifth value in the
     * parcel.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * enabled has no setter here and is not in the parcel, so this returns false unless the field
     * is filled some other way.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public String getSummary() {
        return summary;
    }

    public String getBrand() {
        return brand;
    }

    public String getTags() {
        return tags;
    }
}
