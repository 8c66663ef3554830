/*
 * Holds a video's title, address and thumbnail address and moves them across Parcel boundaries,
 * with CREATOR rebuilding instances through the parcel constructor.
 */
package com.valvavo.android.model.response.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

/*******************************************
 * Product - detail - presentation - video list item
 ******************************************/
public class VideoList implements Parcelable {
	public static final Creator<VideoList> CREATOR = new Creator<VideoList>() {
		@Override
		public VideoList createFromParcel(Parcel reader) {
			return new VideoList(reader);
		}
		@Override
		public VideoList[] newArray(int size) {
			return new VideoList[size];
		}
	};

	/** VIDEO TITLE */
	private String videoTitle;

	/** VIDEO-URL */
	private String videoUrl;

	/** VIDEO-THUMBNAIL-URL */
	private String thumbnailUrl;

	/**
	 * Leaves all three fields null until their setters run.
	 */
	public VideoList() { }

	protected VideoList(Parcel parcel) {
		// same order as writeToParcel
		this.videoTitle = parcel.readString();
		this.videoUrl = parcel.readString();
		this.thumbnailUrl = parcel.readString();
	}

	public String getVideoUrl() {
		return this.videoUrl;
	}

	public void setVideoUrl(final String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes title, address and thumbnail in that order, which the parcel constructor reads back
	 * one string at a time; a null field is written and read back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.videoTitle);
		dest.writeString(this.videoUrl);
		dest.writeString(this.thumbnailUrl);
	}

	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public void setThumbnailUrl(final String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setVideoTitle(final String videoTitle) {
		this.videoTitle = videoTitle;
	}
}
