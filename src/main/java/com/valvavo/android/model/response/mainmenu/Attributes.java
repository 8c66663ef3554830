/*
 * Carries a menu entry's category, sub-category, label and URL plus a small string map of extra
 * flags, and parcels them. The string fields start as empty strings and are written as empty when
 * null, so an unparcelled instance holds "" rather than null for them. The extras map is written
 * as a count followed by that many key/value string pairs.
 */
package com.valvavo.android.model.response.mainmenu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Attributes implements Parcelable {

	private String category = "";

	private String subCategory = "";

	private String label = "";

	private String url = "";

	private HashMap<String, String> extras = new HashMap<>(2);

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isNew() {
		// True only when extras holds "is_new" with the value "1", with case ignored. A missing
		// key, any other value, or a null value gives false.
		return extras.containsKey("is_new") ? "1".equalsIgnoreCase(extras.get("is_new")) : false;
	}

	public void putExtra(String key, String value) {
		extras.put(key, value);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<Attributes> CREATOR = new Creator<Attributes>() {
		@Override public Attributes[] newArray(int size) {
			return new Attributes[size];
		}

		@Override public Attributes createFromParcel(Parcel in) {
			return new Attributes(in);
		}
	};

	public Attributes() {
	}

	public Attributes(Parcel in) {
		category = in.readString();
		subCategory = in.readString();
		label = in.readString();
		url = in.readString();
		// Reads the pair count written by writeToParcel, then that many key/value strings; the
		// order must match the loop in writeToParcel.
		int counter = in.readInt();
		for (int i = 0; i < counter; i++) {
			extras.put(in.readString(), in.readString());
		}
	}

	/**
	 * Copies the four string fields only; the new object keeps its own empty extras map.
	 */
	public Attributes(Attributes from) {
		category = from.getCategory();
		subCategory = from.getSubCategory();
		label = from.getLabel();
		url = from.getUrl();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(category == null ? "" : category);
		out.writeString(subCategory == null ? "" : subCategory);
		out.writeString(label == null ? "" : label);
		out.writeString(url == null ? "" : url);
		out.writeInt(extras.size());
		for (Map.Entry<String, String> item : extras.entrySet()) {
			out.writeString(item.getKey());
			out.writeString(item.getValue());
		}
	}
}
