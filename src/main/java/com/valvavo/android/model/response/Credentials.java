/*
 * Holds a username, password and token, each set through its own setter; the class has no getters
 * and is not parcelable.
 */
package com.valvavo.android.model.response;

public class Credentials {
    private String username;
    private String password;
    private String token;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }



}
