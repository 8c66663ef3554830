/*
 * Process-wide holder that lazily builds and caches the data layer: Gson, the OkHttp client, the
 * REST service factory, the API service and the device-info request factory. getDataRepository
 * drives the build: it asks for the HTTP client, whose interceptor pulls in a new data store and
 * the cached request factory, then wraps the REST client and an API repository in an
 * ApiServiceImpl. Cached objects are built once and reused for the life of the process, while the
 * data store and the event bridge are built anew on each request.
 */
package com.valdano.android.sdk.factory;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.bridge.BridgeCallback;
import com.valdano.android.sdk.bridge.EventBridge;
import com.valdano.android.sdk.data.ApiServiceImpl;
import com.valdano.android.sdk.data.NetworkPreferences;
import com.valdano.android.sdk.data.api.ApiService;
import com.valdano.android.sdk.data.rest.ApiRepository;
import com.valdano.android.sdk.data.rest.HeaderInterceptor;
import com.valdano.android.sdk.data.rest.NetworkConstants;
import com.valdano.android.sdk.data.rest.ServiceFactory;
import com.valdano.android.sdk.device.DeviceFingerprint;
import com.valdano.android.sdk.device.DeviceInfo;
import com.valdano.android.sdk.device.LocationTracker;
import com.valdano.android.sdk.device.Tls12SocketFactory;
import com.valdano.android.sdk.security.pinning.SecurityConfig;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory class of data Layer .
 */

public class DataObjectFactory {

    private static DataObjectFactory instance;

    private DeviceInfo requestFactory;
    private ApiService dataRepository;
    private EventBridge transactionManager;
    private Gson gson;
    private ApiRepository apiService;
    private OkHttpClient okHttpClient;
    private ServiceFactory restClient;
    private DeviceFingerprint deviceInfoProvider;
    private LocationTracker headerProvider;
    /**
     * The context from the first initialize call, kept for the life of the process and used by
     * every object built here.
     */
    private Context context;

    private DataObjectFactory(Context context) {
        this.context = context;
    }

    /**
     * Only the first call, made while no instance exists, stores its context; later calls are
     * ignored even when they pass a different context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (DataObjectFactory.class) {
                if (instance == null) {
                    instance = new DataObjectFactory(context);
                }
            }
        }
    }

    public static DataObjectFactory getInstance(Context context) {
        if (instance == null) {
            // When no instance exists yet, a non-null context creates one here, and a null context
            // throws IllegalStateException.
            if (context != null)
                initialize(context);
            else
                throw new IllegalStateException("DataObjectFactory not initialized . call initialize");
        }

        return instance;
    }

    /**
     * Only for providing access to presenter.
     */
    public EventBridge createTransactionManager(BridgeCallback bridgeCallbackListener) {
        // Replaces the stored bridge on every call, so the field holds only the latest one;
        // earlier presenters keep their own bridges.
        transactionManager = new EventBridge(getGson(), bridgeCallbackListener);
        return transactionManager;
    }

    /*
     * Creates the interceptor added to the HTTP client
     */
    public HeaderInterceptor createRestAdapter() {

        // Builds a new data store on each call, but passes the cached request factory.
        return new HeaderInterceptor(createDataStore(), createRequestFactory());
    }

    /*
     * Only for repository.
     */
    public ApiRepository createApiService(ServiceFactory restClient, Context context) {
        // The context argument is not used; the stored factory context is passed instead, and
        // while apiService is null each call builds a new ApiRepository.
        return apiService == null ? new ApiRepository(restClient, this.context) : apiService;
    }

    public ServiceFactory getRestClient(OkHttpClient okHttpClient, Gson gson) {
        // The OkHttpClient and Gson from the first call decide the cached ServiceFactory; later
        // arguments are ignored once it exists.
        if (restClient == null)
            restClient = new ServiceFactory(okHttpClient, gson);
        return restClient;
    }

    /**
     * For singleton Gson object
     */
    public Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    /*
     * Data Repository
     */

