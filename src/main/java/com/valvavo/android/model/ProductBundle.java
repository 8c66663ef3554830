/*
 * Carries four ResponseStatusInfo values together as one Parcelable: a header, a list of items, a
 * secondary item and a primary item. Setters fill it. writeToParcel and the parcel constructor
 * walk the fields in one shared order, header, items, secondaryItem, primaryItem. The item list is
 * written element by element using ResponseStatusInfo's own parcelling.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.ResponseStatusInfo;

import java.util.List;

/**
 * The "show me more" options of a catalog product: a header (whose detail names the images), the
 * primary and secondary items, and the selectable options. Passed to ShowMeMoreActivity as a parcel.
 */
public class ProductBundle implements Parcelable {
    private ResponseStatusInfo header;
    private List<ResponseStatusInfo> items;
    private ResponseStatusInfo secondaryItem;
    private ResponseStatusInfo primaryItem;

    public ProductBundle() {
    }

    /**
     * Must read in the same order writeToParcel writes. secondaryItem comes before primaryItem on
     * both sides, so reordering only one side would swap the two items on read.
     */
    protected ProductBundle(Parcel in) {
        header = in.readParcelable(ResponseStatusInfo.class.getClassLoader());
        // createTypedArrayList returns a new ArrayList whatever List type was set, or null if null
        // was written.
        items = in.createTypedArrayList(ResponseStatusInfo.CREATOR);
        secondaryItem = in.readParcelable(ResponseStatusInfo.class.getClassLoader());
        primaryItem = in.readParcelable(ResponseStatusInfo.class.getClassLoader());
    }

    public static final Creator<ProductBundle> CREATOR = new Creator<ProductBundle>() {
        @Override
        public ProductBundle createFromParcel(Parcel source) {
            return new ProductBundle(source);
        }

        @Override
        public ProductBundle[] newArray(int size) {
            return new ProductBundle[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(header, flags);
        dest.writeTypedList(items);
        dest.writeParcelable(secondaryItem, flags);
        dest.writeParcelable(primaryItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ResponseStatusInfo getPrimaryItem() {
        return primaryItem;
    }

    public ResponseStatusInfo getSecondaryItem() {
        return secondaryItem;
    }

    public List<ResponseStatusInfo> getItems() {
        return items;
    }

    public ResponseStatusInfo getHeader() {
        return header;
    }

    public void setHeader(ResponseStatusInfo header) {
        this.header = header;
    }

    /**
     * Stores the given list as is. Its elements go through writeTypedList, and after a parcel
     * round trip the list comes back as an ArrayList.
     */
    public void setItems(List<ResponseStatusInfo> items) {
        this.items = items;
    }

    public void setSecondaryItem(ResponseStatusInfo secondaryItem) {
        this.secondaryItem = secondaryItem;
    }

    public void setPrimaryItem(ResponseStatusInfo primaryItem) {
        this.primaryItem = primaryItem;
    }
}
