package com.valvavo.android.parser2;

import com.valvavo.android.model.NotificationSettings;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The newsletter preferences as the server keeps them, in the words the screen sends them in:
 * {email, preferences: ["sales", "trends", "recommendations"], frequency: "Daily" | "2-3 times a
 * week" | "Once a week"}. Sales maps to the enabled flag, trends to push and recommendations to
 * sms, as NewsletterUnsubscribeActivity shows them.
 */
public class NotificationSettingsParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject json, Object data) {
        NotificationSettings settings = new NotificationSettings();
        settings.setEmail(json.optString("email"));
        JSONArray preferences = json.optJSONArray("preferences");
        for (int i = 0; preferences != null && i < preferences.length(); i++) {
            String preference = preferences.optString(i);
            if ("sales".equalsIgnoreCase(preference)) {
                settings.setEnabled(true);
            } else if ("trends".equalsIgnoreCase(preference)) {
                settings.setPushEnabled(true);
            } else if ("recommendations".equalsIgnoreCase(preference)) {
                settings.setSmsEnabled(true);
            }
        }
        String frequency = json.optString("frequency");
        if ("Daily".equalsIgnoreCase(frequency)) {
            settings.setFrequency(NotificationSettings.Frequency.DAILY.name());
        } else if ("2-3 times a week".equalsIgnoreCase(frequency)) {
            settings.setFrequency(NotificationSettings.Frequency.MIDWEEK.name());
        } else if ("Once a week".equalsIgnoreCase(frequency)) {
            settings.setFrequency(NotificationSettings.Frequency.WEEKLY.name());
        }
        return settings;
    }
}
