package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries a flat key/value map of event data.
 */
public class FBEventResultSet extends EventResultset implements Serializable {

    public Map<String, Object> mDataMap;

    public FBEventResultSet() {
        mDataMap = new HashMap<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FBEventResultSet that = (FBEventResultSet) o;
        // eventId is not compared here, so hashCode leaves out super.hashCode() as well and equal
        // objects with different eventIds hash the same.
        return (Objects.equal(mDataMap, that.mDataMap));
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(mDataMap));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mDataMap", mDataMap)
                .toString();
    }
}
