/*
 * Serializable event sent in batches: a name plus a string-to-string data map, which Gson maps to
 * the JSON keys "eventName" and "data".
 */
package com.valdano.android.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * An event with its name and its data.
 */
public class Event implements Serializable {
    /**
     * The Java name eventType differs from the JSON key "eventName", and the annotation is what
     * links the two.
     */
    @SerializedName("eventName")
    private String eventType;
    @SerializedName("data")
    private Map<String, String> eventData;

    public Map<String, String> getEventData() {
        return eventData;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * The map reference is stored as given, not copied.
     */
    public void setEventData(Map<String, String> eventData) {
        this.eventData = eventData;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        // The label printed here is "EventDetails", not the class name.
        return "EventDetails{" +
                "eventType=" + eventType +
                ", eventData=" + eventData +
                '}';
    }
}
