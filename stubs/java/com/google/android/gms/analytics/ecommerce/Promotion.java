/*
 * Collects a promotion's fields as short keys mapped to string values.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics (not served): a promotion's fields, sent with a hit.
 */
public class Promotion {
    private final Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }

    public Promotion setId(String id) {
        params.put("id", id);
        return this;
    }

    public Promotion setName(String name) {
        params.put("nm", name);
        return this;
    }

    public Promotion setCreative(String creative) {
        params.put("cr", creative);
        return this;
    }

    public Promotion setPosition(String position) {
        params.put("ps", position);
        return this;
    }
}
