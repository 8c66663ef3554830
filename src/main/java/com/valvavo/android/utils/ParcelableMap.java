/*
 * Wraps a HashMap so key-value pairs can travel through a Parcel, for example as an Intent extra;
 * the order of entries is not kept across writing and reading. It exposes get, put, isEmpty and
 * containsKey, with no removal.
 */
package com.valvavo.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableMap<K, V> implements Parcelable {

    /**
     * Created with the object, so the Parcel constructor reads entries straight into it.
     */
    private Map<K, V> map = new HashMap<>();

    public static final Creator CREATOR = new Creator() {
        public ParcelableMap createFromParcelInternal(Parcel source) {
            return new ParcelableMap(source);
        }

        public ParcelableMap[] newArrayInternal(int size) {
            return new ParcelableMap[size];
        }

        @Override
        public ParcelableMap createFromParcel(Parcel parcel) {
            return this.createFromParcelInternal(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return this.newArrayInternal(i);
        }
    };

    public ParcelableMap() {
    }

    public ParcelableMap(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeMap needs every key and value to be a type Parcel can write; any other type makes
        // the write fail at runtime.
        dest.writeMap(map);
    }

    private void readFromParcel(Parcel source) {
        // Parcelable values inside the map are rebuilt with the class loader of this class.
        source.readMap(map, getClass().getClassLoader());
    }


    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }


    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }
}
