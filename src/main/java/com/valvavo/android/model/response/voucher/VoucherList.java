/*
 * Parcelable page of Voucher items with an enabled flag and a cursor string, sent between Android
 * components as one object. The parcel holds the list, then one byte for the flag, then the
 * cursor, and the Parcel constructor reads them back in that order.
 */
package com.valvavo.android.model.response.voucher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VoucherList implements Parcelable {
    private ArrayList<Voucher> vouchers;
    private boolean enabled;
    private String cursor;

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }


    public String getCursor() {
        return cursor;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVouchers(ArrayList<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public ArrayList<Voucher> getVouchers() {
        return vouchers;
    }

    /**
     * Leaves vouchers and cursor null and enabled false.
     */
    public VoucherList() {

    }

    public VoucherList(Parcel in) {
        // Starts with an empty list for readList to add items into. Voucher's class loader lets
        // each element be rebuilt through Voucher.CREATOR.
        this.vouchers = new ArrayList<>();
        in.readList(this.vouchers, Voucher.class.getClassLoader());
        this.enabled = in.readByte() != 0;
        this.cursor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeList(this.vouchers);
        out.writeByte((byte) (this.enabled ? 1 : 0));
        // The cursor is written without turning null into "", so a null cursor reads back as null.
        out.writeString(this.cursor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public VoucherList createFromParcel(Parcel source) {
            return new VoucherList(source);
        }

        @Override
        public VoucherList[] newArray(int size) {
            return new VoucherList[size];
        }
    };
}
