/*
 * Collects display data for one product swatch or tile: brand, product name, price and old price,
 * image and link URLs, a tag, a badge and three text colors. It exposes setters only, and nothing
 * in the class returns a value or checks one.
 */
package com.valvavo.android.model.response;

public class SwatchGroup {
    /**
     * The three colors for old price, price and title are kept as strings, and their format is not
     * checked here.
     */
    private String oldPriceColor;
    private String priceColor;
    private String titleColor;
    private String badge;
    private String tag;
    private String linkUrl;
    private String imageUrl;
    private String productName;
    private String price;
    private String oldPrice;
    private String brand;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setPriceColor(String priceColor) {
        this.priceColor = priceColor;
    }

    public void setOldPriceColor(String oldPriceColor) {
        this.oldPriceColor = oldPriceColor;
    }
}
