package com.valdano.android.sdk.base.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Request given by the merchant app: the encoded request data, its checksum (sent as the X-VERIFY
 * header) and an optional API path that replaces the default debit endpoint.
 */
public class TransactionRequest implements Serializable {

    private String data;
    private String checksum;
    private String apiUrl;
    private HashMap<String, String> headers = new HashMap<>();

    TransactionRequest(String data, String checksum, String apiUrl) {
        this.data = data;
        this.checksum = checksum;
        this.apiUrl = apiUrl;
        headers.put("X-VERIFY", checksum);
    }

    public String getData() {
        return data;
    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * The path joined to the API base URL, or null for the default debit endpoint.
     */
    public String getAPIUrl() {
        return apiUrl;
    }

    public Map<String, String> getHeaderMap() {
        return headers;
    }

    /**
     * A request without its own path goes to the debit endpoint; a path naming "debit" is a debit
     * too. Other requests (such as linking an account) have no money at stake.
     */
    public boolean isDebitRequest() {
        return apiUrl == null || apiUrl.toLowerCase().contains("debit");
    }

    /**
     * For {@link com.valdano.android.sdk.api.builders.TransactionRequestBuilder} only.
     */
    public static TransactionRequest create(String data, String checksum, String apiUrl) {
        return new TransactionRequest(data, checksum, apiUrl);
    }
}
