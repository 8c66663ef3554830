/*
 * Carries a plain analytics event. Only the Integer-keyed custom dimension map is created up
 * front; nonInteractive defaults to false.
 */
package com.jalrafen.mynaco.builders.resultset;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GAEventResultSet extends EventResultset implements Serializable {

    public String screenName;

    public String category;

    public String action;

    public String label;

    public Long value;

    public String campaignData;

    public boolean nonInteractive;

    public Map<Integer, String> mCustomDimensionsMap;

    public GAEventResultSet() {
        this.mCustomDimensionsMap = new HashMap<>();
    }
}
