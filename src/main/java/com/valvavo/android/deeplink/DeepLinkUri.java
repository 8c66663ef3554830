/*
 * Splits a deep-link URI into a page name and the path segments that follow it, and reads its
 * query string into an ordered map. The constructor parses the path once, so page and pathSegments
 * stay fixed for the object's life. getQueryParams re-reads the URI on every call and picks one of
 * two parsers from a stored config flag. Extras are only carried for callers through the setter
 * and getter.
 */
package com.valvavo.android.deeplink;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;

import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DeepLinkUri {
    private URI uri;
    private String[] pathSegments;
    private Bundle extras;
    private String page;

    /**
     * Only the application context is passed on, and it is used just to compare the URI host with
     * the package name.
     */
    public DeepLinkUri(Context context, URI uri) {
        this.uri = uri;
        parsePath(context.getApplicationContext());
    }

    public String getPage() {
        return page;
    }

    public String[] getPathSegments() {
        return pathSegments;
    }

    public URI getUri() {
        return uri;
    }

    private void parsePath(Context applicationContext) {
        String path = uri.getPath();
        // A null or blank path leaves page and pathSegments null, so callers of those getters must
        // handle null.
        if (StringHelper.isBlank(path)) {
            return;
        }
        // Dropping the leading slash keeps split from producing an empty first segment. A trailing
        // slash adds no segment, because split discards trailing empties.
        path = path.substring(1);
        String[] pathSegs = path.split("/");
        // For the package host and the two fixed site hosts, the first segment is skipped and the
        // second names the page, so "/a/b/c/d" gives page "b" and segments [c, d].
        int offset = 2;
        if (applicationContext.getPackageName().equals(uri.getHost())) {
            if (pathSegs.length > 1) {
                page = pathSegs[1];
            } else {
                page = "home";
            }
        } else if ("www.shopsite.example".equals(uri.getHost())) {
            if (pathSegs.length > 1) {
                page = pathSegs[1];
            } else {
                page = "home";
            }
        } else if ("shopsite.example".equals(uri.getHost())) {
            if (pathSegs.length > 1) {
                page = pathSegs[1];
            } else {
                page = "home";
            }
        } else {
            // Any other host takes the page from the first segment, so "/a/b/c" gives page "a" and
            // segments [b, c].
            offset = 1;
            if (pathSegs.length > 0) {
                page = pathSegs[0];
            } else {
                page = "home";
            }
        }

        // finally assign path segments
        if (offset <= pathSegs.length) {
            pathSegments = Arrays.copyOfRange(pathSegs, offset, pathSegs.length);
        } else {
            // A one-segment path on a site host leaves offset 2 past the end, where copyOfRange
            // would throw, so an empty array is used instead.
            pathSegments = new String[0];
        }
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Returns a LinkedHashMap, so names keep their query order. A repeated name keeps its last
     * value, because each put replaces the earlier one. Failures are logged and the map built so
     * far is returned.
     */
    public HashMap<String, String> getQueryParams() {
        HashMap<String, String> nameValueMap = new LinkedHashMap<String, String>();
        // With the stored flag at "1", the platform UrlQuerySanitizer parses the full URI string.
        // Any other value, including the default "0" when unset, uses the manual split below, and
        // only that manual branch drops UTM names.
        if ("1".equals(MobileAppsConfig.getMobileAppsStorage().getString("url_params_utils", "0"))) { // Enabled
            try {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uri.toString());
                List<UrlQuerySanitizer.ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
                for (UrlQuerySanitizer.ParameterValuePair pair : parameterValuePairs) {
                    nameValueMap.put(pair.mParameter, pair.mValue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else { // Disabled
            String query = uri.getRawQuery();

            if (!StringHelper.isBlank(query)) {
                // Example: the raw query "q=a%20b&utm_source=x&flag" gives q mapped to "a b" and
                // flag kept with an empty value, while utm_source is dropped.
                String[] nameValPairs = query.split("&");
                for (String nameValue : nameValPairs) {
                    String[] pair = nameValue.split("=", 2);
                    String key = "", value = "";
                    // Blank names and UTM names are skipped.
                    if (pair.length > 0 && !StringHelper.isBlank(pair[0]) && !AppHelper.isUtmKey(pair[0])) {
                        key = pair[0];
                        if (pair.length > 1) {
                            // Everything after the first "=" is kept, so "a=b=c" gives value
                            // "b=c".
                            value = pair[1];
                        }
                    } else {
                        continue;
                    }
                    try {
                        // Decoding happens after the split, so an encoded "&" or "=" inside a name
                        // or value does not break the pair apart.
                        nameValueMap.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        return nameValueMap;
    }
}
