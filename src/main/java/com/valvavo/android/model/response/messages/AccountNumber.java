/*
 * Same shape as the account holder type: one MessageDetail, created empty, returned as the same
 * instance by both getDetails and getValidation.
 */
package com.valvavo.android.model.response.messages;

public class AccountNumber {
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
