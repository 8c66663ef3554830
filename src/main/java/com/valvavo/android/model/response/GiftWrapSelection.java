/*
 * Holds a gift-wrap message, sender, recipient and occasion, parcels them with a marker before the
 * occasion, and converts them to and from comma-separated text through toString and parse.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftWrapSelection implements Parcelable {
    /**
     * senderName and recipientName are separate from sender and recipient, and they are not
     * parcelled.
     */
    private String senderName;
    private String recipientName;
	private String message;

	public GiftWrapSelection() {

	}

	public GiftWrapSelection(Parcel in) {
		this.message = in.readString();
		this.sender = in.readString();
		this.recipient = in.readString();
		// Any marker other than giftWrapOccassion skips the read; occasion then keeps the default
		// instance made by its field initializer rather than becoming null.
		String marker = in.readString();
		if (marker.equalsIgnoreCase("giftWrapOccassion")) {
			this.occasion = (GiftWrapOccassion) GiftWrapOccassion.CREATOR.createFromParcel(in);
		}
	}

	public GiftWrapOccassion getOccasion() {
		return occasion;
	}

	public void setOccasion(GiftWrapOccassion occasion) {
		this.occasion = occasion;
	}

	/**
	 * Starts non-null, so writeToParcel writes the no_ marker only after setOccasion(null).
	 */
	private GiftWrapOccassion occasion= new GiftWrapOccassion();

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	private String recipient;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	private String sender;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null texts are written as empty strings, so a message, sender or recipient that was null
		// reads back as an empty string after a round trip.
		String msg = this.message;
		if (msg == null) {
			msg = "";
		}
		dest.writeString(msg);

		String senderTxt = this.sender;
		if (senderTxt == null) {
			senderTxt = "";
		}
		dest.writeString(senderTxt);

		String recipientTxt = this.recipient;
		if (recipientTxt == null) {
			recipientTxt = "";
		}
		dest.writeString(recipientTxt);
		if (this.occasion != null) {
			dest.writeString("giftWrapOccassion");
			this.occasion.writeToParcel(dest, flags);
		} else {
			dest.writeString("no_giftWrapOccassion");
		}

	}

	@Override
	public String toString() {
		// Calls occasion.toString(), so occasion must not be null here.
		return this.message + "," + this.sender + ","
			+ this.occasion.toString() + "," + this.recipient;
	}

	/**
	 * Needs at least two parts, or parts[1] throws. Four or more parts build the occasion; a
	 * missing fifth part (dropped by split when empty) is read as an empty string. The recipient
	 * is taken from index 5 only.
	 */
	public static GiftWrapSelection parse(final String source) {
		// For example, "Hi,Ann" gives message Hi and sender Ann with the default occasion and no
		// recipient, while "Hi,Ann,a,b,c,Bob" builds the occasion from a, b and c and sets
		// recipient Bob.
		GiftWrapSelection data=new GiftWrapSelection();
		String[] parts = source.split(",");
		data.setMessage(parts[0]);
		data.setSender(parts[1]);
		if(parts.length > 3)
		{
			data.setOccasion(GiftWrapOccassion.fromString(parts[2], parts[3],
					parts.length > 4 ? parts[4] : ""));
		}
		if(parts.length > 5)
		{
			data.setRecipient(parts[5]);
		}

			return data;

	}

	/**
	 * This raw Creator delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public GiftWrapSelection createFromParcel(Parcel source) {
			return new GiftWrapSelection(source);
		}

		@Override
		public GiftWrapSelection[] newArray(int size) {
			return new GiftWrapSelection[size];
		}

	};

    public String getRecipientName() {
        return recipientName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
