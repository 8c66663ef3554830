/*
 * Describes a product tile with title, subtitle, image and link URLs, price, old price and badge,
 * all strings. They are parcelled in one fixed order shared by the Parcel constructor and
 * writeToParcel.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductTile implements Parcelable {

    /**
     * Starts as "" so a new tile has a non-null title. The Parcel constructor overwrites it with
     * whatever was written, null included.
     */
    private String title = "";
    private String subtitle;
    private String imageUrl;
    private String linkUrl;
    private String price;
    private String oldPrice;
    private String badge;


    public ProductTile() {
    }

    /**
     * Must read in write order, because moving one read shifts every later string into the wrong
     * field.
     */
    public ProductTile(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        imageUrl = in.readString();
        linkUrl = in.readString();
        price = in.readString();
        oldPrice = in.readString();
        badge = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Values are written as they are, so a null field survives the round trip as null instead
        // of turning into "".
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(imageUrl);
        out.writeString(linkUrl);
        out.writeString(price);
        out.writeString(oldPrice);
        out.writeString(badge);
    }

    /**
     * A raw Creator whose framework callbacks forward to create and createArray.
     */
    public static final Creator CREATOR = new Creator() {
        public ProductTile create(Parcel in) {
            return new ProductTile(in);
        }

        public ProductTile[] createArray(int size) {
            return new ProductTile[size];
        }

        @Override
        public ProductTile createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public ProductTile[] newArray(int size) {
            return createArray(size);
        }
    };
}
