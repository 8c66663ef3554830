/*
 * Carries five string fields describing a merchant account context, with JSON keys set by
 * @SerializedName for Gson. It is Serializable and is held by CollectInfo, CreditRequest and
 * DebitRequest, so its fields must stay serialisable.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity class for Merchant account info.
 */
public class AccountingInfo implements Serializable {
    /**
     * The JSON key is providerId, but the field and its accessors use subMerchant, so
     * getSubMerchant returns whatever the providerId key held. Renaming the field must keep the
     * annotation.
     */
    @SerializedName("providerId")
    private String subMerchant;

    @SerializedName("serviceType")
    private String serviceType;

    @SerializedName("providerName")
    private String providerName;

    @SerializedName("authenticator1")
    private String authenticator1;

    @SerializedName("authenticator2")
    private String authenticator2;

    /**
     * Leaves every field null, which is the state a deserialiser starts from before filling in the
     * keys it finds.
     */
    public AccountingInfo() {
    }

    /**
     * Argument order is subMerchant, serviceType, providerName, then the two authenticators; all
     * are Strings, so swapped arguments still compile.
     */
    public AccountingInfo(String subMerchant, String serviceType, String providerName,
            String authenticator1, String authenticator2) {

        this.subMerchant = subMerchant;
        this.serviceType = serviceType;
        this.providerName = providerName;
        this.authenticator1 = authenticator1;
        this.authenticator2 = authenticator2;
    }

    public String getAuthenticator1() {
        return authenticator1;
    }

    public String getAuthenticator2() {
        return authenticator2;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSubMerchant() {
        return subMerchant;
    }

    public void setAuthenticator1(String authenticator1) {
        this.authenticator1 = authenticator1;
    }

    public void setAuthenticator2(String authenticator2) {
        this.authenticator2 = authenticator2;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSubMerchant(String subMerchant) {
        this.subMerchant = subMerchant;
    }

    @Override
    public String toString() {
        // Prints every field, including both authenticator values.
        return "AccountingInfo{" +
                "subMerchant='" + subMerchant + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", providerName='" + providerName + '\'' +
                ", authenticator1='" + authenticator1 + '\'' +
                ", authenticator2='" + authenticator2 + '\'' +
                '}';
    }
}
