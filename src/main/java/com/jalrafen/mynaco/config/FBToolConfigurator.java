/*
 * Holds the Facebook API endpoint, which is set through a fluent chain that starts with instance()
 * and continues with apiEndPoint(...).
 */
package com.jalrafen.mynaco.config;

import com.jalrafen.mynaco.exceptions.MynacoException;

import org.apache.commons.lang3.StringUtils;

/**
 *Holds the Facebook tool configuration
 */

public class FBToolConfigurator extends AToolConfigurator {

    private String apiEndPoint;

    public String getApiEndPoint() throws MynacoException {

        // The negated isNotEmpty throws for both null and "", so the endpoint must be set to a
        // non-empty value before it is read.
        if (!StringUtils.isNotEmpty(apiEndPoint)) {

            throw new MynacoException("Facebook API Endpoint is null .");
        }

        return apiEndPoint;
    }

    private FBToolConfigurator() {

    }

    public static FBToolConfigurator instance() {

        return new FBToolConfigurator();
    }

    public FBToolConfigurator apiEndPoint(String apiEndPoint) {

        this.apiEndPoint = apiEndPoint;

        return this;
    }

}
