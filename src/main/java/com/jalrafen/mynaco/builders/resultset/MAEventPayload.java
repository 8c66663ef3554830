/*
 * Carries the payload part of an event: the action taken, a free-form user data map, and screen,
 * widget, widget items, data set, custom and mapping sections. Fields are public and there is no
 * constructor, so values are set directly or filled in by Gson from the keys in the annotations,
 * and unset fields stay null. equals, hashCode and toString all cover the same eight fields.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class MAEventPayload implements Serializable {

    @SerializedName("action_on_entity")
    public String actionOnEntity;

    @SerializedName("user_data")
    public Map<String, Object> userData;

    @SerializedName("screen")
    public Screen screen;

    @SerializedName("widget")
    public Widget widget;

    /**
     * Holds widget items in the same Widget type as the widget field, but under its own key.
     */
    @SerializedName("widget_items")
    public Widget widgetItems;

    @SerializedName("data_set")
    public SingleDataSet dataSet;

    @SerializedName("custom")
    public CustomData customData;

    @SerializedName("mapping")
    public CustomData mappingData;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("actionOnEntity", actionOnEntity)
                .add("screen", screen)
                .add("widget", widget)
                .add("widgetItems", widgetItems)
                .add("userData", userData)
                .add("dataSet", dataSet)
                .add("custom", customData)
                .add("mapping", mappingData)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals an MAEventPayload; fields
        // that are null on both sides still count as equal.
        if (o == null || getClass() != o.getClass()) return false;

        MAEventPayload that = (MAEventPayload) o;

        return Objects.equal(this.actionOnEntity, that.actionOnEntity)
                && Objects.equal(this.screen, that.screen)
                && Objects.equal(this.widget, that.widget)
                && Objects.equal(this.widgetItems, that.widgetItems)
                && Objects.equal(this.userData, that.userData)
                && Objects.equal(this.dataSet, that.dataSet)
                && Objects.equal(this.customData, that.customData)
                && Objects.equal(this.mappingData, that.mappingData);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(actionOnEntity, screen, widget, widgetItems, userData, dataSet, customData, mappingData);
    }

}
