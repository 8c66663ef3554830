/*
 * Extends the ETag interceptor so that network connectivity decides the path. When online, a
 * tagged request is never short-circuited and goes through the parent's ETag handling. When
 * offline, a tagged request still gets the parent's local 304. An untagged request made while
 * offline gets a synthesized 500 with a JSON error body instead of a network call.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import java.io.IOException;

import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OfflineCacheInterceptor extends ETagCacheInterceptor {
    public OfflineCacheInterceptor(Context context, int type, String api) {
        super(context,type,api);
    }

    @Override
    protected Response proceedWithEtag(Chain chain) throws IOException {
        if(AppHelper.isNetworkConnected(getContext())) {
            return super.proceedWithEtag(chain);
        } else {
            return notModifiedResponse(chain);
        }
    }

    /**
     * Because this method is private, it does not replace the parent's method of the same name;
     * the parent's intercept keeps using its own 304 builder for tagged requests.
     */
    private Response notModifiedResponse(Chain chain) {
        String jsonResp = "{\"code\":1001,\"httpCode\":500,\"message\":\"Internet not available. Please check your network settings.\"}";
        return new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(500)
                .message("Internet not available. Please check your network settings.")
                .body(ResponseBody.create(MediaType.parse("application/json"), jsonResp.getBytes()))
                .addHeader("content-type","application/json")
                .build();
    }

    @Override
    protected boolean shouldUseCache(Headers header) {
        // This returns false whenever the device is online, so a tagged request made online
        // reaches proceedWithEtag and gets the etag query parameter.
        if (AppHelper.isNetworkConnected(getContext())) return false;
        return header != null
                && !StringHelper.isBlank(header.get(HEADER_IF_NONE_MATCH));
    }

    @Override
    public Object getKey() {
        return "Init-Home";
    }
}
