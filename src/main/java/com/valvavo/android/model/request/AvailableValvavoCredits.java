/*
 * Holds a credit summary (count, amount, balance, two flags and a display message) and carries it
 * across Parcels. Both booleans travel as "true"/"false" strings. The Parcel constructor reads the
 * six values in the order writeToParcel writes them. getAmount and getBalance return "0.0" in
 * place of empty values, and getAmount also clamps negative amounts to zero.
 */
package com.valvavo.android.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.StringUtils;

public class AvailableValvavoCredits implements Parcelable {
	private String balance;
	private boolean verified = false;
	private String displayMessage = "";
	private int creditCount;
	private boolean active;
	private String amount;

	public AvailableValvavoCredits() {

	}

	public AvailableValvavoCredits(Parcel in) {
		this.creditCount = in.readInt();
		// writeToParcel always writes "true" or "false" here, so this string is non-null for a
		// parcel it produced. Any other value reads as false.
		this.active = in.readString().equalsIgnoreCase("true") ? true : false;
		this.amount = in.readString();
		this.balance = in.readString();
		this.verified = in.readString().equalsIgnoreCase("true") ? true : false;
		this.displayMessage = in.readString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AvailableValvavoCredits createFromParcel(Parcel in) {
			return new AvailableValvavoCredits(in);
		}

		public AvailableValvavoCredits[] newArray(int size) {
			return new AvailableValvavoCredits[size];
		}
	};

	public void setCreditCount(int creditCount) {
		this.creditCount = creditCount;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getAmount() {
		// Stays as the fallback when parsing throws. For example, "abc" raises
		// NumberFormatException and the method returns "0.0".
		String returnString = "0.0";
		try {
			Double doubleAmount = Double
					.parseDouble(StringUtils.isEmpty(amount) ? "0.0" : amount);
			// Negative values are clamped to zero before formatting. For example, "-5" parses to
			// -5.0, becomes 0.0 and returns "0.0"; "7" returns "7.0"; "12.5" returns "12.5".
			doubleAmount = doubleAmount < 0 ? 0 : doubleAmount;
			returnString = String.valueOf(doubleAmount);
		} catch (Exception e) {

		}
		return returnString;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBalance() {
		// When StringUtils.isEmpty reports the balance as empty, the method returns "0.0". Any
		// other value comes back as stored, with no parsing or clamping.
		return StringUtils.isEmpty(balance) ? "0.0" : balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public boolean getVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getDisplayMessage() {
		return displayMessage;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes creditCount, active, amount, balance, verified and displayMessage, the order the
		// constructor reads them in. Amount and balance go out raw, not in the getters' normalised
		// form.
		dest.writeInt(this.creditCount);
		dest.writeString(this.active ? "true" : "false");
		dest.writeString(this.amount);
		dest.writeString(this.balance);
		dest.writeString(this.verified ? "true" : "false");
		dest.writeString(this.displayMessage);
	}
}
