/*
 * Describes one product entry in a catalog list: SKU, size, colour, price text, image links, stock
 * state, badge, quantities and an item type, on top of the fields inherited from Samples. It is
 * parcelled by writing the Samples part first and then its own fields. The Parcel constructor
 * reads them back in the same order, which is why both sides call super before anything else.
 */
package com.valvavo.android.model.response.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.productdetail.Samples;

public class CatalogItem extends Samples implements Parcelable {
    /**
     * Maps each parcel to the Parcel constructor, so reads follow writeToParcel's order.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CatalogItem createFromParcel(Parcel source) {
            return new CatalogItem(source);
        }

        public CatalogItem[] newArray(int size) {
            return new CatalogItem[size];
        }
    };
    private int quantity;
    private int maxQuantity;
    private String sku;
    private String size;
    private String color;
    private String price;
    private String imageUrl;
    private String thumbnailUrl;
    private String stockStatus;
    private boolean available;
    private String badge;
    private int itemType;
    private String label2;
    private boolean selected;
    private String description;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    /**
     * Only this constructor applies the default item type; the Parcel constructor reads the item
     * type from the parcel instead.
     */
    public CatalogItem() {
        itemType = AppConstants.DEFAULT_ITEM_TYPE;
    }

    public CatalogItem(Parcel parcel) {
        super(parcel);
        // The array length must match the eleven entries written by writeToParcel, because
        // Parcel.readStringArray into an existing array throws when the lengths differ. Only slots
        // 0 to 8 carry values. Strings that were null when written come back as empty strings, not
        // null.
        String[] attributes = new String[11];
        parcel.readStringArray(attributes);
        sku = attributes[0];
        size = attributes[1];
        color = attributes[2];
        price = attributes[3];
        imageUrl = attributes[4];
        thumbnailUrl = attributes[5];
        stockStatus = attributes[6];
        // available travels as the text "true" or "false" inside the string array.
        available = attributes[7].equalsIgnoreCase("true");
        badge = attributes[8];
        // These reads follow the string array in the same order writeToParcel writes them: item
        // type, max quantity, quantity, label2, description.
        itemType = parcel.readInt();
        maxQuantity = parcel.readInt();
        quantity = parcel.readInt();
        label2 = parcel.readString();
        description = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Samples fields first so the Parcel constructor's super(parcel) reads them
        // before this class's data. selected is not written, so it comes back false.
        super.writeToParcel(dest, flags);
        String[] attributes = new String[11];
        attributes[0] = sku == null ? "" : sku;
        attributes[1] = size == null ? "" : size;
        attributes[2] = color == null ? "" : color;
        attributes[3] = price == null ? "" : price;
        attributes[4] = imageUrl == null ? "" : imageUrl;
        attributes[5] = thumbnailUrl == null ? "" : thumbnailUrl;
        attributes[6] = stockStatus == null ? "" : stockStatus;
        attributes[7] = available ? "true" : "false";
        attributes[8] = badge == null ? "" : badge;
        dest.writeStringArray(attributes);
        dest.writeInt(itemType);
        dest.writeInt(maxQuantity);
        dest.writeInt(quantity);
        dest.writeString(label2);
        dest.writeString(description);
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Keeps only the whole part of the price and appends ".00": "12" gives "12.00", and "12.5"
     * also gives "12.00". price must be non-null, since contains() on null throws.
     */
    public String getFormattedPrice() {
        if (!price.contains("."))
            return price + ".00";
        else
            return price.substring(0, price.indexOf(".")) + ".00";
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
