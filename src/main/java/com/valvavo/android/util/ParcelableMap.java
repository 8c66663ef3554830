package com.valvavo.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ParcelableMap<K, V> implements Parcelable {

    /**
     * LinkedHashMap keeps insertion order through parcelling.
     */
    private Map<K,V> entries = new LinkedHashMap<>();

    // Creator used to rebuild a ParcelableMap from a Parcel
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ParcelableMap>() {

        public ParcelableMap fromParcel(Parcel source) {
            return new ParcelableMap(source);
        }

        public ParcelableMap[] arrayOf(int size) {
            return new ParcelableMap[size];
        }

        @Override
        public ParcelableMap createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ParcelableMap[] newArray(int size) {
            return arrayOf(size);
        }
    };

    public ParcelableMap() {
    }

    // To store the order and values in the Parcel object
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeMap(entries);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    // This is used while constructing the ParcelableMap object from Parcel object (previously written using writeToParcel() method of ParcelableMap)
    public ParcelableMap(Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(Parcel in) {
        // Values are read with this class's loader, so custom value classes must be loadable by
        // it.
        in.readMap(entries, getClass().getClassLoader());
    }

    /* Custom functions: */
    public V get(Object key) {
        return this.entries.get(key);
    }

    public V put(K key, V value) {
        return this.entries.put(key, value);
    }

    public int size() {
        return this.entries.size();
    }

    public Set<K> keys() {
        return this.entries.keySet();
    }

    public boolean containsKey(Object key) {
        return this.entries.containsKey(key);
    }
}
