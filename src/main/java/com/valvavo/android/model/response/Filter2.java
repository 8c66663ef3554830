package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.catalog.RefineAttribute;

import java.util.ArrayList;

/**
 * Filter state of a listing as the refine screen's fragments edit it: the facets (attributes),
 * the category facet, and the price range ("min-max") with its bounds. It is parcelled so a
 * fragment can keep it across recreation.
 */
public class Filter2 implements Parcelable {
    private int maxPrice;
    private int minPrice;
    private String priceRange;
    private ArrayList<RefineAttribute> attributes = new ArrayList<>();
    private RefineAttribute categoryFacet;

    public Filter2() {
    }

    protected Filter2(Parcel in) {
        maxPrice = in.readInt();
        minPrice = in.readInt();
        priceRange = in.readString();
        in.readTypedList(attributes, RefineAttribute.CREATOR);
        categoryFacet = in.readParcelable(RefineAttribute.class.getClassLoader());
    }

    public RefineAttribute getCategoryFacet() {
        return categoryFacet;
    }

    public ArrayList<RefineAttribute> getAttributes() {
        return attributes;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxPrice);
        dest.writeInt(minPrice);
        dest.writeString(priceRange);
        dest.writeTypedList(attributes);
        dest.writeParcelable(categoryFacet, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Filter2> CREATOR = new Creator<Filter2>() {
        @Override
        public Filter2 createFromParcel(Parcel in) {
            return new Filter2(in);
        }

        @Override
        public Filter2[] newArray(int size) {
            return new Filter2[size];
        }
    };

    /**
     * A value of one of the filters.
     */
    public static class FilterOption extends com.valvavo.android.model.response.catalog.FilterOption {
    }
}
