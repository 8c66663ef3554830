/*
 * Fetches a notification schedule and hands each entry to PushNotificationManager for scheduling.
 * The response is read as a JSON object whose "schedule" array holds entries with a value.data
 * object; each data object is passed on as its JSON text, and entries lacking any of those levels
 * are skipped.
 */
package com.valvavo.beacon;

import android.content.Context;

import com.valvavo.network2.ApiCallback;
import com.valvavo.network2.HttpClient;
import com.valvavo.notification.PushNotificationManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFetcher {
    public static void fetchSchedule(String url, HashMap<String, String> headers, final Context context) {
        HttpClient.RequestBuilder builder = new HttpClient.RequestBuilder(url).setHeaders(headers);
        HttpClient.getDefaultInstance().execute(builder, new ApiCallback() {
            @Override
            public void onSuccess(Object response, HashMap<String, String> headers) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    JSONArray schedules = jsonObject.optJSONArray("schedule");
                    if (schedules != null) {
                        for (int i = 0; i < schedules.length(); i++) {
                            // For [{"value":{"data":{"t":1}}}, {"value":{}}] only the first entry
                            // is scheduled, with the string {"t":1}.
                            if (schedules.optJSONObject(i) != null && schedules.optJSONObject(i).optJSONObject("value") != null && schedules.optJSONObject(i).optJSONObject("value").optJSONObject("data") != null) {
                                JSONObject data = schedules.optJSONObject(i).optJSONObject("value").optJSONObject("data");
                                PushNotificationManager.getInstance().scheduleNotification(context, data.toString());
                            }
                        }
                    }

                } catch (Exception ex) {
                    // A non-string response or unparsable JSON lands here; onError does nothing,
                    // so such failures end silently.
                    onError(600, "Parsing Error");
                }
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
            }
        });
    }
}
