/*
 * Resolves placeholder image URLs in two stages. It first replaces the PLATFORM and RESOLUTION
 * tokens with the platform name and a device folder path, and adds the placeholder host to
 * relative or already-resolved results. It then hands the URL to a PatternUrlProvider, which runs
 * its own pass for host and size. Both resolve overloads take this path and differ only in where
 * the size comes from.
 */
package com.valvavo.android.image.url;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.valvavo.android.image.ImageLoader2;

public class PlaceholderUrlProvider implements ImageUrlProvider {
    private final PatternUrlProvider patternUrlProvider;

    /**
     * Constructor for Placeholder Url Provider
     */
    public PlaceholderUrlProvider(String placeholderPattern, String hostPattern) {
        // The wrapped provider gets the same patterns; hostPattern becomes its domainPattern.
        patternUrlProvider = new PatternUrlProvider(placeholderPattern, hostPattern);
    }

    /**
     * resolves image url
     * @param view to fetch width and height
     */
    @Override
    public String resolve(String url, View view) {
        String substitutedUrl = substitute(url);
        return patternUrlProvider.resolve(substitutedUrl, view);
    }

    /**
     * resolves image url
     */
    @Override
    public String resolve(String url, int width, int height) {
        String substitutedUrl = substitute(url);
        return patternUrlProvider.resolve(substitutedUrl, width, height);
    }

    private String substitute(String url) {
        if (!ImageLoader2.getInstance().getConfig().isResolved(url)) {
            // String.replace changes every occurrence, and the token match is case-sensitive.
            if (url.contains("PLATFORM")) {
                url = url.replace("PLATFORM", "android");
            }
            if (url.contains("RESOLUTION")) {
                // Builds the folder path: on a tablet, tablet_l or tablet_p by the system
                // orientation, followed by the density bucket, such as tablet_l/xhdpi at 320 dpi
                // in landscape; otherwise phone/xhdpi.
                String res = densityBucket();
                res = ImageLoader2.getInstance().getConfig().isTablet() ?
                        "tablet" + (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "_l" : "_p") + "/" + res :
                        "phone/" + res;
                url = url.replace("RESOLUTION", res);
            }

            if(url.toLowerCase().startsWith("http")){
                return url;
            }
        }

        // PatternUrlProvider then runs its own pass over this result, absolute or host-prefixed.
        return ImageLoader2.getInstance().getConfig().withHost(ImageLoader2.getInstance().getConfig().getPlaceholderHost(), url);
    }

    /**
     * Maps density to a folder name; values above 480 are first clamped to 640 and come out as
     * xxxhdpi. Any value not among the cases, such as 440, falls back to hdpi.
     */
    private String densityBucket() {
        int densityDpi = ImageLoader2.getInstance().getDensity();

        switch (clampDensity(densityDpi)) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_TV:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_260:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_300:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_340:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
        }
        return "hdpi";
    }

    private int clampDensity(int densityDpi) {
        // anything above xxhdpi is treated as xxxhdpi
        return (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) ? densityDpi : 640;
    }
}
