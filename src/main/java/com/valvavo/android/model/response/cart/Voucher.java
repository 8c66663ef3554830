/*
 * Describes one voucher offered on a cart: its code, texts, validity window, type, value, a
 * quantity and three status flags. It moves across Android Parcels. writeToParcel writes six
 * strings, one int, three bytes and two more strings in a fixed order, and the Parcel constructor
 * reads them back in that order. VoucherCoupons carries a list of these. Every string is written
 * with "" for null, so after a round trip no string field is null.
 */
package com.valvavo.android.model.response.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher implements Parcelable {

    private String voucherCode;
    private String description;
    private String validFrom;
    private String validTill;
    private String type;
    private String value;

    /**
     * On a Voucher built with the no-arg constructor, quantity starts at 0 and the three flags
     * start false until set.
     */
    private int quantity;
    private boolean applied;
    private boolean expired;
    private boolean redeemable;
    private String name;
    private String message;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean getApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean getExpired() {
        return expired;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }

    public boolean getRedeemable() {
        return redeemable;
    }

    public Voucher() {

    }

    /**
     * Reads in the exact write order: code, description, validFrom, validTill, type, value,
     * quantity, the three flags, name, message. Each flag is true for any non-zero byte, and since
     * writeToParcel writes only 1 or 0, each flag keeps its value.
     */
    public Voucher(Parcel in) {
        voucherCode = in.readString();
        description = in.readString();
        validFrom = in.readString();
        validTill = in.readString();
        type = in.readString();
        value = in.readString();
        quantity = in.readInt();
        applied = in.readByte() != 0;
        expired = in.readByte() != 0;
        redeemable = in.readByte() != 0;
        name = in.readString();
        message = in.readString();
    }

    /**
     * Returns 0 because only strings, an int and bytes are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel goes through read to the Parcel constructor. readList in VoucherCoupons
     * finds this field to rebuild each Voucher.
     */
    public static final Creator CREATOR = new Creator() {

        public Voucher read(Parcel source) {
            return new Voucher(source);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }

        @Override
        public Voucher createFromParcel(Parcel source) {
            return read(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voucherCode != null ? voucherCode : "");
        dest.writeString(description != null ? description : "");
        dest.writeString(validFrom != null ? validFrom : "");
        dest.writeString(validTill != null ? validTill : "");
        dest.writeString(type != null ? type : "");
        dest.writeString(value != null ? value : "");
        dest.writeInt(quantity);
        // Each boolean goes out as one byte, 1 for true and 0 for false, in the order applied,
        // expired, redeemable. The constructor reads them in that order.
        dest.writeByte((byte) (applied ? 1 : 0));
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeByte((byte) (redeemable ? 1 : 0));
        dest.writeString(name != null ? name : "");
        dest.writeString(message != null ? message : "");
    }
}
