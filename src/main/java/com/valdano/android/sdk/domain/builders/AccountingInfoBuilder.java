package com.valdano.android.sdk.domain.builders;

import android.util.Log;

import com.valdano.android.sdk.base.models.AccountingInfo;

/**
 * This class is the builder for {@link AccountingInfo} model class.
 *
 */
public class AccountingInfoBuilder {
    /**
     * Off by default, so build() logs nothing unless setDebuggable(true) was called.
     */
    private boolean debuggable = false;
    /**
     * Created once in the constructor. Every setter writes into this same instance, and build()
     * hands it out as is.
     */
    private AccountingInfo accountingInfo;

    /**
     * A new builder starts from an empty AccountingInfo. Use one builder per object you need.
     */
    public AccountingInfoBuilder() {
        this.accountingInfo = new AccountingInfo();
    }

    /**
     * Default build method.
     * If {@link #debuggable} is true, then log the object as a string.
     *
     * @return the {@link #accountingInfo} object
     */
    public AccountingInfo build() {
        // This is only logging. Nothing is checked here, and build() never fails.
        if (this.debuggable) Log.d(AccountingInfoBuilder.class.getSimpleName(),
                accountingInfo.toString());
        // Every call returns the same instance, not a copy. A setter called after build() also
        // changes the object already returned.
        return accountingInfo;
    }

    /**
     * Set the debuggable of the built object. By-default {@link #debuggable} is false.
     *
     * @param debuggable for the object being built
     */
    public void setDebuggable(boolean debuggable) {
        // Returns void, not the builder, so this call cannot sit inside a setter chain.
        this.debuggable = debuggable;
    }

    /**
     * Sets the authenticator-1 for the object being built.
     *
     * @param authenticator1 for the object being built
     * @return the object of {@link AccountingInfoBuilder}
     */
    public AccountingInfoBuilder setAuthenticator1(String authenticator1) {
        accountingInfo.setAuthenticator1(authenticator1);
        return this;
    }

    /**
     * Sets the authenticator-2 for the object being built.
     *
     * @param authenticator2 for the object being built
     * @return the object of {@link AccountingInfoBuilder}
     */
    public AccountingInfoBuilder setAuthenticator2(String authenticator2) {
        accountingInfo.setAuthenticator2(authenticator2);
        return this;
    }

    /**
     * Sets the provider-name for the object being built.
     *
     * @param providerName for the object being built
     * @return the object of {@link AccountingInfoBuilder}
     */
    public AccountingInfoBuilder setProviderName(String providerName) {
        accountingInfo.setProviderName(providerName);
        return this;
    }

    /**
     * Sets the service-type for the object being built.
     *
     * @param serviceType for the object being built
     * @return the object of {@link AccountingInfoBuilder}
     */
    public AccountingInfoBuilder setServiceType(String serviceType) {
        accountingInfo.setServiceType(serviceType);
        return this;
    }

    /**
     * Sets the sub-merchant for the object being built.
     *
     * @param subMerchant for the object being built
     * @return the object of {@link AccountingInfoBuilder}
     */
    public AccountingInfoBuilder setSubMerchant(String subMerchant) {
        accountingInfo.setSubMerchant(subMerchant);
        return this;
    }
}
