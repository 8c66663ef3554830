/*
 * Turns a MynacoEvent into an FBEventResultSet by looking its type up in the maps held by the
 * shared MynacoDataProvider. instance() makes a fresh builder. data() and, optionally, type()
 * store the inputs. build() then runs preparePayload() to fill the one result set this builder
 * owns, and returns that result set. data() must be called before build() because preparePayload()
 * reads the event directly.
 */
package com.jalrafen.mynaco.builders.impl;

import android.content.Context;
import android.util.Log;

import com.jalrafen.mynaco.builders.IMYNEventBuilder;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.FBEventResultSet;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.data.provider.MynacoDataProvider;
import com.jalrafen.mynaco.exceptions.MynacoException;

import java.util.Iterator;
import java.util.Map;

public class FBEventBuilder implements IMYNEventBuilder {


    private MynacoEvent mynacoEvent;
    private String type;
    private FBEventResultSet mFBEventResultSet=new FBEventResultSet();

    private FBEventBuilder() {
    }

    public static FBEventBuilder instance() {
        return new FBEventBuilder();
    }

    @Override
    public FBEventBuilder data(MynacoEvent data) {
        this.mynacoEvent = data;
        return this;
    }

    public FBEventBuilder type(String type) {
        this.type = type;
        return this;
    }

    @Override
    public EventResultset build(Context mContext) throws MynacoException {

        preparePayload();
        return mFBEventResultSet;
    }


    private void preparePayload() throws MynacoException {

        // A type given through type() takes precedence over the event's own type field.
        String eventType = type != null ? type : mynacoEvent.type;

        // If the type is absent from FBEventMap, processing stops here. build() then returns the
        // result set with no eventId assigned and no attributes copied.
        if (MynacoDataProvider.getSharedInstance().FBEventMap.get(eventType)==null)
        {
            Log.d("FBEvent" , "Events which are not added to FB blacklist will come here : " + eventType);
            return;
        }

        mFBEventResultSet.eventId = MynacoDataProvider.getSharedInstance().FBEventMap.get(eventType);

        Map<String,String> mFBEventAttributeTemp = MynacoDataProvider.getSharedInstance().FBEventAttributeMap;

        Iterator<Map.Entry<String, Object>> it = mynacoEvent.payload.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Object> mFBEntry =  it.next();

            // Only payload keys listed in FBEventAttributeMap are kept, and each is stored under
            // its mapped name. For example, payload {price=10} with map {price=amount} gives
            // mDataMap amount=10. The map is written in place, so a second build() adds to the
            // first call's entries.
            if (mFBEventAttributeTemp.keySet().contains(mFBEntry.getKey())) {
                mFBEventResultSet.mDataMap.put(mFBEventAttributeTemp.get(mFBEntry.getKey()), mFBEntry.getValue());
            }
        }

    }

}
