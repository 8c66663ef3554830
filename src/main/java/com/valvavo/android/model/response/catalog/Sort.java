/*
 * Holds the sort choices of a catalog search and records which one is selected, by sort value.
 * getSelectedOption matches selectedSort against the options, falling back to the default
 * "Relevance" when none is set. SearchFilters.buildUrl reads that option to add a sort parameter.
 * The copy constructor gives each holder its own option objects, and the Parcel pair writes a size
 * count in front of the option list.
 */
package com.valvavo.android.model.response.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * Sort Model class
 */
public class Sort implements Parcelable {

  /**
   * This value is used whenever selectedSort is blank or a copied selection is "false"; the Parcel
   * constructor overwrites it with the parceled value.
   */
  private String defaultSort = "Relevance";// default sort option
  private String selectedSort = "";

  private String sortParam = "";

  private boolean expanded;
  private ArrayList<SortOption> sortOptions = new ArrayList<>();

  public Sort(Parcel in) {
    defaultSort = in.readString();
    selectedSort = in.readString();
    sortParam = in.readString();
    expanded = in.readByte() != 0;
    // A size of 0 means no list was written, so readTypedList must be skipped; sortOptions is
    // still set to an empty list.
    int size = in.readInt();
    sortOptions = new ArrayList<>();
    if (size > 0) {
      in.readTypedList(sortOptions, SortOption.CREATOR);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(defaultSort);
    dest.writeString(selectedSort);
    dest.writeString(sortParam);
    dest.writeByte((byte) (expanded ? 1 : 0));
    // A null or empty list is written as size 0 with no list after it, and the reader then skips
    // readTypedList, keeping the two sides in step.
    if (sortOptions != null && !sortOptions.isEmpty()) {
      dest.writeInt(sortOptions.size());
      dest.writeTypedList(sortOptions);
    } else {
      dest.writeInt(0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Sort() {
  }

  public String getSelectedSort() {
    return selectedSort;
  }

  public void setSelectedSort(String selectedSort) {
    this.selectedSort = selectedSort;
  }

  public String getSortParam() {
    return sortParam;
  }

  public void setSortParam(String sortParam) {
    this.sortParam = sortParam;
  }

  public ArrayList<SortOption> getSortOptions() {
    return sortOptions;
  }

  public void setSortOptions(ArrayList<SortOption> sortOptions) {
    this.sortOptions = sortOptions;
  }

  /**
   * Returns the selected sort option
   */
  public SortOption getSelectedOption() {
    // Writes the default into selectedSort, so a blank selection also becomes "Relevance" for
    // later getSelectedSort calls. Matching ignores case, and null is returned when no option has
    // that value.
    if (StringHelper.isBlank(selectedSort)) {
      selectedSort = defaultSort;
    }
    SortOption selected = null;
    for (SortOption option : getAllOptions()) {
      if (option.getSortValue().equalsIgnoreCase(selectedSort)) {
        selected = option;
        break;
      }
    }
    return selected;
  }

  /**
   * Copy constructor
   */
  public Sort(Sort that) {
    // A stored selection of "false" is mapped to the default sort, and a null selection throws
    // here. defaultSort itself is not copied and stays "Relevance".
    if (that.getSelectedSort().equalsIgnoreCase("false")) {
      this.selectedSort = this.defaultSort;
    } else {
      this.selectedSort = that.getSelectedSort();
    }
    this.sortParam = that.getSortParam();
    this.expanded = that.isExpanded();
    if (that.getSortOptions() != null) {
      for (SortOption option : that.getSortOptions()) {
        this.sortOptions.add(new SortOption(option));
      }
    }
  }

  /**
   * Returns all sort options
   */
  public ArrayList<SortOption> getAllOptions() {
    return sortOptions;
  }

  public static final Creator CREATOR = new Creator() {
    @Override
    public Sort createFromParcel(Parcel parcel) {
      return new Sort(parcel);
    }

    @Override
    public Sort[] newArray(int i) {
      return new Sort[i];
    }
  };

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public boolean isExpanded() {
    return expanded;
  }
}
