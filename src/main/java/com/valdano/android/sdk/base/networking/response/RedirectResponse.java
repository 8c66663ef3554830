/*
 * Holds the redirect target from the redirection reply and builds the full pay URL by appending it
 * to a home URL the caller supplies.
 */
package com.valdano.android.sdk.base.networking.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response of redirection api. This includes onSuccess/failure
 * redirection to specific path
 */

public class RedirectResponse extends BaseResponse {
    @SerializedName("payEndUrl")
    private String payEndUrl;

    @SerializedName("redirectURL")
    private String redirectUrl;

    private boolean register;

    public RedirectResponse(String redirectUrl) {
        this.payEndUrl = "";
        this.register = false;
        this.redirectUrl = redirectUrl;
    }

    public String getPayEndUrl() {
        return "/notify";
    }

    /**
     * Plain concatenation with no separator handling: homeUrl "/base" and redirectUrl "/pay" give
     * "/base/pay", and a null redirectUrl appends the text null.
     */
    public String getPayRedirectUrl(String homeUrl) {
        return homeUrl + redirectUrl;
    }

    public boolean isRegister() {
        return register;
    }

    @Override
    public String toString() {
        return "RedirectResponse{" +
                "payRedirectUrl='" + redirectUrl + '\'' +
                ", payEndUrl='" + payEndUrl + '\'' +
                '}';
    }
}
