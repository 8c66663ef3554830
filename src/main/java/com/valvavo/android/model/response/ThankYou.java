/*
 * Models an order confirmation: identifiers, money amounts kept as strings, payment and delivery
 * details, ordered items, tracking codes, analytics IDs, an optional widget setting and an
 * optional shipping address. writeToParcel emits a flat sequence of strings, lists and nested
 * objects, and the Parcel constructor consumes them in the identical order. Each of the two
 * optional nested objects is preceded by a marker string that tells the reader whether its fields
 * follow. A present object's data sits between its marker and the next value, so any field added
 * to one side must be added at the same position on the other.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ThankYou implements Parcelable {

    private String orderId;
    private String orderNumber;
    /**
     * currency, total, walletAmount, paymentMode, discount and paymentNote start as "" rather than
     * null, so an instance made with the empty constructor reports "" for them until they are set.
     */
    private String currency = "";
    private String total = "";
    private String walletAmount = "";
    private String paymentMode = "";
    private String shippingCharge;
    private String tax;
    private String codCharge;
    private String grandTotal;
    private String couponCode;
    private String transactionId;
    private String deliveryDate;
    private String gaTrackingId;
    private String adwordsId;
    private String fbPixelId;
    private String sessionId;
    private String cartHash;
    private String orderStatus;
    private String discount = "";
    private String paymentNote = "";
    private String customerToken;
    /**
     * Lists are written with Parcel.writeList and read back with readArrayList using the element
     * class's loader.
     */
    private ArrayList<Item> items;
    private ArrayList<PixelInfoCart> pixelInfoList;
    private AppWidgetSetting appWidgetSetting;
    private SingleShippingAddress shippingAddress;

    /**
     * writeToParcel writes trackingCodes as an empty list when it is null, so after a parcel round
     * trip this field is never null.
     */
    private List<String> trackingCodes;
    private String referenceNumber;

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public SingleShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(SingleShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public void setCustomerToken(String customerToken) {
        this.customerToken = customerToken;
    }

    public void setGaTrackingId(String gaTrackingId) {
        this.gaTrackingId = gaTrackingId;
    }

    public void setFbPixelId(String fbPixelId) {
        this.fbPixelId = fbPixelId;
    }

    public void setAdwordsId(String adwordsId) {
        this.adwordsId = adwordsId;
    }

    public List<String> getTrackingCodes() {
        return trackingCodes;
    }

    public void setTrackingCodes(List<String> trackingCodes) {
        this.trackingCodes = trackingCodes;
    }

    public AppWidgetSetting getAppWidgetSetting() {
        return appWidgetSetting;
    }

    public void setAppWidgetSetting(AppWidgetSetting appWidgetSetting) {
        this.appWidgetSetting = appWidgetSetting;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public ArrayList<PixelInfoCart> getPixelInfoList() {
        return pixelInfoList;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getShippingCharge() {
        return shippingCharge;
    }

    public void setShippingCharge(String shippingCharge) {
        this.shippingCharge = shippingCharge;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setCodCharge(String codCharge) {
        this.codCharge = codCharge;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setPaymentNote(String paymentNote) {
        this.paymentNote = paymentNote;
    }

    /**
     * Android calls createFromParcel to rebuild an order confirmation from the data writeToParcel
     * produced.
     */
    public static final Parcelable.Creator<ThankYou> CREATOR = new Parcelable.Creator<ThankYou>() {
        public ThankYou createFromParcel(Parcel source) {
            return new ThankYou(source);
        }

        public ThankYou[] newArray(int size) {
            return new ThankYou[size];
        }
    };

    public ThankYou() {
    }

    /**
     * Must mirror writeToParcel step by step: the scalar strings first, then the items, pixel and
     * tracking-code lists, then the two marker-guarded objects, then the trailing IDs and tokens.
     */
    public ThankYou(Parcel in) {
        orderId = in.readString();
        orderNumber = in.readString();
        currency = in.readString();
        total = in.readString();
        walletAmount = in.readString();
        paymentMode = in.readString();
        shippingCharge = in.readString();
        tax = in.readString();
        codCharge = in.readString();
        grandTotal = in.readString();
        couponCode = in.readString();
        transactionId = in.readString();
        orderStatus = in.readString();
        deliveryDate = in.readString();
        discount = in.readString();
        paymentNote = in.readString();
        // Each list read uses the loader of its element class, so the parcel can instantiate Item
        // and PixelInfoCart entries.
        items = in.readArrayList(Item.class.getClassLoader());
        pixelInfoList = in.readArrayList(PixelInfoCart.class.getClassLoader());
        trackingCodes = in.readArrayList(String.class.getClassLoader());

        //Reconstructing AppWidgetSetting
        String strAppWidgetSetting = in.readString();
        // The marker written by writeToParcel decides whether AppWidgetSetting fields follow; for
        // "no_app_widget_setting" nothing more is read and appWidgetSetting stays null. The nested
        // read must finish before the next marker is read, because its fields lie in between.
        if (strAppWidgetSetting.equalsIgnoreCase("app_widget_setting")) {
            appWidgetSetting = (AppWidgetSetting) AppWidgetSetting.CREATOR.createFromParcel(in);
        }

        //Reconstructing SingleShippingAddress
        String strShippingAddress = in.readString();
        // The address follows the same pattern: "singleShippingAddress" means the eleven address
        // strings follow, while "no_singleShippingAddress" means none do and the field stays null.
        if (strShippingAddress.equalsIgnoreCase("singleShippingAddress")) {
            shippingAddress = SingleShippingAddress.CREATOR.createFromParcel(in);
        }

        // These seven strings are read after the nested objects, so a mismatch in a nested
        // object's field count would shift all of them.
        gaTrackingId = in.readString();
        fbPixelId = in.readString();
        adwordsId = in.readString();
        sessionId = in.readString();
        cartHash = in.readString();
        customerToken = in.readString();
        referenceNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null identifiers and charges become "", so the matching fields read back as "" rather
        // than null.
        dest.writeString(orderId == null ? "" : orderId);
        dest.writeString(orderNumber == null ? "" : orderNumber);
        dest.writeString(currency);
        dest.writeString(total);
        dest.writeString(walletAmount);
        dest.writeString(paymentMode);
        dest.writeString(shippingCharge == null ? "" : shippingCharge);
        dest.writeString(tax == null ? "" : tax);
        dest.writeString(codCharge == null ? "" : codCharge);
        dest.writeString(grandTotal == null ? "" : grandTotal);
        dest.writeString(couponCode == null ? "" : couponCode);
        dest.writeString(transactionId == null ? "" : transactionId);
        dest.writeString(orderStatus == null ? "" : orderStatus);
        dest.writeString(deliveryDate == null ? "" : deliveryDate);
        dest.writeString(discount);
        dest.writeString(paymentNote == null ? "" : paymentNote);
        // items and pixelInfoList are written as they are, while trackingCodes below is replaced
        // with an empty list when null.
        dest.writeList(items);
        dest.writeList(pixelInfoList);

        if (trackingCodes != null) {
            dest.writeList(trackingCodes);
        } else {
            dest.writeList(new ArrayList<String>());
        }
        // The marker goes first, then the nested object's own fields are written into the same
        // parcel; the constructor checks for this exact marker, ignoring case, before reading
        // them.
        if (appWidgetSetting != null) {
            dest.writeString("app_widget_setting");
            appWidgetSetting.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_app_widget_setting");
        }

        // With an address set, the parcel holds "singleShippingAddress" followed by its eleven
        // strings; without one, it holds only "no_singleShippingAddress".
        if (shippingAddress != null) {
            dest.writeString("singleShippingAddress");
            shippingAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_singleShippingAddress");
        }

        // The analytics IDs, session, cart hash, customer token and reference number close the
        // parcel, each null written as "".
        dest.writeString(gaTrackingId == null ? "" : gaTrackingId);
        dest.writeString(fbPixelId == null ? "" : fbPixelId);
        dest.writeString(adwordsId == null ? "" : adwordsId);
        dest.writeString(sessionId == null ? "" : sessionId);
        dest.writeString(cartHash == null ? "" : cartHash);
        dest.writeString(customerToken == null ? "" : customerToken);
        dest.writeString(referenceNumber == null ? "" : referenceNumber);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}
