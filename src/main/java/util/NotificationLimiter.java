/*
 * check answers whether a notification may be shown but writes nothing, so recordShown must be
 * called once it has been shown. Both use the same preference keys: a per-id flag under
 * KEY_SHOWN_PREFIX plus the product's getColor value, and a day string with a count. shownToday
 * reads that count as zero once the stored day is not today.
 */
package util;

import android.content.Context;

import com.valvavo.data.Product2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Decides whether a (non-silent) push may be shown: a notification id is shown once, and at most
 * MAX_PER_DAY notifications are shown a day.
 */
public class NotificationLimiter {

    public static final int MAX_PER_DAY = 10;
    static final String KEY_DAY = "limiter_day";
    static final String KEY_COUNT = "limiter_count";
    static final String KEY_SHOWN_PREFIX = "limiter_shown_";

    public static class DisplayCheck {
        private final boolean allowed;
        private final String reason;

        DisplayCheck(boolean allowed, String reason) {
            this.allowed = allowed;
            this.reason = reason;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public String getReason() {
            return reason;
        }
    }

    public static DisplayCheck check(Context context, Product2 product) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        // The duplicate test runs first, so a repeat is reported as Duplicate even when the daily
        // limit is also reached.
        if (product != null && !StringUtils2.isEmpty(product.getColor())
                && store.getBoolean(KEY_SHOWN_PREFIX + product.getColor(), false)) {
            return new DisplayCheck(false, "Duplicate");
        }
        if (shownToday(store) >= MAX_PER_DAY) {
            return new DisplayCheck(false, "Daily Limit Reached");
        }
        // The reason is empty when the notification is allowed.
        return new DisplayCheck(true, "");
    }

    public static void recordShown(Context context, Product2 product) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        int count = shownToday(store);
        store.putString(KEY_DAY, today());
        // On a new day shownToday returned 0, so the count restarts at 1; after ten records on one
        // day, check refuses until the day string changes.
        store.putInt(KEY_COUNT, count + 1);
        if (product != null && !StringUtils2.isEmpty(product.getColor()))
            store.putBoolean(KEY_SHOWN_PREFIX + product.getColor(), true);
    }

    private static int shownToday(PreferenceStore store) {
        return today().equals(store.getString(KEY_DAY, "")) ? store.getInt(KEY_COUNT, 0) : 0;
    }

    private static String today() {
        // Locale.US keeps the day key in ASCII digits whatever the device locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
