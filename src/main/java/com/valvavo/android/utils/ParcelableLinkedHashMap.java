/*
 * Wraps a LinkedHashMap so key-value pairs can be passed through a Parcel, for example as an
 * Intent extra, with their insertion order kept. Writing and reading both go through Parcel's map
 * methods, and only get, put, remove and containsKey are exposed.
 */
package com.valvavo.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParcelableLinkedHashMap<K, V> implements Parcelable {

    /**
     * Initialised before any constructor body runs, so readFromParcel fills an existing empty map,
     * putting entries back in the order they were written.
     */
    private Map<K, V> map = new LinkedHashMap<>();

    /**
     * Raw-typed creator; the two overridden methods simply call the helper methods above them.
     */
    public static final Creator CREATOR = new Creator() {
        public ParcelableLinkedHashMap createFromParcelInternal(Parcel source) {
            return new ParcelableLinkedHashMap(source);
        }

        public ParcelableLinkedHashMap[] newArrayInternal(int size) {
            return new ParcelableLinkedHashMap[size];
        }

        @Override
        public ParcelableLinkedHashMap createFromParcel(Parcel parcel) {
            return this.createFromParcelInternal(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return this.newArrayInternal(i);
        }
    };

    public ParcelableLinkedHashMap() {
    }

    public ParcelableLinkedHashMap(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    private void readFromParcel(Parcel source) {
        // Parcelable values are rebuilt with this class's class loader; keys and values must be
        // types Parcel can handle, since writeToParcel uses writeMap.
        source.readMap(map, getClass().getClassLoader());
    }


    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }
}
