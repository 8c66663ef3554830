/*
 * Parcelable holder of return addresses, a self-ship entry and refund modes. Several accessors
 * expose one field under two names: getDeliveryAddress and getDefaultAddress both return shipping,
 * getSavedAddresses and getAddresses both return options, and getRefundModes returns products. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.ArrayList;
public class CheckoutInfo implements Parcelable {
    /**
     * Typed as CategoryItem, unlike the DeliveryOption address fields, so it is parcelled with
     * CategoryItem's class loader.
     */
    private CategoryItem payment;
    /**
     * These two String fields are only parcelled; getDefaultAddress and getAddresses return
     * shipping and options instead.
     */
    private String defaultAddress;
    private String addresses;
    private String paymentGateway;
    /**
     * Defaults to 0 when never set, so on its own it cannot tell the first address apart from no
     * choice at all.
     */
    private int selectedAddressIndex;
    private DeliveryOption selectedAddress;
    /**
     * Written by setRefundSummaries and parcelled, but no getter here reads it back.
     */
    private ArrayList<ProductSummary> refundSummaries;
    private DeliveryOption otherAddress;
    private String selfShipTitle;
    private ArrayList<ProductSummary> products;
    private ArrayList<DeliveryOption> options;
    private DeliveryOption shipping;

    public void setShipping(DeliveryOption shipping) {
        this.shipping = shipping;
    }

    public void setOptions(ArrayList<DeliveryOption> options) {
        this.options = options;
    }

    public void setProducts(ArrayList<ProductSummary> products) {
        this.products = products;
    }

    /** ReturnAddressParser puts the order's own (delivery) address in shipping. */
    public DeliveryOption getDeliveryAddress() {
        return shipping;
    }

    /** ReturnAddressParser puts the self-ship entry in payment. */
    public CategoryItem getSelfShipAddress() {
        return payment;
    }

    public String getSelfShipTitle() {
        return selfShipTitle;
    }

    /** The customer's saved addresses, as ReturnAddressParser sets them in options. */
    public List getSavedAddresses() {
        // Same list object as getAddresses, returned as a raw List, so callers get no element type
        // and must cast.
        return options;
    }

    public DeliveryOption getOtherAddress() {
        return otherAddress;
    }

    public void setRefundSummaries(ArrayList<ProductSummary> refundSummaries) {
        this.refundSummaries = refundSummaries;
    }

    public void setSelectedAddress(DeliveryOption selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    public void setSelectedAddressIndex(int selectedAddressIndex) {
        this.selectedAddressIndex = selectedAddressIndex;
    }

    public void setOtherAddress(DeliveryOption otherAddress) {
        this.otherAddress = otherAddress;
    }

    public int getSelectedAddressIndex() {
        return selectedAddressIndex;
    }

    public DeliveryOption getSelectedAddress() {
        return selectedAddress;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    /** RefundOptionsParser puts the refund modes in products. */
    public ArrayList<ProductSummary> getRefundModes() {
        // The list setProducts stored; null until setProducts or the parcel constructor assigns
        // it.
        return products;
    }

    /** The saved addresses (ReturnAddressParser's options). */
    public ArrayList<DeliveryOption> getAddresses() {
        return options;
    }

    /** The order's own delivery address (ReturnAddressParser's shipping). */
    public DeliveryOption getDefaultAddress() {
        // Same object getDeliveryAddress returns, so a change made through one is seen through the
        // other.
        return shipping;
    }

    public void setPayment(CategoryItem payment) {
        this.payment = payment;
    }

    public CheckoutInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; one field out of place shifts every
     * later read, for example reading a String where an int was written.
     */
    protected CheckoutInfo(Parcel in) {
        payment = in.readParcelable(CategoryItem.class.getClassLoader());
        defaultAddress = in.readString();
        addresses = in.readString();
        paymentGateway = in.readString();
        selectedAddressIndex = in.readInt();
        selectedAddress = in.readParcelable(DeliveryOption.class.getClassLoader());
        // readArrayList restores what writeList wrote, using ProductSummary's class loader to
        // resolve elements; a list written as null reads back as null.
        refundSummaries = in.readArrayList(ProductSummary.class.getClassLoader());
        otherAddress = in.readParcelable(DeliveryOption.class.getClassLoader());
        selfShipTitle = in.readString();
        products = in.readArrayList(ProductSummary.class.getClassLoader());
        // Saved addresses need DeliveryOption's loader, unlike the two product lists above.
        options = in.readArrayList(DeliveryOption.class.getClassLoader());
        shipping = in.readParcelable(DeliveryOption.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // payment goes first because the constructor's first readParcelable expects it; a new
        // field must sit at the same position in both methods.
        dest.writeParcelable(payment, flags);
        dest.writeString(defaultAddress);
        dest.writeString(addresses);
        dest.writeString(paymentGateway);
        dest.writeInt(selectedAddressIndex);
        dest.writeParcelable(selectedAddress, flags);
        // writeList writes each element through Parcel.writeValue, so every element must be a type
        // Parcel can write.
        dest.writeList(refundSummaries);
        dest.writeParcelable(otherAddress, flags);
        dest.writeString(selfShipTitle);
        dest.writeList(products);
        dest.writeList(options);
        dest.writeParcelable(shipping, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    /**
     * Android's Parcel finds this static field by name to rebuild instances; it delegates to the
     * parcel constructor.
     */
    public static final Creator<CheckoutInfo> CREATOR = new Creator<CheckoutInfo>() {
        @Override
        public CheckoutInfo createFromParcel(Parcel in) {
            return new CheckoutInfo(in);
        }

        @Override
        public CheckoutInfo[] newArray(int size) {
            // Only allocates the array; every entry starts as null.
            return new CheckoutInfo[size];
        }
    };
}
