/*
 * Pairs a key with a RefineAttribute; both are read-only here, with getters and no setters or
 * constructor arguments.
 */
package com.valvavo.android.model;

import com.valvavo.android.model.response.catalog.RefineAttribute;
public class VisualFilter {
    private RefineAttribute attribute;
    private String key;

    public String getKey() {
        return key;
    }

    public RefineAttribute getAttribute() {
        return attribute;
    }
}
