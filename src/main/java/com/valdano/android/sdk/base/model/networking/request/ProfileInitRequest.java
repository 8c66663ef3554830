/*
 * Gson-serialized request body for a profile init call, carrying merchant and user ids, a
 * transaction id, an amount, and optional contact and context strings. The four-argument
 * constructor sets the ids and the amount in one step, and setters fill the remaining fields one
 * by one.
 */
package com.valdano.android.sdk.base.model.networking.request;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.model.SDKContext;

public class ProfileInitRequest {

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("email")
    private String email;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("merchantId")
    private String merchantId;

    @SerializedName("merchantUserId")
    private String merchantUserId;

    @SerializedName("sdkContext")
    private SDKContext sdkContext;

    /**
     * Defaults to 0, so the "amount" key is sent as 0 when no amount is given; there is no setter,
     * so only the constructor can change it.
     */
    @SerializedName("amount")
    private Long amount = 0L;

    @SerializedName("data")
    private String data;

    /**
     * Unlike the debit request, the merchant context here is one string rather than a map.
     */
    @SerializedName("merchantContext")
    private String merchantContext;

    /**
     * The no-argument constructor leaves every field except amount null, for callers that fill the
     * object through setters.
     */
    public ProfileInitRequest() {

    }

    /**
     * The amount argument is stored; a null amount leaves the default of 0.
     */
    public ProfileInitRequest(String merchantId,String merchantUserId,String transactionId,Long amount){

        this.transactionId = transactionId;
        this.merchantUserId = merchantUserId;
        this.merchantId = merchantId;
        if (amount != null) {
            this.amount = amount;
        }
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMerchantContext(String merchantContext) {
        this.merchantContext = merchantContext;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setSdkContext(SDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }


    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

}
