/*
 * Holds one product's checkout details as a flat set of values: texts and URLs, identifying codes,
 * two long time values and sale and available flags. Every field has a setter, while getters cover
 * a smaller set, so callers fill it field by field and read back part of it. No constructor sets
 * anything, so strings start null, longs at 0 and flags false.
 */
package com.valvavo.android.model.response.address;

public class CheckoutDetails {
    /**
     * sale and available start false, so an object never passed to setSale or setAvailable reads
     * as not on sale and unavailable.
     */
    private boolean sale;
    /**
     * timestamp and createdAt are longs with no stated unit; both start at 0.
     */
    private long timestamp;
    private String code;
    private String sku;
    private String material;
    private long createdAt;
    private String size;
    private String color;
    private String brand;
    private String category;
    private boolean available;
    /**
     * couponCode and warranty are stored as given, with no checks.
     */
    private String couponCode;
    private String warranty;
    private String shippingNote;
    private String thumbnail;
    private String note;
    private String title;
    private String sellerName;
    private String link;
    /**
     * Price is a string, so it keeps whatever formatting it was set with, and callers parse it
     * before any arithmetic.
     */
    private String price;
    private String subtitle;
    private String imageUrl;
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    /** The date of birth, as the profile parsers keep it. */
    public String getSellerName() {
        return sellerName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setShippingNote(String shippingNote) {
        this.shippingNote = shippingNote;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns false until setAvailable(true) is called.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Returns false until setSale(true) is called.
     */
    public boolean isSale() {
        return sale;
    }
}
