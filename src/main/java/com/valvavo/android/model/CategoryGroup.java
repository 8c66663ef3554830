/*
 * Holds one group of products for display: a title, a footer, an enabled switch and two product
 * lists, plus selection, option, item and refund fields that are set from outside. Only enabled,
 * title, the summary list, the tile list and footer go through the Parcel, in that order, and the
 * Parcel constructor reads them back in the same order. The other fields come back null after a
 * round trip. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.valvavo.android.model;

import com.valvavo.android.model.response.FilterOption;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.response.ProductSummary;
import com.valvavo.android.model.response.ProductTile;

import java.util.ArrayList;

public class CategoryGroup implements Parcelable {
    private String refundModes;
    private String selectedName;
    private String selectedKey;
    private ArrayList<ProductSummary> options;
    private ArrayList<FilterOption> items;

    private String title;
    /**
     * Starts true, so a group built with the no-arg constructor counts as enabled until told
     * otherwise.
     */
    private boolean enabled = true;

    /**
     * Both lists start empty, so their getters return a non-null list until a setter stores null.
     */
    private ArrayList<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
    private ArrayList<ProductTile> productTiles = new ArrayList<ProductTile>();

    private String footer;

    public CategoryGroup() {
    }

    public CategoryGroup(Parcel in) {
        super();
        // enabled travels as the text "true" or "false". The compare ignores case, so any other
        // string, null included, reads back as false.
        this.enabled = "true".equalsIgnoreCase(in.readString());
        this.title = in.readString();

        // readTypedList fills a list it is given, so a fresh one is created first rather than
        // reusing whatever the field held.
        productSummaries = new ArrayList<ProductSummary>();
        in.readTypedList(productSummaries, ProductSummary.CREATOR);

        productTiles = new ArrayList<ProductTile>();
        in.readTypedList(productTiles, ProductTile.CREATOR);

        footer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor exactly; reordering or adding a write
        // here without the matching read shifts every later field.
        dest.writeString(this.enabled ? "true" : "false");
        dest.writeString(this.title);
        dest.writeTypedList(this.productSummaries);
        dest.writeTypedList(this.productTiles);
        dest.writeString(this.footer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared with the raw Creator type; fromParcel and createArray are plain helpers that
     * createFromParcel and newArray delegate to.
     */
    public static final Creator CREATOR = new Creator<CategoryGroup>() {
        public CategoryGroup fromParcel(Parcel in) {
            return new CategoryGroup(in);
        }

        @Override
        public CategoryGroup createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public CategoryGroup[] createArray(int size) {
            return new CategoryGroup[size];
        }

        @Override
        public CategoryGroup[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ProductSummary> getProductSummaries() {
        return productSummaries;
    }

    public void setProductSummaries(ArrayList<ProductSummary> productSummaries) {
        this.productSummaries = productSummaries;
    }

    public ArrayList<ProductTile> getProductTiles() {
        return productTiles;
    }

    public void setProductTiles(ArrayList<ProductTile> productTiles) {
        this.productTiles = productTiles;
    }

    public void setItems(ArrayList<FilterOption> items) {
        this.items = items;
    }

    public ArrayList<ProductSummary> getOptions() {
        return options;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public void setOptions(ArrayList<ProductSummary> options) {
        this.options = options;
    }

    public void setRefundModes(String refundModes) {
        this.refundModes = refundModes;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }
}
