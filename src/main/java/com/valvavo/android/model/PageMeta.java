package com.valvavo.android.model;

public class PageMeta {
    private Boolean chatEnabled;
    private Boolean loggedIn;
    private String count;

    public void setCount(String count) {
        this.count = count;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setChatEnabled(Boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }
}
