/*
 * Follows one redirect hop of a link off the main thread and hands the final target to a
 * RedirectCallback. doInBackground makes a single request and returns the Location header, or the
 * "url" query parameter found inside it. onPostExecute then either starts a new resolver for
 * another short link or completes the chain through the callback. The extras bundle is passed
 * along unchanged.
 */
package com.valvavo.android.deeplink;

import android.os.AsyncTask;
import android.os.Bundle;

import com.valvavo.android.util.StringHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class RedirectResolver extends AsyncTask {
    private String url;
    private Bundle extras;
    private RedirectCallback callback;

    public RedirectResolver(String target, Bundle extras, RedirectCallback callback) {
        this.callback = callback;
        this.extras = extras;
        url = target;
    }

    @Override
    protected Object doInBackground(Object... params) {

        URL u = null;
        String res = null;
        HttpURLConnection huc = null;
        try {
            u = new URL(url);
            huc = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
            // Redirects are not followed automatically, so the first hop's Location can be read.
            // Only 301 and 302 count; any other status leaves res null.
            huc.setInstanceFollowRedirects(false);
            huc.connect();
            if (huc.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || huc.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                res = huc.getHeaderField("Location");
            }
            // a response without a redirect location leaves nothing to parse
            if (res != null) {
                URI uri = new URI(res);
                String query = uri.getQuery();
                if (query != null) {
                    String[] splitted = query.split("&");
                    HashMap<String, String> keyVals = new HashMap<String, String>();
                    for (String line : splitted) {
                        int pos = line.indexOf("=");
                        if (pos < 0) {
                            continue;
                        }
                        keyVals.put(URLDecoder.decode(line.substring(0, pos), "UTF-8"), URLDecoder.decode(line.substring(pos + 1), "UTF-8"));
                    }
                    // A Location such as "/go?url=%2Fp%2F12" resolves to "/p/12". Without a
                    // non-blank url parameter, the Location itself is kept.
                    String uRl = keyVals.get("url");
                    if (!StringHelper.isBlank(uRl)) {
                        res = uRl;
                    }
                }
            }
        } catch (IOException e) {
            // Network and URI errors leave res either null or at the raw Location, and
            // onPostExecute reports a blank result as an error.
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        String target = (String) o;
        if (!StringHelper.isBlank(target)) {
            // Each short-link hop starts a fresh task with the same extras and callback, so the
            // callback fires once, from the last task in the chain.
            if (target.toLowerCase().contains("shortlink.example")) {
                new RedirectResolver(target, extras, callback).execute();
                return;
            } else if (!target.contains("shopsite")) {
                // Targets without the site name are made absolute on the fixed site base. "/p/12"
                // is appended as is, and "p/12" gets the missing slash first.
                StringBuilder builder = new StringBuilder("http://www.shopsite.example");
                if (!target.startsWith("/")) {
                    builder.append("/");
                }
                o = builder.append(o).toString();
            }
            callback.onResolved((String) o, extras);
        } else {
            callback.onError("Invalid URL");
        }
    }

    public interface RedirectCallback {
        void onResolved(String resolvedUrl, Bundle extras);

        void onError(String message);
    }
}
