package com.valvavo.android.parser2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.valvavo.android.network.InterceptorRegistry.PrioritizedInterceptor;
import com.valvavo.android.parser.BaseResponseParser;

/**
 * Parser that is also an interceptor with priority 2, and marks results as cacheable according to
 * the last response code.
 */
public abstract class CacheAwareParser extends BaseResponseParser implements PrioritizedInterceptor {

    private boolean useCache = true;

    /**
     * @return true if result should be cached, false otherwise
     */
    @Override
    protected boolean isPlainResult() {
        return useCache;
    }

    /**
     * Sets whether the result is to be cached.
     */
    protected void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Response response = chain.proceed(originalRequest);
        // a 304 (not modified) response means the cached result stays valid
        setUseCache(response.code() == 304);

        return response;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
