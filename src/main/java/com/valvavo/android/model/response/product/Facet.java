/*
 * Models one refine filter: its identifiers, display text, numeric bounds, the options currently
 * offered, the full option set, and an enabled flag. Instances are created empty, copied from
 * another Facet, or rebuilt from a Parcel in the order writeToParcel writes them. Helper methods
 * compare value lists with another facet, collect or join the selected options, and classify the
 * facet by its facetId.
 */
package com.valvavo.android.model.response.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Facet implements Parcelable {
    /**
     * note, url, minQty and maxQty are set only through their setters; they are neither parceled
     * nor carried over by the copy constructor.
     */
    private String note;
    private String url;
    private int maxQty;
    private int minQty;
    /**
     * Rebuilds each instance through the Parcel constructor, whose reads mirror writeToParcel.
     */
    public static final Creator CREATOR = new Creator() {
        public Facet createFromParcel(Parcel source) {
            return new Facet(source);
        }

        public Facet[] newArray(int size) {
            return new Facet[size];
        }
    };
    private int sortOrder;
    private String slug;
    private String name;
    private String code;
    private String facetId;
    private String displayName;
    private String type;
    /**
     * These start at -1 and keep that value until set or read from a parcel. position is never
     * parceled or copied, so copies and unparceled facets have -1 there.
     */
    private int minValue = -1;
    private int maxValue = -1;
    private int position = -1;
    private ArrayList<String> values;
    private String label;
    private int productCount = -1;
    private int displayOrder = -1;
    private ArrayList<MapRes> options;
    private ArrayList<MapRes> allOptions;
    private boolean enabled = false;

    /**
     * Starts with empty lists so getOptions, getAllOptions and getValues return non-null lists on
     * a new facet.
     */
    public Facet() {
        options = new ArrayList<MapRes>();
        allOptions = new ArrayList<MapRes>();
        values = new ArrayList<String>();
    }

    /**
     * Resets the same defaults as the field initializers, then reads the seven strings, both
     * option lists, five ints, the value list and the enabled flag in writeToParcel's order.
     */
    public Facet(Parcel parcel) {
        minValue = -1;
        maxValue = -1;
        position = -1;
        values = new ArrayList<String>();
        productCount = -1;
        displayOrder = -1;
        options = new ArrayList<>();
        allOptions = new ArrayList<>();
        enabled = false;

        // The array length must stay at seven on both sides, since Parcel.readStringArray into an
        // existing array throws on a length mismatch. Strings that were null were written as
        // empty, so they come back empty.
        String[] attributes = new String[7];
        parcel.readStringArray(attributes);
        name = attributes[0];
        slug = attributes[1];
        code = attributes[2];
        facetId = attributes[3];
        displayName = attributes[4];
        type = attributes[5];
        label = attributes[6];

        options = new ArrayList<MapRes>();
        parcel.readTypedList(options, MapRes.CREATOR);

        allOptions = new ArrayList<MapRes>();
        parcel.readTypedList(allOptions, MapRes.CREATOR);
        displayOrder = parcel.readInt();
        sortOrder = parcel.readInt();
        productCount = parcel.readInt();
        minValue = parcel.readInt();
        maxValue = parcel.readInt();
        parcel.readStringList(values);
        // enabled travels as an int: 1 means true and anything else means false.
        int temp = parcel.readInt();
        enabled = (temp == 1);
    }

    /**
     * Copies values into new String objects, and passes each entry of options and allOptions
     * through the MapRes copy constructor rather than adding the same object. A null source leaves
     * the defaults in place, and position is always -1 afterwards.
     */
    public Facet(Facet facet) {
        minValue = -1;
        maxValue = -1;
        position = -1;
        values = new ArrayList<String>();
        productCount = -1;
        displayOrder = -1;
        options = new ArrayList<MapRes>();
        allOptions = new ArrayList<MapRes>();
        enabled = false;
        if (facet != null) {
            values = new ArrayList<String>();
            for (int i = 0; i < facet.getValues().size(); i++) {
                values.add(new String(facet.getValues().get(i)));
            }
            label = facet.getLabel();
            name = facet.getName();
            slug = facet.getSlug();
            code = facet.getCode();
            facetId = facet.getFacetId();
            displayName = facet.getDisplayName();
            type = facet.getType();
            displayOrder = facet.getDisplayOrder();
            for (int i = 0; i < facet.getOptions().size(); i++) {
                options.add(new MapRes(facet.getOptions().get(i)));
            }
            for (int i = 0; i < facet.getAllOptions().size(); i++) {
                allOptions.add(new MapRes(facet.getAllOptions().get(i)));
            }
            sortOrder = facet.sortOrder;
            productCount = facet.productCount;
            minValue = facet.getMinValue();
            maxValue = facet.getMaxValue();
            enabled = facet.isEnabled();
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<MapRes> getAllOptions() {
        return allOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null entries among the seven strings are written as empty strings. The order of the lists
     * and ints here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] attributes = new String[7];
        attributes[0] = name == null ? "" : name;
        attributes[1] = slug == null ? "" : slug;
        attributes[2] = code == null ? "" : code;
        attributes[3] = facetId == null ? "" : facetId;
        attributes[4] = displayName == null ? "" : displayName;
        attributes[5] = type == null ? "" : type;
        attributes[6] = label == null ? "" : label;
        dest.writeStringArray(attributes);
        dest.writeTypedList(options);
        dest.writeTypedList(allOptions);
        dest.writeInt(displayOrder);
        dest.writeInt(sortOrder);
        dest.writeInt(productCount);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeStringList(values);
        int temp = enabled ? 1 : 0;
        dest.writeInt(temp);
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFacetId() {
        return facetId;
    }

    public void setFacetId(String facetId) {
        this.facetId = facetId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<MapRes> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<MapRes> options) {
        this.options = options;
    }

    /**
     * Null-safe, case-insensitive match of facetId against a fixed id.
     */
    public boolean isColorFamilyFacet() {
        if (facetId != null) {
            return facetId.equalsIgnoreCase("facet_color_family");
        } else {
            return false;
        }
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns false when both value lists have the same size and every value of the other facet is
     * found in this one, in any order. For example, [a,b] against [b,a] gives false, and [a]
     * against [a,b] gives true. Duplicates are not counted, so this [a,b] against other [a,a]
     * gives false. The argument must be non-null.
     */
    public boolean differsFrom(Facet facet) {
        if (facet.getValues().size() == this.getValues().size()) {
            for (int i = 0; i < facet.getValues().size(); i++) {
                if (!this.getValues().contains(facet.getValues().get(i))) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Collects getValue() of each selected entry in options, in list order; allOptions is not
     * consulted. Returns an empty list when nothing is selected.
     */
    public ArrayList<String> getSelectedValues() {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (MapRes res : this.options) {
            if (res.isSelected()) {
                arrayList.add(res.getValue());
            }
        }
        return arrayList;
    }

    /**
     * Appends each selected option's label followed by the token, then removes the final token.
     */
    public StringBuffer joinSelectedOptions(String token) {
        StringBuffer sbf = new StringBuffer();
        for (MapRes res : this.options) {
            if (res.isSelected()) {
                sbf.append(res.getLabel()).append(token);
            }
        }
        int length = sbf.length();
        if (length > 0) {
            // Drops the trailing token. For example, with token ", " and labels Red and Blue, the
            // buffer "Red, Blue, " of length 11 is cut to 9, giving "Red, Blue".
            sbf.setLength(length - token.length());
        } else {
            // Returns null rather than an empty buffer when no option is selected, or when every
            // selected label and the token are empty.
            sbf = null;
        }
        return sbf;
    }

    /**
     * Case-sensitive substring test, so any facetId containing "size" counts. Unlike
     * isColorFamilyFacet, this requires facetId to be non-null.
     */
    public boolean isSizeFacet() {
        return facetId.contains("size");
    }

    /**
     * Case-insensitive exact match; facetId must be non-null here.
     */
    public boolean isBrandFacet() {
        return facetId.equalsIgnoreCase("facet_brand");
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public void setMinQty(int minQty) {
        this.minQty = minQty;
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }
}
