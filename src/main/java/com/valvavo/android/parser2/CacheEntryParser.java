/*
 * Turns the "data" object into a ResponseMeta whose code is the entry key and whose timestamp is
 * an expiry time. A server-supplied "ttl" is used as is; otherwise the expiry is the current time
 * plus the constructor's ttl.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ResponseMeta;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class CacheEntryParser extends BaseResponseParser {

    /**
     * Added directly to System.currentTimeMillis(), so it is in milliseconds: with ttl 60000, an
     * entry parsed at time T expires at T + 60000.
     */
    private int ttl;

    public CacheEntryParser(int ttl) {
        this.ttl = ttl;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object input) {
        JSONObject data = response.optJSONObject("data");
        return buildCacheEntry(data);
    }

    private ResponseMeta buildCacheEntry(JSONObject data) {
        ResponseMeta meta = new ResponseMeta();
        if (data != null) {
            meta.setCode(data.optString("key") == null ? "" : data.optString("key"));
        }

        // The fallback also applies when "data" is missing entirely, giving a meta with no code
        // but a computed expiry.
        if (data != null && data.has("ttl"))
            meta.setTimestamp(data.optLong("ttl"));
        else
            meta.setTimestamp(System.currentTimeMillis() + ttl);

        return meta;
    }
}
