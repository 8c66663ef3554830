package com.valvavo.android.config;

import android.content.Context;

/**
 * Names of the catalog API's query parameters, as the older catalog query
 * ({@code model.response.product.Refine.buildQuery}) writes them.
 */
public class ApiConfig {

    private static ApiConfig instance;

    private ApiConfig() {
    }

    public static synchronized ApiConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    public String getSortByKey() {
        return "sortBy";
    }

    public String getSortOrderKey() {
        return "sortOrder";
    }
}
