/*
 * Builds a GAScreenEventResultSet for a screen view from a MynacoEvent. data() stores the event,
 * and screenName() optionally writes a name straight into the result set. build() fills the screen
 * name, content group map and custom dimension map from the event, then returns the builder's
 * single result set. data() must be called before build().
 */
package com.jalrafen.mynaco.builders.impl;

import android.content.Context;

import com.jalrafen.mynaco.builders.IMYNEventBuilder;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.GAScreenEventResultSet;
import com.jalrafen.mynaco.data.MynacoEvent;

/**
 * Use {@link GAScreenEventBuilder} to construct screen {@link IMYNEventBuilder} style objects.
 */
public class GAScreenEventBuilder  implements IMYNEventBuilder {

    /**
     * Created with the builder and returned by build(), so a name set through screenName() is
     * still present in the result.
     */
    private GAScreenEventResultSet mGAScreenEventResultSet = new GAScreenEventResultSet();
    private MynacoEvent mynacoScreenData;

    private GAScreenEventBuilder() {
    }

    public static GAScreenEventBuilder instance() {
        return new GAScreenEventBuilder();
    }


    @Override
    public IMYNEventBuilder data(MynacoEvent data) {
        this.mynacoScreenData=data;
        return this;
    }


    /**
     * Sets the screen name.
     */
    public GAScreenEventBuilder screenName(String mScreenName) {
        mGAScreenEventResultSet.mScreenName=mScreenName;
        return this;
    }


    @Override
    public EventResultset build(Context mContext) {

        // The event's own screenName is used only when no name was set through screenName().
        if (mGAScreenEventResultSet.mScreenName == null) {
            mGAScreenEventResultSet.mScreenName=mynacoScreenData.screenName;
        }
        // Unlike the screen name, these two maps are taken from the event on every build(),
        // replacing whatever the result set held.
        mGAScreenEventResultSet.mContentGroupMap=mynacoScreenData.contentGroupMap;
        mGAScreenEventResultSet.mCustomDimensionsMap=mynacoScreenData.customDimensionMap;
        return mGAScreenEventResultSet;
    }


}
