package com.valdano.android.sdk.repository;

/**
 * Marker interface for repositories.
 */
public interface Repository {
}
