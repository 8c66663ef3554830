/*
 * Public error value that carries only a code string, which is fixed at construction. It is the
 * payload of the DataListener and TransactionCompleteListener failure callbacks.
 */
package com.valdano.android.sdk.base.models;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    private String code;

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
