/*
 * Represents one offer with an id, texts, image URLs, a segment name, a priority and
 * created/expiry times, and defines its sort order and Parcel form. compareTo chooses between
 * ordering by priority and ordering by creation time, and the two private helpers perform those
 * comparisons. The Parcel constructor reads fields in the exact sequence writeToParcel writes
 * them: nine strings, one int, then two longs.
 */
package com.valvavo.android.model.response.offers;

import android.os.Parcel;
import android.os.Parcelable;

public class Offer implements Parcelable, Comparable {

	private String offerId;

	private String title;

	private String description;

	private String linkUrl;

	private String imageUrl;

	private String thumbnail;

	private String segmentName;

	private int priority = 0;

	private long createdTime;

	private long expiryTime;

	private String detailUrl;

	private String brand;

	public Offer() {
	}

	public Offer(Parcel in) {
		offerId = in.readString();
		title = in.readString();
		linkUrl = in.readString();
		brand = in.readString();
		thumbnail = in.readString();
		imageUrl = in.readString();
		segmentName = in.readString();
		description = in.readString();
		detailUrl = in.readString();
		priority = in.readInt();
		createdTime = in.readLong();
		expiryTime = in.readLong();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}



	@Override
	public int compareTo(Object object) {
		// A non-Offer argument gets 1, which places this offer after it.
		int result = 1;
		if (!(object instanceof Offer)) {
			return result;
		}
		Offer offer = (Offer) object;
		// When neither priority is positive, priority is ignored and newer offers come first. For
		// example, createdTime 200 against 100 gives -1, so the 200 offer sorts first.
		if (this.priority <= 0 && offer.priority <= 0) {
			result = compareByCreatedTime(offer);
		} else {
			result = compareByPriority(offer);
		}
		return result;
	}

	private int compareByPriority(Offer offer) {
		// Stays -1 when the other priority is negative, so an offer with a non-negative priority
		// sorts before one with a negative priority.
		int result = -1;
		if (offer.priority == this.priority) {
			result = compareByCreatedTime(offer);
		} else if (offer.priority >= 0) {
			// Priorities differ here and the other is non-negative. A negative own priority gives
			// 1 (sorts after); otherwise the lower priority sorts first. For example, this 5
			// against other 2 gives 1, and this 0 against other 3 gives -1.
			result = (this.priority < 0) ? 1 : ((this.priority >= offer.priority) ? 1 : -1);
		}
		return result;
	}

	private int compareByCreatedTime(Offer offer) {
		// A larger createdTime returns -1, so newer offers sort first; equal times give 0.
		return (offer.createdTime == this.createdTime)
				? 0 : ((this.createdTime > offer.createdTime) ? -1 : 1);
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<Offer> CREATOR = new Creator<Offer>() {
		@Override public Offer[] newArray(int size) {
			return new Offer[size];
		}

		@Override public Offer createFromParcel(Parcel in) {
			return new Offer(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(offerId);
		out.writeString(title);
		out.writeString(linkUrl);
		out.writeString(brand);
		out.writeString(thumbnail);
		out.writeString(imageUrl);
		out.writeString(segmentName);
		out.writeString(description);
		out.writeString(detailUrl);
		out.writeInt(priority);
		out.writeLong(createdTime);
		out.writeLong(expiryTime);
	}
}
