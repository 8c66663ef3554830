package com.jalrafen.mynaco.builders;

import com.jalrafen.mynaco.builders.resultset.CustomData;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.jalrafen.mynaco.builders.resultset.Widget;
import com.jalrafen.mynaco.data.MynacoEcommerce;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Mynaco Event Builder class which is responsible for setting the Mynaco Event properties
 */
public class MynacoEventBuilder {

    /**
     * The single event being filled; build() returns this same instance, so further setter calls
     * after build() still change it.
     */
    private MynacoEvent event;

    private MynacoEventBuilder() {
        event = new MynacoEvent();
    }

    /**
     * This method allows the user to begin the generation of a {@link MynacoEvent}
     *
     * @return {@link MynacoEventBuilder}
     */
    public static MynacoEventBuilder with() {
        return new MynacoEventBuilder();
    }

    /**
     * Screen name
     * @param screenName the screen name
     * @return the mynaco event builder
     */
    public MynacoEventBuilder screenName(String screenName) {
        this.event.screenName = screenName;
        return this;
    }

    /**
     * Adds {@link Object } key value pairs to the {@link Map} object in {@link MynacoEvent}
     *
     * @param key   String key
     * @param value a {@link Object } object
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder add(String key, Object value) {
        // The payload is created on first use, so add() works without any earlier map.
        if (this.event.payload == null) {
            this.event.payload = new HashMap<>();
        }
        // Duplicate keys overwrite: add("a", 1) then add("a", 2) leaves a mapped to 2.
        this.event.payload.put(key, value);

        return this;
    }


    /**
     * Adds {@link Object} values Map provided by the user to  the {@link Map} object in {@link MynacoEvent}
     *
     * @param payload Map<String,Object>
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder add(Map<String, Object> payload) {

        // With no payload yet, the caller's map becomes the payload itself, not a copy; later
        // add() calls then write into the caller's map and fail if it cannot be changed. Otherwise
        // its entries are merged, and keys already present are replaced.
        if (this.event.payload == null) {
            this.event.payload = payload;
        } else {
            this.event.payload.putAll(payload);
        }
        return this;
    }


    /**
     * This adds the type to {@link MynacoEvent}
     *
     * @param type String
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder type(String type) {
        this.event.type = type;
        return this;
    }

    /**
     * Adds the isPersistent flag.
     *
     * @param isPersistent boolean
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder persistent(boolean isPersistent) {
        this.event.isPersistent = isPersistent;
        return this;
    }

    /**
     * Event label.
     *
     * @param label Event label.
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder label(String label) {
        this.event.label = label;
        return this;
    }

    /**
     * Event category.
     *
     * @param category Event category.
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder category(String category) {
        this.event.category = category;
        return this;
    }

    /**
     * Flag that determines if the event to be fired is a non-interactive event.
     *
     * @param nonInteractive the non interactive
     * @return the mynaco event builder
     */
    public MynacoEventBuilder setNonInteractive(boolean nonInteractive) {
        this.event.nonInteractive = nonInteractive;
        return this;
    }

    /**
     * Event action.
     *
     * @param action Event action.
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder action(String action) {
        this.event.action = action;
        return this;
    }

    /**
     * Event value.
     *
     * @param eventValue Event value.
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder value(Long eventValue) {
        // Boxed so the value can be left null, meaning not set.
        this.event.value = eventValue;
        return this;
    }

    /**
     * The Custom dimension map. Keys are the indices of custom dimensions
     *
     * @param customDimensionMap Map of dimensions
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder addCustomDimension(Map<Integer, String> customDimensionMap) {
        // Replaces the whole map, by reference, dropping any indices added one at a time before.
        this.event.customDimensionMap = customDimensionMap;
        return this;
    }


    /**
     * Adds the content group to be used in {@link MynacoEvent}
     *
     * @param key   String key of the content group
     * @param value String value of the Content group
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder addContentGroup(String key, String value) {

        // Lazy creation; with a map from addContentGroup(Map) already in place, entries go into
        // that caller's map.
        if (this.event.contentGroupMap == null) {
            this.event.contentGroupMap = new HashMap<>();
        }
        this.event.contentGroupMap.put(key, value);
        return this;
    }

    /**
     * Add custom dimension
     *
     * @param index the index
     * @param value the value
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addCustomDimension(Integer index, String value) {

        // Lazy creation; same sharing with a map passed to addCustomDimension(Map).
        if (this.event.customDimensionMap == null) {
            this.event.customDimensionMap = new HashMap<>();
        }
        this.event.customDimensionMap.put(index, value);
        return this;
    }


    /**
     * The content group map.
     *
     * @param contentGroupMap Map of content groups
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder addContentGroup(Map<String, String> contentGroupMap) {
        // Replaces, by reference, any content groups added one at a time.
        this.event.contentGroupMap = contentGroupMap;
        return this;
    }

    /**
     * Adds the {@link MynacoEcommerce} type to {@link MynacoEvent}
     *
     * @param ecommerce MynacoEcommerce
     * @return MynacoEventBuilder
     */
    public MynacoEventBuilder addEcommerce(MynacoEcommerce ecommerce) {
        event.ecommerce = ecommerce;
        return this;
    }

