/*
 * Holds a user id, an advertising id, a map of extra string lists and a map of category lists, and
 * moves them through a Parcel. The copy constructor builds new outer maps but reuses the draft's
 * inner lists. Parceling writes the extras as one serializable value and the categories as a count
 * followed by key and typed-list pairs.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class Identifier implements Parcelable {
    /**
     * Both ids start as empty strings rather than null for a new instance.
     */
    private String userId = "";
    private String advertisingId = "";

    private HashMap<String, ArrayList<String>> extraValues;
    private HashMap<String, ArrayList<IdentifierCategory>> categories = new HashMap<>();

    public Identifier() {
    }

    /**
     * Mirrors writeToParcel: two strings, the serialized extras map, then categorySize key/list
     * pairs read with IdentifierCategory.CREATOR.
     */
    protected Identifier(Parcel in) {
        userId = in.readString();
        advertisingId = in.readString();
        extraValues = (HashMap<String, ArrayList<String>>) in.readSerializable();
        int categorySize = in.readInt();
        categories = new HashMap<>();
        if (categorySize > 0) {
            for (int i = 0; i < categorySize; i++) {
                ArrayList list = new ArrayList<>();
                String key = in.readString();
                in.readTypedList(list, IdentifierCategory.CREATOR);
                // Keys whose list arrives empty are dropped, so such a category does not survive a
                // round trip; for example, {a:[], b:[x]} comes back as {b:[x]}.
                if (list.size() > 0) {
                    categories.put(key, list);
                }
            }
        }
    }

    /**
     * New outer maps are built, but each value list is the same instance as in draft, so editing a
     * list through either object changes both. A null extras map in draft becomes an empty map
     * here.
     */
    public Identifier(Identifier draft) {
        userId = draft.userId;
        advertisingId = draft.advertisingId;
        extraValues = new HashMap<>();
        if (draft.extraValues != null) {
            for (String key : draft.extraValues.keySet()) {
                extraValues.put(key, draft.extraValues.get(key));
            }
        }
        categories = new HashMap<>();
        if (draft.categories != null) {
            for (String key : draft.categories.keySet()) {
                categories.put(key, draft.categories.get(key));
            }
        }
    }

    public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
        @Override
        public Identifier createFromParcel(Parcel in) {
            return new Identifier(in);
        }

        @Override
        public Identifier[] newArray(int size) {
            return new Identifier[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public HashMap<String, ArrayList<String>> getExtraValues() {
        return extraValues;
    }

    public void setExtraValues(HashMap<String, ArrayList<String>> extraValues) {
        this.extraValues = extraValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(advertisingId);
        dest.writeSerializable(extraValues);
        // A null categories map is written as a count of 0, which the reader turns into an empty
        // map.
        int size = 0;
        if (categories != null) {
            size = categories.keySet().size();
        }
        dest.writeInt(size);
        if (size > 0) {
            // Each key is followed immediately by its list, matching the read loop's key-then-list
            // order.
            for (String key : categories.keySet()) {
                dest.writeString(key);
                dest.writeTypedList(categories.get(key));
            }
        }
    }

    public HashMap<String, ArrayList<IdentifierCategory>> getCategories() {
        return categories;
    }

    public void setCategories(HashMap<String, ArrayList<IdentifierCategory>> categories) {
        this.categories = categories;
    }
}
