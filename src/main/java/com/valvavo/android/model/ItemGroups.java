/*
 * Groups product items into a primary list, a secondary list and one selected item, and carries
 * them between components as a Parcelable. Only those three fields are written and read, in the
 * order primary list, secondary list, selected item. The catalog, offers, generic, default,
 * sale-timer and raw item fields are not part of the parcel.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ItemGroups implements Parcelable {
    private ProductItem defaultItem;
    private ArrayList items;
    private ProductItem saleTimerItem;
    private ProductItem generic;
    private List<ProductItem> offers;
    private List<ProductItem> catalog;

    /**
     * Reads in the same order that writeToParcel writes. A change to one side needs the same
     * change on the other.
     */
    protected ItemGroups(Parcel in) {
        primaryItems = in.createTypedArrayList(ProductItem.CREATOR);
        secondaryItems = in.createTypedArrayList(ProductItem.CREATOR);
        // The ProductItem class loader lets readParcelable resolve the stored class; a null
        // selected item comes back as null.
        selectedItem = in.readParcelable(ProductItem.class.getClassLoader());
    }

    public static final Creator<ItemGroups> CREATOR = new Creator<ItemGroups>() {
        @Override
        public ItemGroups createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        // fromParcel and createArray are private helpers that createFromParcel and newArray
        // delegate to.
        private ItemGroups fromParcel(Parcel in) {
            return new ItemGroups(in);
        }

        @Override
        public ItemGroups[] newArray(int size) {
            return createArray(size);
        }

        private ItemGroups[] createArray(int size) {
            return new ItemGroups[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(primaryItems);
        dest.writeTypedList(secondaryItems);
        dest.writeParcelable(selectedItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These three are the only fields that cross a Parcel, even though they are declared after the
     * parcel code.
     */
    private List<ProductItem> primaryItems;
    private List<ProductItem> secondaryItems;
    private ProductItem selectedItem;

    public ItemGroups() {
    }

    public List<ProductItem> getPrimaryItems() {
        return primaryItems;
    }

    public void setPrimaryItems(List<ProductItem> primaryItems) {
        this.primaryItems = primaryItems;
    }

    public List<ProductItem> getSecondaryItems() {
        return secondaryItems;
    }

    public void setSecondaryItems(List<ProductItem> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

    public ProductItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ProductItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setCatalog(List<ProductItem> catalog) {
        this.catalog = catalog;
    }

    public void setOffers(List<ProductItem> offers) {
        this.offers = offers;
    }

    public void setGeneric(ProductItem generic) {
        this.generic = generic;
    }

    public ProductItem getSaleTimerItem() {
        return saleTimerItem;
    }

    public ArrayList getItems() {
        return items;
    }

    public ProductItem getDefaultItem() {
        return defaultItem;
    }
}
