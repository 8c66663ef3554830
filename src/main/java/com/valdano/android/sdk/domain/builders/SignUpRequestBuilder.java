package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.models.SignUpRequest;

/**
 * This class is the builder for {@link SignUpRequest} model class.
 *
 */
public class SignUpRequestBuilder {
    /**
     * Off by default. Only when true does build() log and warn.
     */
    private boolean debuggable = false;
    /**
     * Single instance shared by all setters and every build() call.
     */
    private SignUpRequest signUpRequest;

    public SignUpRequestBuilder() {
        this.signUpRequest = new SignUpRequest();
    }

    /**
     * Default build method.
     * If {@link #debuggable} is true, then log the object as a string, some validation warnings
     * based on some primary checks.
     *
     * @return the {@link SignUpRequest} object
     */
    public SignUpRequest build() {
        // Only the transaction-id is checked, and only as a warning. The request is returned even
        // when it is empty.
        if (this.debuggable) {
            Log.d(SignUpRequestBuilder.class.getSimpleName(), signUpRequest.toString());

            // Trimmed before comparing, so an id of only spaces is treated as missing.
            if (signUpRequest.getTransactionId() == null ||
                    signUpRequest.getTransactionId().trim().equals(""))
                Log.w(SignUpRequestBuilder.class.getSimpleName(),
                        "Setting transaction-id is mandatory.");
        }
        // The same mutable instance is returned on every call.
        return signUpRequest;
    }

    /**
     * Instance of checksum for the built object.
     *
     * @param checksum which is being set
     * @return the object of {@link SignUpRequestBuilder}
     */
    public SignUpRequestBuilder setChecksum(String checksum) {
        signUpRequest.setChecksum(checksum);
        return this;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        // Returns void, so it cannot be chained.
        this.debuggable = debuggable;
    }

    /**
     * Instance of E-Mail for the built object.
     *
     * @param email which is being set
     * @return the object of {@link SignUpRequestBuilder}
     */
    public SignUpRequestBuilder setEmail(String email) {
        signUpRequest.setEmail(email);
        return this;
    }

    /**
     * Instance of mobile-number for the built object.
     *
     * @param mobileNumber which is being set
     * @return the object of {@link SignUpRequestBuilder}
     */
    public SignUpRequestBuilder setMobileNumber(String mobileNumber) {
        signUpRequest.setMobileNumber(mobileNumber);
        return this;
    }

    /**
     * Instance of short-name for the built object.
     *
     * @param shortName which is being set
     * @return the object of {@link SignUpRequestBuilder}
     */
    public SignUpRequestBuilder setShortName(String shortName) {
        signUpRequest.setShortName(shortName);
        return this;
    }

    /**
     * Instance of transaction-id for the built object.
     *
     * @param transactionId which is being set
     * @return the object of {@link SignUpRequestBuilder}
     */
    public SignUpRequestBuilder setTransactionId(String transactionId) {
        signUpRequest.setTransactionId(transactionId);
        return this;
    }

    /**
     * Instance of user-id for the built object.
     *
     * @param userId which is being set
     * @return the object of {@link SignUpRequestBuilder}
     */
    public SignUpRequestBuilder setUserId(String userId) {
        // The user-id is stored as the merchant user-id on the request.
        signUpRequest.setMerchantUserId(userId);
        return this;
    }
}
