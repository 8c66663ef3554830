package com.jalrafen.mynaco.builders.resultset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The type Session referer.
 */
public class SessionReferer implements Serializable {

    /**
     * The Url of session referrer.
     */
    @SerializedName("url")
    String url;
    /**
     * The Referer of session referrer.
     */
    @SerializedName("referer")
    String referer;

    /**
     * Instantiates a new Session referer object.
     *
     * @param url     the url of the session
     * @param referer the referer of the session
     */
    SessionReferer(String url, String referer) {
        // The constructor is package-private, so only classes in this package, such as Session,
        // can create one.
        this.url = url;
        this.referer = referer;
    }

}
