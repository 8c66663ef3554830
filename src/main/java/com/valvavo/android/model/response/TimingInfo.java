/*
 * Holds timing data: a name, start and end times, a timestamp, a count and an active flag, with
 * getters and setters. Nothing here checks that endTime comes after startTime, or what unit the
 * long values use.
 */
package com.valvavo.android.model.response;

public class TimingInfo {
    /**
     * The longs and the count start at 0, and active starts false, until set.
     */
    private long timestamp;
    private boolean active;
    private int count;
    private long endTime;
    private long startTime;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }


    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isActive() {
        return active;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
