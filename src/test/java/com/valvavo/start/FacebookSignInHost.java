package com.valvavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import com.facebook.FacebookSdk;
import com.facebook.stub.GraphStub;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for Facebook's part of Facebook sign-in, which runs outside the app: the device's network
 * reaches Facebook's Graph host at the graph stand-in (stubs/server GraphStub) instead of Facebook,
 * the SDK is initialised with the app's Facebook application id as its init provider does when a
 * phone starts the app, and the person on Facebook's login page (the SDK's login dialog) logs in, after
 * which the page redirects to the SDK's fbconnect://success with the token Facebook issued.
 */
public final class FacebookSignInHost {

    private static volatile String graphBase;

    private FacebookSignInHost() {
    }

    /** Routes Facebook's Graph host to the graph stand-in and initialises the SDK (once a process). */
    public static synchronized void install(Context app, GraphStub graph) {
        if (graphBase == null) {
            // an https URL of any other host opens as it did: through a URL of the default handler
            final URL plain;
            try {
                plain = new URL("https://localhost/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (u.getHost().equals("graph." + FacebookSdk.getFacebookDomain())) {
                        return new AndroidConnection((java.net.HttpURLConnection) new URL(graphBase + u.getFile()).openConnection());
                    }
                    return new URL(plain, u.toExternalForm()).openConnection();
                }
            });
        }
        graphBase = graph.baseUrl();
        // the manifest's INTERNET permission, which a phone grants at install (the SDK's login checks it)
        shadowOf((android.app.Application) app.getApplicationContext()).grantPermissions(android.Manifest.permission.INTERNET);
        FacebookSdk.sdkInitialize(app.getApplicationContext());
    }

    /** The person logs in with this email on the login page on screen: the page redirects with the token. */
    public static boolean signIn(GraphStub graph, String email) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog == null || !dialog.isShowing() ? null : StartApp.firstOf(dialog.getWindow().getDecorView(), WebView.class);
        if (page == null) {
            return false;
        }
        String token = graph.logIn(email);
        // the signed request names the user; its signature is Facebook's, which the SDK does not check
        String payload = Base64.getEncoder().encodeToString(new JSONObject().put("user_id", graph.userId(token))
                .put("algorithm", "HMAC-SHA256").toString().getBytes(StandardCharsets.UTF_8));
        String redirect = "fbconnect://success#access_token=" + token + "&expires_in=5183999"
                + "&granted_scopes=public_profile%2Cemail&denied_scopes=&signed_request=c2ln." + java.net.URLEncoder.encode(payload, "UTF-8");
        if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect)) {
            page.loadUrl(redirect);
        }
        return true;
    }

    /**
     * An HTTP connection as Android's HTTP stack makes it: a chunked streaming mode applies to a request
     * with a body only (the SDK sets it on every connection; the JDK's would make a GET write a body).
     */
    static final class AndroidConnection extends java.net.HttpURLConnection {
        private final java.net.HttpURLConnection own;
        private int chunk = -1;

        AndroidConnection(java.net.HttpURLConnection own) {
            super(own.getURL());
            this.own = own;
        }

        @Override public void setChunkedStreamingMode(int chunkLength) { chunk = chunkLength; }
        @Override public void setDoOutput(boolean out) {
            own.setDoOutput(out);
            if (out && chunk >= 0) {
                own.setChunkedStreamingMode(chunk);
            }
        }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { own.setRequestMethod(method); }
        @Override public String getRequestMethod() { return own.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { own.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { own.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return own.getRequestProperty(key); }
        @Override public void setConnectTimeout(int timeout) { own.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { own.setReadTimeout(timeout); }
        @Override public void setUseCaches(boolean useCaches) { own.setUseCaches(useCaches); }
        @Override public void connect() throws IOException { own.connect(); }
        @Override public void disconnect() { own.disconnect(); }
        @Override public boolean usingProxy() { return own.usingProxy(); }
        @Override public java.io.OutputStream getOutputStream() throws IOException { return own.getOutputStream(); }
        @Override public java.io.InputStream getInputStream() throws IOException { return own.getInputStream(); }
        @Override public java.io.InputStream getErrorStream() { return own.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return own.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return own.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return own.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return own.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return own.getHeaderFieldKey(n); }
        @Override public java.util.Map<String, java.util.List<String>> getHeaderFields() { return own.getHeaderFields(); }
        @Override public String getContentType() { return own.getContentType(); }
        @Override public String getContentEncoding() { return own.getContentEncoding(); }
    }
}
