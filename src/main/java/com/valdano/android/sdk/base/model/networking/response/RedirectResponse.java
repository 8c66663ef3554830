/*
 * Holds the redirect, end and gateway URLs and the query parameters returned by the server, and
 * can be passed between Android components as a Parcelable. Callers join the relative URLs to a
 * base URL and can append getParamsString() to build a full address.
 */
package com.valdano.android.sdk.base.model.networking.response;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class RedirectResponse extends BaseResponse implements Parcelable {

    public static final Creator<RedirectResponse> CREATOR = new Creator<RedirectResponse>() {
        @Override
        public RedirectResponse createFromParcel(Parcel in) {
            return new RedirectResponse(in);
        }

        @Override
        public RedirectResponse[] newArray(int size) {
            return new RedirectResponse[size];
        }
    };

    @SerializedName("redirectURL")
    private String payRedirectUrl;

    @SerializedName("endUrl")
    private String payEndUrl;

    @SerializedName("gatewayURL")
    private String gatewayEndUrl;

    @SerializedName("params")
    private List<Params> params;
    private boolean register = false;

    public RedirectResponse(String payRedirectUrl) {
        this.payRedirectUrl = payRedirectUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, the typed params
     * list, then one byte for register, so any change must be made on both sides.
     */
    protected RedirectResponse(Parcel in) {
        payRedirectUrl = in.readString();
        payEndUrl = in.readString();
        gatewayEndUrl = in.readString();
        params = in.createTypedArrayList(Params.CREATOR);
        // A byte of 1 means true and 0 means false, matching how writeToParcel stores the flag.
        register = in.readByte()!=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGatewayEndURL() {
        return gatewayEndUrl;
    }

    public String getGatewayEndUrl(String baseurl) {
        // Plain concatenation, so the base URL must end with, or gatewayEndUrl begin with, any
        // needed slash; a null gatewayEndUrl appends the text "null".
        return baseurl + gatewayEndUrl;
    }

    public List<Params> getParams() {
        return params;
    }

    /**
     * Builds a query string with URL-encoded keys and values; params must be non-null or size() throws.
     */
    public String getParamsString() {
        // Example: params [("a b","1"),("c","x&y")] build "?a%20b=1&c=x%26y&", then the trailing
        // '&' is cut, giving "?a%20b=1&c=x%26y"; an empty list gives "".
        List<Params> map = getParams();
        if (map.size() == 0)
            return "";
        else {
            StringBuilder temp = new StringBuilder("?");
            for (int i = 0; i < map.size(); i++) {
                // String.valueOf turns a null key or value into the text "null" instead of
                // throwing.
                temp.append(Uri.encode(String.valueOf(map.get(i).getKey())) + "="
                        + Uri.encode(String.valueOf(map.get(i).getValue())) + "&");
            }

            // Drops the '&' left after the last pair; the list is non-empty in this branch, so at
            // least one '&' exists.
            temp.setLength(temp.length() - 1);
            return temp.toString();
        }
    }

    public String getPayEndUrl() {
        return payEndUrl;
    }

    public String getPayRedirectUrl(String baseUrl) {
        // Same concatenation rule as getGatewayEndUrl: no slash is added between the base and the
        // path.
        return baseUrl + payRedirectUrl;
    }

    public boolean isRegister() {
        return register;
    }

    @Override
    public String toString() {

        // The register flag is not included in this text.
        return "RedirectResponse{" +
                "payRedirectUrl='" + payRedirectUrl + '\'' +
                ", payEndUrl='" + payEndUrl + '\'' +
                ", gatewayEndURL='" + gatewayEndUrl + '\'' +
                ", params='" + Arrays.toString(params.toArray()) + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payRedirectUrl);
        dest.writeString(payEndUrl);
        dest.writeString(gatewayEndUrl);
        dest.writeTypedList(params);
        dest.writeByte((byte) (register? 1:0));
    }
}
