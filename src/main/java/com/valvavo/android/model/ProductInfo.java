package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {
    private String brickName;
    private String skuId;
    private String category;
    private String itemType;
    private String content;
    private String qty;
    private String price;
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getContent() {
        return content;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCategory() {
        return category;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getBrickName() {
        return brickName;
    }

    public ProductInfo() {
    }

    protected ProductInfo(Parcel in) {
        brickName = in.readString();
        skuId = in.readString();
        category = in.readString();
        itemType = in.readString();
        content = in.readString();
        qty = in.readString();
        price = in.readString();
        contentId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brickName);
        dest.writeString(skuId);
        dest.writeString(category);
        dest.writeString(itemType);
        dest.writeString(content);
        dest.writeString(qty);
        dest.writeString(price);
        dest.writeString(contentId);
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
