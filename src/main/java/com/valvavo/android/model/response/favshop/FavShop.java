/*
 * Holds one shop entry (title, image, link, code, description, label, sort order and a list of
 * name/value filters) and passes it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order. FilterData supplies the creator
 * for the nested filter list, so the two classes must parcel in step.
 */
package com.valvavo.android.model.response.favshop;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavShop implements Parcelable {

	private String title;

	private String imageUrl;

	private String linkUrl;

	private String code;

	private String description;

	private String label;

	private ArrayList<FilterData> filters;

	/**
	 * Starts at 3 for instances built with the no-argument constructor; an unparcelled instance
	 * takes whatever value was written.
	 */
	private int sortOrder = 3;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ArrayList<FilterData> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<FilterData> filters) {
		this.filters = filters;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<FavShop> CREATOR = new Creator<FavShop>() {

		@Override
		public FavShop[] newArray(int size) {
			return new FavShop[size];
		}

		@Override
		public FavShop createFromParcel(Parcel in) {
			return new FavShop(in);
		}
	};

	public FavShop() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: six strings, the int, then the typed list.
	 * Reordering either side shifts every later value.
	 */
	public FavShop(Parcel in) {
		title = in.readString();
		imageUrl = in.readString();
		linkUrl = in.readString();
		code = in.readString();
		description = in.readString();
		label = in.readString();
		sortOrder = in.readInt();
		// A fresh list is created before readTypedList so the read always has a list to fill.
		filters = new ArrayList<>();
		in.readTypedList(filters, FilterData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(imageUrl);
		out.writeString(linkUrl);
		out.writeString(code);
		out.writeString(description);
		out.writeString(label);
		// sortOrder sits between the strings and the list here, matching where the Parcel
		// constructor reads it.
		out.writeInt(sortOrder);
		out.writeTypedList(filters);
	}

}
