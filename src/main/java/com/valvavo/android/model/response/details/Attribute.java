/*
 * A name-value pair of strings with getters and setters; both start null and neither is checked.
 */
package com.valvavo.android.model.response.details;

public class Attribute {
    private String value;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
