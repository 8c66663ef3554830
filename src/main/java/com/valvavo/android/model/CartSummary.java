/*
 * Carries a cart summary between Android components as a Parcelable: a title, footer, item count,
 * shipping info, a list of filter-option items and a list of codes. The fields are filled through
 * setters. writeToParcel and the parcel constructor walk the fields in one shared order (count,
 * shippingInfo, items, codes, footer, title), and a round trip gives back the same values only
 * while both keep that order.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import java.util.ArrayList;
public class CartSummary implements Parcelable {
    private int count;
    private RefineAttribute shippingInfo;
    private ArrayList<FilterOption> items;
    private ArrayList<String> codes;
    private String footer;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<FilterOption> getItems() {
        return items;
    }

    public RefineAttribute getShippingInfo() {
        return shippingInfo;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    public void setShippingInfo(RefineAttribute shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public void setItems(ArrayList<FilterOption> items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getFooter() {
        return footer;
    }

    public CartSummary() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side alone misreads every
     * following field.
     */
    protected CartSummary(Parcel in) {
        count = in.readInt();
        // Passing RefineAttribute's class loader lets the nested Parcelable's class be resolved
        // when the parcel is unpacked.
        shippingInfo = in.readParcelable(RefineAttribute.class.getClassLoader());
        // Lists written with writeTypedList or writeStringList come back as new ArrayLists, and a
        // list written as null reads back as null.
        items = in.createTypedArrayList(FilterOption.CREATOR);
        codes = in.createStringArrayList();
        footer = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeParcelable(shippingInfo, flags);
        // Each element is written with FilterOption's own parcelling, so it must match
        // FilterOption.CREATOR, which the constructor uses to read it back.
        dest.writeTypedList(items);
        dest.writeStringList(codes);
        dest.writeString(footer);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CartSummary> CREATOR = new Creator<CartSummary>() {
        @Override
        public CartSummary createFromParcel(Parcel in) {
            return new CartSummary(in);
        }

        @Override
        public CartSummary[] newArray(int size) {
            return new CartSummary[size];
        }
    };
}
