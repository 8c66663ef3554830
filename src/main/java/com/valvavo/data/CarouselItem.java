/*
 * Carries the text and style of one carousel or product notification item on top of the product
 * fields inherited from Product2, and travels between components as a Parcelable. The parcel
 * constructor and writeToParcel must read and write in the same order, base fields first, because
 * Parcel values are positional. CREATOR rebuilds items from that stream. Several getters are
 * aliases that expose one field under the name a caller expects.
 */
package com.valvavo.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a carousel notification, and the product of a product notification. Its own fields
 * are parceled after the base fields.
 */
public class CarouselItem extends Product2 implements Parcelable {
    /**
     * Seven string fields, each written and read once, in declaration order, by the parcel code
     * below.
     */
    private String buttonText;
    private String message;
    private String discount;
    private String label;
    private String style;
    private String buyText;
    private String content;

    public CarouselItem() {
    }

    protected CarouselItem(Parcel in) {
        // Base fields come first in the parcel, so super must read them before this class reads
        // its seven strings.
        super(in);
        buttonText = in.readString();
        message = in.readString();
        discount = in.readString();
        label = in.readString();
        style = in.readString();
        buyText = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor; a new field has to go at the same place in both,
        // or every later string is read into the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(buttonText);
        dest.writeString(message);
        dest.writeString(discount);
        dest.writeString(label);
        dest.writeString(style);
        dest.writeString(buyText);
        dest.writeString(content);
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The item's message is its offer line. */
    public String getOfferText() {
        return message;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /** The discounted price the payload sends as "discount". */
    public String getDiscountedPrice() {
        return discount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Events name the item by its label. */
    public String getEventLabel() {
        return label;
    }

    public String getImageUrl() {
        // Delegates to the image field inherited from Product2.
        return getImage();
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getBuyText() {
        return buyText;
    }

    public void setBuyText(String buyText) {
        this.buyText = buyText;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel runs the protected parcel constructor, and newArray
     * only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<CarouselItem> CREATOR = new Parcelable.Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel in) {
            return new CarouselItem(in);
        }

        @Override
        public CarouselItem[] newArray(int size) {
            return new CarouselItem[size];
        }
    };
}
