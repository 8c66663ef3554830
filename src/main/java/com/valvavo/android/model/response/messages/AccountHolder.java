/*
 * Wraps one MessageDetail that starts as an empty object; getDetails and getValidation return the
 * same instance, so changes made through either are seen by both.
 */
package com.valvavo.android.model.response.messages;

public class AccountHolder {
    private MessageDetail details = new MessageDetail();

    public MessageDetail getDetails() {
        return details;
    }

    public void setDetails(MessageDetail details) {
        this.details = details;
    }

    /** The bank form messages and lengths. */
    public MessageDetail getValidation() {
        return details;
    }
}
