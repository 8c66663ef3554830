/*
 * Holds one analytics event's category, action, label, value, attached Product2 and
 * non-interaction flag. All of them are set once in the constructor and read only through getters.
 */
package com.valvavo.data;

import java.util.HashMap;

public class AnalyticsEvent {
    /**
     * Only action, category and label go into this map; value, the product and nonInteraction stay
     * in their own fields. HashMap accepts nulls, so a null label is stored as a null value.
     */
    private HashMap<String, Object> properties;
    private String action;
    private String category;
    private String label;
    private String value;
    /**
     * Holds the Product2 passed to the constructor as product; getType returns it.
     */
    private Product2 type;
    private boolean nonInteraction;

    public AnalyticsEvent(String category, String action, String label, Product2 product, String value, boolean nonInteraction) {
        this.action = action;
        this.category = category;
        this.label = label;
        this.type = product;
        this.value = value;
        this.nonInteraction = nonInteraction;
        properties = new HashMap<>();
        properties.put("action", action);
        properties.put("category", category);
        properties.put("label", label);
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public Product2 getType() {
        return type;
    }

    public boolean isNonInteraction() {
        return nonInteraction;
    }

    public String getValue() {
        return value;
    }
}
