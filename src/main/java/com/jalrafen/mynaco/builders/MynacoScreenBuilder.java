package com.jalrafen.mynaco.builders;

import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;

import java.util.Map;

/**
 * Builder for the {@link Screen} data class of a mynaco event
 */
public class MynacoScreenBuilder {

    /**
     * The one Screen this builder fills; build() returns it without copying.
     */
    private Screen screen;

    /**
     * Public, unlike the event builders, so new MynacoScreenBuilder() and with() are equivalent.
     */
    public MynacoScreenBuilder() {
        this.screen = new Screen();
    }

    /**
     * With mynaco screen builder.
     *
     * @return the mynaco screen builder
     */
    public static MynacoScreenBuilder with() {
        return new MynacoScreenBuilder();
    }

    /**
     * Name mynaco screen builder.
     *
     * @param screenName the screen name
     * @return the mynaco screen builder
     */
    public MynacoScreenBuilder name(String screenName) {
        this.screen.screenName = screenName;
        return this;
    }

    /**
     * Url mynaco screen builder.
     *
     * @param url the url
     * @return the mynaco screen builder
     */
    public MynacoScreenBuilder url(String url) {
        this.screen.url = url;
        return this;
    }

    /**
     * Type mynaco screen builder.
     *
     * @param screenType the screen type
     * @return the mynaco screen builder
     */
    public MynacoScreenBuilder type(String screenType) {
        this.screen.screenType = screenType;
        return this;

    }

    /**
     * Request id mynaco screen builder.
     *
     * @param request_id the request id
     * @return the mynaco screen builder
     */
    public MynacoScreenBuilder requestId(String request_id) {

        // requestId, service and addData all share one lazily created data set, so they can be
        // called in any order and each fills only its own fields.
        if (null == this.screen.dataSet) {
            this.screen.dataSet = new SingleDataSet();
        }

        this.screen.dataSet.request_id = request_id;
        return this;
    }

    /**
     * Service mynaco screen builder.
     *
     * @param service the service
     * @return the mynaco screen builder
     */
    public MynacoScreenBuilder service(String service) {

        if (null == this.screen.dataSet) {
            this.screen.dataSet = new SingleDataSet();
        }

        this.screen.dataSet.service = service;
        return this;
    }

    /**
     * Add data mynaco screen builder.
     *
     * @param entityId         the entity id
     * @param entityName       the entity name
     * @param entityType       the entity type
     * @param entityAttributes the entity attributes
     * @return the mynaco screen builder
     */
    public MynacoScreenBuilder addData(String entityId, String entityName, String entityType, Map<String, Object> entityAttributes) {

        // Each call overwrites the previous entity, so a screen holds exactly one entity.
        if (null == this.screen.dataSet) {
            this.screen.dataSet = new SingleDataSet();
        }

        this.screen.dataSet.entityId = entityId;
        this.screen.dataSet.entityName = entityName;
        this.screen.dataSet.entityType = entityType;
        this.screen.dataSet.entityAttributes = entityAttributes;

        return this;

    }

    /**
     * Build screen.
     *
     * @return the screen
     */
    public Screen build() {
        // Returns the live object; later builder calls still change it.
        return screen;
    }
}
