/*
 * Bundles the address choices for a return and passes them between components as a Parcelable. It
 * holds a list of ReturnAddress entries, pickup, self-ship, primary, secondary and tertiary
 * addresses, a count, a pincode, a message and a list of RefundMode options. writeToParcel and the
 * Parcel constructor share one fixed order, in which count sits between the secondary and tertiary
 * addresses. A new field must be added at the same position on both sides.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReturnAddressCollection implements Parcelable {

    private ArrayList<ReturnAddress> addresses;
    private ReturnAddress pickupAddress;
    private SelfShipAddress selfShipAddress;
    private ReturnAddress primaryAddress;
    private ReturnAddress secondaryAddress;
    private ReturnAddress tertiaryAddress;
    /**
     * Stored separately from addresses.size(); nothing in this class keeps the two in step.
     */
    private int count = 0;
    private String pincode;
    private ArrayList<RefundMode> refundModes;
    private String message = "";

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each Parcelable element with its class name, which lets readArrayList
        // restore ReturnAddress and RefundMode entries when given a class loader.
        dest.writeList(addresses);
        // writeParcelable records the runtime class, so a null address reads back as null and a
        // SelfShipAddress keeps its own type.
        dest.writeParcelable(pickupAddress, flags);
        dest.writeParcelable(selfShipAddress, flags);
        dest.writeParcelable(primaryAddress, flags);
        dest.writeParcelable(secondaryAddress, flags);
        // Written between secondaryAddress and tertiaryAddress; the constructor reads it at that
        // same point.
        dest.writeInt(count);
        dest.writeParcelable(tertiaryAddress, flags);
        // Null pincode and message are written as "", so a rebuilt copy holds "" rather than null.
        dest.writeString(pincode == null ? "" : pincode);
        dest.writeString(message == null ? "" : message);
        dest.writeList(refundModes);
    }

    public ReturnAddressCollection() {

    }

    public ReturnAddressCollection(Parcel in) {
        addresses = in.readArrayList(ReturnAddress.class.getClassLoader());
        pickupAddress = in.readParcelable(ReturnAddress.class.getClassLoader());
        selfShipAddress = in.readParcelable(SelfShipAddress.class.getClassLoader());
        primaryAddress = in.readParcelable(ReturnAddress.class.getClassLoader());
        secondaryAddress = in.readParcelable(ReturnAddress.class.getClassLoader());
        count = in.readInt();
        tertiaryAddress = in.readParcelable(ReturnAddress.class.getClassLoader());
        pincode = in.readString();
        message = in.readString();
        // ReturnAddress's class loader also serves the RefundMode list; both classes sit in the
        // same package.
        refundModes = in.readArrayList(ReturnAddress.class.getClassLoader());
    }

    public ArrayList<RefundMode> getRefundModes() {
        return refundModes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRefundModes(ArrayList<RefundMode> refundModes) {
        this.refundModes = refundModes;
    }

    public static final Creator CREATOR = new Creator() {

        @Override public ReturnAddressCollection createFromParcel(Parcel source) {
            return new ReturnAddressCollection(source);
        }

        @Override public ReturnAddressCollection[] newArray(int size) {
            return new ReturnAddressCollection[size];
        }
    };

    public void setPickupAddress(ReturnAddress pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public ReturnAddress getPickupAddress() {
        return pickupAddress;
    }

    public void setAddresses(ArrayList<ReturnAddress> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<ReturnAddress> getAddresses() {
        return addresses;
    }

    public void setSelfShipAddress(SelfShipAddress selfShipAddress) {
        this.selfShipAddress = selfShipAddress;
    }

    public SelfShipAddress getSelfShipAddress() {
        return selfShipAddress;
    }

    public ReturnAddress getPrimaryAddress() {
        return primaryAddress;
    }

    /**
     * Accepts a ReturnAddress or any subclass. The field keeps the static type ReturnAddress,
     * which is what getPrimaryAddress returns.
     */
    public <T extends ReturnAddress> void setPrimaryAddress(T primaryAddress) {
        this.primaryAddress = primaryAddress;
    }

    public ReturnAddress getSecondaryAddress() {
        return secondaryAddress;
    }

    public void setSecondaryAddress(ReturnAddress secondaryAddress) {
        this.secondaryAddress = secondaryAddress;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ReturnAddress getTertiaryAddress() {
        return tertiaryAddress;
    }

    public void setTertiaryAddress(ReturnAddress tertiaryAddress) {
        this.tertiaryAddress = tertiaryAddress;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }


}
