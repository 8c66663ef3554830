/*
 * Maps the HTTP status codes 401, 403 and 412 to kinds of auth failure, falling back to
 * UNAUTHENTICATED for any other code.
 */
package com.valdano.android.sdk.base.enums;

public enum  AuthError {
    UNAUTHENTICATED(401),
    FORBIDDEN(403),
    TOKEN_REFRESH_FAILURE(412);

    private final int value;

    AuthError(int value) {
        this.value = value;
    }

    /**
     * Linear scan over the constants; from(403) gives FORBIDDEN, while from(500) matches nothing
     * and gives UNAUTHENTICATED.
     */
    public static AuthError from(int value) {
        for (AuthError each : AuthError.values()) {
            if (each.getValue() == value) {
                return each;
            }
        }
        return UNAUTHENTICATED;
    }

    public int getValue() {
        return value;
    }
}
