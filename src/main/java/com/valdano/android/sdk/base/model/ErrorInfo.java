/*
 * Serializable error value handed to SDK listeners; it holds only a code string.
 */
package com.valdano.android.sdk.base.model;

import java.io.Serializable;

/**
 * Detailed Error Information used by Developer
 */
public class ErrorInfo implements Serializable {

    private String code;

    /**
     * The code is stored as given, with no check, so it may be null.
     */
    public ErrorInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" +
                "code='" + code + '\'' +
                '}';
    }
}
