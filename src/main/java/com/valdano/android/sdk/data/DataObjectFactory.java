/*
 * A process-wide singleton that builds the SDK's data and networking objects: the Retrofit
 * factory, REST repository, core data loader, data repository, header interceptor and URI
 * generator. The Retrofit factory and data repository are created on first request and cached, so
 * later calls return the same object. The debug flag set through setDebugEnabled is read when a
 * CoreDataLoader is built, so it must be set before that.
 */
package com.valdano.android.sdk.data;

import android.content.Context;

import com.google.gson.Gson;
import com.valdano.phonepecore.provider.uri.VerificationUriFactory;

import okhttp3.OkHttpClient;

public class DataObjectFactory {
    /**
     * volatile, so that the instance written inside the lock is fully visible to threads that read
     * it without locking.
     */
    private static volatile DataObjectFactory instance;
    private com.valdano.android.sdk.data.networking.rest.RestRepository restRepository;
    private com.valdano.android.sdk.data.networking.rest.RetrofitFactory retrofitFactory;
    private DataRepository dataRepository;
    private com.valdano.android.sdk.data.loader.CoreDataLoader coreDataLoader;
    private boolean debugEnabled = false;

    /**
     * The null check is repeated inside the lock, so concurrent first calls share one instance.
     */
    public static DataObjectFactory getInstance() {
        if (instance == null) {
            synchronized (DataObjectFactory.class) {
                if (instance == null) {
                    instance = new DataObjectFactory();
                }
            }
        }
        return instance;
    }

    /**
     * A new interceptor on each call; nothing is cached.
     */
    public com.valdano.android.sdk.data.networking.rest.CommonHeaderInterceptor getCommonHeaderInterceptor() {
        return new com.valdano.android.sdk.data.networking.rest.CommonHeaderInterceptor();
    }

    public com.valdano.android.sdk.data.loader.CoreDataLoader getCoreDataLoader(Context context) {
        if (coreDataLoader == null) {
            return new com.valdano.android.sdk.data.loader.CoreDataLoader(context, debugEnabled);
        }
        return coreDataLoader;
    }

    public DataRepository getDataRepository(com.valdano.android.sdk.data.networking.rest.RestRepository restRepository,
                                            com.valdano.android.sdk.data.loader.CoreDataLoader coreDataLoader,
                                            Gson gson,
                                            VerificationUriFactory urlGen) {
        // The arguments matter only on the first call; once a repository is cached they are
        // ignored, even if different objects are passed.
        if (dataRepository == null) {
            dataRepository = new DataRepository(restRepository, coreDataLoader, urlGen, gson);
        }
        return dataRepository;
    }

    public com.valdano.android.sdk.data.networking.rest.RestRepository getRestRepository(com.valdano.android.sdk.data.networking.rest.RetrofitFactory retrofitFactory) {
        if (restRepository == null) {
            return new com.valdano.android.sdk.data.networking.rest.RestRepository(retrofitFactory);
        }
        return restRepository;
    }

    public com.valdano.android.sdk.data.networking.rest.RetrofitFactory getRetrofitFactory(OkHttpClient okHttpClient, Gson gson) {
        // Same caching rule: the client and Gson passed on the first call fix the factory for the
        // life of the process.
        if (retrofitFactory == null) {
            retrofitFactory = new com.valdano.android.sdk.data.networking.rest.RetrofitFactory(okHttpClient, gson);
        }
        return retrofitFactory;
    }

    public VerificationUriFactory provideUriGenerator() {
        return new VerificationUriFactory();
    }

    /**
     * Returns this so the call can be chained after getInstance().
     */
    public DataObjectFactory setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }


}
