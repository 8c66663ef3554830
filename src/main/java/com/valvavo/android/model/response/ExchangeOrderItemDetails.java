/*
 * Extends SingleItem with a second SKU, size, colour and image URL, and parcels them after the
 * parent's own data. The Parcel constructor and writeToParcel both call the parent first, so the
 * four extra strings always come after SingleItem's fields in the parcel. The subclass CREATOR
 * rebuilds this type, so lists that are read with it get ExchangeOrderItemDetails objects.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ExchangeOrderItemDetails extends SingleItem {
	private String sku2;
	private String size2;
	private String color2;
	private String imageUrl2;

	public String getColor2() {
		return color2;
	}

	public void setColor2(String color2) {
		this.color2 = color2;
	}

	public String getSize2() {
		return size2;
	}

	public void setSize2(String size2) {
		this.size2 = size2;
	}

	public void setSku2(String sku2) {
		this.sku2 = sku2;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public ExchangeOrderItemDetails() {

	}

	public ExchangeOrderItemDetails(Parcel in) {
		// The parent reads its fields first. The four strings then follow in the order
		// writeToParcel writes them.
		super(in);
		this.sku2 = in.readString();
		this.size2 = in.readString();
		this.color2 = in.readString();
		this.imageUrl2 = in.readString();

	}

	/**
	 * ExchangeOrderReviewDetails passes this creator to readTypedList for its item list.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ExchangeOrderItemDetails createFromParcel(Parcel in) {
			return new ExchangeOrderItemDetails(in);
		}

		public ExchangeOrderItemDetails[] newArray(int size) {
			return new ExchangeOrderItemDetails[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent data goes first, to match the super(in) call in the constructor. The extra
		// strings come after it.
		super.writeToParcel(dest, flags);
		dest.writeString(this.sku2);
		dest.writeString(this.size2);
		dest.writeString(this.color2);
		dest.writeString(this.imageUrl2);
	}

}
