package com.valvavo.android.image;

import android.content.Context;

/**
 * What the image loader needs from the app: its context and network type, the URL patterns and
 * hosts images are resolved with, the placeholder resource and the error logger.
 */
public interface ImageConfig {
    Context getContext();

    /** Whether image URLs may carry PLATFORM/RESOLUTION tokens to fill before the patterns. */
    boolean usePlaceholderUrls();

    /** The network type name, e.g. "Wi-Fi" or "4G". */
    String getNetworkType();

    /** Whether the url holds nothing left to resolve. */
    boolean isResolved(String url);

    boolean isTablet();

    /** The url on the host, unless it already is absolute. */
    String withHost(String host, String url);

    /** Host for URLs that came with PLATFORM/RESOLUTION tokens. */
    String getPlaceholderHost();

    String getImageHost();

    /** Pattern of the "($width)", "($height)", "($qualityPercentage)" placeholders. */
    String getBaseUrl();

    /** Pattern of the asset domain that the resizing template replaces. */
    String getUrlPattern();

    /** The resizing template put in place of the asset domain. */
    String getReplacement();

    /** Highest image quality in percent, as text. */
    String getQuality();

    boolean isWebpDisabled(String url);

    void logError(Throwable throwable);

    void reportError(Throwable throwable);

    int getGlideTagId();

    int getDefaultImageRes();
}
