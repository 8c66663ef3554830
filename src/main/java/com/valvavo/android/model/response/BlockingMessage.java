/*
 * Carries a message's texts (title, message, code and detail), two ints and a timestamp across
 * Parcels. The typed CREATOR calls the protected Parcel constructor. That constructor reads four
 * strings, then two ints, then a long, exactly as writeToParcel writes them. Only message and
 * timestamp have accessors. The other fields are filled only from a parcel.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BlockingMessage implements Parcelable {
	private String title;
	private String message;
	private String code;
	private String detail;

	private int retryCount;
	private int severity;
	private long timestamp;

	protected BlockingMessage(Parcel in) {
		this.title = in.readString();
		this.message = in.readString();
		this.code = in.readString();
		this.detail = in.readString();
		this.retryCount = in.readInt();
		this.severity = in.readInt();
		this.timestamp = in.readLong();
	}

	public static final Parcelable.Creator<BlockingMessage> CREATOR = new Parcelable.Creator<BlockingMessage>() {
		@Override public BlockingMessage createFromParcel(Parcel in) {
			return new BlockingMessage(in);
		}

		@Override public BlockingMessage[] newArray(int size) {
			return new BlockingMessage[size];
		}
	};

	@Override public void writeToParcel(Parcel dest, int flags) {
		// Null strings are written as they are and read back as null.
		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(code);
		dest.writeString(detail);
		dest.writeInt(retryCount);
		dest.writeInt(severity);
		// The long comes last. Any change to this order must be repeated in the constructor, or
		// the reads shift onto the wrong values.
		dest.writeLong(timestamp);
	}

	@Override public int describeContents() {
		return 0;
	}

	public BlockingMessage() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
