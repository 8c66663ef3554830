package com.valdano.android.sdk.domain.builders;

import com.valdano.android.sdk.base.models.MobileVerificationRequest;

/**
 * This class is the builder for {@link MobileVerificationRequest} model class.
 *
 */
public class MobileVerificationBuilder {
    /**
     * Created once. build() returns this same instance on every call.
     */
    private MobileVerificationRequest mobileVerificationRequest;

    /**
     * Unlike the other builders, this one has no debuggable flag and performs no checks.
     */
    public MobileVerificationBuilder() {
        this.mobileVerificationRequest = new MobileVerificationRequest();
    }

    /**
     * Default build method.
     *
     * @return the {@link #mobileVerificationRequest} object
     */
    public MobileVerificationRequest build() {
        // No validation. Unset fields keep whatever defaults MobileVerificationRequest gives them.
        return mobileVerificationRequest;
    }

    /**
     * Instance of first-time-users for the built object.
     *
     * @param firstTimeUser which is being set
     * @return the object of {@link MobileVerificationBuilder}
     */
    public MobileVerificationBuilder setFirstTimeUser(boolean firstTimeUser){
        mobileVerificationRequest.setFirstTimeUser(firstTimeUser);
        return  this;
    }

    /**
     * Instance of mailbox-id for the built object.
     *
     * @param mailboxId which is being set
     * @return the object of {@link MobileVerificationBuilder}
     */
    public MobileVerificationBuilder setMailboxId(String mailboxId){
        mobileVerificationRequest.setMailboxId(mailboxId);
        return this;
    }

    /**
     * Instance of transaction-id for the built object.
     *
     * @param txnId which is being set
     * @return the object of {@link MobileVerificationBuilder}
     */
    public MobileVerificationBuilder setTxnId(String txnId){
        mobileVerificationRequest.setTxnId(txnId);
        return this;
    }
}
