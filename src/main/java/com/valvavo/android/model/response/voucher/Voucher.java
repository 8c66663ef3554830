/*
 * Parcelable voucher row model that Android components can pass to each other. Getters and setters
 * hold display text, a usage count and three flags, and an int code picks the VoucherType. The
 * no-arg constructor sets every string to "" and the type to NORMAL. The Parcel constructor and
 * writeToParcel move seventeen values, and both must use the same fixed order. A null string is
 * written as "", so a voucher rebuilt from a parcel has no null strings.
 */
package com.valvavo.android.model.response.voucher;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher implements Parcelable {
    /**
     * No getter or setter in this class touches code or note; the constructors set them and the
     * parcel carries them.
     */
    private String code;
    private String subtitle;
    private String brand;
    private String category;
    private String expiry;
    private String amount;
    private String footer;
    private String description;
    private int usageCount;
    private boolean active;
    private boolean used;
    private boolean valid;
    private String message;
    /**
     * Can be null, because setVoucherType and the Parcel constructor both go through
     * getVoucherTypeFromVal.
     */
    private VoucherType voucherType;
    private String label;
    private String note;
    private String value;

    public String getValue() {
        return value;
    }

    public VoucherType getVoucherType() {
        return voucherType;
    }

    /**
     * Takes the int code rather than the enum: 3 gives BANKCOUPON and 2 gives NORMAL.
     */
    public void setVoucherType(int type) {
        this.voucherType = VoucherType.getVoucherTypeFromVal(type);
    }

    /**
     * Each constant keeps an int code, which writeToParcel stores and getVoucherTypeFromVal maps
     * back. The numbers in the constant declarations and in the switch must stay equal, or a
     * parcel round trip changes the type.
     */
    public enum VoucherType {
        HEADER_COUPON(0), HEADER(1), NORMAL(2), BANKCOUPON(3);

        private final int type;

        private VoucherType(int mode) {
            this.type = mode;
        }

        // unknown values map to null
        public static VoucherType getVoucherTypeFromVal(int value) {
            switch (value) {
                case 0:
                    return HEADER_COUPON;
                case 1:
                    return HEADER;
                case 2:
                    return NORMAL;
                case 3:
                    return BANKCOUPON;
                default:
                    return null;
            }
        }

        public int getType() {
            return this.type;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isUsed() {
        return used;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Fills every string with "" and the type with NORMAL, so getters on a fresh object return
     * empty text rather than null. The count starts at 0 and the flags at false.
     */
    public Voucher() {
        this.code = "";
        this.subtitle = "";
        this.brand = "";
        this.category = "";
        this.expiry = "";
        this.amount = "";
        this.footer = "";
        this.description = "";
        this.usageCount = 0;
        this.active = false;
        this.used = false;
        this.valid = false;
        this.message = "";
        this.voucherType = VoucherType.NORMAL;
        this.label = "";
        this.note = "";
        this.value = "";
    }

    /**
     * Reads values in the exact order writeToParcel writes them, which is not the order the fields
     * are declared in (code, description, amount, expiry, brand, category and so on). If one side
     * changes alone, every later value lands in the wrong field.
     */
    public Voucher(Parcel in) {
        this.code = in.readString();
        this.description = in.readString();
        this.amount = in.readString();
        this.expiry = in.readString();
        this.brand = in.readString();
        this.category = in.readString();
        this.usageCount = in.readInt();
        // Each flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads as
        // true.
        this.active = in.readByte() != 0;
        this.used = in.readByte() != 0;
        this.valid = in.readByte() != 0;
        this.message = in.readString();
        this.subtitle = in.readString();
        this.label = in.readString();
        // Rebuilds the enum from the int that writeToParcel took from getType, so 1 comes back as
        // HEADER.
        this.voucherType = VoucherType.getVoucherTypeFromVal(in.readInt());
        this.note = in.readString();
        this.value = in.readString();
        this.footer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // A null string goes out as "", so a null subtitle comes back as "" and getTitle then
        // returns "". The flag argument is not read.
        out.writeString(this.code == null ? "" : this.code);
        out.writeString(this.description == null ? "" : this.description);
        out.writeString(this.amount == null ? "" : this.amount);
        out.writeString(this.expiry == null ? "" : this.expiry);
        out.writeString(this.brand == null ? "" : this.brand);
        out.writeString(this.category == null ? "" : this.category);
        out.writeInt(this.usageCount);
        out.writeByte((byte) (this.active ? 1 : 0));
        out.writeByte((byte) (this.used ? 1 : 0));
        out.writeByte((byte) (this.valid ? 1 : 0));
        out.writeString(this.message == null ? "" : this.message);
        out.writeString(this.subtitle == null ? "" : this.subtitle);
        out.writeString(this.label == null ? "" : this.label);
        // The type is stored as its int code, between label and note, matching where the Parcel
        // constructor reads it.
        out.writeInt(this.voucherType.getType());
        out.writeString(this.note == null ? "" : this.note);
        out.writeString(this.value == null ? "" : this.value);
        out.writeString(this.footer == null ? "" : this.footer);
    }

    /**
     * Returning 0 tells Android that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild Voucher objects and arrays from a
     * parcel. createFromParcel hands the parcel to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Voucher createFromParcel(Parcel source) {
            return new Voucher(source);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    /** The row's headline ("Use and Save "), which the coupon parser sets as subtitle. */
    public String getTitle() {
        return subtitle;
    }
}
