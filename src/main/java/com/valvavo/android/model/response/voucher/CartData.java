/*
 * Holds one shopping bag as parsed: its lines and saved lines as ProductDetails, offers, offer
 * attributes, shipping options, order totals, coupon, cash-on-delivery limits and a set of feature
 * flags. Every member only stores or returns a field. List getters hand back the live list, so a
 * caller that edits it edits this cart. warnings, items and savedItems start as empty lists, while
 * offers, attributes and shippingOptions start null until their setters run.
 */
package com.valvavo.android.model.response.voucher;

import com.valvavo.android.model.ShippingOption;
import java.util.ArrayList;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.util.ParcelableMap;
public class CartData {
    private String total;
    private String region;
    private String sessionId;
    /**
     * Cash-on-delivery bounds, stored as given; both read 0.0 until their setters run.
     */
    private double maxCod;
    private double minCod;
    /**
     * Starts as an empty list; getWarnings returns this same list, so anything added to the
     * returned list stays on the cart.
     */
    private ArrayList<String> warnings = new ArrayList<>();
    private boolean codAvailable;
    private ArrayList<ShippingOption> shippingOptions;
    /**
     * isEmpty reports this flag, not the size of items; the two are kept separately.
     */
    private boolean empty;
    private ArrayList<ProductAttribute> attributes;
    private ArrayList<ProductDetail> offers;
    /**
     * Bag lines and saved lines start as empty lists and are returned as the same instances.
     */
    private ArrayList<ProductDetails> items = new ArrayList<>();
    private ArrayList<ProductDetails> savedItems = new ArrayList<>();
    private String couponCode;
    private OrderTotals orderTotals;
    private String checkoutDisabledMessage;
    /**
     * checkoutDisabled and its message are stored separately; setting one leaves the other as it
     * was.
     */
    private boolean checkoutDisabled;
    /**
     * Four applicability flags, each false until its setter runs; the cover fee also has a
     * separate opted flag and charge text.
     */
    private boolean coverFeeApplicable;
    private boolean valueShippingApplicable;
    private boolean loyaltyPointsApplicable;
    private boolean giftcardApplicable;
    private String conflictState;
    private String id;
    private boolean coverFeeOpted;
    private String coverFeeApplicableCharge;
    /**
     * count and total are text, not numbers.
     */
    private String count;
    /**
     * Charges are text as received; no arithmetic is done on them here.
     */
    private String codApplicableCharge;
    private String context;
    /**
     * Extra key-value strings held in a ParcelableMap.
     */
    private ParcelableMap<String,String> extras;

    public void setExtras(ParcelableMap<String,String> extras) {
        this.extras = extras;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCodApplicableCharge(String codApplicableCharge) {
        this.codApplicableCharge = codApplicableCharge;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCoverFeeApplicableCharge(String coverFeeApplicableCharge) {
        this.coverFeeApplicableCharge = coverFeeApplicableCharge;
    }

    public void setCoverFeeOpted(boolean coverFeeOpted) {
        this.coverFeeOpted = coverFeeOpted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setConflictState(String conflictState) {
        this.conflictState = conflictState;
    }

    public void setGiftcardApplicable(boolean giftcardApplicable) {
        this.giftcardApplicable = giftcardApplicable;
    }

    public boolean isGiftcardApplicable() {
        return giftcardApplicable;
    }

    public boolean isLoyaltyPointsApplicable() {
        return loyaltyPointsApplicable;
    }

    public void setLoyaltyPointsApplicable(boolean loyaltyPointsApplicable) {
        this.loyaltyPointsApplicable = loyaltyPointsApplicable;
    }

    public void setValueShippingApplicable(boolean valueShippingApplicable) {
        this.valueShippingApplicable = valueShippingApplicable;
    }

    public void setCoverFeeApplicable(boolean coverFeeApplicable) {
        this.coverFeeApplicable = coverFeeApplicable;
    }

    public void setCheckoutDisabled(boolean checkoutDisabled) {
        this.checkoutDisabled = checkoutDisabled;
    }

    public void setCheckoutDisabledMessage(String checkoutDisabledMessage) {
        this.checkoutDisabledMessage = checkoutDisabledMessage;
    }

    public void setOrderTotals(OrderTotals orderTotals) {
        this.orderTotals = orderTotals;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public ArrayList<ProductDetails> getSavedItems() {
        return savedItems;
    }

    /**
     * Returns the live list, never a copy.
     */
    public ArrayList<ProductDetails> getItems() {
        return items;
    }

    public void setOffers(ArrayList<ProductDetail> offers) {
        this.offers = offers;
    }

    public ArrayList<ProductAttribute> getAttributes() {
        return attributes;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setShippingOptions(ArrayList<ShippingOption> shippingOptions) {
        this.shippingOptions = shippingOptions;
    }

    public ArrayList<ProductDetail> getOffers() {
        return offers;
    }

    public void setCodAvailable(boolean codAvailable) {
        this.codAvailable = codAvailable;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public void setAttributes(ArrayList<ProductAttribute> attributes) {
        this.attributes = attributes;
    }

    public void setMinCod(double minCod) {
        this.minCod = minCod;
    }

    public void setMaxCod(double maxCod) {
        this.maxCod = maxCod;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRegion() {
        return region;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCount() {
        return count;
    }

    public OrderTotals getOrderTotals() {
        return orderTotals;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getId() {
        return id;
    }

    public String getContext() {
        return context;
    }

    /**
     * 0.0 until setMinCod runs.
     */
    public double getMinCod() {
        return minCod;
    }

    public double getMaxCod() {
        return maxCod;
    }

    public boolean isCodAvailable() {
        return codAvailable;
    }
}
