/*
 * Error kinds, each tied to an HTTP status: 401, 403 and 412.
 */
package com.valdano.android.sdk.base.types;

public enum ErrorCode {
    UNAUTHENTICATED(401),
    FORBIDDEN(403),
    TOKEN_REFRESH_FAILURE(412);
    /**
     * Set once per constant by the constructor.
     */
    private final int statusCode;

    ErrorCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
