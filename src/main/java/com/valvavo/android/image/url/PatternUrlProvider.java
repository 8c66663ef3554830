/*
 * Rewrites image URL templates. Unless the shared config reports the URL as already resolved, it
 * swaps every domainPattern match for the configured replacement, then fills width, height and
 * quality tokens inside placeholderPattern matches. A result starting with http is returned as is;
 * any other result, and every already-resolved URL, goes to withHost with the configured image
 * host. Quality is derived from screen density, network speed and the configured base quality.
 */
package com.valvavo.android.image.url;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.valvavo.android.image.ImageLoader2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUrlProvider implements ImageUrlProvider {
    private Pattern placeholderPattern;
    private Pattern domainPattern;

    public PatternUrlProvider(String placeholderPattern, String domainPattern) {
        this.placeholderPattern = Pattern.compile(placeholderPattern, Pattern.CASE_INSENSITIVE);
        this.domainPattern = Pattern.compile(domainPattern, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public String resolve(String url, View view) {
        // Reads layout params, not the measured size, so MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are at or below zero and count as undefined in fillTemplate.
        return fillTemplate(url, view.getLayoutParams().height, view.getLayoutParams().width);
    }

    @Override
    public String resolve(String url, int width, int height) {
        // Swaps the arguments into fillTemplate's height-first order.
        return fillTemplate(url, height, width);
    }

    private String fillTemplate(String url, int height, int width) {
        if (!ImageLoader2.getInstance().getConfig().isResolved(url)) {
            StringBuffer buffer = new StringBuffer();
            int initialSize = 0;
            String quality = computeQuality(initialSize);
            final String imageReslover = "($width)";
            final String heightResolver = "($height)";
            final String qualityResolver = "($qualityPercentage)";

            // if image view width, height is not defined
            if (width <= 0) {
                // With no width, 0 is used when a height is known, so the width token is dropped
                // and only height constrains; with neither, the screen width is used. Width -2 and
                // height 300 give width 0; width -1 and height -1 give the screen width, such as
                // 1080.
                width = height > 0 ? 0 : screenWidth();
            }

            Matcher matcher = domainPattern.matcher(url);
            while (matcher.find()) {
                // appendReplacement treats $ and backslash in the replacement specially, so the
                // configured replacement is read as a replacement template, not as plain text.
                matcher.appendReplacement(buffer, ImageLoader2.getInstance().getConfig().getReplacement());
            }
            matcher.appendTail(buffer);
            url = buffer.toString();

            // Empties the buffer so the second pass starts fresh on the rewritten URL.
            buffer.setLength(initialSize);
            matcher = placeholderPattern.matcher(url);
            while (matcher.find()) {
                String placeholder = matcher.group();
                // Height is checked first, so a match holding both height and width tokens is
                // handled only as height; a token whose value is not positive removes the whole
                // match. A match with no known token is never replaced and is copied through
                // unchanged with the text that follows it.
                if (placeholder.contains(heightResolver)) {
                    matcher.appendReplacement(buffer, height > 0 ? placeholder.replace(heightResolver, String.valueOf(height)) : "");
                } else if (placeholder.contains(qualityResolver)) {
                    matcher.appendReplacement(buffer, placeholder.replace(qualityResolver, quality));
                } else if (placeholder.contains(imageReslover)) {
                    matcher.appendReplacement(buffer, width > 0 ? placeholder.replace(imageReslover, String.valueOf(width)) : "");
                } else if(placeholder.contains("http")){
                    matcher.appendReplacement(buffer, "https://");
                }
            }
            matcher.appendTail(buffer);
            url = buffer.toString();

            if(url.toLowerCase().startsWith("http")){
                return url;
            }
        }

        return ImageLoader2.getInstance().getConfig().withHost(ImageLoader2.getInstance().getConfig().getImageHost(), url);
    }

    public int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Density above 480 is clamped to 640. The base quality comes from config, or 100 if it does
     * not parse, and is multiplied by 4 or 6 up to 160 dpi, 6 or 8 up to 320, and 8 or 9 above
     * that, with the larger factor on a fast network, then divided by 10. At 480 dpi on a slow
     * network: 100 * 8 / 10 = 80. requestedResolution wins only on a fast network and only when
     * larger; fillTemplate passes 0.
     */
    private String computeQuality(int requestedResolution) {
        int dpi = clampDensity(ImageLoader2.getInstance().getDensity());
        boolean connectionSpeed = ImageLoader2.getInstance().isFastNetwork();
        int defaultQuality = 100;
        String configQuality = ImageLoader2.getInstance().getConfig().getQuality();
        try {
            defaultQuality = Integer.parseInt(configQuality);
        } catch (Exception ignored) {
            // quality not set
        }
        int calulatedQuality = 0;
        final int densityFactor = 10;

        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            calulatedQuality = connectionSpeed
                    ? defaultQuality * 6
                    : defaultQuality * 4;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            calulatedQuality = connectionSpeed
                    ? defaultQuality * 8
                    : defaultQuality * 6;
        } else {
            calulatedQuality = connectionSpeed
                    ? defaultQuality * 9
                    : defaultQuality * 8;
        }
        calulatedQuality /= densityFactor;

        return String.valueOf(connectionSpeed && requestedResolution > calulatedQuality ? requestedResolution : calulatedQuality);
    }

    private int clampDensity(int densityDpi) {
        // anything above xxhdpi is treated as xxxhdpi
        return (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) ? densityDpi : 640;
    }
}
