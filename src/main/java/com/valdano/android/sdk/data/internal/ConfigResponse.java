/*
 * Holds a URL configuration parsed from JSON and builds a full URL from a caller-supplied base,
 * its path and its parameter list.
 */
package com.valdano.android.sdk.data.internal;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.model.networking.response.Params;

import java.util.List;

public class ConfigResponse {
    @SerializedName("urlConfig")
    private UrlConfig urlConfig;

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public static class UrlConfig {
        @SerializedName("params")
        private List<Params> params;

        @SerializedName("url")
        private String url;

        /**
         * Joins params as key=value pairs after a '?'. For (a,1),(b,2) the builder holds
         * "?a=1&b=2&" and the trailing '&' is cut, giving "?a=1&b=2". Null or empty params give an
         * empty string. Keys and values are appended as they are.
         */
        private String buildQueryString() {
            List<Params> params = getParams();
            StringBuilder queryString = new StringBuilder();

            if (params == null || params.size() == 0) {
                return "";
            }

            queryString.append("?");
            for(int i = 0; i < params.size(); i++) {
                queryString.append(params.get(i).getKey() + "=" + params.get(i).getValue() + "&");
            }
            queryString.setLength(queryString.length() - 1);
            return queryString.toString();
        }

        public String buildUrl(String baseUrl) {
            // Returns null when no url was parsed; otherwise base "B" with url "/cfg" and one
            // param (a,1) gives "B/cfg?a=1".
            return this.url != null ? baseUrl + this.url + buildQueryString() : null;
        }

        public List<Params> getParams() {
            return this.params;
        }
    }
}
