/*
 * Extends the account Address with return-specific fields: a reference id, a label, a default
 * flag, landmark2, alternatePhone2, instructions, and an address type and label that start as
 * DELIVERY and HOME. writeToParcel lets the superclass write first and then appends its own
 * fields. The Parcel constructor calls super(in) before reading those fields, so the order must
 * match on both sides. Equality and hash code depend only on referenceId.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.AddressLabel;
import com.valvavo.android.config.AddressType;
import com.valvavo.android.model.response.account.Address;

public class ReturnAddress extends Address implements Parcelable {

  private String referenceId;
  private String label;
  private boolean defaultFlag;
  private String landmark2;
  private String alternatePhone2;
  private String instructions;
  private AddressType addressType = AddressType.DELIVERY;
  private AddressLabel addressLabel = AddressLabel.HOME;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // referenceId is written as held, while the other strings below turn null into "".
    dest.writeString(referenceId);
    dest.writeString(label == null ? "" : label);
    // The flag travels as a single byte, 1 or 0; the constructor treats any non-zero byte as true.
    dest.writeByte((byte) (defaultFlag ? 1 : 0));
    dest.writeString(landmark2 == null ? "" : landmark2);
    dest.writeString(alternatePhone2 == null ? "" : alternatePhone2);
    dest.writeString(instructions == null ? "" : instructions);
    // Enums travel as their getValue strings and are restored with fromValue, so neither enum
    // field may be null when writing.
    dest.writeString(addressType.getValue());
    dest.writeString(addressLabel.getValue());
  }

  public ReturnAddress() {

  }

  public ReturnAddress(Parcel in) {
    // Must come first, because Address data precedes these fields in the Parcel.
    super(in);
    referenceId = in.readString();
    label = in.readString();
    defaultFlag = in.readByte() != 0;
    landmark2 = in.readString();
    alternatePhone2 = in.readString();
    instructions = in.readString();

    addressType = AddressType.fromValue(in.readString());
    addressLabel = AddressLabel.fromValue(in.readString());
  }

  public static final Creator CREATOR = new Creator() {

    @Override public ReturnAddress createFromParcel(Parcel source) {
      return new ReturnAddress(source);
    }

    @Override public ReturnAddress[] newArray(int size) {
      return new ReturnAddress[size];
    }
  };

  public void setLandmark2(String landmark2) {
    this.landmark2 = landmark2;
  }

  public void setAlternatePhone2(String alternatePhone2) {
    this.alternatePhone2 = alternatePhone2;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setInstructions(String instructions) {
    this.instructions = instructions;
  }

  public boolean isDefault() {
    return defaultFlag;
  }

  public void setDefault(boolean defaultFlag) {
    this.defaultFlag = defaultFlag;
  }

  public AddressLabel getAddressLabel() {
    return addressLabel;
  }

  public void setAddressLabel(AddressLabel addressLabel) {
    this.addressLabel = addressLabel;
  }

  public AddressType getAddressType() {
    return addressType;
  }

  public void setAddressType(AddressType addressType) {
    this.addressType = addressType;
  }

  public String getReferenceId() {
    return referenceId;
  }

  public void setReferenceId(String referenceId) {
    this.referenceId = referenceId;
  }

  /**
   * Equal only when both sides have a non-null referenceId and the ids match. An address without
   * an id therefore equals nothing, not even itself.
   */
  @Override public boolean equals(Object o) {
    if (o instanceof ReturnAddress) {
      ReturnAddress address = (ReturnAddress) o;
      if (referenceId != null && address.getReferenceId() != null) {
        return referenceId.equals(address.getReferenceId());
      }
    }
    return false;
  }

  /**
   * Kept consistent with equals: only referenceId feeds the hash, and a null id gives 0.
   */
  @Override public int hashCode() {
    return referenceId != null ? referenceId.hashCode() : 0;
  }
}
