package com.valvavo.android.model.response;

import java.util.ArrayList;
import com.valvavo.android.model.response.details.CartItem;

public class OrderDetails {
    private String email;
    private String currency;
    private String phone;
    private String total;
    private String subtotal;
    private String updatedAt;
    private String orderStatus;
    private String orderId;
    private String trackingUrl;
    private boolean paid;
    private String orderDate;
    private ArrayList<ProductSummary> shipments;
    private String discount;
    private String tax;
    private ArrayList<ProductOption> productOptions;
    private ArrayList<String> couponCodes;
    private ArrayList<ChoiceOption> cartItems;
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

    public ArrayList<ChoiceOption> getCartItems() {
        return cartItems;
    }

    public ArrayList<String> getCouponCodes() {
        return couponCodes;
    }

    public ArrayList<ProductOption> getProductOptions() {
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

    public String getOrderDate() {
        return orderDate;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getShippingMethod2() {
        return shippingMethod2;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<ProductSummary> getShipments() {
        return shipments;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTotal() {
        return total;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTax() {
        return tax;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
