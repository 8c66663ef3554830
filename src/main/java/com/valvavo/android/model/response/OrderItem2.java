/*
 * Models an order line for exchange or return screens on top of ProductDetails2, with status,
 * window and price strings, a gift flag, a list of ExchangeLineItem variants and a selected index
 * into that list. The reason and option pickers store their choices in slots the parent provides:
 * the main-image slot holds the primary choice, the hover-image slot holds the secondary one, and
 * the items and alternate-items lists hold the options. Parcelling writes the parent's fields and
 * then productId, gift, color3, name4, selectedIndex, variants, size3, imageUrl4 and note, in that
 * order.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.Preferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderItem2 extends ProductDetails2 {
    /**
     * selectedVariant is a separate string set by setSelectedVariant; getSelectedVariant does not
     * read it but looks up variants by selectedIndex instead.
     */
    private String selectedVariant;
    private String selectedDiscount;
    private String details;
    private String disabledReason;
    private String disabledText;
    private String otherReason;
    /**
     * selected and the other fields declared above productId are not parcelled, so a round trip
     * leaves their strings null and their flags false.
     */
    private boolean selected;
    private boolean loading;
    private String orderId;
    private String displayHeader;
    private String trackingUrl;
    private String exchangeWindow;
    private String returnWindow;
    private String statusLabel;
    private String status;
    private String deliveryDate;
    private String finalPrice;
    private String styleCode;
    private String productType;
    private String zip;
    private String city;
    private String color;
    private String thumbnail;
    private String orderLineId;
    private String url;
    private String header;
    private String tag;
    private String selectedLineItemKey;
    private String lineItems;
    private String shippingMethod;

	/**
	 * name4 travels in the parcel after color3.
	 */
	public String getName4() {
		return name4;
	}

	private String productId;
	private boolean gift;
	private String color3;
	private String name4;

    private String imageUrl4;

	/**
	 * Returns null when selectedIndex is -1; otherwise variants must be non-null and the index in
	 * range. With three variants and selectedIndex 2 it returns the third, while an index of 3
	 * would make ArrayList.get throw.
	 */
	public ExchangeLineItem getSelectedVariant() {
		ExchangeLineItem selected = null;
		if (this.selectedIndex != -1) {
			selected = this.variants.get(this.selectedIndex);
		}
		return selected;
	}

	/**
	 * -1 means no variant is chosen; the index is parcelled as an int, so the choice survives a
	 * round trip.
	 */
	private int selectedIndex = -1;

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * The caller must keep the index within variants or at -1, since getSelectedVariant looks it
	 * up directly.
	 */
	public void setSelectedIndex(final int index) {
		this.selectedIndex = index;
	}

	private ArrayList<ExchangeLineItem> variants;

	public ArrayList<ExchangeLineItem> getVariants() {
		return this.variants;
	}

	public void setVariants(final ArrayList<ExchangeLineItem> variants) {
		this.variants = variants;
	}

	public boolean isGift() {
		return this.gift;
	}

	public void setGift(final boolean gift) {
		this.gift = gift;
	}

	public OrderItem2() {

    }

	private String size3;

	public String getProductId() {
		return this.productId;
	}

	public void setProductId(final String productId) {
		this.productId = productId;
	}

	public String getColor3() {
		return this.color3;
	}

	/**
	 * Defaults to an empty string rather than null, and the parcel carries it last.
	 */
	private String note = "";

	public void setNote(final String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The parent's fields come first, matching super(in) in the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(this.productId);
		dest.writeByte((byte) (this.gift ? 1 : 0));
		dest.writeString(this.color3);
		dest.writeString(this.name4);
		dest.writeInt(this.selectedIndex);
		// A null variants list is written as a negative count and reads back as an empty list,
		// since the constructor fills a new ArrayList.
		dest.writeList(this.variants);
		dest.writeString(this.size3);
        dest.writeString(this.imageUrl4);
        dest.writeString(this.note);
	}

	/**
	 * The field initializers for selectedIndex and note run after super(in) and before these
	 * reads, so the parcelled values replace them.
	 */
	protected OrderItem2(final Parcel in) {
		super(in);
		this.productId = in.readString();
		this.gift = (in.readByte() != 0);
		this.color3 = in.readString();
		this.name4 = in.readString();
		this.selectedIndex = in.readInt();
		this.variants = new ArrayList();
		// Elements are rebuilt with this class's own class loader, which must also be able to load
		// ExchangeLineItem.
		in.readList(this.variants, getClass().getClassLoader());
		this.size3 = in.readString();
        this.imageUrl4 = in.readString();
        this.note = in.readString();
    }

	public static final Parcelable.Creator<OrderItem2> CREATOR = new Parcelable.Creator<OrderItem2>() {
		@Override
		public OrderItem2 createFromParcel(final Parcel source) {
			return new OrderItem2(source);
		}

		@Override
		public OrderItem2[] newArray(final int size) {
			return new OrderItem2[size];
		}
	};

    /** The handling attributes travel as the parent's media, which the parcel carries. */
    public Preferences getPreferences() {
        return getMedia();
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public String getLineItems() {
        return lineItems;
    }

    public String getSelectedLineItemKey() {
        return selectedLineItemKey;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrderLineId() {
        return orderLineId;
    }

    public String getThumbnail() {
        return thumbnail;
    }



    /**
     * Sets the parent's items list, which getPrimaryOptions returns.
     */
    public void setPrimaryOptions(ArrayList<ChoiceOption> primaryOptions) {
        setItems(primaryOptions);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getProductType() {
        return productType;
    }


    public String getColor() {
        return color;
    }

    public String getStyleCode() {
        return styleCode;
    }

    public String getFinalPrice() {
        return finalPrice;
    }



    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getReturnWindow() {
        return returnWindow;
    }

    public String getExchangeWindow() {
        return exchangeWindow;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getDisplayHeader() {
        return displayHeader;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The row's check box (setSelected) marks it for the exchange. */
    public boolean isSelectedForExchange() {
        return selected;
    }

    /** The reason picker keeps the chosen reasons and their lists in the parent's choice fields. */
    public ChoiceOption getPrimaryReason() {
        return getMainImage();
    }

    public void setSecondaryOptions(ArrayList<ChoiceOption> secondaryOptions) {
        setAlternateItems(secondaryOptions);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ArrayList<ChoiceOption> getPrimaryOptions() {
        return getItems();
    }

    public void setPrimaryOption(ChoiceOption primaryOption) {
        setMainImage(primaryOption);
    }

    /**
     * Writes the hover-image slot that getSecondaryReason reads and getFallbackReason prefers.
     */
    public void setSecondaryOption(ChoiceOption secondaryOption) {
        setHoverImage(secondaryOption);
    }

    public ArrayList<ChoiceOption> getSecondaryOptions() {
        return getAlternateItems();
    }

    public ChoiceOption getSecondaryReason() {
        return getHoverImage();
    }

    /**
     * isSelected and isSelectedForExchange both return selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Reads the same main-image slot as getPrimaryReason and setPrimaryOption, so the two getters
     * always agree.
     */
    public ChoiceOption getSelectedReason() {
        return getMainImage();
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    /** The reason shown for the row: the secondary one when chosen, else the primary. */
    public ChoiceOption getFallbackReason() {
        // With a secondary choice B and a primary A it returns B; setting the secondary to null
        // brings back A.
        return getHoverImage() != null ? getHoverImage() : getMainImage();
    }

    public String getDisabledText() {
        return disabledText;
    }

    public String getDisabledReason() {
        return disabledReason;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setDisplayHeader(String displayHeader) {
        this.displayHeader = displayHeader;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setStyleCode(String styleCode) {
        this.styleCode = styleCode;
    }

    public void setSelectedDiscount(String selectedDiscount) {
        this.selectedDiscount = selectedDiscount;
    }

    /**
     * Only the string field changes; selectedIndex and getSelectedVariant are unaffected.
     */
    public void setSelectedVariant(String selectedVariant) {
        this.selectedVariant = selectedVariant;
    }
}
