/*
 * Contact record with name, phone, email and a code. All four can be set, but only name and phone
 * can be read back here; email and code have no getter.
 */
package com.valvavo.android.model.response;

public class ContactInfo {
    private String code;
    private String email;
    private String phone;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
