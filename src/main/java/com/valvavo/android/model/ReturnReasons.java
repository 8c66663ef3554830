/*
 * Maps each return reason key to a list of sub-reason strings. The map is filled from a JSON
 * object through SwitchStorage.ObjectConvertible, or rebuilt from a Parcel. On the Parcel, the
 * entry count is written first, then a key and its string list for each entry. A count of 0 reads
 * back as a null map, so an empty map and a null map both come back as null.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.switchmanager.storage.SwitchStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnReasons implements Parcelable, SwitchStorage.ObjectConvertible {

    private HashMap<String, ArrayList<String>> reasonMapping;

    public ReturnReasons() {
    }

    protected ReturnReasons(Parcel in) {
        super();
        // The count comes first. For example, a map with "damaged" mapped to two strings is
        // written as 1, then "damaged", then the list, and read back into a one-entry map.
        int mapSize = in.readInt();
        if (mapSize > 0) {
            this.reasonMapping = new HashMap<String, ArrayList<String>>(mapSize);
            for (int i = 0; i < mapSize; i++) {
                String key = in.readString();
                ArrayList<String> value = in.createStringArrayList();
                reasonMapping.put(key, value);
            }
        } else {
            this.reasonMapping = null;
        }
    }

    public HashMap<String, ArrayList<String>> getReasonMapping() {
        return reasonMapping;
    }

    public void setReasonMapping(HashMap<String, ArrayList<String>> reasonMapping) {
        this.reasonMapping = reasonMapping;
    }

    @Override
    public void convertToObject(JSONObject jObj) {
        // The new map replaces the old one only when jObj is non-null. A null object leaves the
        // current mapping as it was.
        HashMap<String,ArrayList<String>> mapping = new HashMap<String, ArrayList<String>>();
        if(jObj!=null) {
            Iterator<String> keys = jObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ArrayList<String> values = new ArrayList<String>();
                // optJSONArray gives null when the value is missing or not an array; the loop
                // guard then leaves that key with an empty list.
                JSONArray params = jObj.optJSONArray(key);
                for (int i = 0; params != null && i < params.length(); i++) {
                    // optString turns each element into text, so numbers in the array arrive as
                    // their string form.
                    values.add(params.optString(i));
                }
                mapping.put(key, values);
            }
            setReasonMapping(mapping);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.reasonMapping != null) {
            final Set<Map.Entry<String, ArrayList<String>>> entries = this.reasonMapping.entrySet();
            // HashMap iteration order is not fixed, but the reader rebuilds a map, so the order of
            // entries does not matter.
            dest.writeInt(entries.size());
            for (Map.Entry<String, ArrayList<String>> entry : entries) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        } else {
            // A null map is written as count 0, the same as an empty map.
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReturnReasons> CREATOR = new Creator<ReturnReasons>() {
        public ReturnReasons fromParcel(Parcel in) {
            return new ReturnReasons(in);
        }

        @Override
        public ReturnReasons createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public ReturnReasons[] createArray(int size) {
            return new ReturnReasons[size];
        }

        @Override
        public ReturnReasons[] newArray(int size) {
            return createArray(size);
        }
    };
}
