/*
 * Base type that the builders return. It carries only an eventId, and bases equality and hashing
 * on that id alone.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

public class EventResultset implements Serializable {

    //this field is not supposed to be serialized
    public transient String eventId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means two result sets of different subclasses are never equal here,
        // even with the same eventId.
        if (o == null || getClass() != o.getClass()) return false;
        EventResultset that = (EventResultset) o;
        return (Objects.equal(eventId, that.eventId));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(eventId)
                .toString();
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(eventId));
    }
}
