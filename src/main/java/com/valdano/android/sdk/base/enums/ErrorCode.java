/*
 * Collects the error code strings shared across the SDK as interface constants, which Java makes
 * public, static and final anyway. ErrorInfoInternal assigns several of them in its error setters.
 */
package com.valdano.android.sdk.base.enums;

public interface ErrorCode {

    public static final String ERROR_UNKNOWN = "UNKNOWN";
    /**
     * Here and in ERROR_OTP_VERIFIED the constant name and its value differ, so code comparisons
     * must use the value, e.g. "GATEWAY_TIMEOUT", not the name.
     */
    public static final String ERROR_TIME_OUT = "GATEWAY_TIMEOUT";
    public static final String ERROR_NETWORK = "NETWORK_ERROR";
    public static final String ERROR_PRECONDITION_FAIL = "PRECONDITION_FAIL";
    public static final String ERROR_PIN_AUTH_REQUIRED = "PIN_AUTH_REQUIRED";
    public static final String ERROR_AUTHORIZATION_FAILED = "AUTHORIZATION_FAILED";
    public static final String ERROR_CHECKSUM_ERROR = "CHECKSUM_ERROR";
    public static final String ERROR_OTP_VERIFIED = "OTP_ALREADY_VERIFIED";
    public static final String ERROR_OTP_FAIL = "OTP_FAIL";
    public static final String ERROR_USER_BLACK_LISTED = "USER_BLACK_LISTED";
    public static final String ERROR_INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
    public static final String ERROR_NOT_FOUND = "NOT_FOUND";
    public static final String ERROR_CANCELED = "CANCELED";
    public static final String PARSE_ERROR = "PARSE_ERROR";
}
