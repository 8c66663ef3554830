/*
 * Holds one analytics event: its type, screen name, GA-style category, action, label and value,
 * maps of custom dimensions and content groups, optional e-commerce data and several nested data
 * sets. The copy constructor gives a separate copy of the containers. toString and hashCode cover
 * 14 fields and leave out widget, widgetItems, screen, dataSet and userData.
 */
package com.jalrafen.mynaco.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.jalrafen.mynaco.builders.resultset.CustomData;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.jalrafen.mynaco.builders.resultset.Widget;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to store  meta attributes inside mynaco event
 */

public class MynacoEvent implements Serializable {
    public String type;
    public String screenName;
    public String category;

    public String action;
    public String label;
    /**
     * value is a boxed Long, so null marks an event with no value, unlike a primitive that would
     * default to 0.
     */
    public Long value;
    public Map<String, Object> payload;
    public Map<Integer, String> customDimensionMap;
    public MynacoEcommerce ecommerce;
    /**
     * Starts as true, so an event built with the no-argument constructor counts as persistent
     * unless the caller turns this off.
     */
    public boolean isPersistent = true;
    public boolean nonInteractive;
    public Map<String, String> contentGroupMap;
    public CustomData customData;
    public CustomData mappingData;
    public Widget widget;
    public Widget widgetItems;
    public Screen screen;
    public SingleDataSet dataSet;
    public Map<String, Object> userData;


    public MynacoEvent() {
    }

    /**
     * Copy Constructor to create a copy of the original instance of MynacoEvent class
     *
     * @param e original MynacoEvent object
     */

    public MynacoEvent(MynacoEvent e) {
        // Strings, the Long value and the booleans are copied directly. Strings and Long are
        // immutable, so sharing them between the source and the copy has no side effect.
        type = e.type;
        screenName = e.screenName;
        category = e.category;
        action = e.action;
        label = e.label;
        isPersistent = e.isPersistent;
        nonInteractive = e.nonInteractive;
        value = e.value;
        // Each nested part is rebuilt through its own copy constructor, and a null part stays null
        // in the copy.
        ecommerce = e.ecommerce != null ? new MynacoEcommerce(e.ecommerce) : null;
        // The maps are copied into new HashMaps, which is a shallow copy. Keys and values are
        // shared, so a mutable object in payload or userData is seen by both events. A source map
        // with its own ordering, such as a TreeMap, loses that order in the copy.
        customDimensionMap = e.customDimensionMap != null ? new HashMap<Integer, String>(e.customDimensionMap) : null;
        contentGroupMap = e.contentGroupMap != null ? new HashMap<String, String>(e.contentGroupMap) : null;
        widget = e.widget != null ? new Widget(e.widget) : null;
        widgetItems = e.widgetItems != null ? new Widget(e.widgetItems) : null;
        screen = e.screen != null ? new Screen(e.screen) : null;
        dataSet = e.dataSet != null ? new SingleDataSet(e.dataSet) : null;
        userData = e.userData != null ? new HashMap<String, Object>(e.userData) : null;
        payload = e.payload != null ? new HashMap<String, Object>(e.payload) : null;
        customData = e.customData != null ? new CustomData(e.customData) : null;
        mappingData = e.mappingData != null ? new CustomData(e.mappingData) : null;
    }


    /**
     * Prints unlabeled values in the listed order. The widget, screen, dataSet and userData parts
     * never show up in this output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(this.type)
                .addValue(this.screenName)
                .addValue(this.category)
                .addValue(this.nonInteractive)
                .addValue(this.action)
                .addValue(this.label)
                .addValue(this.value)
                .addValue(this.payload)
                .addValue(this.customDimensionMap)
                .addValue(this.ecommerce)
                .addValue(this.isPersistent)
                .addValue(this.contentGroupMap)
                .addValue(this.customData)
                .addValue(this.mappingData)
                .toString();
    }

    /**
     * Two events that differ only in widget, widgetItems, screen, dataSet or userData produce the
     * same hash, because those fields are not passed in here.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                type,
                category,
                nonInteractive,
                screenName,
                action,
                label,
                value,
                payload,
                contentGroupMap,
                isPersistent,
                ecommerce,
                customDimensionMap,
                customData,
                mappingData);
    }

}
