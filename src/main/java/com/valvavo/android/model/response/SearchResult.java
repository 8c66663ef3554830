/*
 * Holds a result's title, subtitle, image URL, badge and rating with two lists of Promotion2
 * entries, items and related items. They are parcelled in this order: items, rating, title,
 * subtitle, image URL, badge, related items.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchResult implements Parcelable {
	private ArrayList<Promotion2> items;

	public ArrayList<Promotion2> getItems() {
		return items;
	}

	public void setItems(ArrayList<Promotion2> items) {
		this.items = items;
	}

	public double getRating() {
		return rating;
	}

	private double rating;
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	private String subtitle;

	/**
	 * imageUrl and badge have getters but no setters here, and both are still parcelled.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	private String imageUrl;

	public String getBadge() {
		return badge;
	}

	private String badge;

	public void setRating(double rating) {
		this.rating = rating;
	}

	public ArrayList<Promotion2> getRelatedItems() {
		return relatedItems;
	}

	public void setRelatedItems(ArrayList<Promotion2> relatedItems) {
		this.relatedItems = relatedItems;
	}

	private ArrayList<Promotion2> relatedItems;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList writes each Promotion2 through its own writeToParcel, and a null list is
		// written as a negative count.
		dest.writeTypedList(this.items);
		// rating travels as a double and is 0.0 when never set.
		dest.writeDouble(this.rating);
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeString(this.imageUrl);
		dest.writeString(this.badge);
		dest.writeTypedList(this.relatedItems);
	}

	public SearchResult() {
	}

	protected SearchResult(Parcel in) {
		// createTypedArrayList returns null for a list written as null; otherwise it returns a new
		// list built with Promotion2.CREATOR.
		this.items = in.createTypedArrayList(Promotion2.CREATOR);
		this.rating = in.readDouble();
		this.title = in.readString();
		this.subtitle = in.readString();
		this.imageUrl = in.readString();
		this.badge = in.readString();
		this.relatedItems = in.createTypedArrayList(Promotion2.CREATOR);
	}

	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
		@Override
		public SearchResult createFromParcel(Parcel source) {
			return new SearchResult(source);
		}

		@Override
		public SearchResult[] newArray(int size) {
			return new SearchResult[size];
		}
	};

}
