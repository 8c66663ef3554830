/*
 * Carries an order's address choices between screens: the customer entries, saved delivery
 * options, optional return, exchange and pickup addresses, a delivery note, a count and the store
 * code and name. writeToParcel and the Parcel constructor must walk the fields in the same order:
 * customers, return-address marker, note, saved addresses, exchange marker, count, pickup marker,
 * store code, store name. A marker string comes before each optional address, so the reader knows
 * whether a DeliveryOption follows. CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AddressBook implements Parcelable {
    /**
     * The order total and order number are not parcelled, so after a round trip through CREATOR
     * they come back null.
     */
    private String orderTotal;
    private String orderNumber;
	private ArrayList<CustomerInfo> customers;
	private DeliveryOption returnAddress;

	public DeliveryOption getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(DeliveryOption pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	private DeliveryOption pickupAddress;
	private String deliveryNote;
	private ArrayList<DeliveryOption> savedAddresses;
	private DeliveryOption exchangeAddress;
	/**
	 * Starts at 0 and travels in the parcel as an int between the exchange and pickup markers.
	 */
	private int count = 0;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public DeliveryOption getExchangeAddress() {
		return exchangeAddress;
	}

	public void setExchangeAddress(DeliveryOption exchangeAddress) {
		this.exchangeAddress = exchangeAddress;
	}

	public ArrayList<DeliveryOption> getSavedAddresses() {
		return savedAddresses;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getSavedAddresses.
	 */
	public void setSavedAddresses(ArrayList<DeliveryOption> savedAddresses) {
		this.savedAddresses = savedAddresses;
	}

	public ArrayList<CustomerInfo> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<CustomerInfo> customers) {
		this.customers = customers;
	}

	public void setReturnAddress(DeliveryOption returnAddress) {
		this.returnAddress = returnAddress;
	}

	public DeliveryOption getReturnAddress() {
		return returnAddress;
	}

	public String getDeliveryNote() {
		return deliveryNote;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private String storeCode;

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	private String storeName;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.customers);
		// The marker comes before the address so the reader can tell a present address from an
		// absent one; dropping it, or writing the address without it, shifts every later read.
		if (this.returnAddress != null) {
			dest.writeString("returnAddress");
			this.returnAddress.writeToParcel(dest, flags);
		} else {
			dest.writeString("noreturnAddress");
		}
		dest.writeString(this.deliveryNote);
		// A null list is written as a negative count and comes back as an empty list, since the
		// reader fills a fresh ArrayList.
		dest.writeTypedList(this.savedAddresses);


		if (this.exchangeAddress != null) {
			dest.writeString("savedAddressExchange");
			this.exchangeAddress.writeToParcel(dest, flags);
		} else {
			dest.writeString("nosavedAddressExchange");
		}

		dest.writeInt(this.count);
		if (this.pickupAddress != null) {
			dest.writeString("selectedPickupAddress");
			this.pickupAddress.writeToParcel(dest, flags);
		} else {
			dest.writeString("noselectedPickupAddress");
		}

		dest.writeString(this.storeCode);
		dest.writeString(this.storeName);
	}

	public AddressBook() {

	}

	public AddressBook(Parcel in) {
		// Both lists are created before reading, so after unparcelling customers and
		// savedAddresses are never null, even when they were written as null.
		this.customers = new ArrayList<>();
		in.readTypedList(this.customers, CustomerInfo.CREATOR);
		String marker = in.readString();
		// Markers are compared ignoring case; any other marker, such as noreturnAddress, leaves
		// the field null and no DeliveryOption is read.
		if (marker.equalsIgnoreCase("returnAddress")) {
			this.returnAddress = DeliveryOption.CREATOR.createFromParcel(in);
		}
		this.deliveryNote = in.readString();
		this.savedAddresses = new ArrayList<DeliveryOption>();
		in.readTypedList(this.savedAddresses, DeliveryOption.CREATOR);

		marker = in.readString();
		if (marker.equalsIgnoreCase("savedAddressExchange")) {
			this.exchangeAddress = DeliveryOption.CREATOR.createFromParcel(in);
		}

		this.count = in.readInt();
		marker = in.readString();
		if (marker.equalsIgnoreCase("selectedPickupAddress")) {
			this.pickupAddress = DeliveryOption.CREATOR.createFromParcel(in);
		}

		this.storeCode = in.readString();
		this.storeName = in.readString();

	}

	/**
	 * This is a raw Creator, so callers that need an AddressBook cast the result of
	 * createFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public AddressBook createFromParcel(Parcel source) {
			return new AddressBook(source);
		}

		@Override
		public AddressBook[] newArray(int size) {
			return new AddressBook[size];
		}
	};

    /** The exchanged items, one CustomerInfo each, as ExchangeInitiateActivity fills them. */
    public ArrayList<CustomerInfo> getItems() {
        return getCustomers();
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void reset() {
    }

    /** The saved addresses the pickup may come from. */
    public void setAddresses(ArrayList<DeliveryOption> addresses) {
        setSavedAddresses(addresses);
    }

    /** The order's delivery address: the pickup address until another is chosen. */
    public void setDefaultAddress(DeliveryOption defaultAddress) {
        setReturnAddress(defaultAddress);
    }
}
