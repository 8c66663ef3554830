/*
 * Keeps OkHttp cookies in an in-memory cache backed by SharedPreferences, shared as one
 * process-wide instance. The constructor fills the cache from everything persisted. After that,
 * every write or removal goes to both the cache and the persistor under the instance's monitor.
 * Expired cookies are dropped lazily: loadForRequest deletes them from both stores while
 * collecting matches, whereas getValidCookies only leaves them out of its copy.
 */
package com.valvavo.network3;

import android.content.Context;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements ClearableCookieJar {

    private static PersistentCookieJar instance;
    private static final Object LOCK = new Object();

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore their context.
     */
    public static synchronized PersistentCookieJar getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null)
                instance = new PersistentCookieJar(new SetCookieCache(),
                        new SharedPrefsCookiePersistor(context));
        }

        return instance;
    }

    private CookieCache cookieCache;
    private CookiePersistor cookiePersistor;

    private PersistentCookieJar(CookieCache cookieCache, CookiePersistor cookiePersistor) {
        this.cookieCache = cookieCache;
        this.cookiePersistor = cookiePersistor;
        // Persisted cookies, expired ones included, are visible at once and pruned on the next
        // loadForRequest.
        this.cookieCache.addAll(cookiePersistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The url is not consulted; cookies are stored exactly as given.
        cookieCache.addAll(cookies);
        cookiePersistor.saveAll(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        synchronized (this) {
            List<Cookie> removedCookies = new ArrayList<>();
            List<Cookie> matchedCookies = new ArrayList<>();

            // Removing through the iterator prunes the cache during the walk, so an expired cookie
            // is never returned even if it matches the url.
            Iterator<Cookie> iterator = cookieCache.iterator();
            while (iterator.hasNext()) {
                Cookie currentCookies = iterator.next();
                if (isExpired(currentCookies)) {
                    removedCookies.add(currentCookies);
                    iterator.remove();
                } else if (currentCookies.matches(url)) {
                    matchedCookies.add(currentCookies);
                }
            }

            // Deleting expired cookies from storage too keeps the constructor from reloading them
            // on the next start.
            cookiePersistor.removeAll(removedCookies);
            return matchedCookies;
        }
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt is in epoch milliseconds, so a cookie expiring exactly now still counts as
        // valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public void clear() {
    }

    @Override
    public void clearSession() {
    }

    /**
     * Returns a new list the caller may change; expired cookies remain in the cache.
     */
    public List<Cookie> getValidCookies() {
        ArrayList<Cookie> cookies;
        synchronized (this) {
            cookies = new ArrayList<>();

            for (Cookie cookie : cookieCache) {
                if (!isExpired(cookie)) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    /**
     * Same steps as saveFromResponse, for cookies obtained outside an HTTP response.
     */
    public synchronized void saveCookies(List<Cookie> cookies) {
        cookieCache.addAll(cookies);
        cookiePersistor.saveAll(cookies);
    }

    /**
     * Each cache entry is compared by equals against every given cookie. All given cookies are
     * also removed from storage, whether or not they were cached, and an empty list changes
     * nothing.
     */
    public void removeCookies(List<Cookie> cookies) {
        synchronized (this) {
            Iterator<Cookie> iterator = cookieCache.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                for (Cookie toBeRemoved : cookies) {
                    if (cookie.equals(toBeRemoved)) {
                        iterator.remove();
                        break;
                    }
                }
            }

            cookiePersistor.removeAll(cookies);
        }
    }
}
