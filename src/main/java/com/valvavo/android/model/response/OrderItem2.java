package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Extends ProductDetails2; the parent's parcel fields come first, then this class's fields.
 */
public class OrderItem2 extends ProductDetails2 {

	public String getName4() {
		return name4;
	}

	private String productId;
	private boolean gift;
	private String color3;
	private String name4;

    private String imageUrl4;

	/**
	 * Returns null when no variant is selected (index -1). Any other index must be in range of
	 * variants, or get throws.
	 */
	public ExchangeLineItem getSelectedVariant() {
		ExchangeLineItem selected = null;
		if (this.selectedIndex != -1) {
			selected = this.variants.get(this.selectedIndex);
		}
		return selected;
	}

	/**
	 * -1 means nothing is selected.
	 */
	private int selectedIndex = -1;

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void setSelectedIndex(final int index) {
		this.selectedIndex = index;
	}

	private ArrayList<ExchangeLineItem> variants;

	public ArrayList<ExchangeLineItem> getVariants() {
		return this.variants;
	}

	public void setVariants(final ArrayList<ExchangeLineItem> variants) {
		this.variants = variants;
	}

	public boolean isGift() {
		return this.gift;
	}

	public void setGift(final boolean gift) {
		this.gift = gift;
	}

	public OrderItem2() {

    }

	private String size3;

	public String getProductId() {
		return this.productId;
	}

	public void setProductId(final String productId) {
		this.productId = productId;
	}

	public String getColor3() {
		return this.color3;
	}

	private String note = "";

	public void setNote(final String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.productId);
		dest.writeByte((byte) (this.gift ? 1 : 0));
		dest.writeString(this.color3);
		dest.writeString(this.name4);
		dest.writeInt(this.selectedIndex);
		// writeList stores each element with its class name; the reader uses this class's loader
		// to rebuild the ExchangeLineItem entries.
		dest.writeList(this.variants);
		dest.writeString(this.size3);
        dest.writeString(this.imageUrl4);
        dest.writeString(this.note);
	}

	/**
	 * Reads in writer order after super(in); gift is true for any nonzero byte.
	 */
	protected OrderItem2(final Parcel in) {
		super(in);
		this.productId = in.readString();
		this.gift = (in.readByte() != 0);
		this.color3 = in.readString();
		this.name4 = in.readString();
		this.selectedIndex = in.readInt();
		this.variants = new ArrayList();
		in.readList(this.variants, getClass().getClassLoader());
		this.size3 = in.readString();
        this.imageUrl4 = in.readString();
        this.note = in.readString();
    }

	public static final Parcelable.Creator<OrderItem2> CREATOR = new Parcelable.Creator<OrderItem2>() {
		@Override
		public OrderItem2 createFromParcel(final Parcel source) {
			return new OrderItem2(source);
		}

		@Override
		public OrderItem2[] newArray(final int size) {
			return new OrderItem2[size];
		}
	};
}
