/*
 * Carries the data of one product detail view together with the fields of a placed order, and
 * passes all of it through a Parcel. Several order accessors read and write fields declared for
 * product text rather than fields of their own, so one field holds both meanings and setting
 * either side changes the other. writeToParcel and the protected Parcel constructor share one long
 * fixed sequence of strings, bytes, lists and nested parcelables; any change must be made in both
 * at the same position, or every later field shifts.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.ProductInfo;
import com.valvavo.android.model.Question;
import com.valvavo.android.util.ParcelableMap;

import java.util.ArrayList;
import java.util.List;

public class ProductDetail2 implements Parcelable {
    private String promotionName;
    private String giftWrapCharge;
    private ProductItem shippingAddress;
    private String shippingCharge;
    private String earlyAccessFee;
    private ArrayList<String> discountAmountList;
    private String additionalInfo;
    private ParcelableMap<String, String> attributes;
    private String brandName;
    private String sellerCode;
    /**
     * These strings start as "" only when the no-arg constructor is used; the Parcel constructor
     * assigns each of them from the parcel, so they come back null if null was written.
     */
    private String title = "";
    private String subtitle = "";
    private String sku = "";
    private String productUrl = "";
    private String imageUrl = "";
    private String shortDescription = "";
    private String deliveryNote;
    private String returnPolicy;
    private String warranty;
    private String sizeGuide;
    private String colour;
    private String fabric;
    private String careInfo;
    private String countryOfOrigin;
    private String sellerName;
    private String sellerRating;
    private KeyValue2 deliveryOption;
    private String deliveryEta;
    private String longDescription = "";
    private ArrayList<ProductOption2> variants;
    private ArrayList<ProductInfo> sizes;
    private List<String> images;
    private String shippingCost;
    private String codWarning;
    private String paymentNote;
    private String tax;
    private String discount;
    private ProductItem bundle;
    private String badge;
    private boolean isCod;
    private String stockNote;
    private ArrayList<String> reviewCount;
    private String ratingCount = "";
    private String averageRating = "";
    private List<String> highlights;
    private boolean available;
    private String summaryText;
    private ArrayList<Question> questions;

    /**
     * Leaves every list, map and nested object null and both booleans false; only the nine strings
     * with initialisers start as "".
     */
    public ProductDetail2() {
    }

    /**
     * False until a parcel sets it; there is no setter here.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Read order must match writeToParcel exactly. The tail differs in its listing only; the
     * actual write order is highlights, available, questions, summaryText, then the order
     * fields, and the reads follow it.
     */
    protected ProductDetail2(Parcel in) {
        attributes = in.readParcelable(ParcelableMap.class.getClassLoader());
        brandName = in.readString();
        sellerCode = in.readString();
        title = in.readString();
        subtitle = in.readString();
        sku = in.readString();
        productUrl = in.readString();
        imageUrl = in.readString();
        shortDescription = in.readString();
        deliveryNote = in.readString();
        returnPolicy = in.readString();
        warranty = in.readString();
        sizeGuide = in.readString();
        colour = in.readString();
        fabric = in.readString();
        careInfo = in.readString();
        countryOfOrigin = in.readString();
        sellerName = in.readString();
        sellerRating = in.readString();
        // Nested objects written with writeParcelable carry their class name and may be null;
        // readParcelable gives null for a null slot, so deliveryOption, bundle and shippingAddress
        // round-trip null as null.
        deliveryOption = in.readParcelable(KeyValue2.class.getClassLoader());
        deliveryEta = in.readString();
        longDescription = in.readString();
        // Each typed list is rebuilt with its element type's CREATOR; a null list is written as
        // length -1 and createTypedArrayList returns null for it, so null stays null rather than
        // becoming empty.
        variants = in.createTypedArrayList(ProductOption2.CREATOR);
        sizes = in.createTypedArrayList(ProductInfo.CREATOR);
        images = in.createStringArrayList();
        shippingCost = in.readString();
        codWarning = in.readString();
        paymentNote = in.readString();
        tax = in.readString();
        discount = in.readString();
        bundle = in.readParcelable(ProductItem.class.getClassLoader());
        badge = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; on read any nonzero byte counts
        // as true.
        isCod = in.readByte() != 0;
        stockNote = in.readString();
        reviewCount = in.createStringArrayList();
        ratingCount = in.readString();
        averageRating = in.readString();
        highlights = in.createStringArrayList();
        available=in.readByte() != 0;
        questions=in.createTypedArrayList(Question.CREATOR);
        summaryText=in.readString();
        // The order tail starts here, after summaryText, although these fields are declared first
        // in the class; declaration order says nothing about parcel order.
        shippingCharge = in.readString();
        promotionName = in.readString();
        giftWrapCharge = in.readString();
        earlyAccessFee = in.readString();
        additionalInfo = in.readString();
        discountAmountList = in.createStringArrayList();
        shippingAddress = in.readParcelable(ProductItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // A null attributes map is replaced by an empty ParcelableMap before writing, so after a
        // round trip a null map comes back as an empty one.
        dest.writeParcelable(attributes != null ? attributes : new ParcelableMap<String, String>(), i);
        dest.writeString(brandName);
        dest.writeString(sellerCode);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(sku);
        dest.writeString(productUrl);
        dest.writeString(imageUrl);
        dest.writeString(shortDescription);
        dest.writeString(deliveryNote);
        dest.writeString(returnPolicy);
        dest.writeString(warranty);
        dest.writeString(sizeGuide);
        dest.writeString(colour);
        dest.writeString(fabric);
        dest.writeString(careInfo);
        dest.writeString(countryOfOrigin);
        dest.writeString(sellerName);
        dest.writeString(sellerRating);
        dest.writeParcelable(deliveryOption, i);
        dest.writeString(deliveryEta);
        dest.writeString(longDescription);
        // If a value were written before variants without a matching read, the reader would take
        // its bytes as the list length and every later slot would be misread.
        dest.writeTypedList(variants);
        dest.writeTypedList(sizes);
        dest.writeStringList(images);
        dest.writeString(shippingCost);
        dest.writeString(codWarning);
        dest.writeString(paymentNote);
        dest.writeString(tax);
        dest.writeString(discount);
        dest.writeParcelable(bundle, i);
        dest.writeString(badge);
        dest.writeByte((byte) (isCod ? 1 : 0));
        dest.writeString(stockNote);
        dest.writeStringList(reviewCount);
        dest.writeString(ratingCount);
        dest.writeString(averageRating);
        dest.writeStringList(highlights);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeTypedList(questions);
        dest.writeString(summaryText);
        dest.writeString(shippingCharge);
        dest.writeString(promotionName);
        dest.writeString(giftWrapCharge);
        dest.writeString(earlyAccessFee);
        dest.writeString(additionalInfo);
        dest.writeStringList(discountAmountList);
        dest.writeParcelable(shippingAddress, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSellerName() {
        return sellerName;
    }

    public ProductItem getBundle() {
        return bundle;
    }

    public void setBundle(ProductItem bundle) {
        this.bundle = bundle;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getHighlights() {
        return highlights;
    }

    public KeyValue2 getDeliveryOption() {
        return deliveryOption;
    }

    public ArrayList<ProductInfo> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<ProductInfo> sizes) {
        this.sizes = sizes;
    }

    public String getCareInfo() {
        return careInfo;
    }

    public void setCareInfo(String careInfo) {

        this.careInfo = careInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDeliveryNote() {
        return deliveryNote;
    }

    public void setDeliveryNote(String deliveryNote) {
        this.deliveryNote = deliveryNote;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getSizeGuide() {
        return sizeGuide;
    }

    public void setSizeGuide(String sizeGuide) {
        this.sizeGuide = sizeGuide;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }


    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }


    /**
     * createFromParcel goes through the protected Parcel constructor, so its read order decides
     * how every ProductDetail2 is rebuilt from a Parcel.
     */
    public static final Creator<ProductDetail2> CREATOR = new Creator() {
        public ProductDetail2[] newArray(int size) {
            return (new ProductDetail2[size]);
        }

        public ProductDetail2 createFromParcel(Parcel in) {
            return new ProductDetail2(in);
        }

    };

    public String getSummaryText() {
        return summaryText;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public ArrayList<String> getReviewCount() {
        return reviewCount;
    }

    public ArrayList<String> getDiscountAmountList() {
        return discountAmountList;
    }

    public String getEarlyAccessFee() {
        return earlyAccessFee;
    }

    public void setShippingCharge(String shippingCharge) {
        this.shippingCharge = shippingCharge;
    }

    // The order's id and payment method title are kept where the thank-you screen and the payment
    // parsers keep them: deliveryNote and careInfo.
    public void setPaymentMethodTitle(String paymentMethodTitle) {
        // Overwrites careInfo, so getCareInfo and getPaymentMethod then both return this title and
        // any care text set earlier is lost.
        this.careInfo = paymentMethodTitle;
    }

    public void setOrderId(String orderId) {
        // Overwrites deliveryNote, so getDeliveryNote returns the order id afterwards, and
        // setDeliveryNote changes what getOrderId returns.
        this.deliveryNote = orderId;
    }

    public String getOrderId() {
        return deliveryNote;
    }

    // The order totals as the thank-you screen stores them (ThankYouActivity: colour the order total,
    // shortDescription the tax, sizeGuide the COD charges, subtitle the coupon discount).
    public String getGrandTotal() {
        // Reads the same field as getColour, so setColour also changes the grand total; it is null
        // until colour is set.
        return colour;
    }

    public String getTax() {
        // Reads shortDescription, which starts as "" with the no-arg constructor, so an unset tax
        // reads as "" rather than null.
        return shortDescription;
    }

    public String getShippingCharge() {
        // Unlike the other totals this one has its own field, set by setShippingCharge and written
        // near the end of the parcel.
        return shippingCharge;
    }

    public String getPaymentMethod() {
        // Same field as getCareInfo, the one setPaymentMethodTitle writes.
        return careInfo;
    }

    public ProductItem getShippingAddress() {
        return shippingAddress;
    }

    public String getCodCharge() {
        // Same field as getSizeGuide, so setSizeGuide changes the COD charge too.
        return sizeGuide;
    }

    public String getCouponDiscount() {
        // Same field as getSubtitle, which starts as "" before any set.
        return subtitle;
    }

    public String getGiftWrapCharge() {
        return giftWrapCharge;
    }

    public String getPromotionName() {
        return promotionName;
    }
}
