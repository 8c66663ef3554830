package com.jalrafen.mynaco.builders;

import android.content.Context;

import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.exceptions.MynacoException;

/**
 * The interface Mynaco event builder.
 */
public interface IMYNEventBuilder {


    /**
     * Build event resultset.
     *
     * @param context the android context
     * @return the resultset
     * @throws MynacoException the mynaco exception
     */
    EventResultset build(Context context) throws MynacoException;


    /**
     * Assign an {@link MynacoEvent} provided by the user
     *
     * @param event the mynaco event
     * @return the mynaco event builder
     */
    IMYNEventBuilder data(MynacoEvent event);
}
