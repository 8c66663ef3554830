/*
 * Web view client that limits pages to a list of URL prefixes and routes some static assets
 * through the installed HTTP response cache. On Lollipop and later, .js, .css and .png requests
 * are fetched over a TLS 1.2 connection with caching on, then handed to the web view. Other
 * requests use the default handling, and null is returned when no cache is installed or the fetch
 * fails.
 */
package com.valdano.android.sdk.ui.core.widgets;

import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.device.Tls12SocketFactory;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RestrictedWebViewClient extends WebViewClient {

    /**
     * Null or empty means every URL is allowed; otherwise a URL must start with one of these
     * strings.
     */
    private List<String> allowedUrlPrefixes;

    private boolean isAllowedUrl(String url){
        if(allowedUrlPrefixes==null || allowedUrlPrefixes.isEmpty()){
            return true;
        }
        // Plain case-sensitive prefix match where the first hit wins; a URL that matches none is
        // rejected.
        for (String allowedUrl : allowedUrlPrefixes){
            if(url.startsWith(allowedUrl)) return true;
        }
        return false;
    }

    public void setAllowedUrlPrefixes(List<String> allowedUrlPrefixes) {
        this.allowedUrlPrefixes = allowedUrlPrefixes;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A disallowed URL destroys the whole web view, not just this navigation.
        if(!isAllowedUrl(url)){
            view.destroy();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (null == cache) {
                return null;
            }
            try {
                String urlParsed = request.getUrl().toString();
                // Only URLs whose full text ends with these suffixes are fetched here, so a query
                // string after the file name makes the match fail.
                if (urlParsed.endsWith(".js") || urlParsed.endsWith(".css") || urlParsed.endsWith(".png")) {
                    // The cast assumes an https URL; any other scheme throws, is caught below and
                    // ends in null.
                    HttpsURLConnection connection = (HttpsURLConnection) (
                            new URL(request.getUrl().toString())).openConnection();
                    connection.setSSLSocketFactory(new Tls12SocketFactory());
                    connection.setRequestMethod(request.getMethod());
                    connection.setUseCaches(true);
                    connection.connect();

                    String mimeType;
                    String encoding;
                    String contentType = connection.getContentType();
                    // Splits the content type at the charset marker: "text/css; charset=utf-8"
                    // gives mime "text/css" and encoding "utf-8". "image/png" has no marker, so it
                    // stays the mime and the encoding defaults to UTF-8. A null content type
                    // leaves the mime null.
                    int end = contentType != null ? contentType.indexOf("; charset=") : -1;
                    mimeType = end >= 0 ? contentType.substring(0, end) : contentType;
                    encoding = end >= 0 ? contentType.substring(end + "; charset=".length()) : "UTF-8";

                    // Debug builds log every response header and the cache's request, network and
                    // hit counts for each intercepted asset.
                    if (PhonePe.isDebuggable()) {
                        Map<String, List<String>> map = connection.getHeaderFields();
                        Log.d("WEB_VIEW_CLIENT", "=====================================================================");
                        Log.d("WEB_VIEW_CLIENT", request.getUrl().toString());
                        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                            Log.d("WEB_VIEW_CLIENT", entry.getKey() + ": " + entry.getValue());
                        }
                        Log.d("WEB_VIEW_CLIENT", "Request Count: " + cache.getRequestCount());
                        Log.d("WEB_VIEW_CLIENT", "Network Count: " + cache.getNetworkCount());
                        Log.d("WEB_VIEW_CLIENT", "Hit Count: " + cache.getHitCount());
                        Log.d("WEB_VIEW_CLIENT", "=====================================================================\n");
                    }


                    return new WebResourceResponse(mimeType, encoding, connection.getInputStream());
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return super.shouldInterceptRequest(view, request);

        }
    }
}
