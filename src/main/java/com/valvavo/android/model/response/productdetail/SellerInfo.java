/*
 * Holds a seller's name, id, email, phone, address and verified flag, and moves them across Parcel
 * boundaries. The parcel constructor reads the five strings and then the flag in the order
 * writeToParcel writes them, with the flag travelling as text rather than a byte.
 */
package com.valvavo.android.model.response.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

/*******************************************
 * Product - detail - presentation - seller - info
 ******************************************/

public class SellerInfo implements Parcelable {
    private String seller;
    public static final Creator<SellerInfo> CREATOR = new Creator<SellerInfo>() {
        @Override
        public SellerInfo createFromParcel(Parcel reader) {
            return new SellerInfo(reader);
        }
        @Override
        public SellerInfo[] newArray(int size) {
            return new SellerInfo[size];
        }
    };

	private String sellerName;
	private String sellerId;
	private String sellerEmail;
	private String sellerPhone;
	private String sellerAddress;
	private boolean verified;

	public SellerInfo() {}

	public String getSellerPhone() {
		return sellerPhone;
	}

	public void setSellerPhone(final String sellerPhone) {
		this.sellerPhone = sellerPhone;
	}

	/**
	 * Reads in the same order writeToParcel writes; the sixth string is compared with "true", so
	 * "false" or any other text gives false, and a null string throws NullPointerException.
	 */
	protected SellerInfo(Parcel reader) {
        this.sellerName = reader.readString();
        this.sellerId = reader.readString();
        this.sellerEmail = reader.readString();
		this.sellerPhone = reader.readString();
		this.sellerAddress = reader.readString();
		this.verified = reader.readString().contentEquals("true");
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel writer, int flags) {
		writer.writeString(this.sellerName);
		writer.writeString(this.sellerId);
		writer.writeString(this.sellerEmail);
		writer.writeString(this.sellerPhone);
		writer.writeString(this.sellerAddress);
		// Writes the flag as the string "true" or "false", which the parcel constructor turns back
		// into a boolean.
		writer.writeString((this.verified ? "true" : "false"));

	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(final String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerEmail() {
		return sellerEmail;
	}

	public void setSellerEmail(final String sellerEmail) {
		this.sellerEmail = sellerEmail;
	}

	public String getSellerAddress() {
		return sellerAddress;
	}

	public void setSellerAddress(final String sellerAddress) {
		this.sellerAddress = sellerAddress;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(final String sellerId) {
		this.sellerId = sellerId;
	}

	/**
	 * Defaults to false for an instance built with the no-argument constructor.
	 */
	public boolean isVerified() {
		return verified;
	}

	public void setVerified(final boolean verified) {
		this.verified = verified;
	}

    public void setSeller(String seller) {
        this.seller = seller;
    }
}
