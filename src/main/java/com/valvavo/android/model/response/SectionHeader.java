/*
 * Read-only wrapper around one label string for a section.
 */
package com.valvavo.android.model.response;

public class SectionHeader {
    private String label;

    public String getLabel() {
        return label;
    }

}
