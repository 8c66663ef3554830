package com.valvavo.android.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server-synchronized clock utility using monotonic time tracking
 *
 * This class provides time operations based on server-synchronized time,
 * using SystemClock.elapsedRealtime() to remain unaffected by user
 * changes to the device wall clock (system time).
 */
public class ServerClock {

    private static ServerClock instance;

    // Baseline time for clock calculations
    private long baseWallClockMillis;
    private long baseElapsedRealtime;
    private boolean serverSynced;

    /**
     * Until the first server sync, the baseline is the device wall clock.
     */
    private ServerClock() {
        // Initialize with current system time
        this.baseWallClockMillis = System.currentTimeMillis();
        this.baseElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public static ServerClock getInstance() {
        if (instance == null) {
            synchronized (ServerClock.class) {
                if (instance == null) {
                    instance = new ServerClock();
                }
            }
        }
        return instance;
    }

    /**
     * Check if a specific time has passed (based on server-synchronized clock)
     * This is immune to user changes to the device wall clock.
     *
     * @param futureTimeMillis Time to check in milliseconds (from server)
     * @return true if the specified time has passed
     */
    public boolean hasPassed(long futureTimeMillis) {
        // The target is converted to an offset from the baseline and compared with the elapsed
        // monotonic time, so device clock changes have no effect.
        long futureTicks = futureTimeMillis - baseWallClockMillis;
        long elapsed = elapsedSinceBaseline();
        return elapsed > futureTicks;
    }

    /**
     * Get remaining time until a specific time (based on server-synchronized clock)
     * This is immune to user changes to the device wall clock.
     *
     * @param futureTimeMillis Time to calculate remaining time until in milliseconds (from server)
     * @return Milliseconds remaining until the specified time
     */
    public long millisUntil(long futureTimeMillis) {
        long futureTicks = futureTimeMillis - baseWallClockMillis;
        long elapsed = elapsedSinceBaseline();
        // Negative once the time has passed.
        return futureTicks - elapsed;
    }

    /**
     * Check if current time is between two timestamps (server-synchronized time window check)
     *
     * @param startTimeMillis Start of the window in milliseconds (from server)
     * @param endTimeMillis End of the window in milliseconds (from server)
     * @return true if current server time is between start and end timestamps
     */
    public boolean isWithinWindow(long startTimeMillis, long endTimeMillis) {
        long now = baseWallClockMillis;
        long elapsed = elapsedSinceBaseline();
        long windowStartTicks = startTimeMillis - now;
        long windowEndTicks = endTimeMillis - now;

        // Start is inclusive and end exclusive.
        return windowStartTicks <= elapsed && elapsed < windowEndTicks;
    }

    /**
     * Sync local clock with server time (call when you receive server timestamp)
     * The first server time always becomes the baseline; after that the baseline only moves
     * forward if the server time is later than the current synchronized time.
     *
     * @param serverDateString Server date string to sync with
     */
    public void syncServerDate(String serverDateString) {
        if (!StringHelper.isBlank(serverDateString)) {
            // The date is parsed from RFC 822 text such as an HTTP Date header.
            long serverTime = AppUtils.parseRfc822Date(serverDateString);
            advanceBaseline(serverTime);
        }
    }

    /**
     * Current server-synchronized time in milliseconds.
     */
    public long getCurrentTimeMillis() {
        return baseWallClockMillis + elapsedSinceBaseline();
    }

    /**
     * Formats the baseline time shifted by the given number of days
     * <p/>
     * E.g., "Mon 21 Oct 2019"
     *
     * @param futureDays Number of days to add to the baseline time
     */
    public String formatDateOffset(int futureDays) {
        long now = baseWallClockMillis;
        // The offset starts from the baseline, not from the current time. The long factors prevent
        // int overflow: 1 day adds 86400000 ms.
        now += futureDays * 24L * 60L * 60L * 1000L;
        SimpleDateFormat fmt = new SimpleDateFormat("EEE dd MMM yyyy");
        Date d = new Date(now);
        return fmt.format(d);
    }

    private long elapsedSinceBaseline() {
        // Math.abs keeps the elapsed value non-negative.
        return Math.abs(SystemClock.elapsedRealtime() - baseElapsedRealtime);
    }

    private void advanceBaseline(long serverTime) {
        // After the first server sync, server times earlier than the current synchronized time are
        // ignored, so the clock never moves backward. An unreadable date (0) is always ignored.
        if (serverTime > 0 && (!serverSynced || serverTime > getCurrentTimeMillis())) {
            serverSynced = true;
            baseWallClockMillis = serverTime;
            baseElapsedRealtime = SystemClock.elapsedRealtime();
        }
    }
}
