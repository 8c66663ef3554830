package com.valdano.android.sdk.data.rest.adapter;

import java.io.IOException;
import java.lang.annotation.Annotation;

import com.valdano.android.sdk.data.internal.ErrorInfo2;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ErrorParser {

    /**
     * Converts the error body with the Retrofit converter registered for ErrorInfo2, so a 4xx body
     * is read the same way a success body would be.
     */
    public static ErrorInfo2 parseError(Retrofit retrofit, Response<?> response) {
        Converter converter = retrofit.responseBodyConverter(ErrorInfo2.class, new Annotation[0]);
        ErrorInfo2 error;

        try {
            error = (ErrorInfo2) converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ErrorInfo2();
        }

        return error;
    }
}
