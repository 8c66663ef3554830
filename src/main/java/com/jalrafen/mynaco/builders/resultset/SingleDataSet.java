/*
 * Carries the data attached to a screen: request id, service, paging position and one entity with
 * a free-form attribute map, serialized by Gson under the @SerializedName keys. Screen holds one,
 * copies it through the copy constructor and adds attributes to entityAttributes, recreating the
 * map when it is null. The map can be null after copying a data set whose map was null, or when
 * the four-argument constructor receives null.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The type Single data set.
 */
public class SingleDataSet implements Serializable {
    @SerializedName("request_id")
    public String request_id;
    @SerializedName("service")
    public String service;
    @SerializedName("page_number")
    public Integer pageNumber;
    @SerializedName("starting_position")
    public Integer startingPosition;
    @SerializedName("entity_id")
    public String entityId;
    @SerializedName("entity_name")
    public String entityName;
    @SerializedName("entity_type")
    public String entityType;
    /**
     * Map values are Object, so Gson writes whatever types callers put in; Screen's helper only
     * puts String values.
     */
    @SerializedName("entity_optional_attributes")
    public Map<String, Object> entityAttributes = new HashMap<>();

    public SingleDataSet() {
entityAttributes = new HashMap<>();
    }

    /**
     * Instantiates a new Single data set.
     *
     * @param sibling the sibling dataset will be cloned as the new data set
     */
    public SingleDataSet(SingleDataSet sibling) {

        this.request_id = sibling.request_id;

        this.service = sibling.service;

        this.pageNumber = sibling.pageNumber;

        this.startingPosition = sibling.startingPosition;

        this.entityId = sibling.entityId;

        this.entityName = sibling.entityName;

        this.entityType = sibling.entityType;

        Map<String,Object> attributes=sibling.entityAttributes;
        // Copies the map itself, so adding or removing keys on the copy leaves the sibling
        // unchanged, but the values are shared; a null map stays null.
        this.entityAttributes=attributes !=null ?new HashMap<>(attributes):null;

    }

    /**
     * Instantiates a new Single data set.
     *
     * @param entityId         the entity id
     * @param entityName       the entity name
     * @param entityType       the entity type
     * @param entityAttributes the optional attributes of the entity
     */
    public SingleDataSet(String entityId, String entityName, String entityType, Map<String, Object> entityAttributes) {
        // request_id, service, pageNumber and startingPosition stay null with this constructor.
        this.entityId = entityId;
        this.entityName = entityName;
        this.entityType = entityType;
        // Keeps the caller's map rather than copying it, so later changes by either side show in
        // both; null is stored as is.
        this.entityAttributes = entityAttributes;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SingleDataSet that = (SingleDataSet) o;
        // HashMaps compare equal when they hold the same entries regardless of insertion order, so
        // attribute order does not affect equality.
        return (!Objects.equal(request_id, that.request_id)) ||
                !Objects.equal(service, that.service)
                || !Objects.equal(pageNumber, that.pageNumber)
                || !Objects.equal(startingPosition, that.startingPosition)
                || !Objects.equal(entityId, that.entityId)
                || !Objects.equal(entityName, that.entityName)
                || !Objects.equal(entityType, that.entityType)
                || !Objects.equal(entityAttributes, that.entityAttributes)
                ? false : true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(request_id,service,pageNumber,startingPosition,entityId,entityName,entityType,entityAttributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("request_id", request_id)
                .add("service", service)
                .add("pageNumber",pageNumber)
                .add("startingPosition",startingPosition)
                .add("entityId", entityId)
                .add("entityName", entityName)
                .add("entityType", entityType)
                .add("entityAttributes", entityAttributes)
                .toString();
    }
}
