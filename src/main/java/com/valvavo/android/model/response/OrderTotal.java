/*
 * Extends the cart Total with a currency code and symbol, a discount amount, and its own shipping
 * charge, tax and grand total strings. writeToParcel appends these six strings after the
 * superclass's data and the Parcel constructor reads them back in the same order, so the two must
 * stay aligned.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.cart.Total;

public class OrderTotal extends Total {

    private String currencyCode = "";
    private String currencySymbol = "";
    private String discountAmount;

    /**
     * Backing field for getShippingCharge and setShippingCharge; taxAmount2 and grandTotal2
     * likewise back the tax and grand total accessors.
     */
    private String shippingCharge2;

    private String taxAmount2;

    private String grandTotal2;

    public OrderTotal() {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }

        public OrderTotal fromParcel(Parcel source) {
            return new OrderTotal(source);
        }

        public OrderTotal[] newTypedArray(int size) {
            return new OrderTotal[size];
        }

    };


    /**
     * Lets Total read its part first, then reads the six strings in the order writeToParcel wrote
     * them.
     */
    public OrderTotal(Parcel src) {
        super(src);
        this.currencyCode = src.readString();
        this.currencySymbol = src.readString();
        this.discountAmount = src.readString();
        this.shippingCharge2 = src.readString();
        this.taxAmount2 = src.readString();
        this.grandTotal2 = src.readString();
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getShippingCharge() {
        return shippingCharge2;
    }

    public void setShippingCharge(String shippingCharge2) {
        this.shippingCharge2 = shippingCharge2;
    }

    public String getTaxAmount() {
        return taxAmount2;
    }

    public void setTaxAmount(String taxAmount2) {
        this.taxAmount2 = taxAmount2;
    }

    public String getGrandTotal() {
        return grandTotal2;
    }

    public void setGrandTotal(String grandTotal2) {
        this.grandTotal2 = grandTotal2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written as empty strings, so after a round trip discountAmount and the
     * other five read "" rather than null, even where they started as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.currencyCode == null ? "" : this.currencyCode);
        dest.writeString(this.currencySymbol == null ? "" : this.currencySymbol);
        dest.writeString(this.discountAmount == null ? "" : this.discountAmount);
        dest.writeString(this.shippingCharge2 == null ? "" : this.shippingCharge2);
        dest.writeString(this.taxAmount2 == null ? "" : this.taxAmount2);
        dest.writeString(this.grandTotal2 == null ? "" : this.grandTotal2);
    }
}
