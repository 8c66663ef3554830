/*
 * Represents one order: contact, totals, status and dates as strings, a paid flag, shipments,
 * product options, coupon codes and cart choices, plus a cart item and shipping and price groups.
 * writeToParcel writes fifteen single values and then four lists, and the Parcel constructor reads
 * them in the same order, which CREATOR relies on.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import com.valvavo.android.model.response.details.CartItem;

public class OrderDetails implements Parcelable {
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
    /**
     * Unlike the three lists below, shipments has no initial value, so it is null on a new
     * instance until setShipments is called.
     */
    private ArrayList<ProductSummary> shipments;
    private String discount;
    private String tax;
    /**
     * These three start as empty lists and have no setters; the getters return the lists
     * themselves, so changes made through a getter's result change this order.
     */
    private ArrayList<ProductOption> productOptions = new ArrayList<ProductOption>();
    private ArrayList<String> couponCodes = new ArrayList<String>();
    private ArrayList<ChoiceOption> cartItems = new ArrayList<ChoiceOption>();
    private String shippingMethod2;
    private String paymentStatus;

	/**
	 * cartItem and shippingInfo have getters but nothing in this class assigns them; priceInfo
	 * alone has a setter.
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

    /**
     * Leaves shipments and every string null, paid false, and the other three lists empty.
     */
    public OrderDetails() {
    }

    /**
     * The cancel screen keeps the order across recreation in a parcel: its values and lists; the
     * cart item, shipping and price groups are not parcelled and come back null.
     */
    protected OrderDetails(Parcel in) {
        // Reads must follow writeToParcel exactly, because one value out of place shifts every
        // later field.
        email = in.readString();
        currency = in.readString();
        phone = in.readString();
        total = in.readString();
        subtotal = in.readString();
        updatedAt = in.readString();
        orderStatus = in.readString();
        orderId = in.readString();
        trackingUrl = in.readString();
        // paid travels as one byte, and any non-zero byte reads as true.
        paid = in.readByte() != 0;
        orderDate = in.readString();
        discount = in.readString();
        tax = in.readString();
        shippingMethod2 = in.readString();
        paymentStatus = in.readString();
        // readArrayList returns null when the writer passed a null list; otherwise it returns a
        // new list whose Parcelable elements are rebuilt with the given class loader.
        shipments = in.readArrayList(ProductSummary.class.getClassLoader());
        productOptions = in.readArrayList(ProductOption.class.getClassLoader());
        couponCodes = in.readArrayList(String.class.getClassLoader());
        cartItems = in.readArrayList(ChoiceOption.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(currency);
        dest.writeString(phone);
        dest.writeString(total);
        dest.writeString(subtotal);
        dest.writeString(updatedAt);
        dest.writeString(orderStatus);
        dest.writeString(orderId);
        dest.writeString(trackingUrl);
        // Writes 1 for paid and 0 otherwise, matching the byte read back in the Parcel
        // constructor.
        dest.writeByte((byte) (paid ? 1 : 0));
        dest.writeString(orderDate);
        dest.writeString(discount);
        dest.writeString(tax);
        dest.writeString(shippingMethod2);
        dest.writeString(paymentStatus);
        // writeList writes each element by its runtime type, so every element must be a type
        // Parcel can write, such as a Parcelable or a String.
        dest.writeList(shipments);
        dest.writeList(productOptions);
        dest.writeList(couponCodes);
        dest.writeList(cartItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This typed Creator rebuilds an order through the protected Parcel constructor.
     */
    public static final Creator<OrderDetails> CREATOR = new Creator<OrderDetails>() {
        @Override
        public OrderDetails createFromParcel(Parcel in) {
            return new OrderDetails(in);
        }

        @Override
        public OrderDetails[] newArray(int size) {
            return new OrderDetails[size];
        }
    };
}
