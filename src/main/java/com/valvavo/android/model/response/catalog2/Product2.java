/*
 * Describes a product together with the layout and tracking settings of the widget it appears in,
 * plus nested CatalogNode lists. Values come in through plain setters and go out through getters.
 * Several layout and tracking fields, including items, template, widgetId, the margins and
 * aspectRatio, have only getters, so no method here changes them from their defaults. A few
 * setters adjust their input: rating is capped at 10, and null warning or disclaimer text becomes
 * empty. clone makes a shallow copy, so a copy shares its lists with the original.
 */
package com.valvavo.android.model.response.catalog2;

import java.util.List;
import java.util.ArrayList;

public class Product2 implements Cloneable {
    /**
     * Widget layout and tracking values. None of these fields is assigned by any method in this
     * class, so each reads 0, false or null.
     */
    private String seeAllText;
    private String subtitle;
    private String seeAllUrl;
    private int topMargin;
    private boolean alternateLayout;
    private List<CatalogNode> items;
    private String trackingInfo;
    private int trackingPosition;
    private String template;
    private String trackingId;
    private int widgetId;
    private String apiName;
    private int position;
    private int layoutMode;
    private int itemSpacing;
    private int sideMargin;
    private float aspectRatio;
    private int itemWidth;

    /**
     * Product data; unlike the widget block above, most of these fields have setters.
     */
    private String code;
    private boolean featured;
    private String title;
    private String description;
    private float price;
    private boolean available;
    private boolean sellable;
    private String brand;
    private int quantity;
    private int minQuantity;
    private int maxQuantity;
    private String category;
    /**
     * Returned by both getCatalogNodes and getChildren; null until setCatalogNodes is called.
     */
    private ArrayList<CatalogNode> catalogNodes;
    private String imageUrl;
    private float rating;
    private int reviewCount;
    private int deliveryDays;
    private String shareUrl;
    private int packSize;
    /**
     * Starts at 1 rather than 0, so getPackCount reads 1 when setPackCount was never called.
     */
    private int packCount = 1;
    private String unit;
    private float weight;
    private String priceLabel;
    private String barcode;
    private String careInstructions;
    private String disclaimer;
    private String warning;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDeliveryDays() {
        return deliveryDays;
    }

    public void setDeliveryDays(int deliveryDays) {
        this.deliveryDays = deliveryDays;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Caps the value at 10: setRating(12.5f) stores 10, while setRating(7.5f) stores 7.5. Only
        // the upper bound is checked, so setRating(-2f) stores -2, and NaN passes through because
        // NaN > 10 is false.
        this.rating = rating > 10 ? 10 : rating;
    }

    /**
     * Object.clone copies each field as it stands: primitives by value, but items and catalogNodes
     * by reference, so adding to a clone's list also changes the original's. Because the class
     * implements Cloneable, super.clone does not throw; the throws clause comes from
     * Object.clone's signature.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getBrand() {
        return brand;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSellable(boolean salable) {
        this.sellable = salable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }



    public ArrayList<CatalogNode> getCatalogNodes() {
        return catalogNodes;
    }

    /** The child nodes of a category's details, the same list as getCatalogNodes. */
    public ArrayList<CatalogNode> getChildren() {
        return catalogNodes;
    }

    /**
     * Stores the list itself, so later changes the caller makes to it show through both
     * getCatalogNodes and getChildren.
     */
    public void setCatalogNodes(ArrayList<CatalogNode> catalogNodes) {
        this.catalogNodes = catalogNodes;
    }

    public int getPackSize() {
        return packSize;
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }



    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public String getCareInstructions() {
        return careInstructions;
    }

    public void setCareInstructions(String careInstructions) {
        this.careInstructions = careInstructions;
    }

    /**
     * No check ties maxQuantity to minQuantity or quantity; each value is stored as given.
     */
    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getPackCount() {
        return packCount;
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        // Null becomes an empty string, so getWarning never returns null after this call; before
        // any call it is still null.
        this.warning = warning == null ? "" : warning;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        // Applies the same null-to-empty rule as setWarning.
        this.disclaimer = disclaimer == null ? "" : disclaimer;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getSideMargin() {
        return sideMargin;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getApiName() {
        return apiName;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getTemplate() {
        return template;
    }

    public int getTrackingPosition() {
        return trackingPosition;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public List<CatalogNode> getItems() {
        return items;
    }

    public boolean isAlternateLayout() {
        return alternateLayout;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public String getSeeAllUrl() {
        return seeAllUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSeeAllText() {
        return seeAllText;
    }
}
