/*
 * Describes one banner slide: image and link URLs, label, caption, four long time values and a
 * position. The CREATOR rebuilds an instance field by field from a Parcel in the same order
 * writeToParcel emits them, so the two lists must stay aligned. equals and hashCode both use only
 * imageUrl and linkUrl, so banners that differ only in times, label or position count as the same
 * item in sets and maps.
 */
package com.valvavo.android.model.response.homesegment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Banner-item model class
 */
public class Banner implements Parcelable {
    /**
     * Set and read through setLink/getLink; it is not among the fields written to or read from a
     * Parcel.
     */
    private String link;

    private String imageUrl;

    private String linkUrl;

    private String label;

    private String caption;

    private long startTime;

    private long endTime;

    private long updatedTime;

    private long expiryTime;

    private int position;


    public Banner() {
    }

    public Banner(String imageUrl, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @see Parcelable
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }

        @Override
        public Banner createFromParcel(Parcel in) {
            // Fields are assigned directly on a blank instance in the order four strings, four
            // longs, one int.
            Banner slide = new Banner();
            slide.imageUrl = in.readString();
            slide.linkUrl = in.readString();
            slide.label = in.readString();
            slide.caption = in.readString();
            slide.startTime = in.readLong();
            slide.endTime = in.readLong();
            slide.updatedTime = in.readLong();
            slide.expiryTime = in.readLong();
            slide.position = in.readInt();
            return slide;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageUrl);
        out.writeString(linkUrl);
        out.writeString(label);
        out.writeString(caption);
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeLong(updatedTime);
        out.writeLong(expiryTime);
        out.writeInt(position);
    }

    @Override
    public boolean equals(Object obj) {
        // Two banners are equal when both imageUrl and linkUrl match by String.equals. The
        // instanceof test runs first, so a non-Banner argument returns false without a cast.
        return ((obj instanceof Banner) && imageUrl.equals(((Banner) obj).getImageUrl()) && linkUrl
                .equals(((Banner) obj).getLinkUrl()));
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, with null counted as 0: result = 31 *
        // hash(imageUrl) + hash(linkUrl). Equal banners therefore share a hash code.
        int result = imageUrl != null ? imageUrl.hashCode() : 0;
        result = 31 * result + (linkUrl != null ? linkUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Produces text like {imageUrl:a.png,link:b}, where the value after "link" is linkUrl, not
        // the separate link field.
        String beanInfo = "{" + "imageUrl:" + getImageUrl() + ",";
        beanInfo += "link:" + getLinkUrl() + "}";
        return beanInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
