/*
 * Groups a label, a count, a list of Sample entries and a sample code, and moves them across
 * Parcel boundaries. The parcel constructor and writeToParcel use the same order: count, label,
 * typed list, code.
 */
package com.valvavo.android.model.response.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*******************************************
 * Product - detail - presentation - sample list
 ******************************************/

public class Samples implements Parcelable {
    public static final Creator<Samples> CREATOR = new Creator<Samples>() {
        @Override
        public Samples createFromParcel(Parcel reader) {
            return new Samples(reader);
        }
        @Override
        public Samples[] newArray(int size) {
            return new Samples[size];
        }
    };

	/** LABEL */
	private String label;
	/** SAMPLE-COUNT */
	private int sampleCount;
	/** SAMPLES */
	private ArrayList<Sample> samples;
	/** SAMPLE-CODE */
	private String sampleCode;

	public Samples() { }

	/**
	 * Builds a fresh list before readTypedList fills it with entries rebuilt by Sample.CREATOR; a
	 * new field must take the same slot here as in writeToParcel.
	 */
	protected Samples(Parcel parcel) {
		this.sampleCount = parcel.readInt();
		this.label = parcel.readString();
		this.samples = new ArrayList<>();
		parcel.readTypedList(this.samples, Sample.CREATOR);
		this.sampleCode = parcel.readString();
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Returns the stored list itself, not a copy, and null on an instance made with the
	 * no-argument constructor until setSamples runs.
	 */
	public ArrayList<Sample> getSamples() {
		return this.samples;
	}

	public void setSamples(final ArrayList<Sample> samples) {
		this.samples = samples;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.sampleCount);
		dest.writeString(this.label);
		dest.writeTypedList(this.samples);
		dest.writeString(this.sampleCode);
	}
}
