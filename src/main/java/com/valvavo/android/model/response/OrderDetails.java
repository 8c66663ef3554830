package com.valvavo.android.model.response;

import java.util.ArrayList;
import com.valvavo.android.model.response.details.CartItem;

public class OrderDetails {
    private ArrayList<ProductSummary> shipments;
    private String discount;
    private String tax;
    private String productOptions;
    private String couponCodes;
    private String cartItems;
    private String shippingMethod2;
    private String paymentStatus;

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

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setShippingMethod2(String shippingMethod2) {
        this.shippingMethod2 = shippingMethod2;
    }

    public String getCartItems() {
        return cartItems;
    }

    public String getCouponCodes() {
        return couponCodes;
    }

    public String getProductOptions() {
        return productOptions;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setShipments(ArrayList<ProductSummary> shipments) {
        this.shipments = shipments;
    }
}
