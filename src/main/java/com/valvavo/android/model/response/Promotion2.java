/*
 * Describes an offer shown to the user: heading, button text, link, terms, label, caption,
 * validity, offer text and type, dates, image and an active flag. setExpiryDate turns a numeric
 * string into expiryMillis and a formatted offer text in one step. Only part of the state is
 * parcelled, since code, items, enabled, title and description are left out.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;
import com.valvavo.android.model.ProductDetail;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.util.AppHelper;

public class Promotion2 implements Parcelable {
    private String code;
    private ArrayList<ProductDetail> items;
    private boolean enabled;
    private String title;
    private String description;

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	private String buttonText;
	private String heading;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	private String link;

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	private String terms;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private String label;

	/**
	 * Returns an empty string in place of null, so callers get a non-null caption; the field
	 * itself can still be null and is parcelled as such.
	 */
	public String getCaption() {
		if (caption == null) {
			return "";
		} else {
			return caption;
		}

	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	private String caption;

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	private String validity;
	private String offerId;

	// the expiry arrives as a numeric timestamp; the offer text shows it formatted
	public void setExpiryDate(String expiryDate) {
		// Long.parseLong needs a plain decimal long, optionally signed, so null, blanks or a
		// decimal point throw NumberFormatException before offerText is touched. For "12345",
		// expiryMillis becomes 12345.
		expiryMillis = Long.parseLong(expiryDate);
		// Overwrites any offer text set earlier, and a later setOfferText replaces this formatted
		// value in turn.
		this.offerText = AppHelper.formatTimestampDate(expiryDate);
	}

	private String offerText;
	private String offerType;
	private String startDate;
	private String endDate;
	private String imageUrl;
	private boolean active;

	public String getOfferText() {
		return offerText;
	}

	public void setOfferText(String offerText) {
		this.offerText = offerText;
	}

	public long getExpiryMillis() {
		return expiryMillis;
	}

	private long expiryMillis;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getOfferType() {
		return offerType;
	}

	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor field for field, ending with
		// expiryMillis as a long and active as a byte.
		dest.writeString(this.offerId);
		dest.writeString(this.offerText);
		dest.writeString(this.offerType);
		dest.writeString(this.startDate);
		dest.writeString(this.endDate);
		dest.writeString(this.imageUrl);
		dest.writeString(this.validity);
		dest.writeString(this.terms);
		dest.writeString(this.label);
		dest.writeString(this.caption);
		dest.writeString(this.link);
		dest.writeString(this.buttonText);
		dest.writeString(this.heading);
		dest.writeLong(this.expiryMillis);
		dest.writeByte(this.active ? (byte) 1 : (byte) 0);
	}

	public Promotion2() {
	}

	protected Promotion2(Parcel in) {
		this.offerId = in.readString();
		this.offerText = in.readString();
		this.offerType = in.readString();
		this.startDate = in.readString();
		this.endDate = in.readString();
		this.imageUrl = in.readString();
		this.validity = in.readString();
		this.terms = in.readString();
		this.label = in.readString();
		this.caption = in.readString();
		this.link = in.readString();
		this.buttonText = in.readString();
		this.heading = in.readString();
		this.expiryMillis = in.readLong();
		// Only a byte equal to 1 reads as true, matching the 1 or 0 that is written.
		this.active = in.readByte() == 1;
	}

	/**
	 * This typed Creator delegates to the protected Parcel constructor.
	 */
	public static final Creator<Promotion2> CREATOR = new Creator<Promotion2>() {
		@Override
		public Promotion2 createFromParcel(Parcel source) {
			return new Promotion2(source);
		}

		@Override
		public Promotion2[] newArray(int size) {
			return new Promotion2[size];
		}
	};

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItems(ArrayList<ProductDetail> items) {
        this.items = items;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns title, so it is null until setTitle is called and also after any parcel round trip.
     */
    public String getName() {
        return title;
    }
}
