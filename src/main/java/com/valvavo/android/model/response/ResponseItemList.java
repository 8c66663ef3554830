/*
 * Wraps a list of product items so the whole list can travel in a Parcel. The Parcel constructor
 * and writeToParcel must stay in step: items are written as one typed list and read back through
 * ProductItem's CREATOR.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
public class ResponseItemList implements Parcelable {
    private ArrayList<ProductItem> items;

    public void setItems(ArrayList<ProductItem> items) {
        this.items = items;
    }

    public ResponseItemList() {
    }

    protected ResponseItemList(Parcel in) {
        // Reads the list in the form writeTypedList produced, so a list written as null comes back
        // as null.
        items = in.createTypedArrayList(ProductItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    public static final Creator<ResponseItemList> CREATOR = new Creator<ResponseItemList>() {
        @Override
        public ResponseItemList createFromParcel(Parcel in) {
            return new ResponseItemList(in);
        }

        @Override
        public ResponseItemList[] newArray(int size) {
            return new ResponseItemList[size];
        }
    };

    public ArrayList<ProductItem> getItems() {
        return items;
    }
}
