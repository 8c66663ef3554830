/*
 * Holds a contact's alias, email, nickname and mobile number as plain strings, each with a getter
 * and a setter. Because the mobile number is a string, leading zeros and a plus sign survive, and
 * no setter checks the format of any value.
 */
package com.valvavo.android.model.response.address;

public class ContactInfo {
    private String alias;
    private String email;
    private String nickname;
    private String mobileNumber;

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
