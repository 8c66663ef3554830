/*
 * Parcelable item record made of string fields: sku and skuId, content and contentId, category and
 * brick names, item type, quantity and selected size. No member assigns them except the parcel
 * constructor, so a newly constructed instance returns null from every getter.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedEntry implements Parcelable {
    private String sku;
    private String skuId;
    private String contentId;
    private String categoryName;
    private String itemType;
    /**
     * Quantity is kept as a String, not a number.
     */
    private String qty;
    private String sizeSelect;
    private String brickName;
    private String content;

    public String getContent() {
        return content;
    }

    public String getBrickName() {
        return brickName;
    }

    public String getSizeSelect() {
        return sizeSelect;
    }

    public String getQty() {
        return qty;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSkuId() {
        return skuId;
    }

    public NamedEntry() {
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them. All are Strings, so a
     * misordered read raises no error and just swaps values, for example sku and skuId.
     */
    protected NamedEntry(Parcel in) {
        sku = in.readString();
        skuId = in.readString();
        contentId = in.readString();
        categoryName = in.readString();
        itemType = in.readString();
        qty = in.readString();
        sizeSelect = in.readString();
        brickName = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(skuId);
        dest.writeString(contentId);
        dest.writeString(categoryName);
        dest.writeString(itemType);
        dest.writeString(qty);
        dest.writeString(sizeSelect);
        dest.writeString(brickName);
        dest.writeString(content);
    }

    public static final Creator<NamedEntry> CREATOR = new Creator<NamedEntry>() {
        @Override
        public NamedEntry createFromParcel(Parcel in) {
            return new NamedEntry(in);
        }

        @Override
        public NamedEntry[] newArray(int size) {
            return new NamedEntry[size];
        }
    };

    /**
     * Returns the sku field, which is separate from skuId and can differ from it.
     */
    public String getSku() {
        return sku;
    }
}
