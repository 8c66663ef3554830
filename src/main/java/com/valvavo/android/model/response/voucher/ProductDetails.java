/*
 * Holds one bag line, which may be an item, an offer row or a bundle, with many fields a parser
 * fills and screens read. Several getters fall back to a second field when the first is null, so a
 * value set under one name can be read under another; getProductName, getSkuCode, getBrandLabel
 * and getThumbnailUrl work this way. Only part of the line travels in a Parcel: item id, product
 * id, sku, name, brand, brand name, image url, mrp, item type, stock, notify and the selected size
 * value. Every other field comes back at its default, null, false or 0, after a parcel round trip.
 */
package com.valvavo.android.model.response.voucher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
public class ProductDetails implements Parcelable {

    /** A bag line goes to the out-of-stock screen as a parcel: the fields the bag parser sets on such a line. */
    public static final Parcelable.Creator<ProductDetails> CREATOR = new Parcelable.Creator<ProductDetails>() {
        // Fills a fresh instance in the exact order writeToParcel writes: nine strings, the stock
        // int, the notify int and the size string. Changing either method alone shifts the later
        // fields.
        @Override public ProductDetails createFromParcel(Parcel in) {
            ProductDetails d = new ProductDetails();
            d.itemId = in.readString();
            d.productId = in.readString();
            d.sku = in.readString();
            d.name = in.readString();
            d.brand = in.readString();
            d.brandName = in.readString();
            d.imageUrl = in.readString();
            d.mrp = in.readString();
            d.itemType = in.readString();
            d.stock = in.readInt();
            // Only 1 reads as true; writeToParcel writes 1 or 0.
            d.notify = in.readInt() == 1;
            String size = in.readString();
            // A null string means no size was chosen, and selectedSize stays null. A size written
            // as "M" comes back as a new ValueHolder given "M" through setValue.
            if (size != null) {
                d.selectedSize = new ValueHolder();
                d.selectedSize.setValue(size);
            }
            return d;
        }

        @Override public ProductDetails[] newArray(int size) {
            // Returns an array of the given size filled with nulls.
            return new ProductDetails[size];
        }
    };

