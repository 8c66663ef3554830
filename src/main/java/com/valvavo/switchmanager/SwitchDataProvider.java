package com.valvavo.switchmanager;

import android.content.Context;

import com.valvavo.switchmanager.storage.SwitchStorage;

import java.util.HashMap;

/**
 * Supplies the url, placeholder values and storage engine that SwitchManager uses to fetch and
 * keep switch data.
 */
public interface SwitchDataProvider {
    /**
     * Called only when storage has no switch data yet; the implementation is expected to fill it
     * and then invoke the callback, which may be null.
     */
    public void populateData(Context context, SwitchManager.SwitchReadyCallback callback);

    /**
     * The url from which switch data is fetched. It may contain placeholders that are
     * replaced using {@link #getUrlFormationMap(Context)}.
     * @param context
     * @return The url to be built upon
     */
    public String getSwitchUrl(Context context);

    /**
     *
     * @param context Context
     * @return A map that is used to replace the placeholders present in the url returned by
     * {@link #getSwitchUrl(Context)}
     *
     * Note: Values are converted to string via {@link Object#toString()} and then url encoded
     * before they replace the placeholders.
     */
    public HashMap<String, Object> getUrlFormationMap(Context context);

    /**
     * If you want to update the url further {@link #getSwitchUrl(Context)} before it is passed
     * on for fetching.
     * @param context Context
     * @param url The url currently being used for fetching switch data
     * @return Final url.
     */
    String onFormatUrl(Context context, String url);

    /**
     * SwitchManager needs a storage engine to save the fetched switch data and other
     * user-triggered data.
     * @param context Application context
     * @return Storage engine.
     */
    public SwitchStorage getStorage(Context context);
}
