package com.valvavo.android.util;

import android.content.Context;

import com.valvavo.android.model.response.TimingInfo;

import java.util.HashSet;

/**
 * Manages the registration/execution of the code that
 * needs to wait for sale mode and timings.
 */
public class SaleModeManager implements CookieFetchTask.FetchListener {

    /**
     * The instance for this singleton.
     */
    private static SaleModeManager instance;

    /**
     * The task to fetch the cookie.
     */
    private CookieFetchTask fetcher = null;

    /**
     * Set of callbacks.
     */
    private HashSet<OneTimeCallback> pendingCallbacks = new HashSet<>();

    /**
     * Set of pending results.
     */
    private HashSet<PendingCallback> pendingResults = new HashSet<>();

    /**
     * Cannot construct directly.
     */
    private SaleModeManager() {
    }

    /**
     * Get the instance.
     */
    public static SaleModeManager getInstance() {
        // Lazy creation is not synchronized, so the instance must be first requested from one
        // thread, such as the main thread.
        if (instance == null) {
            instance = new SaleModeManager();
        }

        return instance;
    }

    /**
     * Add one time callback if not null.
     *
     * @param listener
     */
    private void addCallback(OneTimeCallback listener) {
        if (listener != null) {
            pendingCallbacks.add(listener);
        }
    }

    /**
     * Remove a pending callback.
     *
     * @param callback
     */
    public void removeCallback(OneTimeCallback callback) {
        if (callback != null) {
            pendingCallbacks.remove(callback);
        }
    }

    /**
     * Add pending result if not null.
     *
     * @param listener
     */
    public void addPendingResult(PendingCallback listener) {
        if (listener != null) {
            pendingResults.add(listener);
        }
    }

    /**
     * Get the configured sale mode, read with a default of "0".
     */
    public int getSaleMode() {
        return AppHelper.parseIntSafe(MobileAppsConfig.getMobileAppsStorage().getString(
                "configuration",
                "sale_mode",
                "0"));
    }

    /**
     * Register to sale mode fetch task.
     *
     * @param ctx
     * @param callback
     */
    public void register(Context ctx, OneTimeCallback callback) {
        addCallback(callback);
        ensureFetcher(ctx);
    }

    /**
     * True for sale modes 1, 2 and 4.
     */
    public boolean isSaleActive() {

        int saleMode = AppHelper.parseIntSafe(MobileAppsConfig.getMobileAppsStorage().getString(
                "configuration",
                "sale_mode",
                "0"));
        // Mode 4 counts as an active sale but not a priority one; any value that does not parse
        // presumably gives 0, which is inactive.
        return (saleMode == 1 || saleMode == 2 || saleMode == 4);
    }

    /**
     * True for sale modes 1 and 2.
     */
    public boolean isPrioritySale() {

        int saleMode = AppHelper.parseIntSafe(MobileAppsConfig.getMobileAppsStorage().getString(
                "configuration",
                "sale_mode",
                "0"));
        return (saleMode == 1 || saleMode == 2);
    }

    /**
     * True for sale mode 1.
     */
    public boolean isFullSale() {

        int saleMode = AppHelper.parseIntSafe(MobileAppsConfig.getMobileAppsStorage().getString(
                "configuration",
                "sale_mode",
                "0"));
        return (saleMode == 1);
    }

    /**
     * Add a pending request and make sure a fetch is running. The pending
     * requests are removed once the fetch result arrives.
     *
     * @param ctx
     * @param listener
     */
    public void requestWithResult(Context ctx, PendingCallback listener) {
        addPendingResult(listener);
        ensureFetcher(ctx);
    }

    /**
     * Ensure a fetcher is available.
     *
     * @param ctx
     */
    private void ensureFetcher(Context ctx) {
        // Only one fetch runs at a time; callers arriving while it runs join the same result.
        if (fetcher == null) {
            fetcher = new CookieFetchTask(ctx);
            fetcher.start(this);
        }
    }

    /**
     * Invoke all pending callbacks.
     *
     * @param timingInfo
     */
    private void notifyCallbacks(TimingInfo timingInfo) {
        // Listeners must not register from inside onResponse, as changing the set while iterating
        // throws ConcurrentModificationException.
        for (OneTimeCallback callback : pendingCallbacks) {
            if (callback != null) {
                callback.getCallback().onResponse(timingInfo);
            }
        }
        pendingCallbacks.clear();
    }

    /**
     * Notify all pending results.
     *
     * @param timingInfo
     */
    private void notifyPendingResults(Context ctx, TimingInfo timingInfo) {
        for (PendingCallback listener : pendingResults) {
            if (listener != null) {
                // A priority sale mode lets every pending request succeed, even outside the active
                // slot.
                if (timingInfo.isActive() || isPrioritySale()) {
                    listener.getListener().onSuccess(listener.getTag());
                } else {
                    listener.getListener().onFailure(listener.getTag());
                    if (listener.shouldShowError()) {
                        // The error page is opened once for each failing request that asks for it.
                        AppHelper.openWebPage(ctx, null, AppHelper.buildCartBlockInfo(0));
                    }
                }
            }
        }
        pendingResults.clear();
    }

    /**
     * The callback used by the task.
     *
     * @param ctx
     * @param timingInfo
     */
    @Override
    public void onResult(Context ctx, TimingInfo timingInfo) {
        notifyCallbacks(timingInfo);
        notifyPendingResults(ctx, timingInfo);
        // Clearing the fetcher last lets the next register or request start a new fetch.
        fetcher = null;
    }
}
