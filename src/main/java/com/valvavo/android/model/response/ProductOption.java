/*
 * Models one selectable option of a product as a ProductDetail subclass, with a code, title,
 * brand, description, image, colour, style code and related addresses. The Parcel constructor
 * reads ProductDetail's part first, then this class's fields in the order writeToParcel writes
 * them, so both methods must change together. Only the parcelled fields survive a round trip;
 * value, label, name and the plain imageUrl come back null. getTitle, getSubTitle and getColor
 * read name2, brand2 and colorCode.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;

import com.valvavo.android.model.UserAddress;

import java.util.ArrayList;

public class ProductOption extends ProductDetail {
    private String originalPrice;
    private String id;
    private String quantity;
    private String imageUrl;
    private String label;
    private String name;
    private String value;

    /**
     * The raw Creator passes through typed helpers so that it still produces ProductOption objects
     * and arrays.
     */
    public static final Creator CREATOR = new Creator() {
        public ProductOption createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public ProductOption fromParcel(Parcel in) {
            return new ProductOption(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public ProductOption[] newArrayOf(int size) {
            return new ProductOption[size];
        }
    };
    /**
     * These fields start as empty strings, so an option built with the no-argument constructor
     * returns "" rather than null from getTitle, getSubTitle and getColor.
     */
    private String code2 = "";
    private String name2 = "";
    private String brand2 = "";
    private String description2 = "";
    private String imageUrl2 = "";
    private boolean onSale = false;

    ArrayList<UserAddress> relatedItems = new ArrayList<>();
    private boolean visible = true;
    private String colorCode = "";
    private String shippingInfo;
    private String deliveryInfo;
    private boolean featured;
    private String styleCode;

    public ProductOption() {
    }

    public ProductOption(Parcel in) {
        super(in);
        code2 = in.readString();
        name2 = in.readString();
        brand2 = in.readString();
        description2 = in.readString();

        visible = in.readByte() != 0;
        imageUrl2 = in.readString();
        relatedItems = new ArrayList<>();
        in.readTypedList(relatedItems, UserAddress.CREATOR);
        shippingInfo = in.readString();
        deliveryInfo = in.readString();
        // featured and onSale travel as the strings "true" or "false". writeToParcel always writes
        // one of those two, so readString is not null here. Any other text would read as false.
        featured = in.readString().equalsIgnoreCase("true");
        onSale = in.readString().equalsIgnoreCase("true");
        colorCode = in.readString();
        styleCode = in.readString();
    }

    public void setShippingInfo(String shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code2);
        dest.writeString(name2);
        dest.writeString(brand2);
        dest.writeString(description2);

        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeString(imageUrl2);
        dest.writeTypedList(relatedItems);
        dest.writeString(shippingInfo);
        dest.writeString(deliveryInfo);
        // These string encodings must stay in step with the equalsIgnoreCase checks in the Parcel
        // constructor.
        dest.writeString(featured ? "true" : "false");
        dest.writeString(onSale ? "true" : "false");
        dest.writeString(colorCode);
        dest.writeString(styleCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setBrand2(String brand2) {
        this.brand2 = brand2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    /**
     * The title comes from name2, not from the name set by setName.
     */
    public String getTitle() {
        return name2;
    }

    public String getSubTitle() {
        return brand2;
    }

    public String getColor() {
        return colorCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
