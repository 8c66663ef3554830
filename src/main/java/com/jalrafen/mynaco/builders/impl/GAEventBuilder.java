package com.jalrafen.mynaco.builders.impl;

import android.content.Context;

import com.jalrafen.mynaco.builders.IMYNEventBuilder;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.GAEventResultSet;
import com.jalrafen.mynaco.data.MynacoEvent;

/**
 * Use {@link GAEventBuilder} to construct analytics-specific {@link IMYNEventBuilder}
 * objects.
 */
public class GAEventBuilder implements IMYNEventBuilder {


    /**
     * Holds the fields set through the fluent setters; build adds only the custom dimensions.
     */
    private GAEventResultSet mGaEventResultSet= new GAEventResultSet();
    private MynacoEvent mynacoEvent;

    private GAEventBuilder() {
    }

    /**
     * Creates a new builder instance.
     */
    public static GAEventBuilder instance() {
        return new GAEventBuilder();
    }

    /**
     * Sets the event data.
     * @param data MynacoEvent object
     */
    @Override
    public GAEventBuilder data(MynacoEvent data) {
        this.mynacoEvent = data;
        return this;
    }

    /**
     * Sets the event category.
     */
    public GAEventBuilder category(String category) {
        mGaEventResultSet.category=category;
        return this;
    }

    /**
     * Sets the event action.
     */
    public GAEventBuilder action(String action) {
        mGaEventResultSet.action=action;
        return this;
    }

    /**
     * Sets the event label.
     */
    public GAEventBuilder label(String label) {
        mGaEventResultSet.label=label;
        return this;
    }

    /**
     * Set the event value.
     */
    public GAEventBuilder value(Long value) {
        mGaEventResultSet.value=value;
        return this;
    }

    /**
     * Set to indicate this event was not the result of a user interaction.
     */
    public GAEventBuilder nonInteractive(boolean nonInteractive) {
        mGaEventResultSet.nonInteractive=nonInteractive;
        return this;
    }


    /**
     * Set the event campaign.
     */
    public GAEventBuilder campaign(String campaignData) {
        mGaEventResultSet.campaignData=campaignData;
        return this;
    }

    /**
     * Set the event screenName.
     */
    public GAEventBuilder screenName(String screenName) {
        mGaEventResultSet.screenName=screenName;
        return this;
    }

    /**
     * Requires data() first, since mynacoEvent is dereferenced; the map is shared, not copied.
     */
    @Override
    public EventResultset build(Context mContext) {

        mGaEventResultSet.mCustomDimensionsMap=mynacoEvent.customDimensionMap;

        return mGaEventResultSet;
    }

}
