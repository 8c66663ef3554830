/*
 * Contract for a config service that is also a Retrofit callback for JSON responses: it sends the
 * request, parses or saves the JSON, or loads defaults.
 */
package com.jalrafen.mynaco.network.services;

import com.google.gson.JsonObject;

import retrofit2.Callback;

public interface IMynacoConfigService extends Callback<JsonObject> {
    void parseJson(String js);
    void saveJson(String js);
    void loadDefaults();
    void sendRequest(IMynacoServiceUpdate listener);
}
