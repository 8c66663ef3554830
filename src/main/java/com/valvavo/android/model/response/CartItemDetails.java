/*
 * Models one cart or order item in a return flow on top of ProductDetails2, adding order, seller,
 * pricing and return-status strings and flags. The return reasons live in slots the parent
 * provides: the primary reason in the main-image slot, the secondary reason in the hover-image
 * slot, the primary list in the items list and the secondary list in the alternate items.
 * Parcelling writes the parent's fields first and then six of this class's own fields, and the
 * Parcel constructor reads them back in that order.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.Preferences;
import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

public class CartItemDetails extends ProductDetails2 {
    /**
     * None of the fields from here down to warehouse is parcelled, so after a round trip the
     * strings come back null and the flags false.
     */
    private String productUrl;
    private String returnStatus;
    private String simpleSku;
    private String shippingType;
    private String category;
    private String discount;
    private String sellerName;
    private String returnPeriod;
    private String status;
    private boolean returnable;
    private String otherReason;
    private boolean freebie;
    private String paidPrice;
    private boolean loadingReasons;
    private String reasonComment;
    private boolean selected;
    private String itemId;
    private boolean nonReturnable;
    private String orderReleaseId;
    private String parentOrderNumber;
    private String orderNumber;
    private String color;
    private String itemValue;
    private String codValue;
    private String sellerPartnerId;
    private String shippingMethod;
    private String warehouse;
    // no handling flags (hazmat, fragile, ...) unless set: the pickup check reads them for every returned item
    private Preferences preferences = new Preferences();

	/**
	 * Travels in the parcel after brand4, and is separate from the parent's sku that getSkuId
	 * returns.
	 */
	private String sku3;
	private String brand4;

	public String getSku3() {
		return this.sku3;
	}

	public void setSku3(final String sku3) {
		this.sku3 = sku3;
	}

	public CartItemDetails() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The parent's fields come first, so the Parcel constructor must call super(in) before its
		// own reads.
		super.writeToParcel(dest, flags);

		dest.writeString(this.brand4);
		dest.writeString(this.sku3);
		// Stored as one byte, 1 for true and 0 for false; the reader treats any non-zero byte as
		// true.
		dest.writeByte(this.express ? (byte) 1 : (byte) 0);
		dest.writeString(this.size5);
		dest.writeString(this.image);
		dest.writeString(this.color5);
	}

	/**
	 * Field initializers run after super(in) returns, so preferences here is a newly constructed
	 * Preferences and nothing is read into it from the parcel.
	 */
	protected CartItemDetails(final Parcel in) {
		super(in);

		this.brand4 = in.readString();
		this.sku3 = in.readString();
		this.express = (in.readByte() != 0);
		this.size5 = in.readString();
		this.image = in.readString();
		this.color5 = in.readString();
	}

	private boolean express;

	public boolean isExpress() {
		return this.express;
	}

	public void setExpress(final boolean express) {
		this.express = express;
	}

	/**
	 * Reads brand4, which is the first value parcelled after the parent's fields.
	 */
	public String getBrand2() {
		return this.brand4;
	}

	public void setBrand2(final String brand2) {
		this.brand4 = brand2;
	}

	private String color5;
	private String size5;
	private String image;

	/**
	 * wishlisted has only this setter and is not parcelled.
	 */
	public void setWishlisted(final boolean wishlisted) {
		this.wishlisted = wishlisted;
	}

	/**
	 * getColor4 and setColor3 share color5, which is parcelled last; setColor writes the separate
	 * color field instead.
	 */
	public String getColor4() {
		return this.color5;
	}

	public void setColor3(final String color3) {
		this.color5 = color3;
	}

	/**
	 * getSize3 and setSize3 share size5, which is parcelled between express and image.
	 */
	public String getSize3() {
		return this.size5;
	}

	public void setSize3(final String size3) {
		this.size5 = size3;
	}

	private boolean wishlisted;

	public String getImage() {
		return this.image;
	}

	public void setImage(final String image) {
		this.image = image;
	}

	/**
	 * This typed Creator builds each item through the protected Parcel constructor, so a list read
	 * with it gets the same parent-then-own layout.
	 */
	public static final Parcelable.Creator<CartItemDetails> CREATOR = new Parcelable.Creator<CartItemDetails>() {
		@Override
		public CartItemDetails createFromParcel(final Parcel source) {
			return new CartItemDetails(source);
		}

		@Override
		public CartItemDetails[] newArray(final int size) {
			return new CartItemDetails[size];
		}
	};

    public Preferences getPreferences() {
        return preferences;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public String getSellerPartnerId() {
        return sellerPartnerId;
    }

    /** The pickup address checks ask for the returned item's SKU under this name (the return screen sets it as sku). */
    @Override
    public String getSkuId() {
        return getSku();
    }

    public String getCodValue() {
        return codValue;
    }

    public String getItemValue() {
        return itemValue;
    }

    /** The reason and sub reason chosen for returning the item (the reason picker's choices). */
    public ChoiceOption getReason() {
        return getMainImage();
    }

    /**
     * Reads the same hover-image slot that getSecondaryReason reads and setSecondaryReason writes.
     */
    public ChoiceOption getSubReason() {
        return getHoverImage();
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setParentOrderNumber(String parentOrderNumber) {
        this.parentOrderNumber = parentOrderNumber;
    }

    public void setCodValue(String codValue) {
        this.codValue = codValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public void setOrderReleaseId(String orderReleaseId) {
        this.orderReleaseId = orderReleaseId;
    }

    public void setNonReturnable(boolean nonReturnable) {
        this.nonReturnable = nonReturnable;
    }

    /** The reasons offered for this item are the parent's choice lists, as the reason picker fills them. */
    public ArrayList<ChoiceOption> getPrimaryReasons() {
        return getItems();
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Reads the same slot as getReason, so a value set through setPrimaryReason is returned by
     * both.
     */
    public ChoiceOption getPrimaryReason() {
        return getMainImage();
    }

    public ChoiceOption getSecondaryReason() {
        return getHoverImage();
    }

    public String getReasonComment() {
        return reasonComment;
    }

    public void setReasonComment(String reasonComment) {
        this.reasonComment = reasonComment;
    }

    public void setPrimaryReason(ChoiceOption primaryReason) {
        setMainImage(primaryReason);
    }

    /**
     * Replaces the parent's alternate items list, which getSecondaryReasons returns.
     */
    public void setSecondaryReasons(ArrayList<ChoiceOption> secondaryReasons) {
        setAlternateItems(secondaryReasons);
    }

    public void setSecondaryReason(ChoiceOption secondaryReason) {
        setHoverImage(secondaryReason);
    }

    /**
     * Kept only on this instance and not parcelled.
     */
    public void setLoadingReasons(boolean loadingReasons) {
        this.loadingReasons = loadingReasons;
    }

    public ArrayList<ChoiceOption> getSecondaryReasons() {
        return getAlternateItems();
    }

    public String getPaidPrice() {
        return paidPrice;
    }


    public boolean isFreebie() {
        return freebie;
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    /**
     * selected is not parcelled, so a selection mark is lost across a parcel round trip.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReturnPeriod(String returnPeriod) {
        this.returnPeriod = returnPeriod;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setShippingType(String shippingType) {
        this.shippingType = shippingType;
    }

    public void setSimpleSku(String simpleSku) {
        this.simpleSku = simpleSku;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }
}
