/*
 * Turns an incoming push data map into a shown notification. show returns at once unless
 * isValvavoNotification finds the flag. It then reads the j-prefixed fields, reports the receipt
 * through BigDataEvents and hands off to the shared NotificationDispatcher. The big-picture layout
 * is chosen only when a jbigpicture key is present.
 */
package com.valvavo.android.notification;

import android.content.Context;
import android.os.Handler;

import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.Map;

public class PushMessageHandler {

    public void show(Context context, Map<String, String> messageData, Handler mainHandler, String msgId) {
        if (!isValvavoNotification(messageData)) {
            return;
        }
        String title, content, bigTitle, bigContent, largeContent, link, icon, bigImage;
        int notId;

        notId = AppHelper.parseIntSafe(messageData.get("jnotificationId"));
        title = messageData.get("jtitle");
        content = messageData.get("jcontent");
        link = messageData.get("jlink");
        icon = messageData.get("jicon");
        // Sound is off by default. Only a jsoundenable that parses to a non-zero integer turns it
        // on, so "1" plays it, while "0", a missing key or a non-number stays silent.
        boolean disableSound = true;

        try {
            disableSound = Integer.parseInt(messageData.get("jsoundenable")) == 0;
        } catch (NumberFormatException ignore) {
        }

        BigDataEvents.sendPushReceived(context, link);

        // The key's presence decides, even if its value is blank. A missing big title or big
        // content falls back to the normal title or content.
        if (messageData.containsKey("jbigpicture")) {
            bigContent = messageData.get("jbigcontent");
            bigImage = messageData.get("jbigpicture");
            bigTitle = messageData.get("jbigtitle");
            if (StringHelper.isBlank(bigTitle)) {
                bigTitle = title;
            }
            if (StringHelper.isBlank(bigContent)) {
                bigContent = content;
            }
            NotificationDispatcher.getInstance(context).showNotificationWithBigPicture(notId, title, content, bigTitle, bigContent, bigImage, icon, link, mainHandler, msgId, !disableSound);
        } else {
            largeContent = messageData.get("jlargecontent");
            // The jicon URL is passed as the image to load, which becomes the notification's large
            // icon.
            NotificationDispatcher.getInstance(context).showNotification(notId, title, content, largeContent, icon, link, mainHandler, msgId, !disableSound);
        }
    }

    public static boolean isValvavoNotification(Map<String, String> data) {
        // Null data, a missing key or any exception gives false. Boolean.parseBoolean is true only
        // for "true" in any letter case.
        boolean is = false;
        try {
            if (data != null) {
                if (data.containsKey("isValvavoNotification")) {
                    is = Boolean.parseBoolean(data.get("isValvavoNotification"));
                }
            }
        } catch (Exception e) {
        }
        return is;
    }

}
