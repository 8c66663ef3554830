/*
 * Holds a named list of offers for one category inside a segment, and parcels it as the name
 * followed by the list. getOffers sorts the list in place with Offer.compareTo on every call and
 * returns the live list, so callers see the stored order and can change it.
 */
package com.valvavo.android.model.response.offers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class OffersCategory implements Parcelable {

	private String name = "";
	private ArrayList<Offer> offers = new ArrayList<>();

	public OffersCategory(Parcel in) {
		name = in.readString();
		// Reads into the list already created by the field initializer, using this class's loader
		// to rebuild the Offer entries.
		in.readList(offers, getClass().getClassLoader());
	}

	public OffersCategory(String name) {
		this.name = name;
		offers = new ArrayList<>();
	}

	public String getName() {
		return name;
	}

	public ArrayList<Offer> getOffers() {
		Collections.sort(offers);
		return offers;
	}

	public void addOffer(Offer offer) {
		// Null offers are ignored.
		if (offer != null) {
			if (offers == null) {
				offers = new ArrayList<>();
			}
			offers.add(offer);
		}
	}

	/**
	 * @see Parcelable
	 */
	public static final Creator<OffersCategory> CREATOR = new Creator<OffersCategory>() {
		@Override public OffersCategory[] newArray(int size) {
			return new OffersCategory[size];
		}

		@Override public OffersCategory createFromParcel(Parcel in) {
			return new OffersCategory(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeList(offers);
	}
}
