/*
 * Holds an ApiService given at construction and implements only the empty Repository marker, so it
 * exposes no operations.
 */
package com.valdano.android.sdk.repository.impl;

import com.valdano.android.sdk.data.api.ApiService;
import com.valdano.android.sdk.repository.Repository;

public class RepositoryImpl implements Repository {

    private ApiService apiClient;

    public RepositoryImpl(ApiService apiClient) {
        this.apiClient = apiClient;
    }
}