    @Override public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes twelve values; priceInfo, sizes, quantity and the remaining fields are left out, so a
     * copy rebuilt by CREATOR lacks them.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(productId);
        dest.writeString(sku);
        dest.writeString(name);
        dest.writeString(brand);
        dest.writeString(brandName);
        dest.writeString(imageUrl);
        dest.writeString(mrp);
        dest.writeString(itemType);
        dest.writeInt(stock);
        dest.writeInt(notify ? 1 : 0);
        // Only the holder's value is written; a null holder writes a null string, which
        // createFromParcel reads back as no selection.
        dest.writeString(selectedSize == null ? null : selectedSize.getValue());
    }

    private String deliveryDate;
    /**
     * Size choices of the line as OptionItems; not parcelled.
     */
    private ArrayList<OptionItem> sizes;
    private int rank;
    private String category;
    private ProductAttribute details;
    private String promotionName;
    private String id;
    private String color;
    private String shareUrl;
    private String reviewUrl;
    private String largeImage;
    private String thumbnail;
    private boolean newArrival;
    private String token;
    private String currency;
    private String sizeChart;
    private String originalPrice;
    private String deliveryInfo;
    private boolean inStock;
    private boolean featured;
    private int rating;
    private String care;
    private String sortOrder;
    private int maxQuantity;
    private String fabric;
    private String shipping;
    private String fit;
    private boolean onSale;
    private boolean available;
    private boolean backorder;
    private String vendor;
    private String warehouse;
    private String size;
    /**
     * price and priceInfo are two separate PriceInfo fields read by getPrice and getPriceInfo;
     * setPriceInfo writes only priceInfo.
     */
    private PriceInfo price;
    private String colorName;
    private String sizeText;
    private String skuCode;
    private String productName;
    private String thumbnailUrl;
    private String brandLabel;
    private String sizeInventory;
    private String couponDiscount;
    private String discountUnit;
    private String discountValue;
    private String discount;
    private boolean hasOptions;
    private String options;
    private String subTotal;
    /**
     * urgency and discountType are ints that read 0 until set.
     */
    private int urgency;
    private PriceInfo priceInfo;
    private String productImage;
    private String discountText;
    private int discountType;
    private String articleTypeId;
    /**
     * Quantity is text here, unlike the int stock below.
     */
    private String quantity;
    private String title;
    private String mrp;
    private String productId;
    private String sku;
    /**
     * Count in stock, parcelled as an int; separate from the inStock flag, which is not parcelled.
     */
    private int stock;
    private boolean notify;
    /**
     * The chosen size; only its value crosses a parcel, not the holder.
     */
    private ValueHolder selectedSize;
    private String imageUrl;
    private String brandName;
    private String brand;
    private String name;
    private String itemId;
    /**
     * bundle, firstInOffer and comboComplete are flags set per line; none is parcelled.
     */
    private boolean bundle;
    private String offerId;
    private boolean comboComplete;
    private String messageColor;
    private String offerMessage;
    private boolean firstInOffer;
    /**
     * Parcelled, and returned by getWarehouse whenever warehouse is null.
     */
    private String itemType;
    private String deliveryMessage;
    private String shippingMessage;
    private String shippingType;

    public void setShippingType(String shippingType) {
        this.shippingType = shippingType;
    }

    public void setShippingMessage(String shippingMessage) {
        this.shippingMessage = shippingMessage;
    }

    public void setDeliveryMessage(String deliveryMessage) {
        this.deliveryMessage = deliveryMessage;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setFirstInOffer(boolean firstInOffer) {
        this.firstInOffer = firstInOffer;
    }

    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public void setComboComplete(boolean comboComplete) {
        this.comboComplete = comboComplete;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Stores the holder as given; writeToParcel later reads its value, not a copy taken here.
     */
    public void setSelectedSize(ValueHolder selectedSize) {
        this.selectedSize = selectedSize;
    }

    /**
     * Null when no size is chosen, including after a parcel round trip that carried a null size.
     */
    public ValueHolder getSelectedSize() {
        return selectedSize;
    }

    /**
     * Parcelled as the int 1 or 0.
     */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setArticleTypeId(String articleTypeId) {
        this.articleTypeId = articleTypeId;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setDiscountText(String discountText) {
        this.discountText = discountText;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setUrgency(int urgency) {
        this.urgency = urgency;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getOptions() {
        return options;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public void setDiscountUnit(String discountUnit) {
        this.discountUnit = discountUnit;
    }

    public void setCouponDiscount(String couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setSizeInventory(String sizeInventory) {
        this.sizeInventory = sizeInventory;
    }

    // The cart parser sets the brand, name, sku and image under these other names.
    public String getBrandLabel() {
        // Returns brandLabel when set, otherwise brandName; null only when both are null.
        return brandLabel != null ? brandLabel : brandName;
    }

    public String getThumbnailUrl() {
        // Takes the first non-null of thumbnailUrl, productImage and imageUrl: with the first two
        // null and imageUrl set, imageUrl is returned, and with all three null the result is null.
        // After a parcel round trip only imageUrl survives, so it is the value returned then.
        return thumbnailUrl != null ? thumbnailUrl : productImage != null ? productImage : imageUrl;
    }

    public String getProductName() {
        // Falls back to name when productName is null; since name is parcelled, the fallback still
        // works on a rebuilt copy.
        return productName != null ? productName : name;
    }

    public String getSkuCode() {
        // Falls back to sku, which is parcelled, when skuCode is null.
        return skuCode != null ? skuCode : sku;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getColorName() {
        return colorName;
    }

    public PriceInfo getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }

    /** The row type the bag parser sets as item type: "n" an item, "o" an offer, "bundle". */
    public String getWarehouse() {
        return warehouse != null ? warehouse : itemType;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isBackorder() {
        return backorder;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public String getFit() {
        return fit;
    }

    public String getShipping() {
        return shipping;
    }

    public String getFabric() {
        return fabric;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getCare() {
        return care;
    }

    public int getRating() {
        return rating;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * Separate from getStock: this boolean defaults to false and is not parcelled.
     */
    public boolean isInStock() {
        return inStock;
    }

    /**
     * The int set by setStock, which survives a parcel round trip.
     */
    public int getStock() {
        return stock;
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    /** The bag's screens read the product name under this name; the bag parser sets it as name. */
    public String getOriginalPrice() {
        return originalPrice != null ? originalPrice : name;
    }

    /** The bag's screens read the brand under this name; the bag parser sets it as brand name. */
    public String getDiscount() {
        // Any non-null brandName hides the value set through setDiscount; discount is returned
        // only while brandName is null.
        return brandName != null ? brandName : discount;
    }

    public String getSizeChart() {
        return sizeChart;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getCurrency() {
        return currency;
    }

    public String getToken() {
        return token;
    }

    public boolean isNewArrival() {
        return newArrival;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** The product name of a sold-out line (the bag parser sets it as name). */
    public String getLargeImage() {
        // This getter and the two below fall back to name, mrp and imageUrl, all of which are
        // parcelled, so a rebuilt copy still answers them.
        return largeImage != null ? largeImage : name;
    }

    /** The price of a sold-out line (the bag parser sets its mrp). */
    public String getReviewUrl() {
        return reviewUrl != null ? reviewUrl : mrp;
    }

    /** The image of a sold-out line (the bag parser sets it as image url). */
    public String getShareUrl() {
        return shareUrl != null ? shareUrl : imageUrl;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Returns the text quantity, which is not parcelled.
     */
    public String getQuantity() {
        return quantity;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public ProductAttribute getDetails() {
        return details;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategory() {
        return category;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Keeps the list as given; later edits to it show through getSizes.
     */
    public void setSizes(ArrayList<OptionItem> sizes) {
        this.sizes = sizes;
    }

    public String getProductId() {
        return productId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getItemId() {
        return itemId;
    }

    public ArrayList<OptionItem> getSizes() {
        return sizes;
    }
}
