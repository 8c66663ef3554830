/*
 * Parcelable record of an event with start, end and update times, a title, a note and a NEW or
 * DELETE status. The status crosses the Parcel as its enum constant name and is turned back with
 * valueOf. The Parcel constructor and writeToParcel must therefore agree on both field order and
 * constant names.
 */
package com.valvavo.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduledEvent implements Parcelable {
    private long startTime;
    private long endTime;
    private long updateTime;
    private String title;
    private String note;
    private EventStatus status;

    public enum EventStatus {
        NEW,
        DELETE
    }

    /**
     * Leaves status null; set it before calling writeToParcel, which calls name() on it.
     */
    public ScheduledEvent() {

    }

    public ScheduledEvent(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        updateTime = in.readLong();
        title = in.readString();
        note = in.readString();
        // valueOf throws IllegalArgumentException for a name that matches no constant, so renaming
        // NEW or DELETE breaks reading parcels that hold the earlier name.
        status = EventStatus.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(updateTime);
        dest.writeString(title);
        dest.writeString(note);
        // Same order as the Parcel constructor: three longs, two strings, then the status name.
        dest.writeString(status.name());
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(EventStatus status) {
        this.status = status;
    }

    public EventStatus getStatus() {
        return this.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScheduledEvent> CREATOR = new Parcelable.Creator<ScheduledEvent>() {
        @Override
        public ScheduledEvent createFromParcel(Parcel in) {
            return new ScheduledEvent(in);
        }

        @Override
        public ScheduledEvent[] newArray(int size) {
            return new ScheduledEvent[size];
        }
    };
}
