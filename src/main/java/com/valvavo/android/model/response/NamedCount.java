/*
 * Name paired with an int count, both set and read through plain accessors; count defaults to 0.
 */
package com.valvavo.android.model.response;

public class NamedCount {
    private int count;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
