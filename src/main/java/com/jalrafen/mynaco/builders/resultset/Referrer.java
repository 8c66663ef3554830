/*
 * Holds a flat snapshot of where the user came from: the previous screen, widget and sub-widget
 * with their positions and entities, plus hashes of the current and previous screen, all as
 * strings that Gson reads and writes under the JSON keys in each @SerializedName. Screen starts
 * each instance with an empty Referrer and copies it through the copy constructor, so instances
 * are mutable value holders compared field by field. The copy constructor, equals, hashCode and
 * toString all cover the same 24 fields and leave label out.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The type Referrer.
 */
public class Referrer implements Serializable {
    /**
     * Fields from here to subWidgetEntityName carry the prev_ JSON keys while the Java names drop
     * that prefix, so screenType holds prev_screen_type, not the current screen's type.
     */
    @SerializedName("prev_screen_type")
    public String screenType;
    @SerializedName("prev_screen_name")
    public String screenName;
    @SerializedName("prev_screen_url")
    public String screenUrl;
    @SerializedName("prev_screen_scroll_depth")
    public String screenScrollDepth;
    @SerializedName("prev_screen_load_depth")
    public String screenLoadDepth;
    @SerializedName("prev_screen_entity_type")
    public String screenEntityType;
    @SerializedName("prev_screen_entity_id")
    public String screenEntityId;
    @SerializedName("prev_screen_entity_name")
    public String screenEntityName;
    @SerializedName("prev_widget_type")
    public String widgetType;
    @SerializedName("prev_widget_name")
    public String widgetName;
    /**
     * Positions are stored as strings, not Integer as in Widget, so no parsing or range check
     * happens in this class.
     */
    @SerializedName("prev_widget_v_position")
    public String widgetVerticalPosition;
    @SerializedName("prev_widget_h_position")
    public String widgetHorizontalPosition;
    @SerializedName("prev_sub_widget_type")
    public String subWidgetType;
    @SerializedName("prev_sub_widget_name")
    public String subWidgetName;
    @SerializedName("prev_sub_widget_v_position")
    public String subWidgetVerticalPosition;
    @SerializedName("prev_sub_widget_h_position")
    public String subWidgetHorizontalPosition;
    @SerializedName("prev_sub_widget_entity_type")
    public String subWidgetEntityType;
    @SerializedName("prev_sub_widget_entity_id")
    public String subWidgetEntityId;
    @SerializedName("prev_sub_widget_entity_name")
    public String subWidgetEntityName;
    /**
     * Apart from label, the two screen hashes are the only keys without the prev_ prefix; they are
     * set and compared like the rest, and no hashing is done in this class.
     */
    @SerializedName("current_screen_hash")
    public String currentScreenHash;
    @SerializedName("previous_screen_hash")
    public String previousScreenHash;
    @SerializedName("prev_widget_entity_type")
    public String widgetEntityType;
    @SerializedName("prev_widget_entity_id")
    public String widgetEntityId;
    @SerializedName("prev_widget_entity_name")
    public String widgetEntityName;
    /**
     * Gson serializes label like the other fields, but the copy constructor, equals, hashCode and
     * toString ignore it. Two referrers that differ only in label compare equal, and a copy starts
     * with label null.
     */
    @SerializedName("label")
    public String label;

    /**
     * Copies field by field, and every field is a String, so sharing the references is enough to
     * make the copy independent. Passing null throws NullPointerException on the first read.
     */
    public Referrer(Referrer  siblingReferrer) {
        this.screenType = siblingReferrer.screenType;
        this.screenName = siblingReferrer.screenName;
        this.screenUrl = siblingReferrer.screenUrl;
        this.screenScrollDepth = siblingReferrer.screenScrollDepth;
        this.screenLoadDepth = siblingReferrer.screenLoadDepth;
        this.screenEntityType = siblingReferrer.screenEntityType;
        this.screenEntityId = siblingReferrer.screenEntityId;
        this.screenEntityName = siblingReferrer.screenEntityName;
        this.widgetType = siblingReferrer.widgetType;
        this.widgetName = siblingReferrer.widgetName;
        this.widgetVerticalPosition = siblingReferrer.widgetVerticalPosition;
        this.widgetHorizontalPosition = siblingReferrer.widgetHorizontalPosition;
        this.subWidgetType = siblingReferrer.subWidgetType;
        this.subWidgetName = siblingReferrer.subWidgetName;
        this.subWidgetVerticalPosition = siblingReferrer.subWidgetVerticalPosition;
        this.subWidgetHorizontalPosition = siblingReferrer.subWidgetHorizontalPosition;
        this.subWidgetEntityType = siblingReferrer.subWidgetEntityType;
        this.subWidgetEntityId = siblingReferrer.subWidgetEntityId;
        this.subWidgetEntityName = siblingReferrer.subWidgetEntityName;
        this.currentScreenHash = siblingReferrer.currentScreenHash;
        this.previousScreenHash = siblingReferrer.previousScreenHash;
        this.widgetEntityType = siblingReferrer.widgetEntityType;
        this.widgetEntityId = siblingReferrer.widgetEntityId;
        this.widgetEntityName = siblingReferrer.widgetEntityName;
    }

