/*
 * Loads the event-ID lists for the analytics senders and publishes them on the shared
 * MynacoDataProvider. sendRequest stores the callback and then calls loadDefaults, which reads
 * "event-spec.json" through MynacoConfigService, parses it with Gson into an EventSpec and reports
 * completion. onResponse parses a response body, then stores the same text in private
 * SharedPreferences with a save time. loadDefaults needs the callback set by sendRequest first,
 * since it calls onComplete on that field.
 */
package com.jalrafen.mynaco.network.services.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrafen.mynaco.data.provider.MynacoDataProvider;
import com.jalrafen.mynaco.model.EventSpec;
import com.jalrafen.mynaco.network.services.IMynacoConfigService;
import com.jalrafen.mynaco.network.services.IMynacoServiceUpdate;
import com.jalrafen.mynaco.network.services.MynacoConfigService;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class EventSpecConfigService implements IMynacoConfigService {

    private Context mContext;
    private IMynacoServiceUpdate iMynacoServiceUpdate;

    public EventSpecConfigService(Context context)
    {
        mContext = context;
    }

    @Override
    public void sendRequest(IMynacoServiceUpdate iMynacoServiceUpdate) {
        // Stored before loadDefaults runs because loadDefaults ends by calling onComplete on this
        // field.
        this.iMynacoServiceUpdate = iMynacoServiceUpdate;
        loadDefaults();

    }

    @Override
    public void loadDefaults() {
        String defaultJSON = MynacoConfigService.getConfigDataFromLocal("event-spec.json", mContext);
        parseJson(defaultJSON);
        iMynacoServiceUpdate.onComplete(mContext);
    }

    @Override
    public void saveJson(String jsonObject) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                "com.jalrafen.mynaco", mContext.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("event_spec_json", jsonObject);
        // The save time is kept under its own key, in epoch milliseconds from the device clock.
        editor.putLong("event_spec_json_last_update_time", Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    @Override
    public void parseJson(String jsonObject) {
        Gson gson = new Gson();
        EventSpec eventSpec = gson.fromJson(jsonObject, EventSpec.class);
        // Each parse replaces all three lists on the singleton; nothing is merged with earlier
        // values.
        MynacoDataProvider.getSharedInstance().FBEventIDList = eventSpec.fbEvents;
        MynacoDataProvider.getSharedInstance().GAEventIDList = eventSpec.gaEvents;
        MynacoDataProvider.getSharedInstance().MAEventIDList = eventSpec.maEvents;

    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if(response != null )
        {
            try {

                // Parsing runs before saving, so a body that fails to parse throws before saveJson
                // and is never stored; a null body also throws here and is only logged.
                parseJson(response.body().toString());
                saveJson(response.body().toString());
            } catch (Exception e) {
                Log.e(EventSpecConfigService.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {

    }
}
