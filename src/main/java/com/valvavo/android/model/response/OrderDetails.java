package com.valvavo.android.model.response;

import com.valvavo.android.model.response.details.CartItem;

public class OrderDetails {

	/**
	 * Only readable here; this class has no setter, so the value must be filled in some other way
	 * than through these methods.
	 */
	public CartItem getCartItem() {
		return cartItem;
	}

	private CartItem cartItem;

	public VariantResponse getShippingInfo() {
		return shippingInfo;
	}
	public void setPriceInfo(OptionGroup priceInfo) {
		this.priceInfo = priceInfo;
	}

	private OptionGroup priceInfo;

	public OptionGroup getPriceInfo() {
		return priceInfo;
	}


	private VariantResponse shippingInfo;
}
