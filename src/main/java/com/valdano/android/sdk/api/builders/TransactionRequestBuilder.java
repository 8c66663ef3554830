package com.valdano.android.sdk.api.builders;

import com.valdano.android.sdk.base.model.TransactionRequest;

/**
 * Builds a {@link TransactionRequest} from the values the merchant server handed to the app.
 */
public class TransactionRequestBuilder {

    private String data;
    private String checksum;
    private String url;

    public TransactionRequestBuilder setData(String data) {
        this.data = data;
        return this;
    }

    public TransactionRequestBuilder setChecksum(String checksum) {
        this.checksum = checksum;
        return this;
    }

    public TransactionRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * An empty url means the default debit endpoint.
     */
    public TransactionRequest build() {
        return TransactionRequest.create(data, checksum, url == null || url.isEmpty() ? null : url);
    }
}
