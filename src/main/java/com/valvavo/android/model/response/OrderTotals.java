/*
 * Holds an order's price breakdown as display strings on top of VoucherDetails, plus a map of
 * named amounts. Parceling writes the superclass fields first, then breakdown and seven strings,
 * and the Parcel constructor reads them back in that order, so the two must change together.
 * Several getters read fields that are also reached through other accessors, so one setter can
 * feed more than one getter. The remaining string fields live only in memory and are lost when the
 * object crosses a Parcel.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.voucher.VoucherDetails;
import com.valvavo.android.util.ParcelableMap;

public class OrderTotals extends VoucherDetails {
    /**
     * None of the fields from credits through specialDiscount is written to the parcel; an
     * OrderTotals rebuilt from a Parcel has them all null.
     */
    private String credits;
    private String couponDiscount;
    private String orderTotal;
    private String totalDiscount;
    private String codCharges;
    private String gst;
    private String giftWrapping;
    private String amount;
    private String bag;
    private String coupon;
    private String mrp;
    private String formattedSubTotal;
    private String paybackValue;
    private String paybackText;
    private String pointsValue;
    private String pointsText;
    private String valvavoCreditsValue;
    private String valvavoCreditsText;
    private String storeCreditsValue;
    private String storeCreditsText;
    private String couponMoneyValue;
    private String couponMoneyText;
    private String bundleDiscountValue;
    private String bundleDiscountText;
    private String productDiscountValue;
    private String productDiscountText;
    private String originalTotalValue;
    private String subtotalValue;
    private String subtotalText;
    private String specialShippingValue;
    private String specialShippingText;
    private String specialDiscountValue;
    private String specialDiscountText;
    private String specialShippingServiceCharge;
    private String specialShippingService;
    private String paybackCredits;
    private String paybackCharges;
    private String paymentMode;
    private String storedCredits;
    private String giftCard;
    private String mynts;
    private String loyaltyPoints;
    private String valvavoPoints;
    private String discountValue;
    private String productTotalText;
    private String bundleDiscount;
    private String valvavoCredits;
    private String couponMoney;
    private String vatAmountHelp;
    private String tax;
    private String giftWrap;
    private String shipping;
    private String vat;
    private String giftWrapCharges;
    private String handlingCharges;
    private String originalTotalText;
    private String subTotal;
    private String total;
    private String discount;
    private String mrpDiscountText;
    private String specialDiscount;
    /**
     * Returned by getBreakdown, getPaymentModes and getPaymentInfo alike, so a change made through
     * one is seen through all three. A null map is parceled as an empty one, so after a round trip
     * it is never null.
     */
    private ParcelableMap<String, String> breakdown;
    /**
     * subtotalLabel and totalLabel start as "" rather than null, and are parceled with null
     * written as "".
     */
    private String subtotalLabel = "";
    private String totalLabel = "";
    /**
     * Stored by setExtraValues but not parceled.
     */
    private ParcelableMap<String, String> extraValues;
    private String shippingCharge;
    private String taxAmount;
    private String discountAmount;
    private String grandTotalText;
    private String payableAmount;


    /**
     * Raw Creator type; CheckoutData and ReturnDetails cast its result to OrderTotals.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public OrderTotals createFromParcel(Parcel parcel) {
                    return parseFromParcel(parcel);
                }

                @Override
                public OrderTotals[] newArray(int length) {
                    return createArray(length);
                }

                public OrderTotals parseFromParcel(Parcel parcel) {
                    return new OrderTotals(parcel);
                }

                public OrderTotals[] createArray(int size) {
                    return new OrderTotals[size];
                }
            };

    /**
     * Stores into shippingCharge, the parceled field; getShippingCharge reads shipping, which is
     * not parceled.
     */
    public void setShippingCharge(String shippingCharge) {
        this.shippingCharge = shippingCharge;
    }

    /**
     * The same field is written by setTotalAmount and read by getPpsId, and by getOrderTotal while
     * orderTotal is null.
     */
    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getGrandTotalText() {
        return grandTotalText;
    }

    public void setGrandTotalText(String grandTotalText) {
        this.grandTotalText = grandTotalText;
    }

    public String getTotalLabel() {
        return totalLabel;
    }

    public void setTotalLabel(String totalLabel) {
        this.totalLabel = totalLabel;
    }

    /** OrderSummaryParser keeps the payment's ppsId in payableAmount. */
    public String getPpsId() {
        return payableAmount;
    }

    /** The payment instruments used, by key ("cod", "creditCard", ...), as OrderSummaryParser reads them. */
    public ParcelableMap<String, String> getPaymentModes() {
        return breakdown;
    }

    /**
     * Same map as getBreakdown and getPaymentModes.
     */
    public ParcelableMap<String, String> getPaymentInfo() {
        return breakdown;
    }

    /** The instrument keys joined by "|", as OrderSummaryParser keeps them in discountAmount. */
    public String getPaymentMethod() {
        return discountAmount;
    }

    public ParcelableMap<String, String> getBreakdown() {
        return breakdown;
    }

    public void setBreakdown(ParcelableMap<String, String> breakdown) {
        this.breakdown = breakdown;
    }

    public OrderTotals() {
    }

    public void setExtraValues(ParcelableMap<String, String> extraValues) {
        this.extraValues = extraValues;
    }

    /**
     * super(src) must run first because VoucherDetails' fields were written before this class's;
     * the reads below then mirror writeToParcel one for one.
     */
    public OrderTotals(Parcel src) {
        super(src);
        // Never absent in the stream, since writeToParcel writes an empty map in place of null.
        breakdown = src.readParcelable(ParcelableMap.class.getClassLoader());
        subtotalLabel = src.readString();
        totalLabel = src.readString();
        // Each of these seven strings was written as "" when null, so all come back non-null.
        shippingCharge = src.readString();
        taxAmount = src.readString();
        discountAmount = src.readString();
        grandTotalText = src.readString();
        payableAmount = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first; the constructor's super(src) consumes them in the same
        // order.
        super.writeToParcel(dest, flags);
        if (breakdown != null) {
            dest.writeParcelable(breakdown, flags);
        } else {
            dest.writeParcelable(new ParcelableMap<String, String>(), flags);
        }


        // Null becomes "", so a null label or amount reads back as an empty string.
        dest.writeString(subtotalLabel != null ? subtotalLabel : "");
        dest.writeString(totalLabel != null ? totalLabel : "");
        dest.writeString(shippingCharge != null ? shippingCharge : "");
        dest.writeString(taxAmount != null ? taxAmount : "");
        dest.writeString(discountAmount != null ? discountAmount : "");
        dest.writeString(grandTotalText != null ? grandTotalText : "");
        dest.writeString(payableAmount != null ? payableAmount : "");
    }

    public void setSpecialDiscount(String specialDiscount) {
        this.specialDiscount = specialDiscount;
    }

    public void setMrpDiscountText(String mrpDiscountText) {
        this.mrpDiscountText = mrpDiscountText;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /** The amount paid, read by the order screens under this name (the summary parser sets it as amount). */
    public String getTotal() {
        return amount;
    }

    /**
     * Stores into total, which getTotal does not read.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public void setOriginalTotalText(String originalTotalText) {
        this.originalTotalText = originalTotalText;
    }

    public void setHandlingCharges(String handlingCharges) {
        this.handlingCharges = handlingCharges;
    }

    public void setGiftWrapCharges(String giftWrapCharges) {
        this.giftWrapCharges = giftWrapCharges;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getGiftWrap() {
        return giftWrap;
    }

    /**
     * giftCard is not parceled, so this returns null on a copy rebuilt from a Parcel.
     */
    public String getGiftCard() {
        return giftCard;
    }

    public void setGiftWrap(String giftWrap) {
        this.giftWrap = giftWrap;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setVatAmountHelp(String vatAmountHelp) {
        this.vatAmountHelp = vatAmountHelp;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    /**
     * A display string, separate from CheckoutData's ParcelableAmount of the same name.
     */
    public void setValvavoCredits(String valvavoCredits) {
        this.valvavoCredits = valvavoCredits;
    }

    public void setBundleDiscount(String bundleDiscount) {
        this.bundleDiscount = bundleDiscount;
    }

    public void setProductTotalText(String productTotalText) {
        this.productTotalText = productTotalText;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    /**
     * A display string, separate from CheckoutData's ParcelableOffer of the same name.
     */
    public void setValvavoPoints(String valvavoPoints) {
        this.valvavoPoints = valvavoPoints;
    }

    public void setLoyaltyPoints(String loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public void setMynts(String mynts) {
        this.mynts = mynts;
    }

    public void setGiftCard(String giftCard) {
        this.giftCard = giftCard;
    }

    public void setStoredCredits(String storedCredits) {
        this.storedCredits = storedCredits;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaybackCharges(String paybackCharges) {
        this.paybackCharges = paybackCharges;
    }

    /**
     * Memory-only like giftCard; null after a Parcel round trip.
     */
    public String getPaybackCredits() {
        return paybackCredits;
    }

    public void setPaybackCredits(String paybackCredits) {
        this.paybackCredits = paybackCredits;
    }

    public void setSpecialShippingService(String specialShippingService) {
        this.specialShippingService = specialShippingService;
    }

    public void setSpecialShippingServiceCharge(String specialShippingServiceCharge) {
        this.specialShippingServiceCharge = specialShippingServiceCharge;
    }

    public void setSpecialDiscountText(String specialDiscountText) {
        this.specialDiscountText = specialDiscountText;
    }

    public void setSpecialDiscountValue(String specialDiscountValue) {
        this.specialDiscountValue = specialDiscountValue;
    }

    public void setSpecialShippingText(String specialShippingText) {
        this.specialShippingText = specialShippingText;
    }

    public void setSpecialShippingValue(String specialShippingValue) {
        this.specialShippingValue = specialShippingValue;
    }

    public void setSubtotalText(String subtotalText) {
        this.subtotalText = subtotalText;
    }

    public void setSubtotalValue(String subtotalValue) {
        this.subtotalValue = subtotalValue;
    }

    public void setOriginalTotalValue(String originalTotalValue) {
        this.originalTotalValue = originalTotalValue;
    }

    public void setProductDiscountText(String productDiscountText) {
        this.productDiscountText = productDiscountText;
    }

    public void setProductDiscountValue(String productDiscountValue) {
        this.productDiscountValue = productDiscountValue;
    }

    public void setBundleDiscountText(String bundleDiscountText) {
        this.bundleDiscountText = bundleDiscountText;
    }

    public void setBundleDiscountValue(String bundleDiscountValue) {
        this.bundleDiscountValue = bundleDiscountValue;
    }

    public void setCouponMoneyText(String couponMoneyText) {
        this.couponMoneyText = couponMoneyText;
    }

    public void setCouponMoneyValue(String couponMoneyValue) {
        this.couponMoneyValue = couponMoneyValue;
    }

    public void setStoreCreditsText(String storeCreditsText) {
        this.storeCreditsText = storeCreditsText;
    }

    public void setStoreCreditsValue(String storeCreditsValue) {
        this.storeCreditsValue = storeCreditsValue;
    }

    public void setValvavoCreditsText(String valvavoCreditsText) {
        this.valvavoCreditsText = valvavoCreditsText;
    }

    public void setValvavoCreditsValue(String valvavoCreditsValue) {
        this.valvavoCreditsValue = valvavoCreditsValue;
    }

    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }

    public void setPointsValue(String pointsValue) {
        this.pointsValue = pointsValue;
    }

    public void setPaybackText(String paybackText) {
        this.paybackText = paybackText;
    }

    public void setPaybackValue(String paybackValue) {
        this.paybackValue = paybackValue;
    }

    /** The parsers' name for the amount to pay, read as getPayableAmount. */
    public void setTotalAmount(String totalAmount) {
        this.payableAmount = totalAmount;
    }

    public void setFormattedSubTotal(String formattedSubTotal) {
        this.formattedSubTotal = formattedSubTotal;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setBag(String bag) {
        this.bag = bag;
    }

    /**
     * amount feeds both getAmount and getTotal.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGiftWrapping(String giftWrapping) {
        this.giftWrapping = giftWrapping;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public void setCodCharges(String codCharges) {
        this.codCharges = codCharges;
    }

    public void setTotalDiscount(String totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    /** The order's total, which the parsers set as the amount to pay (setTotalAmount). */
    public String getOrderTotal() {
        // Example: with orderTotal null and setTotalAmount("1,299") called, this returns "1,299";
        // once orderTotal holds a value, that value is returned instead.
        return orderTotal != null ? orderTotal : payableAmount;
    }

    /**
     * subTotal is filled only by setSubTotal and is distinct from subtotalValue and
     * formattedSubTotal.
     */
    public String getSubTotal() {
        return subTotal;
    }

    public String getCouponDiscount() {
        return couponDiscount;
    }

    public String getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public String getCodCharges() {
        return codCharges;
    }

    public String getCredits() {
        return credits;
    }

    /** The shipping charge, which the parsers set as shipping (shippingCharge holds the payment mode's text). */
    public String getShippingCharge() {
        return shipping;
    }

    /**
     * Reads tax, filled by setTax, not taxAmount, which setTaxAmount and getTaxAmount use.
     */
    public String getTax() {
        return tax;
    }

    /**
     * Same field getTotal returns.
     */
    public String getAmount() {
        return amount;
    }
}
