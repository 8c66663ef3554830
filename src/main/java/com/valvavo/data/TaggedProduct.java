/*
 * Product2 subtype that adds a list of string tags and a long duration, both carried through a
 * Parcel after the base fields.
 */
package com.valvavo.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TaggedProduct extends Product2 implements Parcelable {
    private List<String> tags;
    private long duration;

    public TaggedProduct() {
        tags = new ArrayList<>();
        // Default for new instances only; the Parcel constructor takes duration from the Parcel
        // instead.
        duration = 500;
    }


    protected TaggedProduct(Parcel in) {
        super(in);
        // createStringArrayList pairs with writeStringList in writeToParcel, and tags come before
        // duration in both.
        tags = in.createStringArrayList();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(tags);
        dest.writeLong(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns the live list, so edits made through it change this product's tags.
     */
    public List<String> getTags() {
        return tags;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void clearTags() {
        tags.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TaggedProduct> CREATOR = new Parcelable.Creator<TaggedProduct>() {
        @Override
        public TaggedProduct createFromParcel(Parcel in) {
            return new TaggedProduct(in);
        }

        @Override
        public TaggedProduct[] newArray(int size) {
            return new TaggedProduct[size];
        }
    };
}
