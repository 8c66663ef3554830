package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout: ProductDetails2 fields, then brand, sku, express, size, image, color. wishlisted
 * is not written, so it resets to false after a round trip.
 */
public class CartItemDetails extends ProductDetails2 {

	private String sku3;
	private String brand4;

	public String getSku3() {
		return this.sku3;
	}

	public void setSku3(final String sku3) {
		this.sku3 = sku3;
	}

	public CartItemDetails() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.brand4);
		dest.writeString(this.sku3);
		dest.writeByte(this.express ? (byte) 1 : (byte) 0);
		dest.writeString(this.size5);
		dest.writeString(this.image);
		dest.writeString(this.color5);
	}

	protected CartItemDetails(final Parcel in) {
		super(in);

		this.brand4 = in.readString();
		this.sku3 = in.readString();
		this.express = (in.readByte() != 0);
		this.size5 = in.readString();
		this.image = in.readString();
		this.color5 = in.readString();
	}

	private boolean express;

	public boolean isExpress() {
		return this.express;
	}

	public void setExpress(final boolean express) {
		this.express = express;
	}

	/**
	 * Getter and setter names carry different suffixes (brand2, color3/4, size3) from the fields
	 * they touch (brand4, color5, size5).
	 */
	public String getBrand2() {
		return this.brand4;
	}

	public void setBrand2(final String brand2) {
		this.brand4 = brand2;
	}

	private String color5;
	private String size5;
	private String image;

	public void setWishlisted(final boolean wishlisted) {
		this.wishlisted = wishlisted;
	}

	public String getColor4() {
		return this.color5;
	}

	public void setColor3(final String color3) {
		this.color5 = color3;
	}

	public String getSize3() {
		return this.size5;
	}

	public void setSize3(final String size3) {
		this.size5 = size3;
	}

	private boolean wishlisted;

	public String getImage() {
		return this.image;
	}

	public void setImage(final String image) {
		this.image = image;
	}

	public static final Parcelable.Creator<CartItemDetails> CREATOR = new Parcelable.Creator<CartItemDetails>() {
		@Override
		public CartItemDetails createFromParcel(final Parcel source) {
			return new CartItemDetails(source);
		}

		@Override
		public CartItemDetails[] newArray(final int size) {
			return new CartItemDetails[size];
		}
	};
}
