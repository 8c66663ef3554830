/*
 * Carries a checkout's state, including addresses, cart lines, totals, vouchers, promotions,
 * credits, points and payment choices, and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same sequence. Nested
 * objects such as the addresses and totals are preceded by a marker string, and the reader parses
 * the object only when the marker matches its expected value. Every string except customerName is
 * written as "" when null, so a rebuilt copy holds "" where the original held null. clone and
 * copyObject give a shallow copy that shares lists and nested objects with the original.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.BankOption;
import com.valvavo.android.model.Coupon;
import com.valvavo.android.model.request.ParcelableAmount;
import com.valvavo.android.model.request.ParcelableOffer;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.ParcelableMap;

import java.util.ArrayList;

public class CheckoutData implements Parcelable, Cloneable {
    /**
     * Written last in the parcel, after sameDayDelivery, behind the "address_list" marker.
     */
    private ResponseItemList addressList;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel always has this false.
     */
    private boolean addressUpdated;
    /**
     * Raw Creator type, so callers holding it as Parcelable.Creator get an Object from
     * createFromParcel and must cast. Both methods only delegate to the helpers below.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public CheckoutData createFromParcel(Parcel parcel) {
                    return parseFromParcel(parcel);
                }

                @Override
                public CheckoutData[] newArray(int length) {
                    return createArray(length);
                }

                public CheckoutData parseFromParcel(Parcel parcel) {
                    return new CheckoutData(parcel);
                }

                public CheckoutData[] createArray(int size) {
                    return new CheckoutData[size];
                }
            };
    private String customerName;
    private ProductItem billingAddress;
    private ResponseItemList shippingAddress;
    /**
     * Starts empty and is replaced by a fresh list in the parcel constructor; writeTypedList and
     * readTypedList keep element order.
     */
    private ArrayList<ProductDetail> cartItems = new ArrayList<>();
    private OrderTotals totals;
    /**
     * Travels through the parcel as an int, directly after the totals block.
     */
    private int itemCount = 0;
    private ArrayList<ProductOptions> promotions = new ArrayList();
    private ArrayList<CartItemInfo> vouchers = new ArrayList();
    private ParcelableAmount valvavoCredits;
    private ParcelableOffer valvavoPoints;
    private boolean subscribed;
    private boolean newsletterOptIn;
    private String paymentMethod;
    private KeyValuePair redChannelUser;
    private String couponCode;
    private Coupon payback;
    private double subtotal;
    private double grandTotal;
    /**
     * Not written to the parcel, so isFlagged() reports false on a copy rebuilt from a Parcel.
     */
    private boolean flagged;
    private BankOption lastUsed;
    /**
     * Parceled as an int, 1 for true and 0 for false, and read back as true only for 1.
     */
    private boolean giftEligible = false;
    private boolean sameDayDelivery = false;
    private String currencyCode;
    private String languageCode;
    /**
     * A null map is written as an empty ParcelableMap, so after a round trip this is never null.
     */
    private ParcelableMap<String, String> extraInfo;
    /**
     * Qualified because cartItems uses the ProductDetail class of this package, while this list
     * holds the model-package type of the same simple name.
     */
    private ArrayList<com.valvavo.android.model.ProductDetail> productDetails = new ArrayList<>();
    private String deliveryNote;
    private TextFlag walletInfo;
    private String referralCode;
    private String orderSource;
    private String sessionToken;


    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Delegates to copyObject, which catches CloneNotSupportedException, so this never actually
     * throws; the result is a shallow copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyObject();
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public ParcelableMap<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ParcelableMap<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isSameDayDelivery() {
        return sameDayDelivery;
    }

    public void setSameDayDelivery(boolean sameDayDelivery) {
        this.sameDayDelivery = sameDayDelivery;
    }

    public boolean isGiftEligible() {
        return giftEligible;
    }

    public void setGiftEligible(boolean giftEligible) {
        this.giftEligible = giftEligible;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public CheckoutData() {
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public ResponseItemList getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(ResponseItemList shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public BankOption getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(BankOption lastUsed) {
        this.lastUsed = lastUsed;
    }

    public ArrayList<com.valvavo.android.model.ProductDetail> getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ArrayList<com.valvavo.android.model.ProductDetail> productDetails) {
        this.productDetails = productDetails;
    }

    public Coupon getPayback() {
        return payback;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public ArrayList<ProductOptions> getPromotions() {
        return promotions;
    }

    public void setPromotions(ArrayList<ProductOptions> promotions) {
        this.promotions = promotions;
    }

    /**
     * Lazily creates an empty amount, so this getter never returns null. It also means the object
     * is then parceled with the "valvavoCredits" marker.
     */
    public ParcelableAmount getValvavoCredits() {
        if (valvavoCredits == null) {
            valvavoCredits = new ParcelableAmount();
        }
        return valvavoCredits;
    }

    /**
     * Same lazy default as getValvavoCredits.
     */
    public ParcelableOffer getValvavoPoints() {
        if (valvavoPoints == null) {
            valvavoPoints = new ParcelableOffer();
        }
        return valvavoPoints;
    }

    public void setValvavoCredits(ParcelableAmount valvavoCredits) {
        this.valvavoCredits = valvavoCredits;
    }

    public void setValvavoPoints(ParcelableOffer valvavoPoints) {
        this.valvavoPoints = valvavoPoints;
    }

    public ArrayList<CartItemInfo> getVouchers() {
        return vouchers;
    }

    public void setVouchers(ArrayList<CartItemInfo> vouchers) {
        this.vouchers = vouchers;
    }

    public String getCustomerName() {
        return customerName;
    }

    public ProductItem getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(ProductItem billingAddress) {
        this.billingAddress = billingAddress;
    }

    public ArrayList<ProductDetail> getCartItems() {
        return cartItems;
    }

    public void setCartItems(ArrayList<ProductDetail> cartItems) {
        this.cartItems = cartItems;
    }

    public OrderTotals getTotals() {
        return totals;
    }

    public void setTotals(OrderTotals totals) {
        this.totals = totals;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read. Each marker check calls equalsIgnoreCase
     * on the string read, which relies on writeToParcel writing a marker in every case.
     */
    public CheckoutData(Parcel src) {
        customerName = src.readString();
        // writeToParcel writes an empty map in place of null, so this slot is always present.
        extraInfo = src.readParcelable(ParcelableMap.class.getClassLoader());
        String temp;
        temp = src.readString();
        // With "no_address" nothing follows the marker, so billingAddress stays null and the next
        // read is the shipping marker.
        if (temp.equalsIgnoreCase("address")) {
            billingAddress = ProductItem.CREATOR.createFromParcel(src);
        }
        temp = src.readString();
        if (temp.equalsIgnoreCase("shippingAddress")) {
            shippingAddress = ResponseItemList.CREATOR.createFromParcel(src);
        }
        cartItems = new ArrayList<>();
        src.readTypedList(cartItems, ProductDetail.CREATOR);
        temp = src.readString();
        if (temp.equalsIgnoreCase("total")) {
            // The cast is needed because OrderTotals.CREATOR is a raw Creator.
            totals = (OrderTotals) OrderTotals.CREATOR.createFromParcel(src);
        }
        itemCount = src.readInt();
        subtotal = src.readDouble();
        grandTotal = src.readDouble();
        vouchers = new ArrayList<>();
        src.readTypedList(vouchers, CartItemInfo.CREATOR);
        temp = src.readString();
        // If the writer saw null it wrote "no_valvavoCredits" and nothing else, so the field stays
        // null here until the lazy getter fills it.
        if (temp.equalsIgnoreCase("valvavoCredits")) {
            valvavoCredits = (ParcelableAmount) ParcelableAmount.CREATOR.createFromParcel(src);
        }

        temp = src.readString();
        if (temp.equalsIgnoreCase("valvavoPoints")) {
            valvavoPoints = (ParcelableOffer) ParcelableOffer.CREATOR.createFromParcel(src);
        }

        promotions = new ArrayList<>();
        src.readTypedList(promotions, ProductOptions.CREATOR);
        temp = src.readString();
        // subscribed and newsletterOptIn travel as "true"/"false" strings; any other text,
        // compared case-insensitively, reads as false.
        subscribed = temp.equalsIgnoreCase("true");
        temp = src.readString();
        newsletterOptIn = temp.equalsIgnoreCase("true");
        temp = src.readString();
        if (temp.equalsIgnoreCase("red_channel_user")) {
            redChannelUser = KeyValuePair.CREATOR.createFromParcel(src);
        }
        paymentMethod = src.readString();
        couponCode = src.readString();
        currencyCode = src.readString();
        languageCode = src.readString();
        // The int written from giftEligible; 1 means true and any other value false.
        int salesAgent = src.readInt();
        giftEligible = salesAgent == 1;
        // Written as "" when null, so it comes back as an empty string rather than null.
        deliveryNote = src.readString();

        temp = src.readString();
        if (temp.equalsIgnoreCase("payback")) {
            payback = Coupon.CREATOR.createFromParcel(src);
        }
        productDetails = new ArrayList<>();
        src.readTypedList(productDetails, com.valvavo.android.model.ProductDetail.CREATOR);

        temp = src.readString();
        if (temp.equalsIgnoreCase("wallet_info")) {
            walletInfo = (TextFlag) TextFlag.CREATOR.createFromParcel(src);
        }
        temp = src.readString();
        if (temp.equalsIgnoreCase("last_used")) {
            lastUsed = BankOption.CREATOR.createFromParcel(src);
        }
        referralCode = src.readString();
        orderSource = src.readString();
        sessionToken = src.readString();
        // Same 1/0 int encoding as giftEligible.
        sameDayDelivery = src.readInt() == 1;
        temp = src.readString();
        if (temp.equalsIgnoreCase("address_list")) {
            addressList = ResponseItemList.CREATOR.createFromParcel(src);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as is; Parcel.readString gives null back for a null string, so this is the one
        // string here that can round-trip as null.
        dest.writeString(customerName);
        if (extraInfo != null) {
            dest.writeParcelable(extraInfo, flags);
        } else {
            // Writing an empty map keeps the slot filled so the reader's readParcelable stays
            // aligned with the fields after it.
            dest.writeParcelable(new ParcelableMap<String, String>(), flags);
        }
        // Only the positive marker is followed by the object's own fields; the negative markers
        // stand alone.
        if (billingAddress != null) {
            dest.writeString("address");
            billingAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_address");
        }
        if (shippingAddress != null) {
            dest.writeString("shippingAddress");
            shippingAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_addresses");
        }
        dest.writeTypedList(cartItems);
        if (totals != null) {
            dest.writeString("total");
            totals.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_total");
        }

        // itemCount, subtotal and grandTotal follow as primitives in this order, matching the
        // reads after the totals block.
        dest.writeInt(itemCount);
        dest.writeDouble(subtotal);
        dest.writeDouble(grandTotal);
        dest.writeTypedList(vouchers);
        if (valvavoCredits != null) {
            dest.writeString("valvavoCredits");
            valvavoCredits.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_valvavoCredits");
        }
        if (valvavoPoints != null) {
            dest.writeString("valvavoPoints");
            valvavoPoints.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_valvavoPoints");
        }
        dest.writeTypedList(promotions);
        dest.writeString(subscribed ? "true" : "false");
        dest.writeString(newsletterOptIn ? "true" : "false");
        if (redChannelUser != null) {
            dest.writeString("red_channel_user");
            redChannelUser.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_red_channel_user");
        }
        // Null becomes "", so, for example, a null couponCode is read back as "" on the receiving
        // side.
        dest.writeString(paymentMethod != null ? paymentMethod : "");
        dest.writeString(couponCode != null ? couponCode : "");
        dest.writeString(currencyCode != null ? currencyCode : "");
        dest.writeString(languageCode != null ? languageCode : "");
        dest.writeInt(giftEligible ? 1 : 0);
        dest.writeString(deliveryNote != null ? deliveryNote : "");

        if (payback != null) {
            dest.writeString("payback");
            payback.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_payback");
        }
        dest.writeTypedList(productDetails);

        if (walletInfo != null) {
            dest.writeString("wallet_info");
            walletInfo.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_wallet_info");
        }
        if (lastUsed != null) {
            dest.writeString("last_used");
            lastUsed.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_last_used");
        }
        dest.writeString(referralCode != null ? referralCode : "");
        dest.writeString(orderSource != null ? orderSource : "");
        dest.writeString(sessionToken != null ? sessionToken : "");
        // sameDayDelivery travels as 1 or 0, read back by comparing with 1.
        dest.writeInt(sameDayDelivery ? 1 : 0);
        if (addressList != null) {
            dest.writeString("address_list");
            addressList.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_address_list");
        }
    }

    /**
     * Relies on vouchers being non-null; it starts as an empty list, and the parcel constructor
     * replaces it with a new list.
     */
    public boolean hasVouchers() {
        return vouchers.size() > 0;
    }

    public KeyValuePair getRedChannelUser() {
        return redChannelUser;
    }

    /**
     * Object.clone copies field references only, so both objects share cartItems, totals and every
     * other list or nested object, and editing one through either is seen by the other. On
     * CloneNotSupportedException it logs and returns this same instance.
     */
    public CheckoutData copyObject() {
        try {
            return (CheckoutData) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logError("CloneNotSupportedException", e);
            return this;
        }
    }

    public boolean isNewsletterOptIn() {
        return newsletterOptIn;
    }

    public void setNewsletterOptIn(boolean newsletterOptIn) {
        this.newsletterOptIn = newsletterOptIn;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setAddressUpdated(boolean addressUpdated) {
        this.addressUpdated = addressUpdated;
    }

    public ResponseItemList getAddressList() {
        return addressList;
    }

    public void setAddressList(ResponseItemList addressList) {
        this.addressList = addressList;
    }
}
