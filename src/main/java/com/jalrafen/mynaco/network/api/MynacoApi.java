/*
 * Declares Retrofit interfaces: one posts a single event result set to "track" relative to the
 * base URL, and the other fetches the event-spec config as raw JSON.
 */
package com.jalrafen.mynaco.network.api;

import com.google.gson.JsonObject;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class MynacoApi {
    public interface MAAPI {

        @POST("track")
        retrofit2.Call<Object> post(@Body MAEventResultSet body);
    }

    public interface EventSpecConfigAPI {
        @GET("config/mynaco/spec")
        retrofit2.Call<JsonObject> fetchConfig();
    }

}
