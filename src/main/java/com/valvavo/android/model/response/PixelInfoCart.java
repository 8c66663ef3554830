/*
 * Holds product details and a map of integer keys to strings for the cart, and moves them through
 * a Parcel. writeToParcel writes a marker telling whether the map is present, then the map, then
 * four product strings. The Creator's fromParcel reads them back in that order into an instance
 * built with the default constructor and setters.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PixelInfoCart implements Parcelable {

    /**
     * Has no setter; apart from its null default, it is only filled when read from a Parcel.
     */
    private HashMap<Integer, String> pixelMap;
    private String categoryName;
    private String brandName;
    private String productId;
    private String productName;

    public HashMap<Integer, String> getPixelMap() {
        return pixelMap;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public static final Creator CREATOR = new Creator() {

        public PixelInfoCart createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        // Reads the map only after the "mapnotnull" marker; after "mapnull" pixelMap stays null,
        // so a null map comes back as null.
        public PixelInfoCart fromParcel(Parcel in) {
            PixelInfoCart item = new PixelInfoCart();

            if (in.readString().equalsIgnoreCase("mapnotnull")) {
                item.pixelMap = in.readHashMap(HashMap.class.getClassLoader());
            }

            item.setCategoryName(in.readString());
            item.setBrandName(in.readString());
            item.setProductId(in.readString());
            item.setProductName(in.readString());
            return item;
        }
        public PixelInfoCart[] newArray(int size) {
            return newTypedArray(size);
        }
        public PixelInfoCart[] newTypedArray(int size) {
            return new PixelInfoCart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (pixelMap == null) {
            dest.writeString("mapnull");
        } else {
            dest.writeString("mapnotnull");
            dest.writeMap(pixelMap);
        }

        // Written as is with no null substitution, unlike the map, which is guarded by its marker.
        dest.writeString(categoryName);
        dest.writeString(brandName);
        dest.writeString(productId);
        dest.writeString(productName);

    }
}
