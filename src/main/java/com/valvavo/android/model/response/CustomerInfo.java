package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds street, city, state and zip after the fields that ProductDetail writes, so the parcel
 * layout is the parent's fields followed by these four.
 */
public class CustomerInfo extends ProductDetail {
    private String skuId;
    private String contentId;
    private String categoryName;
    private String itemType;
    private String qty;
    private String sizeSelect;
    private String brickName;
    private String content;

	public String getState() {
		return state;
	}

	public void setCity(String city) {
		this.city = city;
	}
	public String getCity() {
		return city;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	private String street;
	private String city;
	private String state;

	public CustomerInfo() {
	}

	private String zip;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.street);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.zip);
	}

	/**
	 * Reads in exactly the order that writeToParcel writes: the parent's fields, then street,
	 * city, state and zip.
	 */
	public CustomerInfo(Parcel in) {
		super(in);
		this.street = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.zip = in.readString();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public CustomerInfo createFromParcel(Parcel source) {
			return new CustomerInfo(source);
		}

		@Override
		public CustomerInfo[] newArray(int size) {
			return new CustomerInfo[size];
		}
	};

    public String getContent() {
        return content;
    }

    public String getBrickName() {
        return brickName;
    }

    public String getSizeSelect() {
        return sizeSelect;
    }

    public String getQty() {
        return qty;
    }

    public String getItemType() {
        return itemType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSkuId() {
        return skuId;
    }
}
