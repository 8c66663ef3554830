/*
 * Builds OkHttpClient builders that share a caller-supplied cookie jar, optionally adding an
 * authenticator and interceptors. On devices below Android 5.0 (API 21), both createClient
 * overloads take the platform's X509 trust manager from getDefaultTrustManager and pass it to
 * createSslSocketFactory. They then install the resulting TlsSocketFactory-wrapped factory
 * together with that trust manager. Any exception on that path is swallowed, so the builder comes
 * back with whatever was configured before it, still unbuilt.
 */
package com.valvavo.network3;

import android.os.Build;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    /**
     * A null authenticator or null list is skipped, so each part is optional while the cookie jar
     * is always set; interceptors are added in list order.
     */
    public static OkHttpClient.Builder createClient(Authenticator authenticator,
            ArrayList<Interceptor> networkInterceptors,
            ArrayList<Interceptor> interceptor,
            ClearableCookieJar cookieJar) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar);

        if (authenticator != null) {
            builder.authenticator(authenticator);
        }

        // Network interceptors are registered first here, but OkHttp runs application interceptors
        // before network ones whatever the registration order.
        if (networkInterceptors != null) {
            for (Interceptor networkInterceptor : networkInterceptors) {
                builder.addNetworkInterceptor(networkInterceptor);
            }
        }

        if (interceptor != null) {
            for (Interceptor interceptor1 : interceptor) {
                builder.addInterceptor(interceptor1);
            }
        }

        try {
            // Only pre-Lollipop devices get the wrapped factory; newer ones keep OkHttp's default
            // socket factory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                X509TrustManager trustManager = getDefaultTrustManager();
                // The same trust manager that initialises the SSLContext inside
                // createSslSocketFactory is handed to OkHttp alongside the factory.
                builder.sslSocketFactory(createSslSocketFactory(trustManager), trustManager);
            }
        } catch (Exception e) {
        }
        return builder;
    }

    /**
     * Cookie-jar-only variant, with the same pre-Lollipop TLS setup and the same silent fallback.
     */
    public static OkHttpClient.Builder createClient(ClearableCookieJar cookieJar) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(cookieJar);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                X509TrustManager trustManager = getDefaultTrustManager();
                builder.sslSocketFactory(createSslSocketFactory(trustManager), trustManager);
            }

        } catch (Exception e) {
        }
        return builder;
    }

    /**
     * Returns null when trustManager is null or the TLS context cannot be created or initialised.
     */
    private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory sslSocketFactory = null;
        if (trustManager != null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // lets the provider pick its default.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                sslSocketFactory = sslContext.getSocketFactory();
                sslSocketFactory = (sslSocketFactory != null) ? new TlsSocketFactory
                        (sslSocketFactory) : sslSocketFactory;
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
            }
        }
        return sslSocketFactory;
    }

    private static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Anything other than exactly one X509TrustManager throws IllegalStateException, which
            // createClient's catch absorbs; algorithm or keystore failures return null instead.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];

        } catch (NoSuchAlgorithmException | KeyStoreException ignored) {
        }
        return null;
    }
}
