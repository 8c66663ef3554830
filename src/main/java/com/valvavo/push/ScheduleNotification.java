/*
 * Turns a push payload into a group of scheduled events and hands them to
 * ScheduleNotificationService instead of showing anything at once. createData parses
 * notificationScheduleObj into scheduleInfo, which setData can also supply directly. display then
 * walks the group's variants: DELETE events are cancelled by title, and every other status is
 * scheduled. Scheduling happens once per title, because a boolean stored in PreferenceStore under
 * that title stops display from scheduling it again.
 */
package com.valvavo.push;

import android.content.Context;

import com.valvavo.data.ProductGroup;
import com.valvavo.data.ScheduledEvent;
import com.valvavo.notification.PushNotificationManager;
import com.valvavo.notification.ScheduleNotificationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valvavo.data.Product2;

import util.PreferenceStore;
import util.StringUtils2;

public class ScheduleNotification extends PushNotification {

    private ProductGroup scheduleInfo;

    public ScheduleNotification() {
        // Each instance takes its tracker from the manager's forwarding callback when it is
        // constructed.
        tracker = PushNotificationManager.getInstance().getForwardingCallback();
    }

    @Override
    public void setData(Product2 data) {
        super.setData(data);
        // Requires a ProductGroup; any other Product2 throws ClassCastException.
        scheduleInfo = (ProductGroup) data;
    }

    @Override
    public Product2 createData(JSONObject data) {
        return parseSchedule(data);
    }

    @Override
    public void display(final Context context) {
        if (scheduleInfo != null && scheduleInfo.getVariants() != null) {
            for (ScheduledEvent scheduleItem : scheduleInfo.getVariants()) {
                // Events without a title are skipped, because the title is the key for both
                // cancelling and the shown flag.
                if (scheduleItem != null && !StringUtils2.isEmpty(scheduleItem.getTitle())) {
                    // A missing status counts as NEW and so falls into the scheduling branch.
                    ScheduledEvent.EventStatus  action = scheduleItem.getStatus() != null ? scheduleItem.getStatus()
                            : ScheduledEvent.EventStatus.NEW ;
                    switch (action) {
                        case DELETE: // CANCEL SCHEDULE
                            // Cancelling leaves the stored flag in place, so this path will not
                            // schedule that title again later.
                            ScheduleNotificationService.cancel(scheduleItem.getTitle());
                            break;

                        default:
                            if(!isAlreadyShown(context, scheduleItem.getTitle())) {
                                scheduleNotification(context, scheduleItem);
                                // The flag is written after scheduling; isAlreadyShown reads it on
                                // the next payload.
                                PreferenceStore.getInstance(context).putBoolean(scheduleItem.getTitle(), true);
                            }
                            break;
                    }
                }
            }
        }
    }

    public boolean isAlreadyShown(Context context, String id){
        boolean result = false;
        // Defaults to false, so a title not seen before gets scheduled.
        if (PreferenceStore.getInstance(context).getBoolean(id, false)){
            result = true;
        }
        return result;
    }

    private void scheduleNotification(Context context, ScheduledEvent event) {
        ScheduleNotificationService.schedule(context, event);
    }

    private Product2 parseSchedule(JSONObject data) {
        // Each parse starts a fresh group, dropping any earlier one.
        scheduleInfo = new ProductGroup();

        // The payload's notificationId is kept in the group's color field.
        scheduleInfo.setColor(data.optString("notificationId"));
        JSONArray jsonArray = data.optJSONArray("notificationScheduleObj");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    // Entries that are not JSON objects throw and are skipped; the rest keep their
                    // array order.
                    JSONObject jsonValue = jsonArray.getJSONObject(index);
                    scheduleInfo.getVariants().add(parseScheduleItem(jsonValue));
                } catch (JSONException ignored) {
                }
            }
        }
        return scheduleInfo;
    }

    private ScheduledEvent parseScheduleItem(JSONObject jsonValue) {
        ScheduledEvent event = new ScheduledEvent();
        // optLong returns 0 for a missing or non-numeric key, so absent times arrive as 0.
        event.setStartTime(jsonValue.optLong("schedule"));
        event.setEndTime(jsonValue.optLong("expiry"));
        event.setUpdateTime(jsonValue.optLong("scheduleWindow"));
        try {
            if (!StringUtils2.isEmpty(jsonValue.optString("action"))) {
                // The action must match an EventStatus constant name exactly. Otherwise valueOf
                // throws and the status stays unset, which display treats as NEW.
                event.setStatus(ScheduledEvent.EventStatus.valueOf(jsonValue.optString("action")));
            }
        } catch (Exception e) {
        }
        JSONObject notification = jsonValue.optJSONObject("notificationObj");
        if (notification != null) {
            // The title comes from the nested notificationObj, while the note holds the whole
            // item's JSON text; without notificationObj neither is set here.
            event.setTitle(notification.optString("notificationId"));
            event.setNote(jsonValue.toString());
        }
        return event;
    }

    /** The schedule group parsed last, or null before any payload. */
    public Product2 getProduct() {
        return scheduleInfo;
    }

    @Override
    public String getType() {
        return "SCHEDULE";
    }
}
