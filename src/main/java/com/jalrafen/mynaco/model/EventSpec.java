/*
 * Groups three lists of event names, one per tool, and gives them a string form and hash code
 * built with Guava helpers. Any of the lists may be null, and both methods accept null lists.
 */
package com.jalrafen.mynaco.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.ArrayList;

public class EventSpec {
    public ArrayList<String> gaEvents;
    public ArrayList<String> maEvents;
    public ArrayList<String> fbEvents;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(gaEvents)
                .addValue(maEvents)
                .addValue(fbEvents)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(gaEvents, maEvents, fbEvents);
    }
}
