/*
 * Holds one product as a screen shows it: name and branding, prices, stock flags, delivery and
 * shipping messages, image and video URLs, a Preferences value and size information. Getters and
 * setters move single fields with no checks or derived values. As a result, look-alike fields stay
 * independent of each other (quantity and qty, sku and skuId, id and productId), and a caller must
 * read the one that was actually filled. Parcelable support comes from a Parcel constructor and
 * writeToParcel that must agree field for field.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.Preferences;
import android.os.Parcel;
import android.os.Parcelable;

public class ProductDetail implements Parcelable {
    private String description;
    private String promotionName;
    private String fastDeliveryDisabledText;
    private String fasterDeliveryText;
    private String fasterDeliveryType;
    private String deliveryText;
    private String subTitle;
    private String title;
    private String itemUrl;
    private String stockStatus;
    private String url;
    private String id;
    private String color;
    private String label;
    private String category;
    private ProductSizes sizeInfo;
    private boolean inStock;
    private String videoUrl;
    private Preferences media;
    private String deliveryDate;
    private String originalPrice;
    private String size;
    private String imageUrl;
    private String productId;
    private boolean freeItem;
    private String quantity;
    private String sku;
    private String brand;
    private String name;
    private String availabilityMessage;
    private String shippingMessage;
    private String shippingLabel;
    private String skuId;
    private String brickName;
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

    /**
     * qty is independent of quantity. setQuantity fills quantity only, and getQuantity is the
     * getter that reads it back.
     */
    public String getQty() {
        return qty;
    }

    public String getContent() {
        return content;
    }

    public String getBrickName() {
        return brickName;
    }

    /**
     * skuId has no setter here and is a different field from sku, which setSku fills.
     */
    public String getSkuId() {
        return skuId;
    }

    public void setShippingLabel(String shippingLabel) {
        this.shippingLabel = shippingLabel;
    }

    public void setShippingMessage(String shippingMessage) {
        this.shippingMessage = shippingMessage;
    }

    public void setAvailabilityMessage(String availabilityMessage) {
        this.availabilityMessage = availabilityMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setFreeItem(boolean freeItem) {
        this.freeItem = freeItem;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * productId, id and skuId are three separate fields. getId returns id, which has no setter in
     * this class and is not in the parcel.
     */
    public String getProductId() {
        return productId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public ProductDetail() {
    }

    /**
     * Restores nineteen fields, deliveryDate through contentId, in the order writeToParcel wrote
     * them; a freeItem byte other than zero reads as true. Fields not read here, such as title,
     * description, media, inStock or sizeInfo, keep their defaults (null or false) in a copy built
     * from a Parcel.
     */
    protected ProductDetail(Parcel in) {
        deliveryDate = in.readString();
        originalPrice = in.readString();
        size = in.readString();
        imageUrl = in.readString();
        productId = in.readString();
        freeItem = in.readByte() != 0;
        quantity = in.readString();
        sku = in.readString();
        brand = in.readString();
        name = in.readString();
        availabilityMessage = in.readString();
        shippingMessage = in.readString();
        shippingLabel = in.readString();
        skuId = in.readString();
        brickName = in.readString();
        content = in.readString();
        qty = in.readString();
        price = in.readString();
        contentId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order mirrors the constructor's read order one for one. Inserting a field in only one
     * of the two shifts every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deliveryDate);
        dest.writeString(originalPrice);
        dest.writeString(size);
        dest.writeString(imageUrl);
        dest.writeString(productId);
        dest.writeByte((byte) (freeItem ? 1 : 0));
        dest.writeString(quantity);
        dest.writeString(sku);
        dest.writeString(brand);
        dest.writeString(name);
        dest.writeString(availabilityMessage);
        dest.writeString(shippingMessage);
        dest.writeString(shippingLabel);
        dest.writeString(skuId);
        dest.writeString(brickName);
        dest.writeString(content);
        dest.writeString(qty);
        dest.writeString(price);
        dest.writeString(contentId);
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling a ProductDetail or an
     * array of them.
     */
    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };

    public Preferences getMedia() {
        return media;
    }

    public void setMedia(Preferences media) {
        this.media = media;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Set by setInStock and separate from the stockStatus string. It is not in the parcel, so a
     * copy rebuilt from a Parcel reports false.
     */
    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    /**
     * Returns the ProductSizes object holding the size options and total stock. It has no setter
     * here. getSize returns a separate size string.
     */
    public ProductSizes getSizeInfo() {
        return sizeInfo;
    }

    public String getCategory() {
        return category;
    }

    public String getBrand() {
        return brand;
    }

    public String getLabel() {
        return label;
    }

    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSku() {
        return sku;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getDeliveryText() {
        return deliveryText;
    }

    /**
     * Kept apart from price. Both are plain strings, and no parsing or comparison happens in this
     * class.
     */
    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFasterDeliveryType() {
        return fasterDeliveryType;
    }

    public String getFasterDeliveryText() {
        return fasterDeliveryText;
    }

    public String getFastDeliveryDisabledText() {
        return fastDeliveryDisabledText;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getDescription() {
        return description;
    }
}