    public ApiService getDataRepository(Context context) {
        if (dataRepository == null) {
            // The HTTP client and Gson are resolved first, then the REST client, then the API
            // repository built on it; the result is cached, so every repository shares it.
            ApiRepository apiService = createApiService(getRestClient(getOkHttpClient(), getGson()), context);
            dataRepository = new ApiServiceImpl(apiService);
        }
        return dataRepository;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // Redirects are not followed, so 3xx responses reach the caller unchanged; the pool
            // keeps up to 2 idle connections for 60 seconds, and a connection attempt gives up
            // after 45 seconds.
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                    .addInterceptor(createRestAdapter())
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectionPool(new ConnectionPool(2, 60, TimeUnit.SECONDS))
                    .connectTimeout(45, TimeUnit.SECONDS);

            if (PhonePe.isDebuggable()) {
                // BODY level logs headers and full request and response bodies and is added only
                // in debuggable builds; it comes after the header interceptor, so the log includes
                // the headers that interceptor adds.
                okHttpBuilder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
            }


            //Add certificates with pinning .
            okHttpBuilder.certificatePinner(SecurityConfig.certificatePinner());
            // Pinning and hostname checks come from SecurityConfig and apply on every Android
            // version, including those handled below.
            okHttpBuilder.hostnameVerifier(SecurityConfig.hostnameVerifier());


            // On API 21 and up, only TLS 1.2 with the three listed AES-128-GCM suites is allowed.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build()
                        ;
                // Replaces the default specs, so servers without these suites cannot be reached;
                // plain HTTP only when a non-production setting points the SDK at an http host.
                okHttpBuilder.connectionSpecs(NetworkConstants.getApiBaseUrl(context).startsWith(NetworkConstants.HTTP)
                        ? Arrays.asList(spec, ConnectionSpec.CLEARTEXT) : Collections.singletonList(spec));
            } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // On API 16 to 20, a Tls12SocketFactory is installed together with the platform's
                // default trust manager; API 15 and below get neither branch and keep OkHttp's
                // defaults.
                try {
                    final TrustManagerFactory trustManagerFactory =
                            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Initialize the trust manager factory with the trusted store.
                    trustManagerFactory.init((KeyStore) null);
                    final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                    // OkHttp's sslSocketFactory(factory, trustManager) needs one X509TrustManager,
                    // so any other default trust setup is rejected here.
                    if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                        throw new IllegalStateException("Unexpected default trust managers:"
                                + Arrays.toString(trustManagers));
                    }
                    final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                    okHttpBuilder.sslSocketFactory(new Tls12SocketFactory(), trustManager);
                } catch (Exception e) {
                    // A failure is swallowed and logged only in debuggable builds, and the client
                    // is then built without the custom socket factory.
                    if (PhonePe.isDebuggable()) {
                        e.printStackTrace();
                        Log.e("PhonePe", e.getMessage());
                    }
                }
            }

            // Built once and cached, so the settings above take effect only on the first call.
            okHttpClient = okHttpBuilder.build();
        }


        return okHttpClient;
    }

    public DeviceFingerprint getDeviceInfoProvider() {
        if (deviceInfoProvider == null) {
            // Cached so that createRequestFactory and any other caller share one instance.
            deviceInfoProvider = new DeviceFingerprint();
        }
        return deviceInfoProvider;
    }

    public LocationTracker getHeaderProvider() {
        if (headerProvider == null) {
            headerProvider = new LocationTracker();
        }
        return headerProvider;
    }

    /*
     * Creates the Request Factory class
     */
    public DeviceInfo createRequestFactory() {
        // Built once from the cached device-info and header providers, the stored context and the
        // shared Gson.
        if (requestFactory == null)
            requestFactory = new DeviceInfo(getDeviceInfoProvider(), getHeaderProvider(), context, getGson());
        return requestFactory;
    }

    /*
     * Creates the Cached data store
     */
    public NetworkPreferences createDataStore() {

        // Returns a new NetworkPreferences over the stored context on each call; no instance is
        // cached.
        return new NetworkPreferences(context);
    }
}
