/*
 * Holds a single email field, readable through its getter; no setter is declared.
 */
package com.valvavo.android.model.response.messages;

public class MessageModel {
    private String emailField;

    public String getEmailField() {
        return emailField;
    }
}
