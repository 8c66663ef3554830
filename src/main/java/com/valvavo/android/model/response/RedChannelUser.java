/*
 * Holds a code and a name for a user and carries both through a Parcel, code first and then name.
 * Only the name has a getter.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RedChannelUser implements Parcelable {
  private String code;
  private String name;

  public String getName() {
    return name;
  }

  @Override public int describeContents() {
    return 0;
  }

  public RedChannelUser() {

  }

  public RedChannelUser(Parcel parcel) {
    this.code = parcel.readString();
    this.name = parcel.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Null becomes an empty string, so a copy rebuilt from a Parcel never holds null in either
    // field.
    dest.writeString(code == null ? "" : code);
    dest.writeString(name == null ? "" : name);
  }

  public static final Creator CREATOR = new Creator() {

    @Override public RedChannelUser createFromParcel(Parcel source) {
      return new RedChannelUser(source);
    }

    @Override public RedChannelUser[] newArray(int size) {
      return new RedChannelUser[size];
    }
  };
}
