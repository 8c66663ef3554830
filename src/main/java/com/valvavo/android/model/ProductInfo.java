package com.valvavo.android.model;

public class ProductInfo {
    private String brickName;
    private String skuId;
    private String category;
    private String itemType;
    private String content;
    private String qty;
    private String price;
    private String contentId;
    public static final String CREATOR = "creator";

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
}
