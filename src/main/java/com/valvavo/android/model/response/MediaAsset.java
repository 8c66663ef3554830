/*
 * Describes one media item (title, code, url, alt text, width, height and a timestamp) and carries
 * it through a Parcel. The Parcel constructor reads the seven fields in exactly the order
 * writeToParcel writes them, four strings, two ints, then a long, so changing one side without the
 * other shifts every later field. Only code and timestamp have accessors here.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaAsset implements Parcelable {
    private String title;
    private String code;
    private String url;
    private String alt;
    private int width;
    private int height;
    /**
     * Written with writeLong and read with readLong, so the full 64-bit value survives the round
     * trip.
     */
    private long timestamp;

    protected MediaAsset(Parcel in) {
        title = in.readString();
        code= in.readString();
        url = in.readString();
        alt = in.readString();
        width = in.readInt();
        height = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(code);
        dest.writeString(url);
        dest.writeString(alt);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaAsset> CREATOR = new Creator<MediaAsset>() {
        public MediaAsset[] newArray(int size) {
            return (new MediaAsset[size]);
        }

        public MediaAsset createFromParcel(Parcel in) {
            return new MediaAsset(in);
        }

    };

    public MediaAsset() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
