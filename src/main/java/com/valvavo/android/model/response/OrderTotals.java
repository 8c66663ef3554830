package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.voucher.VoucherDetails;
import com.valvavo.android.util.ParcelableMap;

/**
 * Totals block whose parcel form is the VoucherDetails fields first, then the fields below.
 */
public class OrderTotals extends VoucherDetails {
    private ParcelableMap<String, String> breakdown;
    private String subtotalLabel = "";
    private String totalLabel = "";
    /**
     * extraValues is not parceled and is null after a round trip.
     */
    private ParcelableMap<String, String> extraValues;
    private String shippingCharge;
    private String taxAmount;
    private String discountAmount;
    private String grandTotalText;
    private String payableAmount;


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

    public void setShippingCharge(String shippingCharge) {
        this.shippingCharge = shippingCharge;
    }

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
     * super(src) must run first, because the parent's fields precede these in the parcel.
     */
    public OrderTotals(Parcel src) {
        super(src);
        breakdown = src.readParcelable(ParcelableMap.class.getClassLoader());
        // Strings read back as "" where null was written, because the writer substitutes empty
        // strings.
        subtotalLabel = src.readString();
        totalLabel = src.readString();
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
        // The parent's data must be written first to match the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        if (breakdown != null) {
            dest.writeParcelable(breakdown, flags);
        } else {
            // An empty map stands in for null so the reader always finds a parcelable here.
            dest.writeParcelable(new ParcelableMap<String, String>(), flags);
        }


        dest.writeString(subtotalLabel != null ? subtotalLabel : "");
        dest.writeString(totalLabel != null ? totalLabel : "");
        dest.writeString(shippingCharge != null ? shippingCharge : "");
        dest.writeString(taxAmount != null ? taxAmount : "");
        dest.writeString(discountAmount != null ? discountAmount : "");
        dest.writeString(grandTotalText != null ? grandTotalText : "");
        dest.writeString(payableAmount != null ? payableAmount : "");
    }
}
