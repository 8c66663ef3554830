/*
 * Builds two TLS checks for connections to the SDK backend host: a hostname verifier and an OkHttp
 * certificate pinner.
 */
package com.valdano.android.sdk.security.pinning;

import android.text.TextUtils;

import com.valdano.android.sdk.data.rest.NetworkConstants;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.CertificatePinner;

public class SecurityConfig {
    /**
     * Accepts only hosts of the SDK backend whose certificate also passes the default hostname check.
     */
    public static HostnameVerifier hostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Checks run in order. A null or empty host fails first, and the platform default
                // verifier runs only for host names that contain BASE_HOST.
                return !TextUtils.isEmpty(hostname) && hostname.contains(NetworkConstants.BASE_HOST)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    public static CertificatePinner certificatePinner() {
        // OkHttp accepts a connection to BASE_HOST when any certificate in its chain matches any
        // one of these four SHA-256 public-key pins.
        return new CertificatePinner.Builder()
                .add(NetworkConstants.BASE_HOST, "sha256/47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=")
                .add(NetworkConstants.BASE_HOST, "sha256/9Bwm9kIBsrAcvjMPTDjBzKtSD8OnnsGZPwlTJDMKteA=")
                .add(NetworkConstants.BASE_HOST, "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                .add(NetworkConstants.BASE_HOST, "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
                .build();
    }
}
