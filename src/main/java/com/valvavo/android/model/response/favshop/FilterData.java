/*
 * A name/value pair parcelled as two strings, name first. FavShop carries a list of these through
 * its own Parcel code, so both read and write sides must change together.
 */
package com.valvavo.android.model.response.favshop;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterData implements Parcelable {

	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


	/**
	 * @see Parcelable
	 */
	public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {

		@Override
		public FilterData[] newArray(int size) {
			return new FilterData[size];
		}

		@Override
		public FilterData createFromParcel(Parcel in) {
			return new FilterData(in);
		}
	};

	public FilterData() {
	}

	/**
	 * Reads name then value, mirroring writeToParcel.
	 */
	public FilterData(Parcel in) {
		name = in.readString();
		value = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(value);
	}
}
