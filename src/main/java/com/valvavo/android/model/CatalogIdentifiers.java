package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Identifiers of a catalog listing: its attribute filters (gender, unisex, discount, colors, ...),
 * each a list of values, and its filter ids (categories, brands, types, segment, discounted), each
 * a list of options. The listing's request url is built with them.
 */
public class CatalogIdentifiers extends SearchRequest implements Parcelable {

    private HashMap<String, ArrayList<String>> attributes = new HashMap<>();
    private HashMap<String, ArrayList<SizeOption>> filterItems = new HashMap<>();

    public CatalogIdentifiers() {
    }

    /**
     * New maps over the same lists; a null source gives empty identifiers.
     */
    public CatalogIdentifiers(CatalogIdentifiers other) {
        if (other != null) {
            attributes.putAll(other.attributes);
            filterItems.putAll(other.filterItems);
        }
    }

    protected CatalogIdentifiers(Parcel in) {
        attributes = (HashMap<String, ArrayList<String>>) in.readSerializable();
        filterItems = (HashMap<String, ArrayList<SizeOption>>) in.readSerializable();
    }

    public HashMap<String, ArrayList<String>> getAttributes() {
        return attributes;
    }

    public HashMap<String, ArrayList<SizeOption>> getFilterItems() {
        return filterItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(attributes);
        dest.writeSerializable(filterItems);
    }

    public static final Creator<CatalogIdentifiers> CREATOR = new Creator<CatalogIdentifiers>() {
        @Override
        public CatalogIdentifiers createFromParcel(Parcel in) {
            return new CatalogIdentifiers(in);
        }

        @Override
        public CatalogIdentifiers[] newArray(int size) {
            return new CatalogIdentifiers[size];
        }
    };
}
