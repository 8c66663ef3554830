/*
 * Reads only the success flag of a merchant-user linking reply and exposes it as isLinkingSuccess.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

public class MerchantUserMappingResponse {
    @SerializedName("success")
    private boolean success;


    public boolean isLinkingSuccess() {
        return success;
    }
}
