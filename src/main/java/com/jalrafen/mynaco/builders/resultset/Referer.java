/*
 * Describes where the user came from: the previous screen, widget and sub-widget with their names,
 * types, entity details and positions, plus hashes of the current and previous screens. All of
 * these are held as strings and written by Gson under prev_-style keys. An instance is either
 * built empty and filled field by field, or copied from another Referer. Copying, equals, hashCode
 * and toString each cover the same twenty-four fields, so a new field must be added to all four or
 * copies and comparisons will silently drop it.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Referer implements Serializable {

    /**
     * Type of the previous screen; like every field here it stays null when the referer was built
     * empty or copied from one that lacked it.
     */
    @SerializedName("prev_screen_type")
    public String prevScreenType;

    @SerializedName("prev_screen_name")
    public String prevScreenName;

    @SerializedName("prev_screen_url")
    public String prevScreenUrl;

    /**
     * Depths are stored as strings, so a number must be formatted before it is set, and equality
     * is textual; for example, "10" and "10.0" make two Referers unequal.
     */
    @SerializedName("prev_screen_scroll_depth")
    public String prevScreenScrollDepth;

    @SerializedName("prev_screen_load_depth")
    public String prevScreenLoadDepth;

    @SerializedName("prev_screen_entity_type")
    public String prevScreenEntityType;

    /**
     * The entity id is a string, so numeric ids must be converted before being stored.
     */
    @SerializedName("prev_screen_entity_id")
    public String prevScreenEntityId;

    @SerializedName("prev_screen_entity_name")
    public String prevScreenEntityName;

    @SerializedName("prev_widget_type")
    public String prevWidgetType;

    @SerializedName("prev_widget_name")
    public String prevWidgetName;

    @SerializedName("prev_widget_entity_id")
    public String prevWidgetEntityId;

    @SerializedName("prev_widget_entity_name")
    public String prevWidgetEntityName;

    @SerializedName("prev_widget_entity_type")
    public String prevWidgetEntityType;

    /**
     * Positions are strings too; the JSON keys shorten vertical and horizontal to v and h.
     */
    @SerializedName("prev_widget_v_position")
    public String prevWidgetVerticalPosition;

    @SerializedName("prev_widget_h_position")
    public String prevWidgetHorizontalPosition;

    /**
     * Sub-widget fields mirror the widget fields one level down, with type, name, positions and
     * entity details.
     */
    @SerializedName("prev_sub_widget_type")
    public String prevSubWidgetType;

    @SerializedName("prev_sub_widget_name")
    public String prevSubWidgetName;

    /**
     * The Java names shorten position to Pos, while the key still spells out position.
     */
    @SerializedName("prev_sub_widget_v_position")
    public String prevSubWidgetVerticalPos;

    @SerializedName("prev_sub_widget_h_position")
    public String prevSubWidgetHorizontalPos;

    @SerializedName("prev_sub_widget_entity_type")
    public String prevSubWidgetEntityType;

    @SerializedName("prev_sub_widget_entity_id")
    public String prevSubWidgetEntityId;

    @SerializedName("prev_sub_widget_entity_name")
    public String prevSubWidgetEntityName;

    /**
     * The only field about the current screen rather than a previous one, stored next to
     * prevScreenHash.
     */
    @SerializedName("current_screen_hash")
    public String currScreenHash;

    @SerializedName("previous_screen_hash")
    public String prevScreenHash;

    /**
     * Copies every field one by one from the given Referer; because strings are immutable, later
     * changes to either object's fields do not affect the other. A null argument throws
     * NullPointerException on the first read.
     */
    public Referer(Referer referer) {
        this.prevScreenType = referer.prevScreenType;
        this.prevScreenName = referer.prevScreenName;
        this.prevScreenUrl = referer.prevScreenUrl;
        this.prevScreenScrollDepth = referer.prevScreenScrollDepth;
        this.prevScreenLoadDepth = referer.prevScreenLoadDepth;
        this.prevScreenEntityType = referer.prevScreenEntityType;
        this.prevScreenEntityId = referer.prevScreenEntityId;
        this.prevScreenEntityName = referer.prevScreenEntityName;
        this.prevWidgetType =  referer.prevWidgetType;
        this.prevWidgetName = referer.prevWidgetName;
        this.prevWidgetEntityId = referer.prevWidgetEntityId;
        this.prevWidgetEntityName = referer.prevWidgetEntityName;
        this.prevWidgetEntityType = referer.prevWidgetEntityType;
        this.prevWidgetVerticalPosition = referer.prevWidgetVerticalPosition;
        this.prevWidgetHorizontalPosition = referer.prevWidgetHorizontalPosition;
        this.prevSubWidgetType = referer.prevSubWidgetType;
        this.prevSubWidgetName = referer.prevSubWidgetName;
        this.prevSubWidgetVerticalPos = referer.prevSubWidgetVerticalPos;
        this.prevSubWidgetHorizontalPos = referer.prevSubWidgetHorizontalPos;
        this.prevSubWidgetEntityType = referer.prevSubWidgetEntityType;
        this.prevSubWidgetEntityId = referer.prevSubWidgetEntityId;
        this.prevSubWidgetEntityName = referer.prevSubWidgetEntityName;
        this.currScreenHash = referer.currScreenHash;
        this.prevScreenHash = referer.prevScreenHash;
    }

    /**
     * Leaves all twenty-four fields null, for callers to set the ones they know.
     */
    public Referer() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact same class, so a subclass instance never equals a Referer; fields
        // that are null on both sides count as equal.
        if (o == null || getClass() != o.getClass()) return false;

        Referer that = (Referer) o;

        // Two Referers are equal only when all twenty-four strings match exactly, including case
        // and whitespace.
        return Objects.equal(this.prevScreenType, that.prevScreenType)
                && Objects.equal(this.prevScreenName, that.prevScreenName)
                && Objects.equal(this.prevScreenUrl, that.prevScreenUrl)
                && Objects.equal(this.prevScreenScrollDepth, that.prevScreenScrollDepth)
                && Objects.equal(this.prevScreenLoadDepth, that.prevScreenLoadDepth)
                && Objects.equal(this.prevScreenEntityType, that.prevScreenEntityType)
                && Objects.equal(this.prevScreenEntityId, that.prevScreenEntityId)
                && Objects.equal(this.prevScreenEntityName, that.prevScreenEntityName)
                && Objects.equal(this.prevWidgetType, that.prevWidgetType)
                && Objects.equal(this.prevWidgetName, that.prevWidgetName)
                && Objects.equal(this.prevWidgetEntityId, that.prevWidgetEntityId)
                && Objects.equal(this.prevWidgetEntityName, that.prevWidgetEntityName)
                && Objects.equal(this.prevWidgetEntityType, that.prevWidgetEntityType)
                && Objects.equal(this.prevWidgetVerticalPosition, that.prevWidgetVerticalPosition)
                && Objects.equal(this.prevWidgetHorizontalPosition, that.prevWidgetHorizontalPosition)
                && Objects.equal(this.prevSubWidgetType, that.prevSubWidgetType)
                && Objects.equal(this.prevSubWidgetName, that.prevSubWidgetName)
                && Objects.equal(this.prevSubWidgetVerticalPos, that.prevSubWidgetVerticalPos)
                && Objects.equal(this.prevSubWidgetHorizontalPos, that.prevSubWidgetHorizontalPos)
                && Objects.equal(this.prevSubWidgetEntityType, that.prevSubWidgetEntityType)
                && Objects.equal(this.prevSubWidgetEntityId, that.prevSubWidgetEntityId)
                && Objects.equal(this.prevSubWidgetEntityName, that.prevSubWidgetEntityName)
                && Objects.equal(this.currScreenHash, that.currScreenHash)
                && Objects.equal(this.prevScreenHash, that.prevScreenHash);
    }

    @Override
    public int hashCode() {
        // Hashes the same twenty-four fields that equals compares, so equal Referers always share
        // a hash code.
        return Objects.hashCode(prevScreenType, prevScreenName, prevScreenUrl, prevScreenScrollDepth, prevScreenLoadDepth,
                prevScreenEntityType, prevScreenEntityId, prevScreenEntityName, prevWidgetType, prevWidgetName, prevWidgetEntityId,
                prevWidgetEntityName, prevWidgetEntityType, prevWidgetVerticalPosition, prevWidgetHorizontalPosition,
                prevSubWidgetType, prevSubWidgetName, prevSubWidgetVerticalPos, prevSubWidgetHorizontalPos,
                prevSubWidgetEntityType, prevSubWidgetEntityId, prevSubWidgetEntityName, currScreenHash, prevScreenHash);
    }

    @Override
    public String toString() {
        // Labels every value with its Java field name, not its JSON key, so the output reads
        // prevSubWidgetVerticalPos where the JSON says prev_sub_widget_v_position.
        return MoreObjects.toStringHelper(this)
                .add("prevScreenType", prevScreenType)
                .add("prevScreenName", prevScreenName)
                .add("prevScreenUrl", prevScreenUrl)
                .add("prevScreenScrollDepth", prevScreenScrollDepth)
                .add("prevScreenLoadDepth", prevScreenLoadDepth)
                .add("prevScreenEntityType", prevScreenEntityType)
                .add("prevScreenEntityId", prevScreenEntityId)
                .add("prevScreenEntityName", prevScreenEntityName)
                .add("prevWidgetType", prevWidgetType)
                .add("prevWidgetName", prevWidgetName)
                .add("prevWidgetEntityId", prevWidgetEntityId)
                .add("prevWidgetEntityName", prevWidgetEntityName)
                .add("prevWidgetEntityType", prevWidgetEntityType)
                .add("prevWidgetVerticalPosition", prevWidgetVerticalPosition)
                .add("prevWidgetHorizontalPosition", prevWidgetHorizontalPosition)
                .add("prevSubWidgetType", prevSubWidgetType)
                .add("prevSubWidgetName", prevSubWidgetName)
                .add("prevSubWidgetVerticalPos", prevSubWidgetVerticalPos)
                .add("prevSubWidgetHorizontalPos", prevSubWidgetHorizontalPos)
                .add("prevSubWidgetEntityType", prevSubWidgetEntityType)
                .add("prevSubWidgetEntityId", prevSubWidgetEntityId)
                .add("prevSubWidgetEntityName", prevSubWidgetEntityName)
                .add("currScreenHash", currScreenHash)
                .add("prevScreenHash", prevScreenHash)
                .toString();
    }

}
