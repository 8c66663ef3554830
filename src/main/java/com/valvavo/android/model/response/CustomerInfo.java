/*
 * Describes an ordered item with its display, price, status and window strings and a street, city,
 * state and zip address, on top of ProductDetail. Instances are parcelled field by field and
 * rebuilt through CREATOR, which AddressBook uses to read its customer list. Getters and setters
 * are split unevenly, with some fields only set and some only read, yet every field declared here
 * travels in the parcel.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds street, city, state and zip after the fields that ProductDetail writes, so the parcel
 * layout is the parent's fields followed by these four and then this class's other fields.
 */
public class CustomerInfo extends ProductDetail {
    private String trackingUrl;
    private String exchangeWindow;
    private String returnWindow;
    private String statusLabel;
    private String status;
    private String finalPrice;
    private String styleCode;
    private String thumbnail;
    private String color;
    private String productType;
    private String imageUrl;
    private boolean free;
    private String quantityLabel;
    private String size;
    private String subtitle;
    private String title;
    private String skuId;
    private String contentId;
    private String categoryName;
    private String itemType;
    /**
     * Quantity is kept as text and is never parsed here.
     */
    private String qty;
    private String sizeSelect;
    private String brickName;
    private String content;

	/**
	 * state has no setter in this class; apart from the Parcel constructor nothing here assigns
	 * it.
	 */
	public String getState() {
		return state;
	}

	public void setCity(String city) {
		this.city = city;
	}
	public String getCity() {
		return city;
	}

	/**
	 * street has a setter but no getter here, and its value is still written to the parcel.
	 */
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

	/**
	 * Leaves every string null and free false.
	 */
	public CustomerInfo() {
	}

	private String zip;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Runs first because the Parcel constructor calls super(in) before reading street; writing
		// anything ahead of it would shift the parent's reads.
		super.writeToParcel(dest, flags);
		dest.writeString(this.street);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.zip);
		// Each remaining field goes through writeString, which keeps null apart from an empty
		// string, so a null comes back null.
		dest.writeString(this.trackingUrl);
		dest.writeString(this.exchangeWindow);
		dest.writeString(this.returnWindow);
		dest.writeString(this.statusLabel);
		dest.writeString(this.status);
		dest.writeString(this.finalPrice);
		dest.writeString(this.styleCode);
		dest.writeString(this.thumbnail);
		dest.writeString(this.color);
		dest.writeString(this.productType);
		dest.writeString(this.imageUrl);
		// free is written as one byte, 1 or 0, and the reader treats any non-zero byte as true.
		dest.writeByte(this.free ? (byte) 1 : (byte) 0);
		dest.writeString(this.quantityLabel);
		dest.writeString(this.size);
		dest.writeString(this.subtitle);
		dest.writeString(this.title);
		dest.writeString(this.skuId);
		dest.writeString(this.contentId);
		dest.writeString(this.categoryName);
		dest.writeString(this.itemType);
		dest.writeString(this.qty);
		dest.writeString(this.sizeSelect);
		dest.writeString(this.brickName);
		// A new field must be added at the same position here and in the Parcel constructor, or
		// every later read gets the wrong value.
		dest.writeString(this.content);
	}

	/**
	 * Reads in exactly the order that writeToParcel writes: the parent's fields, then street,
	 * city, state and zip, then this class's other fields.
	 */
	public CustomerInfo(Parcel in) {
		super(in);
		this.street = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.zip = in.readString();
		this.trackingUrl = in.readString();
		this.exchangeWindow = in.readString();
		this.returnWindow = in.readString();
		this.statusLabel = in.readString();
		this.status = in.readString();
		this.finalPrice = in.readString();
		this.styleCode = in.readString();
		this.thumbnail = in.readString();
		this.color = in.readString();
		this.productType = in.readString();
		this.imageUrl = in.readString();
		this.free = in.readByte() != 0;
		this.quantityLabel = in.readString();
		this.size = in.readString();
		this.subtitle = in.readString();
		this.title = in.readString();
		this.skuId = in.readString();
		this.contentId = in.readString();
		this.categoryName = in.readString();
		this.itemType = in.readString();
		this.qty = in.readString();
		this.sizeSelect = in.readString();
		this.brickName = in.readString();
		this.content = in.readString();
	}

	/**
	 * This is a raw Creator; AddressBook passes it to readTypedList, which calls createFromParcel
	 * once per stored entry.
	 */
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

    /**
     * Returns this class's own skuId field, which is read from the parcel after title.
     */
    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSize() {
        return size;
    }

    public String getQuantityLabel() {
        return quantityLabel;
    }

    /**
     * false unless set from the parcel, since free has no setter here.
     */
    public boolean isFree() {
        return free;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Replaces the color that is written to the parcel between thumbnail and productType.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setStyleCode(String styleCode) {
        this.styleCode = styleCode;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public void setReturnWindow(String returnWindow) {
        this.returnWindow = returnWindow;
    }

    public void setExchangeWindow(String exchangeWindow) {
        this.exchangeWindow = exchangeWindow;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }
}
