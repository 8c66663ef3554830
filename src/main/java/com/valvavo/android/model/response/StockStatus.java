/*
 * Read-only pair of an active flag and a name; active is false until set directly.
 */
package com.valvavo.android.model.response;

public class StockStatus {

    private boolean active;
    private String name;

    public boolean isActive() {
        return active;
    }

    public String getName() {
        return name;
    }
}
