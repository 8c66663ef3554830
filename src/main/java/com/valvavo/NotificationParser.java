/*
 * Turns a notification service response into a list of Notification2 objects. The String overload
 * parses the text and delegates to the JSONObject overload. That overload checks the top-level
 * success flag, walks the "notifications" array and hands each element to parseNotification.
 * Elements whose own success flag is not true come back as null and are skipped. Every return path
 * yields a list, so a malformed or unsuccessful payload gives an empty list rather than null.
 */
package com.valvavo;

import java.util.ArrayList;

import com.valvavo.notification2.Notification2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to parse a notification JSON payload
 */
public class NotificationParser {

  public static ArrayList<Notification2> parseNotifications(String payloadJson) {
    try {
      JSONObject jsonOb = new JSONObject(payloadJson);
      return parseNotifications(jsonOb);
    } catch (JSONException e) {
      // Invalid JSON is reported as no notifications, the same result the JSONObject overload
      // gives for an unsuccessful payload.
      return new ArrayList<>();
    }

  }

  public static ArrayList<Notification2> parseNotifications(JSONObject payload) {
    ArrayList<Notification2> notifications = new ArrayList<Notification2>();
    // A missing or false top-level "success" leaves the list empty without reading the array; for
    // example {"success":false,"notifications":[...]} returns [].
    if (isSuccessful(payload)) {
      JSONArray notificationsJsonArray = payload.optJSONArray("notifications");
      if (notificationsJsonArray != null) {
        for (int i = 0; i < notificationsJsonArray.length(); i++) {
          JSONObject notificationJsonOb = notificationsJsonArray.optJSONObject(i);
          Notification2 notification = parseNotification(notificationJsonOb);
          if (notification != null) {
            notifications.add(notification);
          }
        }
      }
    }
    return notifications;
  }

  private static Notification2 parseNotification(JSONObject notificationJsonOb) {
    Notification2 notification = null;
    // Each item carries its own success flag; when it is false or absent this method returns null
    // and the caller drops the item.
    if (notificationJsonOb.optBoolean("success")) {
      notification = new Notification2();

      JSONObject actionsJsonOb = notificationJsonOb.optJSONObject("actions");
      if (actionsJsonOb != null) {
        notification.setMarkAsRead(actionsJsonOb.optString("markAsRead"));
      }

      JSONObject notificationDataJsonOb = notificationJsonOb.optJSONObject("notificationData");
      if (notificationDataJsonOb != null) {

        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null; an absent status therefore marks the notification unread.
        notification.setNotificationId(notificationDataJsonOb.optString("notificationId"));
        notification.setNotificationStatus(notificationDataJsonOb.optString("notificationStatus"));
        notification.setPublishTime(notificationDataJsonOb.optString("publishTime"));

        JSONObject payloadJsonOb = notificationDataJsonOb.optJSONObject("payload");
        if (payloadJsonOb != null) {
          JSONObject valueJsonOb = payloadJsonOb.optJSONObject("value");
          if (valueJsonOb != null) {
            notification.setImageUrl(valueJsonOb.optString("imageUrl"));
            notification.setIconUrl(valueJsonOb.optString("iconUrl"));
            notification.setNotificationText(valueJsonOb.optString("notificationText"));
            // The title is read from the key "notificationTitle", not "title".
            notification.setTitle(valueJsonOb.optString("notificationTitle"));
            notification.setUrlForLandingPage(valueJsonOb.optString("urlForLandingPage"));
            notification.setUtm(valueJsonOb.optString("utm"));
          }
        }

        JSONObject userJsonOb = notificationDataJsonOb.optJSONObject("user");
        if (userJsonOb != null) {
          notification.setUserId(userJsonOb.optString("id"));
        }

      }
    }
    return notification;
  }

  private static boolean isSuccessful(JSONObject payload) {
    return payload != null && payload.optBoolean("success", false);
  }

}
