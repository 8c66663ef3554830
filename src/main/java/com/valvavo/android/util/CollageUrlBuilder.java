/*
 * Builds one image-transform URL that lays up to five recently viewed items as overlays on the
 * first item's image. It works only for base URLs on the expected asset host and lists of at least
 * four items, returning null otherwise. Each image URL is cut to its path after the last "assets",
 * and overlay paths are rewritten with colons.
 */
package com.valvavo.android.util;

import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;

import java.util.List;

public class CollageUrlBuilder {

    public String buildCollageUrl(List<RecentlyViewedItem> recentViewedData, int heightDp, int widthDp, String baseUrl, String bg) {

        String imageCollageContainerUrl = null;
        // The spacing added to offsets is a sixth of the width, in integer division; for widthDp
        // 60 it is 10.
        int offsetDp = widthDp / 6;

        if (!baseUrl.contains("assets.myntassets.com")) return imageCollageContainerUrl;

        // Items 0 to 3 are read unconditionally below, so fewer than four items yields null.
        if (recentViewedData.size() < 4) return imageCollageContainerUrl;

        StringBuilder imageTransformUrlBuilder = new StringBuilder();
        imageTransformUrlBuilder.append(baseUrl);

        //url param for base(top level) image
        imageTransformUrlBuilder.append("h_" + heightDp + ",w_" + widthDp
                + ",b_rgb:" + bg);

        //url params for overlay images

        //1st overlay image: second item
        String path_image1 = extractAssetPath(recentViewedData.get(1).getImageUrl());
        path_image1 = toUrlPath(path_image1);//replace '/' with ':' as for url path

        // With widthDp 60 and offset 10, this overlay sits at x 70 and the next at (70*3)/2 = 105.
        imageTransformUrlBuilder.append("/l_assets" + path_image1 + ",h_" + heightDp + ",w_" + widthDp
                + ",x_" + (widthDp + offsetDp));

        //2nd overlay image: 3rd item
        String path_image2 = extractAssetPath(recentViewedData.get(2).getImageUrl());
        path_image2 = toUrlPath(path_image2);
        imageTransformUrlBuilder.append("/l_assets" + path_image2 + ",h_" + heightDp + ",w_" + widthDp
                + ",x_" + ((widthDp + offsetDp) * 3 / 2));

        if (recentViewedData.size() >= 4) {
            //3rd overlay image: 4th item
            String path_image3 = extractAssetPath(recentViewedData.get(3).getImageUrl());
            path_image3 = toUrlPath(path_image3);
            // This gives a negative x and a y of heightDp plus offset; with heightDp 80 and offset
            // 10 that is x_-70,y_90.
            imageTransformUrlBuilder.append("/l_assets" + path_image3
                    + ",h_" + heightDp + ",w_" + widthDp
                    + ",x_-" + (widthDp + offsetDp)
                    + ",y_" + (heightDp + offsetDp));
        }
        if (recentViewedData.size() >= 5) {
            //4th overlay image: 5th item
            String path_image4 = extractAssetPath(recentViewedData.get(4).getImageUrl());
            path_image4 = toUrlPath(path_image4);
            // The division happens before concatenation, so heightDp 80 and offset 10 give y_45.
            imageTransformUrlBuilder.append("/l_assets" + path_image4
                    + ",h_" + heightDp + ",w_" + widthDp
                    + ",y_" + (heightDp + offsetDp) / 2);
        }
        if (recentViewedData.size() >= 6) {
            //5th overlay image: 6th item
            String path_image5 = extractAssetPath(recentViewedData.get(5).getImageUrl());
            path_image5 = toUrlPath(path_image5);
            imageTransformUrlBuilder.append("/l_assets" + path_image5
                    + ",h_" + heightDp + ",w_" + widthDp
                    + ",x_" + (widthDp + offsetDp)
                    + ",y_" + (heightDp + offsetDp) / 2);
        }
        //param for base image string taken from the first item
        String base_image = extractAssetPath(recentViewedData.get(0).getImageUrl());
        // The first item's path is appended last, with its slashes kept, as the image the overlays
        // are drawn on.
        imageTransformUrlBuilder.append("/assets" + base_image);
        imageCollageContainerUrl = imageTransformUrlBuilder.toString();

        return imageCollageContainerUrl;
    }

    /**
     * Returns the text after the last "assets" in the URL, so ".../assets/images/a.jpg" gives
     * "/images/a.jpg"; a URL without it comes back whole.
     */
    private String extractAssetPath(String url) {

        String[] elements = url.split("assets");
        return elements[elements.length - 1];
    }

    private String toUrlPath(String pathString) {

        // replaceAll takes a regex; "/" matches literally, so "/images/a.jpg" becomes
        // ":images:a.jpg".
        return pathString.replaceAll("/", ":");
    }
}
