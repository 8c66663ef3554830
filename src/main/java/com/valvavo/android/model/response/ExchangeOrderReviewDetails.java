/*
 * Bundles the exchange items, a comment, a quantity and several return addresses, and carries them
 * across Parcels. Each optional ReturnAddress is written after a marker string: the field's marker
 * when it is set, or the same text with a "no" prefix when it is null. The Parcel constructor
 * reads each marker and only then reads an address. The field order and the marker texts must stay
 * the same in writeToParcel and the constructor.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExchangeOrderReviewDetails implements Parcelable {

	private int quantity = 0;
	/**
	 * Only a setter is shown. It is parcelled last, after the "selectedPickupAddress" marker.
	 */
	private ReturnAddress pickupAddress;
	private ArrayList<ExchangeOrderItemDetails> items;
	private ReturnAddress returnAddress;
	private String comment;
	private ReturnAddress savedAddress;
	private ArrayList<ReturnAddress> savedAddresses;

	public ExchangeOrderReviewDetails() {

	}

	public ExchangeOrderReviewDetails(Parcel in) {
		// Fresh lists are needed because readTypedList fills a list that is passed in.
		this.items = new ArrayList<ExchangeOrderItemDetails>();
		in.readTypedList(items, ExchangeOrderItemDetails.CREATOR);
		// The match ignores case. "returnAddress" means address data follows. "noreturnAddress"
		// means nothing follows, and the field stays null.
		if (in.readString().equalsIgnoreCase("returnAddress")) {
			// Read with ReturnAddress.CREATOR directly, to mirror writeToParcel, which calls
			// returnAddress.writeToParcel with no class-name header.
			this.returnAddress = (ReturnAddress) ReturnAddress.CREATOR.createFromParcel(in);
		}
		this.comment = in.readString();
		this.savedAddresses = new ArrayList<ReturnAddress>();
		in.readTypedList(savedAddresses, ReturnAddress.CREATOR);
		// Same marker scheme for the single saved address, which comes after the saved address
		// list.
		if (in.readString().equalsIgnoreCase("savedAddressExchange")) {
			this.savedAddress = (ReturnAddress) ReturnAddress.CREATOR.createFromParcel(in);
		}
		// Quantity sits between the saved-address block and the pickup marker.
		this.quantity = in.readInt();
		if (in.readString().equalsIgnoreCase("selectedPickupAddress")) {
			this.pickupAddress = (ReturnAddress) ReturnAddress.CREATOR.createFromParcel(in);
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ExchangeOrderReviewDetails createFromParcel(Parcel in) {
			return new ExchangeOrderReviewDetails(in);
		}

		public ExchangeOrderReviewDetails[] newArray(int size) {
			return new ExchangeOrderReviewDetails[size];
		}
	};

	public void setPickupAddress(ReturnAddress pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReturnAddress getSavedAddress() {
		return savedAddress;
	}

	public void setSavedAddress(ReturnAddress savedAddress) {
		this.savedAddress = savedAddress;
	}
	
	public ArrayList<ReturnAddress> getSavedAddresses() {
		return savedAddresses;
	}

	public void setSavedAddresses(ArrayList<ReturnAddress> savedAddresses) {
		this.savedAddresses = savedAddresses;
	}

	public ArrayList<ExchangeOrderItemDetails> getItems() {
		return items;
	}

	public void setItems(ArrayList<ExchangeOrderItemDetails> items) {
		this.items = items;
	}

	public void setReturnAddress(ReturnAddress returnAddress) {
		this.returnAddress = returnAddress;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ReturnAddress getReturnAddress() {
		return returnAddress;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The item list goes first, to match the readTypedList call at the start of the
		// constructor.
		dest.writeTypedList(items);
		// Writes a marker before each nullable address so the reader knows whether address data
		// follows.
		if (returnAddress != null) {
			dest.writeString("returnAddress");
			returnAddress.writeToParcel(dest, flags);
		} else {
			dest.writeString("noreturnAddress");
		}
		dest.writeString(this.comment);
		dest.writeTypedList(savedAddresses);
		if (savedAddress != null) {
			dest.writeString("savedAddressExchange");
			savedAddress.writeToParcel(dest, flags);
		} else {
			dest.writeString("nosavedAddressExchange");
		}
		// Quantity must stay between the two address blocks, where the constructor reads it.
		dest.writeInt(this.quantity);
		if (pickupAddress != null) {
			dest.writeString("selectedPickupAddress");
			pickupAddress.writeToParcel(dest, flags);
		} else {
			dest.writeString("noselectedPickupAddress");
		}
	}

}
