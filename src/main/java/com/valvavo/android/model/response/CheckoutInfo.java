package com.valvavo.android.model.response;

import java.util.List;
import java.util.ArrayList;
public class CheckoutInfo {
    private CategoryItem payment;
    private String defaultAddress;
    private String addresses;
    private String refundModes;
    private String paymentGateway;
    private int selectedAddressIndex;
    private DeliveryOption selectedAddress;
    private ArrayList<ProductSummary> refundSummaries;
    private DeliveryOption otherAddress;
    private List savedAddresses;
    private String selfShipTitle;
    private String selfShipAddress;
    private DeliveryOption deliveryAddress;
    private ArrayList<ProductSummary> products;
    private ArrayList<DeliveryOption> options;
    private DeliveryOption shipping;

    public void setShipping(DeliveryOption shipping) {
        this.shipping = shipping;
    }

    public void setOptions(ArrayList<DeliveryOption> options) {
        this.options = options;
    }

    public void setProducts(ArrayList<ProductSummary> products) {
        this.products = products;
    }

    public DeliveryOption getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getSelfShipAddress() {
        return selfShipAddress;
    }

    public String getSelfShipTitle() {
        return selfShipTitle;
    }

    public List getSavedAddresses() {
        return savedAddresses;
    }

    public DeliveryOption getOtherAddress() {
        return otherAddress;
    }

    public void setRefundSummaries(ArrayList<ProductSummary> refundSummaries) {
        this.refundSummaries = refundSummaries;
    }

    public void setSelectedAddress(DeliveryOption selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    public void setSelectedAddressIndex(int selectedAddressIndex) {
        this.selectedAddressIndex = selectedAddressIndex;
    }

    public void setOtherAddress(DeliveryOption otherAddress) {
        this.otherAddress = otherAddress;
    }

    public int getSelectedAddressIndex() {
        return selectedAddressIndex;
    }

    public DeliveryOption getSelectedAddress() {
        return selectedAddress;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public String getRefundModes() {
        return refundModes;
    }

    public String getAddresses() {
        return addresses;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    public void setPayment(CategoryItem payment) {
        this.payment = payment;
    }
}
