/*
 * Holds a size chart made of two unit flags, a list of size labels, a list of Row entries, a
 * title, an image address and a note, and moves them across Parcel boundaries. It extends Samples,
 * so it also inherits a label and a sample list. The parcel constructor and writeToParcel share
 * one field order, with the two unit flags sent as text.
 */
package com.valvavo.android.model.response.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*******************************************
 * Product - detail - presentation - size-chart
 ******************************************/
public class SizeChart extends Samples implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public SizeChart createFromParcel(Parcel reader) {
            return new SizeChart(reader);
        }
        @Override
        public SizeChart[] newArray(int size) {
            return new SizeChart[size];
        }
    };

	/** IN-INCHES - FLAG */
	private boolean inches;
	/** IN-CENTIMETERS - FLAG */
	private boolean centimeters;
	/** SIZE-LABELS */
	private ArrayList<String> sizeLabels = new ArrayList<>();
	/** ROWS */
	private ArrayList<Row> rows = new ArrayList<>();
	/** TITLE */
	private String chartTitle;
	/** IMAGE-LINK */
	private String chartImage;
	/** NOTE */
	private String note;

	public SizeChart() { }

	/**
	 * Reads in writeToParcel's order; each flag is true only for the exact string "true", and
	 * fresh lists are created before readStringList and readTypedList fill them, with Row.CREATOR
	 * rebuilding each row.
	 */
	public SizeChart(Parcel parcel) {
		this.inches = parcel.readString().equals("true");
		this.centimeters = parcel.readString().equals("true");
		this.sizeLabels = new ArrayList<>();
		parcel.readStringList(this.sizeLabels);
		this.rows = new ArrayList<>();
		parcel.readTypedList(this.rows, Row.CREATOR);
		this.chartTitle = parcel.readString();
		this.chartImage = parcel.readString();
		this.note = parcel.readString();
	}

	public String getChartImage() {
		return this.chartImage;
	}

	public void setChartImage(final String chartImage) {
		this.chartImage = chartImage;
	}

	public String getChartTitle() {
		return this.chartTitle;
	}

	public void setChartTitle(final String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public boolean isInches() {
		return this.inches;
	}

	public void setInches(final boolean inches) {
		this.inches = inches;
	}

	public boolean isCentimeters() {
		return this.centimeters;
	}

	public void setCentimeters(final boolean centimeters) {
		this.centimeters = centimeters;
	}

	public ArrayList<String> getSizeLabels() {
		return this.sizeLabels;
	}

	public void setSizeLabels(final ArrayList<String> sizeLabels) {
		this.sizeLabels = sizeLabels;
	}

	/**
	 * Replaces a null list, as left by setRows(null), with a new empty one, so callers can always
	 * iterate or add; getSizeLabels has no such guard.
	 */
	public ArrayList<Row> getRows() {
		if (this.rows == null)
			this.rows = new ArrayList<>();
		return this.rows;
	}

	public void setRows(final ArrayList<Row> rows) {
		this.rows = rows;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the parcel constructor: flags, labels, rows, title, image, note.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString((this.inches ? "true" : "false"));
		dest.writeString((this.centimeters ? "true" : "false"));
		dest.writeStringList(this.sizeLabels);
		dest.writeTypedList(this.rows);
		dest.writeString(this.chartTitle);
		dest.writeString(this.chartImage);
		dest.writeString(this.note);

	}
}
