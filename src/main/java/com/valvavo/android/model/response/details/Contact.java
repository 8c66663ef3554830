/*
 * Holds a contact's first and last name, mobile and email as strings; it has setters only, so the
 * class itself offers no way to read them back.
 */
package com.valvavo.android.model.response.details;

public class Contact {
    private String email;
    private String lastName;
    private String mobile;
    private String firstName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
