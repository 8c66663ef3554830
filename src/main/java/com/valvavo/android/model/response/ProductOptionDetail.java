/*
 * Describes one product option, with its name, type, code, label and an integer-keyed map of
 * option values, and carries it across a Parcel. writeToParcel sends a marker before the map and
 * the CREATOR's reader checks it, then both handle the four strings in the same order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ProductOptionDetail implements Parcelable {
    /**
     * Has no getter or setter here; it is reached only through parceling, where null is signalled
     * by the "mapnull" marker.
     */
    private HashMap<Integer, String> options;
    private String name;
    private String type;
    private String code;
    private String label;


    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public ProductOptionDetail createFromParcel(Parcel parcel) {
                    return readFromParcel(parcel);
                }

                @Override
                public ProductOptionDetail[] newArray(int length) {
                    return createArray(length);
                }

                // Builds the object through its setters; options stays null unless the marker read
                // is "mapnotnull".
                public ProductOptionDetail readFromParcel(Parcel parcel) {
                    ProductOptionDetail lvalue = new ProductOptionDetail();
                    String temp = parcel.readString();
                    if (temp.equalsIgnoreCase("mapnotnull")) {
                        // readHashMap rebuilds the entries writeMap stored, Integer keys with
                        // String values, using the given class loader for their types.
                        lvalue.options = parcel.readHashMap(HashMap.class.getClassLoader());
                    }
                    lvalue.setName(parcel.readString());
                    lvalue.setType(parcel.readString());
                    lvalue.setCode(parcel.readString());
                    lvalue.setLabel(parcel.readString());
                    return lvalue;
                }

                public ProductOptionDetail[] createArray(int size) {
                    return new ProductOptionDetail[size];
                }
            };

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // a marker tells the reader whether the option map follows
        if (options == null) {
            dest.writeString("mapnull");
        } else {
            dest.writeString("mapnotnull");
            dest.writeMap(options);
        }
        // These strings may be null; Parcel.readString returns null for them on the other side.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(code);
        dest.writeString(label);
    }
}
