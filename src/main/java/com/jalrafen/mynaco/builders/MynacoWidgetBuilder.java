package com.jalrafen.mynaco.builders;

import com.jalrafen.mynaco.builders.resultset.DataSet;
import com.jalrafen.mynaco.builders.resultset.Entity;
import com.jalrafen.mynaco.builders.resultset.Widget;

import java.util.List;
import java.util.Map;

/**
 * The {@link Widget} data class builder
 */
public class MynacoWidgetBuilder {

    /**
     * The one Widget this builder fills; build() returns it without copying.
     */
    private Widget widget;

    public MynacoWidgetBuilder() {
        this.widget = new Widget();
    }

    /**
     * With mynaco widget builder.
     *
     * @return the mynaco widget builder
     */
    public static MynacoWidgetBuilder with() {
        return new MynacoWidgetBuilder();
    }

    /**
     * Build widget.
     *
     * @return the widget
     */
    public Widget build() {
        return widget;
    }

    /**
     * Type mynaco widget builder.
     *
     * @param type the type
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder type(String type) {
        this.widget.type = type;
        return this;
    }

    /**
     * Name mynaco widget builder.
     *
     * @param name the name
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder name(String name) {
        this.widget.name = name;
        return this;
    }

    /**
     * Position mynaco widget builder.
     *
     * @param v_position the v position
     * @param h_position the h position
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder position(int v_position, int h_position) {
        // Both coordinates are set together; no range is checked.
        this.widget.v_position = v_position;
        this.widget.h_position = h_position;

        return this;

    }


    /**
     * Request id mynaco widget builder.
     *
     * @param request_id the request id
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder requestId(String request_id) {

        // requestId, service, pagination and the entity-adding addData share one lazily created
        // DataSet, so call order does not matter.
        if (null == this.widget.dataSet) {
            this.widget.dataSet = new DataSet();
        }

        this.widget.dataSet.request_id = request_id;
        return this;
    }

    /**
     * Service mynaco widget builder.
     *
     * @param service the service
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder service(String service) {

        if (null == this.widget.dataSet) {
            this.widget.dataSet = new DataSet();
        }

        this.widget.dataSet.service = service;
        return this;
    }

    /**
     * Pagination mynaco widget builder.
     *
     * @param pageNumber       the page number
     * @param startingPosition the starting position
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder pagination(int pageNumber, int startingPosition) {

        if (null == this.widget.dataSet) {
            this.widget.dataSet = new DataSet();
        }

        this.widget.dataSet.pageNumber = pageNumber;
        this.widget.dataSet.startingPosition = startingPosition;
        return this;
    }

    /**
     * Add data mynaco widget builder.
     *
     * @param entityId         the entity id
     * @param entityName       the entity name
     * @param entityType       the entity type
     * @param entityAttributes the entity attributes
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder addData(String entityId, String entityName, String entityType, Map<String, Object> entityAttributes) {

        // Appends one entity per call, unlike MynacoScreenBuilder.addData, which keeps only the
        // last one; it relies on a new DataSet having a non-null entities list.
        if (null == this.widget.dataSet) {
            this.widget.dataSet = new DataSet();
        }

        this.widget.dataSet.entities.add(new Entity(entityId, entityName, entityType, entityAttributes));
        return this;
    }

    /**
     * Add data mynaco widget builder that accepts {@link List} of {@link Entity} objects
     *
     * @param entities the entity list
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder addData(List<Entity> entities) {

        // Replaces, by reference, any entities added one at a time; a later single-entity addData
        // then appends to the caller's list, which fails if that list cannot be changed.
        if (null == this.widget.dataSet) {
            this.widget.dataSet = new DataSet();
        }

        this.widget.dataSet.entities = entities;
        return this;
    }

    /**
     * Add data mynaco widget builder. Accepts {@link DataSet} object with all entities and pagination details
     * @param dataSet the data set
     * @return the mynaco widget builder
     */
    public MynacoWidgetBuilder addData(DataSet dataSet) {

        // The DataSet created here is discarded at once; the argument replaces everything,
        // including request id, service and pagination set earlier, and null is stored as is.
        if (null == this.widget.dataSet) {
            this.widget.dataSet = new DataSet();
        }

        this.widget.dataSet = dataSet;
        return this;
    }
}
