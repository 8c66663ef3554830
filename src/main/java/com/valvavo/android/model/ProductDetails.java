/*
 * A plain mutable bean that gathers product, pricing, stock, offer, delivery, size and address
 * data under one type, with getters and setters and no logic. The fields from sku through url
 * start as empty strings, so their getters return "" rather than null unless a setter stores null.
 * Every other reference field starts as null, and numbers and booleans start at 0 and false.
 * Setters store the lists and holder objects they receive as-is, so the caller and this object
 * share them.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
import com.valvavo.android.model.response.voucher.OptionItem;
import com.valvavo.android.model.response.voucher.PriceInfo;
import com.valvavo.android.model.response.voucher.ValueHolder;
public class ProductDetails {
    private String rank;
    private String details;
    private String promotionName;
    private String id;
    private String shareUrl;
    private String reviewUrl;
    private String largeImage;
    private String thumbnail;
    /**
     * The boolean flags here are separate from the string stockStatus and the int stock. Setting
     * one never updates the others.
     */
    private boolean newArrival;
    private String token;
    private String currency;
    private String sizeChart;
    private String originalPrice;
    private String deliveryInfo;
    private boolean inStock;
    private boolean featured;
    /**
     * rating, maxQuantity, urgency, discountType and stock are plain ints that default to 0, so 0
     * cannot be told apart from "never set".
     */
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
    /**
     * The address and contact fields are stored as strings exactly as received. No format checks
     * are made on pincode, mobile or email.
     */
    private String addressLine2;
    private String stateCode;
    private String addressId;
    private String locality;
    private String email;
    private String regionId;
    private String defaultFlag;
    private String state;
    private String city;
    private String pincode;
    private String address;
    private String addressType;
    private String alternatePhone;
    private String mobile;
    private String lastName;
    private String firstName;
    private String couponDiscount;
    private String deliveryDate;
    /**
     * Size choices as OptionItem entries. setSizes stores the caller's list itself, so later
     * changes to that list show up here.
     */
    private ArrayList<OptionItem> sizes;
    private String colorName;
    private String sizeText;
    private String skuCode;
    private String productName;
    private String thumbnailUrl;
    private String brandLabel;
    private String sizeInventory;
    private String discountUnit;
    private String discountValue;
    private boolean hasOptions;
    private String options;
    private String subTotal;
    private int urgency;
    /**
     * Pricing is held twice: as this PriceInfo object and as the separate price strings (mrp,
     * price, finalPrice and others). Nothing keeps the two in step.
     */
    private PriceInfo priceInfo;
    private String productImage;
    private String discountText;
    private int discountType;
    private String articleTypeId;
    private String quantity;
    private String title;
    private String mrp;
    private String productId;
    private int stock;
    private boolean notify;
    /**
     * The chosen size is a ValueHolder kept apart from the size string and the sizeText field.
     */
    private ValueHolder selectedSize;
    private String brandName;
    private String name;
    private String itemId;
    private boolean bundle;
    private String offerId;
    private boolean comboComplete;
    private String messageColor;
    private String offerMessage;
    private boolean firstInOffer;
    private String itemType;
    private String deliveryMessage;
    private String shippingMessage;
    private String shippingType;
    /**
     * These defaults make the matching getters return "" for unset values, which lets callers
     * concatenate or compare without null checks.
     */
    private String sku = "";
    private String stockStatus;
    private String brand = "";
    private String category = "";
    private String color = "";
    private String size = "";
    private String price = "";
    private String discount = "";
    private String imageUrl = "";
    private String oldPrice = "";
    private String finalPrice = "";
    private String url = "";

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * The parameter name differs from the field, but it is stored in discount, not in
     * discountValue or discountText.
     */
    public void setDiscount(String disc) {
        this.discount = disc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets imageUrl. This is a different field from url, which has its own setter below.
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * finalPrice, price, oldPrice, originalPrice and mrp are independent strings. None is derived
     * from another.
     */
    public String getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * stockStatus has no default, unlike the fields above, so this returns null until set.
     */
    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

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

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * The holder is stored by reference, and getSelectedSize returns that same object.
     */
    public void setSelectedSize(ValueHolder selectedSize) {
        this.selectedSize = selectedSize;
    }

    public ValueHolder getSelectedSize() {
        return selectedSize;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Changing stock does not change inStock or available; each has its own field.
     */
    public void setStock(int stock) {
        this.stock = stock;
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

    /**
     * Returns the options string. hasOptions is a separate boolean set through setHasOptions, and
     * setting either one leaves the other as it was.
     */
    public String getOptions() {
        return options;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public void setDiscountUnit(String discountUnit) {
        this.discountUnit = discountUnit;
    }

    public void setSizeInventory(String sizeInventory) {
        this.sizeInventory = sizeInventory;
    }

    public String getBrandLabel() {
        return brandLabel;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * productName, name and title are three separate fields. Each getter returns only its own.
     */
    public String getProductName() {
        return productName;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public String getSizeText() {
        return sizeText;
    }

    /**
     * colorName is independent of the color string returned by getColor.
     */
    public String getColorName() {
        return colorName;
    }

    public void setSizes(ArrayList<OptionItem> sizes) {
        this.sizes = sizes;
    }

    /**
     * productId is kept apart from id and itemId; each is set and read on its own.
     */
    public String getProductId() {
        return productId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setCouponDiscount(String couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getAddress() {
        return address;
    }

    public String getPincode() {
        return pincode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * The default flag is held as a string, not a boolean, so callers compare its text.
     */
    public String getDefaultFlag() {
        return defaultFlag;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getWarehouse() {
        return warehouse;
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

    /**
     * An int rating; 0 is both the default and a valid stored value.
     */
    public int getRating() {
        return rating;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isInStock() {
        return inStock;
    }

    public int getStock() {
        return stock;
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * originalPrice is separate from the oldPrice field set by setOldPrice and from mrp.
     */
    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getSizeChart() {
        return sizeChart;
    }

    public String getName() {
        return name;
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

    public String getLargeImage() {
        return largeImage;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Quantity is stored as a string, so callers must parse it before doing arithmetic.
     */
    public String getQuantity() {
        return quantity;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getDetails() {
        return details;
    }

    /**
     * brandName is distinct from brand (which defaults to "") and from brandLabel, so this one can
     * be null.
     */
    public String getBrandName() {
        return brandName;
    }

    public String getRank() {
        return rank;
    }
}
