/*
 * Read-only holder of a status, a title and a message. The class has getters only, so nothing here
 * assigns them.
 */
package com.valvavo.android.model;

public class OrderCancelThankYou {
    private String message;
    private String title;
    private String status;

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
