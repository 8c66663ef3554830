/*
 * Describes one selectable sample option with an id, name, colour, price and two image addresses,
 * and carries it across Parcel boundaries through CREATOR and writeToParcel. The copy constructor
 * builds an independent record from another one, and getLabel exposes the name to code that works
 * through Labeled. getPriceValue and getColorValue convert the stored strings into numbers on each
 * call.
 */
package com.valvavo.android.model.response.productdetail;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.view.activity.base.Labeled;

/*******************************************
 * Product - detail - presentation - sample list item
 ******************************************/

public class Sample implements Parcelable, Labeled {
    public static final Creator<Sample> CREATOR = new Creator<Sample>() {
        @Override
        public Sample createFromParcel(Parcel reader) {
            return new Sample(reader);
        }
        @Override
        public Sample[] newArray(int size) {
            return new Sample[size];
        }
    };

	/** SAMPLE-ID */
	private String sampleId;
	/** SAMPLE-NAME */
	private String sampleName;
	/** IS-SELECTED - FLAG */
	private boolean selected = false;
	/** POSITION */
	private int position;
	/** COLOR-HEX */
	private String colorHex;
	/** PRICE */
	private String price;
	/** THUMB-NAIL-URL */
	private String thumbnail;
	/** IMAGE-URL */
	private String largeImage;

	public Sample() { }

	/**
	 * Must read fields in exactly the order writeToParcel writes them; the selected flag travels
	 * as one byte, where any non-zero value reads back as true.
	 */
	protected Sample(Parcel parcel) {
		this.sampleId = parcel.readString();
		this.sampleName = parcel.readString();
		this.selected = parcel.readByte() != 0;
		this.position = parcel.readInt();
		this.colorHex = parcel.readString();
		this.price = parcel.readString();
		this.thumbnail = parcel.readString();
		this.largeImage = parcel.readString();
	}

	/**
	 * Copies each field through the getters; strings are immutable, so the copy can change its own
	 * fields, such as selected, without affecting the source.
	 */
	public Sample(Sample sample) {
		this.sampleId = sample.getSampleId();
		this.sampleName = sample.getSampleName();
		this.selected = sample.isSelected();
		this.position = sample.getPosition();
		this.colorHex = sample.getColorHex();
		this.price = sample.getPrice();
		this.thumbnail = sample.getThumbnail();
		this.largeImage = sample.getLargeImage();
	}

	public String getLargeImage() {
		return this.largeImage;
	}

	public void setLargeImage(final String largeImage) {
		this.largeImage = largeImage;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}

	public void setThumbnail(final String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPrice() {
		return this.price;
	}

	/**
	 * Parses the price string and truncates toward zero, so "19.99" gives 19 and "-2.5" gives -2;
	 * a null price throws NullPointerException and a non-numeric one NumberFormatException.
	 */
	public int getPriceValue() {
		return (int) Double.parseDouble(this.price);
	}

	public void setPrice(final String price) {
		this.price = price;
	}

	public String getColorHex() {
		return this.colorHex;
	}

	/**
	 * Parses the colour string as Color.parseColor does, so "#FF0000" gives opaque red. A null or
	 * unknown colour throws.
	 */
	public int getColorValue() {
		return Color.parseColor(this.colorHex);
	}

	public void setColorHex(final String colorHex) {
		this.colorHex = colorHex;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(final int position) {
		this.position = position;
	}

	public String getSampleId() {
		return this.sampleId;
	}

	public void setSampleId(final String sampleId) {
		this.sampleId = sampleId;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(final String sampleName) {
		this.sampleName = sampleName;
	}

    /**
     * Satisfies Labeled by returning the sample name, so the label is null whenever the name is
     * unset.
     */
    @Override
    public String getLabel() {
        return getSampleName();
    }
	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in the parcel constructor; changing one without the
	 * other shifts every later field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.sampleId);
		dest.writeString(this.sampleName);
		dest.writeByte((byte) (this.selected ? 1 : 0));
		dest.writeInt(this.position);
		dest.writeString(this.colorHex);
		dest.writeString(this.price);
		dest.writeString(this.thumbnail);
		dest.writeString(this.largeImage);
	}
}
