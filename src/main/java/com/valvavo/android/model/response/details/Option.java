/*
 * Holds one selectable product option (sku and product ids, label, image, description, code,
 * quantity, two price strings and a selected flag) and carries it between Android components as a
 * Parcel. writeToParcel and the Parcel constructor walk the ten fields in one fixed order. A copy
 * constructor duplicates an option field by field. The two AsInt getters pass the price strings
 * through AppHelper and leave the stored text as it is.
 */
package com.valvavo.android.model.response.details;

import android.os.Parcel;
import android.os.Parcelable;

public class Option implements Parcelable, com.valvavo.android.view.activity.callbacks.ChoiceProvider {
    private String skuId;
    private String productId;
    /**
     * Stored in the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean selected;
    private String imageUrl;
    private String label;
    /**
     * Prices are kept as text as they arrive; the AsInt getters convert them only on read and
     * leave these fields unchanged.
     */
    private String originalPrice;
    private String price;
    private int quantity;
    private String description;
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean isSelected() {
        return selected;
    }

    /** An option shows itself in a choice list by its label. */
    @Override
    public String getChoice() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    /** The original price without its decimals ("1999.0" gives "1999"). */
    public String getOriginalPriceAsInt() {
        return com.valvavo.android.util.AppHelper.doubleStringToIntString(originalPrice);
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Option() {
    }

    /** A copy of another option, so a caller can change it without touching the original. */
    public Option(Option other) {
        // All ten fields are copied here; a field added to the class must also be added here, or
        // copies will come back with its default.
        skuId = other.skuId;
        productId = other.productId;
        selected = other.selected;
        imageUrl = other.imageUrl;
        label = other.label;
        originalPrice = other.originalPrice;
        price = other.price;
        quantity = other.quantity;
        description = other.description;
        code = other.code;
    }

    /**
     * Reads in the exact order writeToParcel writes: two strings, the selected byte, four strings,
     * the quantity int, then two more strings. Reordering one method without the other shifts
     * every later field onto the wrong value.
     */
    protected Option(Parcel in) {
        skuId = in.readString();
        productId = in.readString();
        // Any non-zero byte counts as selected.
        selected = in.readByte() != 0;
        imageUrl = in.readString();
        label = in.readString();
        originalPrice = in.readString();
        price = in.readString();
        quantity = in.readInt();
        description = in.readString();
        code = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the option writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuId);
        dest.writeString(productId);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeString(label);
        dest.writeString(originalPrice);
        dest.writeString(price);
        dest.writeInt(quantity);
        dest.writeString(description);
        dest.writeString(code);
    }

    /**
     * Android finds this static CREATOR field to rebuild Options from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            // Returns an array of the given size filled with nulls.
            return new Option[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    /** The price without its decimals. */
    public String getPriceAsInt() {
        return com.valvavo.android.util.AppHelper.doubleStringToIntString(price);
    }
}