    /**
     * Leaves every field null; Screen uses it for its default referrer.
     */
    public Referrer() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Referrer, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        Referrer referrer = (Referrer) o;
        // The ternary binds more loosely than ||, so the whole chain is evaluated first: any
        // single mismatch makes it true and the method returns false, and only when all 24 pairs
        // match does it return true. Objects.equal treats two nulls as equal, so two fresh
        // Referrers compare equal.
        return (!Objects.equal(screenType,referrer.screenType)) ||
                !Objects.equal(screenName,referrer.screenName)||
                !Objects.equal(screenUrl,referrer.screenUrl)||
                !Objects.equal(screenScrollDepth,referrer.screenScrollDepth)||
                !Objects.equal(screenLoadDepth,referrer.screenLoadDepth)||
                !Objects.equal(screenEntityType,referrer.screenEntityType)||
                !Objects.equal(screenEntityId,referrer.screenEntityId)||
                !Objects.equal(screenEntityName,referrer.screenEntityName)||
                !Objects.equal(widgetType,referrer.widgetType)||
                !Objects.equal(widgetName,referrer.widgetName)||
                !Objects.equal(widgetVerticalPosition,referrer.widgetVerticalPosition)||
                !Objects.equal(widgetHorizontalPosition,referrer.widgetHorizontalPosition)||
                !Objects.equal(subWidgetType,referrer.subWidgetType)||
                !Objects.equal(subWidgetName,referrer.subWidgetName)||
                !Objects.equal(subWidgetVerticalPosition,referrer.subWidgetVerticalPosition)||
                !Objects.equal(subWidgetHorizontalPosition,referrer.subWidgetHorizontalPosition)||
                !Objects.equal(subWidgetEntityType,referrer.subWidgetEntityType)||
                !Objects.equal(subWidgetEntityId,referrer.subWidgetEntityId)||
                !Objects.equal(subWidgetEntityName,referrer.subWidgetEntityName)||
                !Objects.equal(currentScreenHash,referrer.currentScreenHash)||
                !Objects.equal(previousScreenHash,referrer.previousScreenHash)||
                !Objects.equal(widgetEntityType,referrer.widgetEntityType)||
                !Objects.equal(widgetEntityId,referrer.widgetEntityId)||
                !Objects.equal(widgetEntityName,referrer.widgetEntityName)?false:true;
    }

    @Override
    public int hashCode() {
        // Hashes the same 24 fields that equals compares, so equal referrers get equal hash codes;
        // changing one list means changing the other.
        return Objects.hashCode(screenType, screenName, screenUrl, screenScrollDepth, screenLoadDepth, screenEntityType, screenEntityId, screenEntityName, widgetType, widgetName, widgetVerticalPosition, widgetHorizontalPosition, subWidgetType, subWidgetName, subWidgetVerticalPosition, subWidgetHorizontalPosition, subWidgetEntityType, subWidgetEntityId, subWidgetEntityName, currentScreenHash, previousScreenHash, widgetEntityType, widgetEntityId, widgetEntityName);
    }

    @Override
    public String toString() {
        // Prints the fields by name in declaration order, except the widget entity trio, which
        // comes out as id, name, type; null values appear as null.
        return MoreObjects.toStringHelper(this)
                .add("screenType", screenType)
                .add("screenName", screenName)
                .add("screenUrl", screenUrl)
                .add("screenScrollDepth", screenScrollDepth)
                .add("screenLoadDepth", screenLoadDepth)
                .add("screenEntityType", screenEntityType)
                .add("screenEntityId", screenEntityId)
                .add("screenEntityName", screenEntityName)
                .add("widgetType", widgetType)
                .add("widgetName", widgetName)
                .add("widgetVerticalPosition", widgetVerticalPosition)
                .add("widgetHorizontalPosition", widgetHorizontalPosition)
                .add("subWidgetType", subWidgetType)
                .add("subWidgetName", subWidgetName)
                .add("subWidgetVerticalPosition", subWidgetVerticalPosition)
                .add("subWidgetHorizontalPosition", subWidgetHorizontalPosition)
                .add("subWidgetEntityType", subWidgetEntityType)
                .add("subWidgetEntityId", subWidgetEntityId)
                .add("subWidgetEntityName", subWidgetEntityName)
                .add("currentScreenHash", currentScreenHash)
                .add("previousScreenHash", previousScreenHash)
                .add("widgetEntityId", widgetEntityId)
                .add("widgetEntityName", widgetEntityName)
                .add("widgetEntityType", widgetEntityType)
                .toString();
    }

}
