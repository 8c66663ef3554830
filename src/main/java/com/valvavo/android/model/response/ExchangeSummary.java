/*
 * Groups a review address, a return summary, two notes, item ids, a status and a reference, and
 * carries them across Parcels. The two nested objects go through writeParcelable and
 * readParcelable, which store the class name along with the data. Pickup note, shipping note and
 * status are written as "" when null. The reference is written as it is. The Parcel constructor
 * reads the fields in the order writeToParcel writes them.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExchangeSummary implements Parcelable {
	private ReviewReturnAddress reviewAddress;
	private ReturnSummary returnSummary;
	private String pickupNote;
	private String shippingNote;
	/**
	 * Only set by the Parcel constructor here. It becomes a fresh list filled by readStringList.
	 */
	private ArrayList<String> itemIds;
	private String summaryStatus;

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Declared after its setter and parcelled as the last value.
     */
    private String reference;

	public String getSummaryStatus() {
		return summaryStatus;
	}

	public void setSummaryStatus(String summaryStatus) {
		this.summaryStatus = summaryStatus;
	}

	public void setReviewAddress(ReviewReturnAddress reviewAddress) {
		this.reviewAddress = reviewAddress;
	}

	public void setReturnSummary(ReturnSummary returnSummary) {
		this.returnSummary = returnSummary;
	}

	public void setPickupNote(String pickupNote) {
		this.pickupNote = pickupNote;
	}

	public ReturnSummary getReturnSummary() {
		return returnSummary;
	}

	public ReviewReturnAddress getReviewAddress() {
		return reviewAddress;
	}

	public void setShippingNote(String shippingNote) {
		this.shippingNote = shippingNote;
	}

	public String getShippingNote() {
		return shippingNote;
	}

	public ExchangeSummary() {

	}

	public ExchangeSummary(Parcel in) {
		// Each class's loader is used to resolve the class name that writeParcelable stored.
		reviewAddress = in.readParcelable(
				ReviewReturnAddress.class.getClassLoader());
		returnSummary = in.readParcelable(
				ReturnSummary.class.getClassLoader());
		pickupNote = in.readString();
		shippingNote = in.readString();
		this.itemIds = new ArrayList<String>();
		in.readStringList(this.itemIds);
		summaryStatus = in.readString();
		reference = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(reviewAddress, flags);
		dest.writeParcelable(returnSummary, flags);
		// Null notes become "" here, so they come back as empty strings after a round trip.
		dest.writeString(pickupNote == null ? "" : pickupNote);
		dest.writeString(shippingNote == null ? "" : shippingNote);
		dest.writeStringList(this.itemIds);
		dest.writeString(this.summaryStatus == null ? "" : this.summaryStatus);
		// Written without the "" substitution, so a null reference reads back as null.
		dest.writeString(reference);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ExchangeSummary createFromParcel(Parcel in) {
			return new ExchangeSummary(in);
		}

		@Override
		public ExchangeSummary[] newArray(int size) {
			return new ExchangeSummary[size];
		}
	};
}
