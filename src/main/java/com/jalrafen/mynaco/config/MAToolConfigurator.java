package com.jalrafen.mynaco.config;

import com.jalrafen.mynaco.exceptions.MynacoException;

import org.apache.commons.lang3.StringUtils;

/**
 * Used while configuring Madalytics Tool
 */

public class MAToolConfigurator extends AToolConfigurator {
    /**
     * There is no private constructor here, unlike the other configurators, so new
     * MAToolConfigurator() is also possible.
     */
    private String clientId;
    private String apiEndPoint;
    /**
     * Defaults to 0 when never set; the value is returned as given, with no range check.
     */
    private int searchSamplingRate;

    /**
     * @return MAToolConfigurator instance
     */
    public static MAToolConfigurator instance() {
        return new MAToolConfigurator();
    }

    /**
     *
     * @param apiEndPoint Set API Endpoint for Madlytics
     * @return MAToolConfigurator instance
     */
    public MAToolConfigurator apiEndPoint(String apiEndPoint) {

        this.apiEndPoint = apiEndPoint;

        return this;
    }

    /**
     *
     * @param searchSamplingRate Set searchSamplingRate for Madlytics
     * @return MAToolConfigurator instance
     */
    public MAToolConfigurator searchSamplingRate(int searchSamplingRate) {

        this.searchSamplingRate = searchSamplingRate;

        return this;
    }

    /**
     *
     * @param clientId Set client id for Madlytics
     * @return MAToolConfigurator instance
     */
    public MAToolConfigurator setClientId(String clientId) {

        this.clientId = clientId;

        return this;
    }


    /**
     * Get Madlytics api endpoint
     *
     * @return api endpoint
     * @throws MynacoException
     */
    public String getApiEndPoint() throws MynacoException {

        // Null and empty endpoints both raise MynacoException, so callers must handle it before
        // sending events.
        if (!StringUtils.isNotEmpty(apiEndPoint)) {

            throw new MynacoException("Madlytics API Endpoint is null .");
        }


        return apiEndPoint;
    }

    /**
     * @return sampling rate percentage for search query
     */
    public int getSearchEventSamplingRate() {

        return searchSamplingRate;
    }

    /**
     * @return Madlytics client id
     * @throws MynacoException
     */
    public String getClientId() throws MynacoException {

        // Null and empty client ids are rejected the same way as the endpoint.
        if (!StringUtils.isNotEmpty(clientId)) {

            throw new MynacoException("Madlytics client id is null .");
        }

        return clientId;
    }


}
