/*
 * Holds a referral code, an optional LinkSwitch and a share message, and carries them across
 * Parcels. The LinkSwitch comes after a marker string: "link_switch" when it is present,
 * "no_link_switch" when it is null. The Parcel constructor checks that marker before it reads the
 * nested object, then reads the share message, so the two methods must keep this order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetReferralCode implements Parcelable {

	private String referralCode;
	private LinkSwitch linkSwitch;
	private String shareMessage;

	public GetReferralCode(Parcel in) {
		this.referralCode = in.readString();
		// The match ignores case. Any other marker, including "no_link_switch", means no
		// LinkSwitch data follows, and the field stays null.
		if (in.readString().equalsIgnoreCase("link_switch")) {
			// Read with LinkSwitch.CREATOR directly, to mirror writeToParcel, which calls
			// linkSwitch.writeToParcel with no class-name header.
			this.linkSwitch = LinkSwitch.CREATOR.createFromParcel(in);
		}
		this.shareMessage = in.readString();

	}

	public GetReferralCode() {

	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public LinkSwitch getLinkSwitch() {
		return linkSwitch;
	}

	public void setLinkSwitch(LinkSwitch linkSwitch) {
		this.linkSwitch = linkSwitch;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(referralCode);
		if (linkSwitch != null) {
			dest.writeString("link_switch");
			linkSwitch.writeToParcel(dest, flags);
		} else {
			dest.writeString("no_link_switch");
		}
		// The share message comes after the optional block, which is why the constructor reads it
		// only after the marker check.
		dest.writeString(this.shareMessage);
	}

	public static final Creator<GetReferralCode> CREATOR = new Creator<GetReferralCode>() {

		@Override
		public GetReferralCode createFromParcel(Parcel in) {
			return new GetReferralCode(in);
		}

		@Override
		public GetReferralCode[] newArray(int size) {
			return new GetReferralCode[size];
		}
	};

}
