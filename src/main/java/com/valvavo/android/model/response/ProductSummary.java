/*
 * Holds a summary block with title, subtitle, code, description, footer, message, a tat string and
 * a RefundDetails. Only description and title are written to and read from the Parcel, in that
 * order. A copy rebuilt from a Parcel therefore has every other field null.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductSummary implements Parcelable {
    private String message;
    private String tat;
    private String footer;
    private RefundDetails details;
    private String subtitle;
    private String code;
    private String description;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProductSummary() {
    }

    /**
     * Reads description before title, matching writeToParcel. Swapping the order on either side
     * would exchange the two values.
     */
    protected ProductSummary(Parcel in) {
        description = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(title);
    }

    public static final Creator<ProductSummary> CREATOR = new Creator<ProductSummary>() {
        @Override
        public ProductSummary createFromParcel(Parcel in) {
            return new ProductSummary(in);
        }

        @Override
        public ProductSummary[] newArray(int size) {
            return new ProductSummary[size];
        }
    };

    public void setCode(String code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCode() {
        return code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * details has no setter here and is not parcelled, even though RefundDetails is itself
     * Parcelable. It is null unless filled some other way.
     */
    public RefundDetails getDetails() {
        return details;
    }

    public String getFooter() {
        return footer;
    }

    public String getDescription() {
        return description;
    }

    public void setTat(String tat) {
        this.tat = tat;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
