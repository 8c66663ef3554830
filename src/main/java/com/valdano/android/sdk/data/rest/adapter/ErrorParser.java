package com.valdano.android.sdk.data.rest.adapter;

import java.io.IOException;
import java.lang.annotation.Annotation;

import com.valdano.android.sdk.data.internal.ErrorInfoInternal;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ErrorParser {

    /**
     * Converts the error body with the Retrofit converter registered for ErrorInfoInternal, so a 4xx body
     * is read the same way a success body would be.
     */
    public static ErrorInfoInternal parseError(Retrofit retrofit, Response<?> response) {
        Converter converter = retrofit.responseBodyConverter(ErrorInfoInternal.class, new Annotation[0]);
        ErrorInfoInternal error;

        try {
            error = (ErrorInfoInternal) converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ErrorInfoInternal();
        }

        return error;
    }
}
