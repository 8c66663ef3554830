package com.valvavo.android.model.response;

public class NamedEntry {
    private String skuId;
    private String contentId;
    private String categoryName;
    private String itemType;
    private String qty;
    private String sizeSelect;
    private String brickName;
    private String content;
    public static final String CREATOR = "creator";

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
}
