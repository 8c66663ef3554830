/*
 * Read-only data for one banner product: barcode, brand, description, image and share URLs, and
 * three ints for quantity, pack count and minimum quantity. The ints default to 0, so a
 * minQuantity of 0 cannot be told apart from a value that was never filled.
 */
package com.valvavo.android.model.response.catalog2;

public class BannerItem {
    private String barcode;
    private String brand;
    private int quantity;
    private int packCount;
    private String imageUrl;
    private String shareUrl;
    private int minQuantity;
    private String description;

    public String getDescription() {
        return description;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPackCount() {
        return packCount;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getBrand() {
        return brand;
    }

    public String getBarcode() {
        return barcode;
    }
}
