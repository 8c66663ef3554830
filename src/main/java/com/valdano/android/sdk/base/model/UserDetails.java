/*
 * Serializable Gson model for a user lookup result: a success flag, a result code and a nested
 * profile holding the user name. doesUserExist combines the flag and the code to decide whether
 * the user was found. The profile class is private, so outside code reads it only through
 * toString.
 */
package com.valdano.android.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User Details Model Object, containing Information about the user.
 */
public class UserDetails implements Serializable {

    private static String userNotFoundCode = "MERCHANT_USER_NOT_FOUND";

    private static String successCode = "SUCCESS";

    /**
     * This is true only when both parts hold: for example success=true with code "SUCCESS" gives
     * true, while success=true with "MERCHANT_USER_NOT_FOUND" gives false. Because &&
     * short-circuits, code is not read when success is false.
     */
    public boolean doesUserExist() {
        return success && code.equals(successCode);
    }

    @SerializedName("success")
    private boolean success;

    @SerializedName("code")
    private String code;

    /*
     *Detailed information about the User.
     */
    @SerializedName("data")
    private UserProfile userDetails;

    /**
     * The printed string includes the nested profile through its own toString.
     */
    @Override
    public String toString() {
        return "UserDetails{" +
                "success=" + success +
                ", code='" + code + '\'' +
                ", userDetails=" + userDetails +
                '}';
    }

    /**
     * Internal class holding the user's name.
     */
    private static class UserProfile implements Serializable {

        /**
         * Maps the JSON key "userName" into the private nested class.
         */
        @SerializedName("userName")
        private String userName;

        @Override
        public String toString() {
            // The nested class also prints the label "UserDetails", so the output shows the label
            // twice.
            return "UserDetails{" +
                    "userName='" + userName + '\'' +
                    '}';
        }
    }

}
