/*
 * Carries a screen view. Both maps start empty, so entries can be added at once.
 */
package com.jalrafen.mynaco.builders.resultset;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GAScreenEventResultSet extends EventResultset implements Serializable {

    public String mScreenName;

    public Map<String, String> mContentGroupMap;

    public Map<Integer, String> mCustomDimensionsMap;

    public GAScreenEventResultSet() {
        this.mContentGroupMap = new HashMap<>();
        this.mCustomDimensionsMap = new HashMap<>();
    }
}
