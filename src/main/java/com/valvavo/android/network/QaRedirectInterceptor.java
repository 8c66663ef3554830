/*
 * Turns a 303 response into a 200, keeping the rest of the response, for requests tagged with its
 * key. Its priority of 4 means only the high-priority entry interceptor selects it.
 */
package com.valvavo.android.network;

import java.io.IOException;

import okhttp3.Response;

/**
 * qa redirect interceptor
 */
public class QaRedirectInterceptor implements InterceptorRegistry.PrioritizedInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return rewriteRedirect(chain.proceed(chain.request()));
    }

    private Response rewriteRedirect(Response response) {
        if (303 == response.code()) {
            Response.Builder builder = response.newBuilder();
            return builder.code(200).build();
        }
        return response;
    }

    @Override
    public Object getKey() {
        return "sc-fe-qa";
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
