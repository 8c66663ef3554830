/*
 * Plugs into Retrofit as a call adapter for service methods declared to return GranularCall<X>,
 * wrapping each Retrofit Call in GranularCallImpl. Its enqueue sorts every asynchronous outcome by
 * HTTP status into one of ResponseCallback's four paths: onSuccess, onFailure, onResponseError or
 * onError. Error bodies are decoded through ErrorParser with the same Retrofit instance that built
 * the call. execute() returns the raw Response with no such sorting.
 */
package com.valdano.android.sdk.data.rest.adapter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.valdano.android.sdk.base.types.ErrorCode;
import com.valdano.android.sdk.data.api.ResponseCallback;
import com.valdano.android.sdk.data.internal.ErrorInfoInternal;
import com.valdano.android.sdk.data.rest.exception.NetworkException;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GranularCallAdapter {

    static class GranularCallImpl<T> implements GranularCall<T> {

        private final Call<T> call;
        /**
         * Used only to look up the converter that ErrorParser applies to error bodies.
         */
        private Retrofit retrofit;

        GranularCallImpl(Call<T> call, Retrofit retrofit) {
            this.call = call;
            this.retrofit = retrofit;
        }


        @Override
        public Response<T> execute() throws IOException {
            // No status sorting here: the caller gets the raw Response and must check its code and
            // errorBody itself.
            return call.execute();
        }

        @Override
        public void enqueue(final ResponseCallback<T> callback) {
            call.enqueue(new Callback<T>() {

                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    int code = response.code();
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(response);
                    } else if ((code == 401 || code == 403 || code == 412)) {
                        // The server's error body is decoded, then the status code is stamped onto
                        // it so the callback sees both.
                        ErrorInfoInternal errorInfo = ErrorParser.parseError(retrofit, response);
                        errorInfo.setResponseCode(code);
                        // Of the three statuses in this branch, only 401 is flagged as an
                        // authorization failure.
                        if (code == 401) {
                            errorInfo.setAuthorizationFailed();
                        }
                        errorInfo.setSuccess(false);
                        // For example, 401 maps to UNAUTHENTICATED, 403 to FORBIDDEN, and 412 to
                        // TOKEN_REFRESH_FAILURE.
                        callback.onFailure(errorInfo, (code == 401 ? ErrorCode.UNAUTHENTICATED
                                : (code == 403
                                ? ErrorCode.FORBIDDEN : ErrorCode.TOKEN_REFRESH_FAILURE)), response);
                    } else if (code == 422) {
                        // 422 ignores the body and sends a fresh info marked as a failed
                        // precondition. This branch must stay ahead of the general 4xx branch, or
                        // 422 would be parsed like any other 4xx.
                        ErrorInfoInternal errorInfo = new ErrorInfoInternal();
                        errorInfo.setPreconditionFailed();
                        callback.onResponseError(errorInfo, response);
                    } else if (code == 417 || (code >= 400 && code < 500)) {
                        // Every other 4xx, such as 404, gets its decoded body plus the status
                        // code.
                        ErrorInfoInternal errorInfo = ErrorParser.parseError(retrofit, response);
                        errorInfo.setResponseCode(code);
                        callback.onResponseError(errorInfo, response);
                    } else if (code >= 500 && code < 600) {
                        // For 5xx the body is not read, and only the internal-server-error flag is
                        // set.
                        ErrorInfoInternal errorInfo = new ErrorInfoInternal();
                        errorInfo.setInternalServerError();
                        callback.onResponseError(errorInfo, response);
                    } else {
                        // What remains, such as 1xx, 3xx or codes of 600 and above, gets an empty
                        // info carrying just the code.
                        ErrorInfoInternal errorInfo = new ErrorInfoInternal();
                        errorInfo.setResponseCode(code);
                        callback.onResponseError(errorInfo, response);
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    // Reached when no HTTP response was produced. A NetworkException sets the
                    // checksum flag, an IllegalArgumentException passes its message on as the
                    // precondition message, and anything else is treated as a network error.
                    ErrorInfoInternal info = new ErrorInfoInternal();
                    if (t instanceof NetworkException) {
                        info.setChecksumError();
                    } else if (t instanceof IllegalArgumentException) {
                        info.setPreconditionMessage(t.getMessage());
                    } else {
                        info.setNetworkError();
                    }
                    callback.onError(info, t);
                }
            });
        }

        /**
         * The new wrapper is built around the same Call object, not a Call.clone() of it.
         */
        public GranularCall<T> copy() {
            return new GranularCallImpl<>(call, this.retrofit);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Delegates to copy(), so CloneNotSupportedException is never thrown here.
            return copy();
        }
    }

    public static class GranularCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations,
                                                final Retrofit retrofit) {
            // Returning null lets Retrofit try the next registered factory for other return types.
            if (getRawType(returnType) != GranularCall.class) {
                return null;
            }
            // A raw GranularCall with no type argument is rejected, because the body type would be
            // unknown.
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalStateException(
                        "CallWithGranularCallback must have generic type "
                                + "(e.g., CallWithGranularCallback<ResponseBody>)");
            }
            // Upper bound of the first type argument; for GranularCall<? extends Foo> this is Foo,
            // the type Retrofit's converters decode success bodies into.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Object adapt(Call call) {
                    // The raw adapt hands off to a generic helper so the wrapper keeps the call's
                    // type parameter.
                    return adaptCall(call);
                }

                public <R> GranularCall<R> adaptCall(Call<R> call) {
                    return new GranularCallImpl<>(call, retrofit);
                }
            };
        }
    }
}
