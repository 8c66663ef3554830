/*
 * Gson-serialized request body for starting a debit: each setter fills one field, and the
 * @SerializedName values fix the JSON keys the server receives. There are no getters, so code only
 * writes these fields and they are read back only through serialization. With a default Gson
 * instance, fields left null are left out of the JSON.
 */
package com.valdano.android.sdk.base.model.networking.request;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.model.PhonePeContext;
import com.valdano.android.sdk.base.model.SDKContext;

import java.util.HashMap;

public class DebitInitRequest {

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("email")
    private String email;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("serviceType")
    private String serviceType;

    @SerializedName("providerName")
    private String providerName;

    @SerializedName("providerId")
    private String providerId;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("merchantOrderId")
    private String merchantOrderId;

    @SerializedName("message")
    private String message;

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("merchantUserId")
    private String merchantUserId;

    @SerializedName("authenticator1")
    private String authenticator1;

    @SerializedName("authenticator2")
    private String authenticator2;

    @SerializedName("sdkContext")
    private SDKContext sdkContext;

    @SerializedName("phonePeContext")
    private PhonePeContext phonePeContext;

    /**
     * The amount is a boxed Long, so an unset amount stays null and is not sent as 0, unlike the
     * profile request, which defaults to 0.
     */
    @SerializedName("amount")
    private Long amount;

    @SerializedName("merchantContext")
    private HashMap<String, Object> merchantContext;

    @SerializedName("request")
    private String request;


    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setAuthenticator1(String authenticator1) {
        this.authenticator1 = authenticator1;
    }

    public void setAuthenticator2(String authenticator2) {
        this.authenticator2 = authenticator2;
    }

    /**
     * Writes the field serialized under the key "request"; this class has no field or JSON key
     * named data.
     */
    public void setData(String data) {
        this.request = data;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The map is stored by reference, so changes the caller makes to it before serialization
     * appear in the JSON.
     */
    public void setMerchantContext(HashMap<String, Object> merchantContext) {
        this.merchantContext = merchantContext;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantOrderId(String merchantOrderId) {
        this.merchantOrderId = merchantOrderId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPhonePeContext(PhonePeContext phonePeContext) {
        this.phonePeContext = phonePeContext;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setSdkContext(SDKContext context) {
        this.sdkContext=context;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSubMerchant(String subMerchant) {
        // Writes providerId, the same field that setProviderId writes, so whichever of the two
        // runs last decides the "providerId" value.
        this.providerId = subMerchant;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

}
