/*
 * Carries a cart's price breakdown (charges, discounts, taxes, wallet, loyalty and payable
 * amounts) as thirty-nine strings, and moves it across Android Parcels. Values are kept as text
 * exactly as set. Nothing here parses or adds them, so callers convert and format. writeToParcel
 * writes all thirty-nine in a fixed order with "" in place of null, and the Parcel constructor
 * reads them back in that order, so after a round trip no field is null. CREATOR's
 * createFromParcel goes through read to that constructor.
 */
package com.valvavo.android.model.response.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class Total implements Parcelable {

    /**
     * These eleven fields take positions 1 to 11 in the parcel. Amounts are strings, so a value
     * such as "1,299.00" is stored exactly as given and is never checked as a number.
     */
    private String currency;
    private String grandTotal;
    private String subtotal;
    private String discount;
    private String shippingCharge;
    private String taxAmount;
    private String codCharge;
    private String giftWrapCharge;
    private String couponCode;
    private String totalItems;
    private String roundOff;

    /**
     * cartValue through refundAmount take parcel positions 12 to 20, in declaration order.
     */
    private String cartValue;
    private String cartSavings;
    private String loyaltyPoints;
    private String loyaltyDiscount;
    private String walletAmount;
    private String walletDiscount;
    private String advanceDiscount;
    private String advanceAmount;
    private String refundAmount;

    /**
     * netPayable, finalAmount, itemCount and mrpTotal take parcel positions 21 to 24. itemCount is
     * text here, so a count arrives as "3" rather than 3.
     */
    private String netPayable;
    private String finalAmount;
    private String itemCount;
    private String mrpTotal;

    /**
     * earlyDiscount through finalPayable take the last fifteen parcel positions, 25 to 39, in
     * declaration order. extraDiscount is 35 and pointsRedeemed is 36, even though their accessors
     * sit at the end of the class.
     */
    private String earlyDiscount;
    private String voucherDiscount;
    private String deliveryDiscount;
    private String bagDiscount;
    private String cess;
    private String serviceTax;
    private String vatAmount;
    private String shippingDiscount;
    private String totalSavings;
    private String couponValue;
    private String extraDiscount;
    private String pointsRedeemed;
    private String couponDiscount;
    private String payable;
    private String finalPayable;

    /**
     * Each getter returns the stored string unchanged. That is null for a field never set on a
     * Total built with the no-arg constructor, but "" for a field that was null when the Total was
     * parceled.
     */
    public String getPayable() {
        return payable;
    }

    /**
     * Setters accept any string, null included. No format check is made, so a non-numeric value is
     * carried and parceled as is.
     */
    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getFinalPayable() {
        return finalPayable;
    }

    public void setFinalPayable(String finalPayable) {
        this.finalPayable = finalPayable;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(String vatAmount) {
        this.vatAmount = vatAmount;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public String getMrpTotal() {
        return mrpTotal;
    }

    public void setMrpTotal(String mrpTotal) {
        this.mrpTotal = mrpTotal;
    }

    public String getEarlyDiscount() {
        return earlyDiscount;
    }

    public void setEarlyDiscount(String earlyDiscount) {
        this.earlyDiscount = earlyDiscount;
    }

    public String getVoucherDiscount() {
        return voucherDiscount;
    }

    public void setVoucherDiscount(String voucherDiscount) {
        this.voucherDiscount = voucherDiscount;
    }

    public String getDeliveryDiscount() {
        return deliveryDiscount;
    }

    public void setDeliveryDiscount(String deliveryDiscount) {
        this.deliveryDiscount = deliveryDiscount;
    }

    public String getBagDiscount() {
        return bagDiscount;
    }

    public void setBagDiscount(String bagDiscount) {
        this.bagDiscount = bagDiscount;
    }

    public String getShippingDiscount() {
        return shippingDiscount;
    }

    public void setShippingDiscount(String shippingDiscount) {
        this.shippingDiscount = shippingDiscount;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getCess() {
        return cess;
    }

    public void setCess(String cess) {
        this.cess = cess;
    }

    public String getTotalSavings() {
        return totalSavings;
    }

    public void setTotalSavings(String totalSavings) {
        this.totalSavings = totalSavings;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getCartValue() {
        return cartValue;
    }

    public void setCartValue(String cartValue) {
        this.cartValue = cartValue;
    }

    public String getCartSavings() {
        return cartSavings;
    }

    public void setCartSavings(String cartSavings) {
        this.cartSavings = cartSavings;
    }

    public String getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(String loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public String getLoyaltyDiscount() {
        return loyaltyDiscount;
    }

    public void setLoyaltyDiscount(String loyaltyDiscount) {
        this.loyaltyDiscount = loyaltyDiscount;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getWalletDiscount() {
        return walletDiscount;
    }

    public void setWalletDiscount(String walletDiscount) {
        this.walletDiscount = walletDiscount;
    }

    public String getNetPayable() {
        return netPayable;
    }

    public void setNetPayable(String netPayable) {
        this.netPayable = netPayable;
    }

    public String getAdvanceAmount() {
        return advanceAmount;
    }

    public void setAdvanceAmount(String advanceAmount) {
        this.advanceAmount = advanceAmount;
    }

    public String getAdvanceDiscount() {
        return advanceDiscount;
    }

    public void setAdvanceDiscount(String advanceDiscount) {
        this.advanceDiscount = advanceDiscount;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    /**
     * Leaves all thirty-nine fields null, and the setters fill them one by one.
     */
    public Total() {

    }

    /**
     * Reads thirty-nine strings in write order; no ints or bytes are mixed in. Inserting a field
     * in only one of the two methods shifts every later value. For example, an extra write after
     * currency would be read as grandTotal and push grandTotal's text into subtotal.
     */
    public Total(Parcel in) {
        currency = in.readString();
        grandTotal = in.readString();
        subtotal = in.readString();
        discount = in.readString();
        shippingCharge = in.readString();
        taxAmount = in.readString();
        codCharge = in.readString();
        giftWrapCharge = in.readString();
        couponCode = in.readString();
        totalItems = in.readString();
        roundOff = in.readString();
        cartValue = in.readString();
        cartSavings = in.readString();
        loyaltyPoints = in.readString();
        loyaltyDiscount = in.readString();
        walletAmount = in.readString();
        walletDiscount = in.readString();
        advanceDiscount = in.readString();
        advanceAmount = in.readString();
        refundAmount = in.readString();
        netPayable = in.readString();
        finalAmount = in.readString();
        itemCount = in.readString();
        mrpTotal = in.readString();
        earlyDiscount = in.readString();
        voucherDiscount = in.readString();
        deliveryDiscount = in.readString();
        bagDiscount = in.readString();
        cess = in.readString();
        serviceTax = in.readString();
        vatAmount = in.readString();
        shippingDiscount = in.readString();
        totalSavings = in.readString();
        couponValue = in.readString();
        extraDiscount = in.readString();
        pointsRedeemed = in.readString();
        couponDiscount = in.readString();
        payable = in.readString();
        finalPayable = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents are only strings, with no file descriptors.
        return 0;
    }

    /**
     * createFromParcel goes through read to the Parcel constructor, and newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator CREATOR = new Creator() {

        public Total read(Parcel source) {
            return new Total(source);
        }

        @Override
        public Total[] newArray(int size) {
            return new Total[size];
        }

        @Override
        public Total createFromParcel(Parcel source) {
            return read(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each null becomes "". A Total with only payable set to "499" is written as thirty-eight
        // empty strings plus "499" in slot 38. It reads back with getPayable returning "499" and
        // every other getter returning "".
        dest.writeString(currency != null ? currency : "");
        dest.writeString(grandTotal != null ? grandTotal : "");
        dest.writeString(subtotal != null ? subtotal : "");
        dest.writeString(discount != null ? discount : "");
        dest.writeString(shippingCharge != null ? shippingCharge : "");
        dest.writeString(taxAmount != null ? taxAmount : "");
        dest.writeString(codCharge != null ? codCharge : "");
        dest.writeString(giftWrapCharge != null ? giftWrapCharge : "");
        dest.writeString(couponCode != null ? couponCode : "");
        dest.writeString(totalItems != null ? totalItems : "");
        dest.writeString(roundOff != null ? roundOff : "");
        dest.writeString(cartValue != null ? cartValue : "");
        dest.writeString(cartSavings != null ? cartSavings : "");
        dest.writeString(loyaltyPoints != null ? loyaltyPoints : "");
        dest.writeString(loyaltyDiscount != null ? loyaltyDiscount : "");
        dest.writeString(walletAmount != null ? walletAmount : "");
        dest.writeString(walletDiscount != null ? walletDiscount : "");
        dest.writeString(advanceDiscount != null ? advanceDiscount : "");
        dest.writeString(advanceAmount != null ? advanceAmount : "");
        dest.writeString(refundAmount != null ? refundAmount : "");
        dest.writeString(netPayable != null ? netPayable : "");
        dest.writeString(finalAmount != null ? finalAmount : "");
        dest.writeString(itemCount != null ? itemCount : "");
        dest.writeString(mrpTotal != null ? mrpTotal : "");
        dest.writeString(earlyDiscount != null ? earlyDiscount : "");
        dest.writeString(voucherDiscount != null ? voucherDiscount : "");
        dest.writeString(deliveryDiscount != null ? deliveryDiscount : "");
        dest.writeString(bagDiscount != null ? bagDiscount : "");
        dest.writeString(cess != null ? cess : "");
        dest.writeString(serviceTax != null ? serviceTax : "");
        dest.writeString(vatAmount != null ? vatAmount : "");
        dest.writeString(shippingDiscount != null ? shippingDiscount : "");
        dest.writeString(totalSavings != null ? totalSavings : "");
        dest.writeString(couponValue != null ? couponValue : "");
        dest.writeString(extraDiscount != null ? extraDiscount : "");
        dest.writeString(pointsRedeemed != null ? pointsRedeemed : "");
        dest.writeString(couponDiscount != null ? couponDiscount : "");
        dest.writeString(payable != null ? payable : "");
        dest.writeString(finalPayable != null ? finalPayable : "");
    }

    /**
     * Like every other string field, pointsRedeemed is written as "" when null, so after
     * unparceling this never returns null.
     */
    public String getPointsRedeemed() {
        return pointsRedeemed;
    }

    public void setPointsRedeemed(String pointsRedeemed) {
        this.pointsRedeemed = pointsRedeemed;
    }

    public String getExtraDiscount() {
        return extraDiscount;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }
}
