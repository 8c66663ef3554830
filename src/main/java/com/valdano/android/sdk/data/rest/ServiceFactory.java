/*
 * Builds Retrofit service proxies and keeps them in two caches: one Retrofit instance per base URL
 * and one proxy per base URL and interface. Every Retrofit instance shares the injected
 * OkHttpClient and Gson and registers GranularCallAdapterFactory, which is what lets service
 * methods return GranularCall. Repeated lookups for the same URL and interface return the same
 * proxy.
 */
package com.valdano.android.sdk.data.rest;

import com.google.gson.Gson;
import com.valdano.android.sdk.data.rest.adapter.GranularCallAdapter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    private OkHttpClient okHttpClient;
    private Gson gson;

    private ConcurrentHashMap<String, AtomicReference<Retrofit>> retrofitCache;
    private ConcurrentHashMap<String, AtomicReference<Object>> serviceCache;

    public ServiceFactory(OkHttpClient okHttpClient, Gson gson) {
        this.okHttpClient = okHttpClient;
        this.gson = gson;
        retrofitCache = new ConcurrentHashMap<>();
        serviceCache = new ConcurrentHashMap<>();
    }

    /**
     * Canonical names are unique per interface, so they serve as part of the service cache key.
     */
    private String cacheKey(Class clz) {
        return clz.getCanonicalName();
    }

    /**
     * Retrofit's builder throws on a malformed base URL, and in that case nothing is cached.
     */
    private Retrofit getRetrofit(String baseUrl) {
        if (!retrofitCache.containsKey(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(new GranularCallAdapter.GranularCallAdapterFactory())
                    .client(okHttpClient)
                    .build();
            retrofitCache.put(baseUrl, new AtomicReference<>(retrofit));
        }
        return retrofitCache.get(baseUrl).get();

    }

    // Services are cached per base URL and interface class.
    public <T> T createService(String baseUrl, Class<T> serviceClass) {
        String key = baseUrl + "|" + cacheKey(serviceClass);
        if (!serviceCache.containsKey(key)) {
            serviceCache.put(
                    key,
                    new AtomicReference<Object>(getRetrofit(baseUrl).create(serviceClass))
            );
        }

        // The unchecked cast matches because the entry under this key was created from the class
        // named in the key.
        return (T) serviceCache.get(key).get();
    }
}
