/*
 * Thin wrappers over the shared HttpClient that report through a ListCallback, which may be null.
 * get parses the response text into Notification2 objects and passes them to onLoaded, while post
 * discards the response and signals onEmpty. HTTP errors forward only the error message, not the
 * response code.
 */
package com.valvavo.network;

import com.valvavo.NotificationParser;
import com.valvavo.callback.ListCallback;
import com.valvavo.network2.ApiCallback;
import com.valvavo.network2.HttpClient;
import com.valvavo.notification2.Notification2;

import java.util.ArrayList;
import java.util.HashMap;

public class ApiClient {


    public static void get(String url, HashMap<String, String> headers, final ListCallback callback) {
        HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(url).setHeaders(headers);
        if (builder != null) {
            HttpClient.getDefaultInstance().execute(builder, new ApiCallback() {
                @Override
                public void onSuccess(Object response, HashMap<String, String> headers) {
                    if (callback != null) {
                        try {
                            // Both a non-string response and a parser exception are reported as
                            // "Parsing Error".
                            ArrayList<Notification2> result = NotificationParser.parseNotifications((String) response);
                            callback.onLoaded(result);
                        } catch (Exception ex) {
                            callback.onError("Parsing Error");
                        }
                    }
                }

                @Override
                public void onError(int responseCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorMessage);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError("Request is incorrect");
            }
        }
    }

    public static void post(String url, HashMap<String, String> headers, String body, final ListCallback callback) {
        HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(url).setHeaders(headers).setMediaType(null);
        builder.setMethod(HttpClient.HttpMethod.POST);
        builder.setBody(body);
        HttpClient.getDefaultInstance().execute(builder, new ApiCallback() {
            @Override
            public void onSuccess(Object response, HashMap<String, String> headers) {
                if (callback != null) {
                    // The response body is ignored; success here just means the request completed
                    // without an error.
                    callback.onEmpty();
                }
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        });
    }
}
