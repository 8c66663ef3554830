/*
 * Describes one item in a DataSet, with id, name, type and a map of extra attributes written by
 * Gson as "entity_optional_attributes". equals and hashCode cover all four fields. The map is
 * compared by its entries through the map's own equals.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Entity implements Serializable {

    @SerializedName("entity_id")
    public String entityId;

    @SerializedName("entity_name")
    public String entityName;

    @SerializedName("entity_type")
    public String entityType;

    /**
     * The initializer's empty map is always replaced, because the only constructor assigns the
     * attributes argument over it.
     */
    @SerializedName("entity_optional_attributes")
    public Map<String, Object> entityAttributes = new HashMap<>();

    public Entity(String id, String name, String type, Map<String, Object> attributes) {

        super();

        this.entityId = id;
        this.entityName = name;
        this.entityType = type;
        // Keeps the caller's map reference without copying it, so later changes to that map show
        // up here. A null argument leaves the field null.
        this.entityAttributes = attributes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a class comparison, so a subclass instance never equals a plain Entity.
        if (o == null || getClass() != o.getClass()) return false;
        Entity that = (Entity) o;
        return (Objects.equal(entityId, that.entityId)) &&
                (Objects.equal(entityName, that.entityName)) &&
                (Objects.equal(entityType, that.entityType)) &&
                (Objects.equal(entityAttributes, that.entityAttributes));
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(entityId, entityName, entityType, entityAttributes));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityId", entityId)
                .add("entityName", entityName)
                .add("entityType", entityType)
                .add("entityAttributes", entityAttributes)
                .toString();
    }
}
