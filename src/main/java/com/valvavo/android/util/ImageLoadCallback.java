/*
 * Supplies an image-loading library with app-level values through the ImageConfig interface: the
 * application context, network state, URL bases, URL-rewriting patterns, the error logger and
 * resource ids. Context-dependent methods all go through getContext, which returns the Valvavo
 * singleton. The pattern and template getters read MobileAppsConfig storage on every call, so
 * remote config changes apply to later loads without rebuilding this object.
 */
package com.valvavo.android.util;

import android.content.Context;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.image.ImageConfig;

public class ImageLoadCallback implements ImageConfig {

    @Override
    public Context getContext() {
        return Valvavo.getInstance();
    }

    @Override
    public boolean usePlaceholderUrls() {
        return true;
    }

    @Override
    public String getNetworkType() {
        // Returns the network type name from AppHelper, not a file path.
        return AppHelper.getNetworkTypeName(getContext());
    }

    @Override
    public boolean isResolved(String string) {
        return StringHelper.isBlank(string);
    }

    @Override
    public boolean isTablet() {
        return Valvavo.isLargeScreen;
    }

    @Override
    public String withHost(String path, String params) {
        return AppHelper.appendPathSegments(path, params);
    }

    @Override
    public String getPlaceholderHost() {
        return ApiEndpoint.getImageBaseUrl.getApiUrl(getContext());
    }

    @Override
    public String getImageHost() {
        return AppConstants.staticAssetsUrl;
    }

    @Override
    public String getBaseUrl() {
        return MobileAppsConfig.getMobileAppsStorage().getString("configuration",
                "quality_replace_pattern",
                "(,?h_\\(\\$height\\),?)|(,?q_\\(\\$qualityPercentage\\))|(,?w_\\(\\$width\\),?)|(http:\\/\\/)");
    }

    @Override
    public String getUrlPattern() {
        return MobileAppsConfig.getMobileAppsStorage().getString("configuration",
                "quality_insertion_pattern", "(assets.shopapp.example(\\/v1)?\\/assets)");
    }

    /**
     * Reads from the "endpoints" section, unlike the other lookups. The built-in template holds
     * the same height, quality and width placeholders that the replace pattern looks for.
     */
    @Override
    public String getReplacement() {
        return MobileAppsConfig.getMobileAppsStorage()
                .getString("endpoints", "cloudinary_q_url",
                        "assets.shopapp.example/h_(\\$height),q_(\\$qualityPercentage),w_(\\$width)/v1/assets");
    }

    /**
     * The value comes back as a string, with "100" as the built-in fallback argument; parsing it
     * to a number is left to the caller.
     */
    @Override
    public String getQuality() {
        return MobileAppsConfig.getMobileAppsStorage().getString("configuration",
                "max_image_quality_percentage", "100");
    }

    @Override
    public void logError(Throwable throwable) {
        Logger.logException(throwable);
    }

    @Override
    public void reportError(Throwable throwable) {
        logError(throwable);
    }

    /** Large images become webp unless the configuration's webp_enabled is not "1". */
    @Override
    public boolean isWebpDisabled(String url) {
        return !"1".equals(MobileAppsConfig.getMobileAppsStorage().getString("configuration", "webp_enabled", "0"));
    }

    @Override
    public int getGlideTagId() {
        return R.id.glide_tag_id;
    }

    @Override
    public int getDefaultImageRes() {
        return R.drawable.defaultimage;
    }
}
