/*
 * Chooses which notification style renders a push payload by looking inside its nested
 * "notificationObj" object. A "carouselItems", "productInfo" or "gifItems" key wins, checked in
 * that order. Otherwise non-empty "message", "subText" and "imageURL" strings pick big picture,
 * big text or default. A null argument or a missing nested object also gets the default style.
 */
package com.valvavo.notification;

import util.StringUtils2;

import com.valvavo.push.PushNotification;

import org.json.JSONObject;

public class NotificationFactory {

   public static PushNotification createNotification(JSONObject notification) {

        PushNotification pushNotification = null;
        JSONObject notificationObj = getNotificationObj(notification) ;
        if (notificationObj != null) {
            if (notificationObj.has("carouselItems")) {
                pushNotification = com.valvavo.push.CarouselNotification.getInstance();
            } else if (notificationObj.has("productInfo")) {
                pushNotification = com.valvavo.push.ProductNotification.getInstance();
            } else if (notificationObj.has("gifItems")) {
                pushNotification = com.valvavo.push.GifNotification.getInstance();
            } else {
                // The tiers run from most fields to fewest, so a payload with message and subText
                // set but an empty imageURL falls through to big text.
                if (!StringUtils2.isEmpty(notificationObj.optString("message")) && !StringUtils2.isEmpty(notificationObj.optString("subText")) && !StringUtils2.isEmpty(notificationObj.optString("imageURL"))) {
                    pushNotification = com.valvavo.push.BigPictureNotification.getInstance();
                } else if (!StringUtils2.isEmpty(notificationObj.optString("message")) && !StringUtils2.isEmpty(notificationObj.optString("subText"))) {
                    pushNotification = com.valvavo.push.BigTextNotification.getInstance();
                } else {
                    pushNotification = com.valvavo.push.DefaultNotification.getInstance();
                }
            }
        }

        // Covers both a null argument and a payload with no "notificationObj" object, so these
        // inputs still get a style.
        if (notificationObj ==  null) {
            pushNotification = com.valvavo.push.DefaultNotification.getInstance();
        }

        return pushNotification;
    }
    /**
     * Gives null both for a null argument and when "notificationObj" is absent or not an object,
     * since optJSONObject returns null in those cases.
     */
    private static JSONObject getNotificationObj(JSONObject notification) {
        if (notification != null)
            return notification.optJSONObject("notificationObj");
        return notification;
    }

}
