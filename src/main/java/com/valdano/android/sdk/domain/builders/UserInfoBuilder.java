package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.models.UserInfo;

/**
 * This class is the builder for {@link UserInfo} model class.
 *
 */
public class UserInfoBuilder {
    /**
     * Off by default. Only when true does build() log and warn.
     */
    private boolean debuggable = false;
    private UserInfo userInfo;

    public UserInfoBuilder() {
        this.userInfo = new UserInfo();
    }

    /**
     * Default build method.
     *
     * @return the {@link #userInfo} object
     */
    public UserInfo build() {
        // Warns when the merchant user-id is missing, but still returns the object.
        if (this.debuggable) {
            Log.d(UserInfoBuilder.class.getSimpleName(), userInfo.toString());
            // Trimmed before the check, so a whitespace-only id counts as missing.
            if (userInfo.getMerchantUserId() == null ||
                    userInfo.getMerchantUserId().trim().equals(""))
                Log.w(UserInfoBuilder.class.getSimpleName(),
                        "Setting userId is mandatory for linking.");
        }
        // Returns the shared instance, so later setters change it.
        return userInfo;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * Instance of E-Mail for the built object.
     *
     * @param email which is being set
     * @return the object of {@link UserInfoBuilder}
     */
    public UserInfoBuilder setEmail(String email) {
        userInfo.setEmail(email);
        return this;
    }

    /**
     * Instance of mobile-number for the built object.
     *
     * @param mobileNumber which is being set
     * @return the object of {@link UserInfoBuilder}
     */
    public UserInfoBuilder setMobileNumber(String mobileNumber) {
        userInfo.setMobileNumber(mobileNumber);
        return this;
    }

    /**
     * Instance of short-name for the built object.
     *
     * @param shortName which is being set
     * @return the object of {@link UserInfoBuilder}
     */
    public UserInfoBuilder setShortName(String shortName) {
        userInfo.setShortName(shortName);
        return this;
    }

    /**
     * Instance of user-id for the built object.
     *
     * @param userId which is being set
     * @return the object of {@link UserInfoBuilder}
     */
    public UserInfoBuilder setUserId(String userId) {
        // Stored as the merchant user-id. This is the field build() checks.
        userInfo.setMerchantUserId(userId);
        return this;
    }
}
