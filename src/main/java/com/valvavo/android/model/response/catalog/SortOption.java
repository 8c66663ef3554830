/*
 * Describes one sort choice of a catalog search by name, label, sort value, order and key. Sort
 * matches its sortValue against the selected sort, ignoring case, and SearchFilters puts that
 * value into the catalog URL.
 */
package com.valvavo.android.model.response.catalog;

import android.os.Parcel;
import android.os.Parcelable;

public class SortOption implements Parcelable {
    private String sortKey;
  /**
   * These four fields start empty rather than null, so an option built with the no-arg constructor
   * returns "" from their getters until set; sortKey starts null.
   */
  private String sortName = "";
  private String sortLabel = "";
  private String sortValue = "";
  private String sortOrder = "";

  /**
   * Expects the five strings written by writeToParcel, in the same order.
   */
  public SortOption(Parcel in) {
    sortName = in.readString();
    sortLabel = in.readString();
    sortValue = in.readString();
    sortOrder = in.readString();
    sortKey = in.readString();
  }

  /**
   * Copies each field from source; the Strings are shared, which keeps the copy independent
   * because Strings are immutable.
   */
  public SortOption(SortOption source) {
    this.sortName = source.sortName;
    this.sortLabel = source.sortLabel;
    this.sortValue = source.sortValue;
    this.sortOrder = source.sortOrder;
    this.sortKey = source.sortKey;
  }

  public String getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
  }

  public String getSortName() {
    return sortName;
  }

  public void setSortName(String sortName) {
    this.sortName = sortName;
  }

  public String getSortLabel() {
    return sortLabel;
  }

  public void setSortLabel(String sortLabel) {
    this.sortLabel = sortLabel;
  }

  public String getSortValue() {
    return sortValue;
  }

  public void setSortValue(String sortValue) {
    this.sortValue = sortValue;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Null fields other than sortKey are written as empty strings, so a parceled copy never holds null in them.
    dest.writeString(sortName != null ? sortName : "");
    dest.writeString(sortLabel != null ? sortLabel : "");
    dest.writeString(sortValue != null ? sortValue : "");
    dest.writeString(sortOrder != null ? sortOrder : "");
    dest.writeString(sortKey);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator CREATOR = new Creator() {
    @Override
    public SortOption createFromParcel(Parcel parcel) {
      return new SortOption(parcel);
    }

    @Override
    public SortOption[] newArray(int i) {
      return new SortOption[i];
    }
  };

  public SortOption() {
  }

    public String getSortKey() {
        return sortKey;
    }
}
