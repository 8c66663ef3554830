/*
 * Carries one email string through a getter; there is no setter.
 */
package com.valvavo.android.model.response.d;

public class MessageModel {
    private String emailField;

    public String getEmailField() {
        return emailField;
    }
}
