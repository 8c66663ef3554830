/*
 * Groups a cart's vouchers with an applicability flag and a coupon code and moves them across
 * Android Parcels. writeList tags each Voucher with its class, and readList uses Voucher's class
 * loader to find Voucher.CREATOR. The flag travels as one byte. The code is written unchanged, so
 * a null code reads back null.
 */
package com.valvavo.android.model.response.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VoucherCoupons implements Parcelable {

    private ArrayList<Voucher> vouchers;
    private boolean applicable;
    private String couponCode;


    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setApplicable(boolean applicable) {
        this.applicable = applicable;
    }

    public boolean getApplicable() {
        return applicable;
    }

    public void setVouchers(ArrayList<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public ArrayList<Voucher> getVouchers() {
        return vouchers;
    }

    public VoucherCoupons() {

    }

    /**
     * Builds a fresh list before reading, so an unparceled instance never returns null from
     * getVouchers. The order is list, flag, code, matching writeToParcel.
     */
    public VoucherCoupons(Parcel in) {
        vouchers = new ArrayList<Voucher>();
        in.readList(vouchers, Voucher.class.getClassLoader());
        applicable = in.readByte() != 0;
        couponCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {

        public VoucherCoupons read(Parcel source) {
            return new VoucherCoupons(source);
        }

        @Override
        public VoucherCoupons[] newArray(int size) {
            return new VoucherCoupons[size];
        }

        @Override
        public VoucherCoupons createFromParcel(Parcel source) {
            return read(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(vouchers);
        // true is written as 1 and false as 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (applicable ? 1 : 0));
        dest.writeString(couponCode);
    }

}
