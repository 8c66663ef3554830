/*
 * Stores named long timestamps in a string-keyed map and carries them across Android Parcels. The
 * parcel holds a count followed by that many key/value pairs. writeToParcel writes them, and the
 * Parcel constructor, which CREATOR calls, reads them back in the same order.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TimestampInfo implements Parcelable {

    private HashMap<String, Long> timestamps;

    public TimestampInfo() {
        this.timestamps = new HashMap<String, Long>(8);
    }

    public TimestampInfo(Parcel in) {
        this.timestamps = new HashMap<String, Long>(8);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Reads the key, then the value, for each entry, matching the order writeToParcel
            // uses. A key that repeats keeps its last value.
            timestamps.put(in.readString(), in.readLong());
        }
    }

    /** Stores timestamp in object. **/
    public void setTimestamp(String type, Long value) {
        timestamps.put(type, value);
    }

    /** Returns timestamp stored in object. Returns 0 if not found. **/
    public long getTimestamp(String type) {
        // A key that was never set gives 0, the same as a stored 0L, so use hasTimestamp to tell
        // the two apart.
        return timestamps.get(type) == null ? 0 : timestamps.get(type);
    }

    public boolean hasTimestamp(String type) {
        return timestamps.containsKey(type);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int i) {
        int size = timestamps.size();
        // The count goes first so the reader knows how many pairs follow. An empty map writes only
        // the 0.
        parcel.writeInt(size);
        if (size > 0) {
            for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeLong(entry.getValue());
            }
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override public TimestampInfo createFromParcel(Parcel parcel) {
            return new TimestampInfo(parcel);
        }

        @Override public TimestampInfo[] newArray(int i) {
            return new TimestampInfo[i];
        }
    };
}
