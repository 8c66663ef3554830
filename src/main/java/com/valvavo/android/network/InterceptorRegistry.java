/*
 * Routes OkHttp requests to interceptors chosen by each request's tag and a priority bit. The
 * singleton offers two entry interceptors for OkHttp clients, one passing priority 4 and one
 * passing priority 2. Each forwards to interceptByPriority, which looks up a registered
 * PrioritizedInterceptor whose key equals the request tag. It uses that interceptor only if its
 * priority has the requested bit set; otherwise a default that just proceeds runs. register and
 * unregister change one shared map keyed by getKey.
 */
package com.valvavo.android.network;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Response;

public class InterceptorRegistry {
    private static InterceptorRegistry instance;
    private Interceptor highPriorityInterceptor;
    private Interceptor lowPriorityInterceptor;
    private PrioritizedInterceptor defaultInterceptor;

    private HashMap<Object, PrioritizedInterceptor> interceptors;

    private InterceptorRegistry() {
        highPriorityInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Calls through the static instance, which getInstance has set before this object
                // can be handed out.
                return instance.interceptByPriority(4, chain);
            }
        };
        lowPriorityInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return instance.interceptByPriority(2, chain);
            }
        };
        defaultInterceptor = new DefaultInterceptor();

        interceptors = new HashMap<>(1);
    }

    public static InterceptorRegistry getInstance() {
        if (null == instance) {
            synchronized (InterceptorRegistry.class) {
                if (null == instance) {
                    instance = new InterceptorRegistry();
                }
            }
        }
        return instance;
    }

    public Response interceptByPriority(int priority, Interceptor.Chain chain) throws IOException {
        PrioritizedInterceptor interceptor = null;
        // With nothing registered or an untagged request, the lookup is skipped and the default
        // runs.
        if (!interceptors.isEmpty() && null != chain.request().tag()) {
            PrioritizedInterceptor temp = interceptors.get(chain.request().tag());
            // Every bit of the requested priority must be set in the interceptor's own priority.
            // QaRedirectInterceptor's 4 passes the high check (4 & 4 == 4) but fails the low one
            // (2 & 4 == 0). A missing key leaves temp null, so the default is used below.
            if (null == temp || priority == (priority & temp.getPriority())) {
                interceptor = temp;
            }
        }
        if (null == interceptor) {
            interceptor = defaultInterceptor;
        }
        return interceptor.intercept(chain);
    }

    public Interceptor getHighPriorityInterceptor() {
        return highPriorityInterceptor;
    }

    public Interceptor getLowPriorityInterceptor() {
        return lowPriorityInterceptor;
    }

    public void register(PrioritizedInterceptor interceptor) {
        // A later registration with the same key replaces the earlier one.
        interceptors.put(interceptor.getKey(), interceptor);
    }

    public void unregister(PrioritizedInterceptor interceptor) {
        // Removes by key alone, so it also drops a different interceptor registered under that
        // key.
        interceptors.remove(interceptor.getKey());
    }

    public static interface PrioritizedInterceptor extends Interceptor {
        Object getKey();

        int getPriority();
    }

    private class DefaultInterceptor implements PrioritizedInterceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }

        @Override
        public Object getKey() {
            return "default";
        }

        @Override
        public int getPriority() {
            // 6 has both bits 4 and 2 set, though the default is used directly rather than found
            // by lookup.
            return 6;
        }
    }
}
