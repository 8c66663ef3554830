package com.valvavo.android.model;

/**
 * The "meta" block of an answer, kept as the request context of its holder.
 */
public class PageMeta extends RequestContext {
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