    /**
     * Add widget
     *
     * @param widget the widget
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addWidget(Widget widget) {
        event.widget = widget;
        return this;
    }

    /**
     * Add widget items
     *
     * @param widgetItems the widget items
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addWidgetItems(Widget widgetItems) {
        event.widgetItems = widgetItems;
        return this;
    }

    /**
     * Add screen
     *
     * @param screen the screen
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addScreen(Screen screen) {
        event.screen = screen;
        return this;
    }

    /**
     * Add a custom data set
     *
     * @param customData a custom dataset provided by the user in the form of {@link CustomData} object
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addCustomData(CustomData customData) {

        // The fresh CustomData is overwritten on the next line, so the result is always the
        // argument, null included.
        if (null == event.customData) {
            event.customData = new CustomData();
        }

        event.customData = customData;
        return this;

    }

    /**
     * Add mapping data mynaco event builder.
     *
     * @param mappingData the mapping data
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addMappingData(CustomData mappingData) {

        // As in addCustomData, the argument always replaces mappingData, even when null.
        if (null == event.mappingData) {
            event.mappingData = new CustomData();
        }

        event.mappingData = mappingData;
        return this;
    }

    /**
     * Add user data mynaco event builder.
     *
     * @param userDataMap the user data map
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addUserData(HashMap<String, Object> userDataMap) {

        // Unlike the other map setters this copies entries into a map of its own, so repeated
        // calls merge and later keys win; a null argument throws.
        if (null == event.userData) {
            event.userData = new HashMap<>();
        }

        event.userData.putAll(userDataMap);
        return this;

    }

    /**
     * Add data set mynaco event builder.
     *
     * @param entityId         the entity id
     * @param entityName       the entity name
     * @param entityType       the entity type
     * @param entityAttributes the entity attributes
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addDataSet(String entityId, String entityName, String entityType, Map<String, Object> entityAttributes) {

        // Reuses an existing data set, so an earlier addDataSet(SingleDataSet) object gets its
        // entity fields overwritten in place.
        if (null == event.dataSet) {
            event.dataSet = new SingleDataSet();
        }

        this.event.dataSet.entityId = entityId;
        this.event.dataSet.entityName = entityName;
        this.event.dataSet.entityType = entityType;
        this.event.dataSet.entityAttributes = entityAttributes;

        return this;

    }

    /**
     * Adds data set to mynaco event builder using the POJO object {@link SingleDataSet} instance
     *
     * @param dataSet the data set
     * @return the mynaco event builder
     */
    public MynacoEventBuilder addDataSet(SingleDataSet dataSet) {

        if (null == event.dataSet) {
            event.dataSet = new SingleDataSet();
        }

        // Always replaces the data set with the argument, null included; the object created just
        // above is discarded.
        event.dataSet = dataSet;
        return this;
    }

    /**
     * This method creates a {@link MynacoEvent} and returns it
     *
     * @return the generated {@link MynacoEvent} object
     */
    public MynacoEvent build() {

        // Guarantees a non-null payload on every built event, even when add() was never called.
        if (this.event.payload == null) {
            this.event.payload = new HashMap<>();
        }

        return this.event;

    }
}
