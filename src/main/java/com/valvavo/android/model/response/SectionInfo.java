/*
 * Pairs a section's name with its SectionHeader; both are read-only and start null.
 */
package com.valvavo.android.model.response;

public class SectionInfo {
    private SectionHeader header;
    private String name;

    public String getName() {
        return name;
    }

    public SectionHeader getHeader() {
        return header;
    }
}
