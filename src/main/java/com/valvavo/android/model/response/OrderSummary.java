/*
 * Carries the data for an order summary at checkout: shipping address, items, totals, saved cards,
 * credits, payment options, flags and several optional extras. writeToParcel moves the whole state
 * into a Parcel and the Parcel constructor reads it back in the same order. Each optional object
 * is preceded by a marker string, booleans travel as "true" or "false" strings, and lists travel
 * as typed lists. hasExpressCheckout derives a decision from the stored cards and payment options,
 * and copy gives a shallow copy.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.model.PayBackInfo;
import com.valvavo.android.model.WowDelivery;
import com.valvavo.android.model.request.AvailableValvavoCredits;
import com.valvavo.android.util.Logger;

import java.util.ArrayList;

public class OrderSummary implements Parcelable, Cloneable {

    private boolean partialPayment;
    private String orderId;
    private SingleShippingAddress shippingAddress;
    private ArrayList<SingleItem> items = new ArrayList<SingleItem>();
    private OrderTotal orderTotal;
    private int itemCount = 0;
    private ArrayList<StoredCardDetails> storedCards = new ArrayList<StoredCardDetails>();
    private AvailableValvavoCredits valvavoCredits;
    private ArrayList<SinglePaymentOptions> paymentOptions = new ArrayList<SinglePaymentOptions>();
    private boolean cashOnDeliveryEnabled;
    private boolean termsAccepted;
    private RedChannelUser redChannelUser;
    private String paymentMessage;
    private String trackingNote;

    public ArrayList<WowDelivery> getWowDeliveries() {
        return wowDeliveries;
    }

    public void setWowDeliveries(ArrayList<WowDelivery> wowDeliveries) {
        this.wowDeliveries = wowDeliveries;
    }

    private ArrayList<WowDelivery> wowDeliveries = new ArrayList<WowDelivery>();

    public void setWalletInfo(WalletInfo walletInfo) {
        this.walletInfo = walletInfo;
    }

    private WalletInfo walletInfo;

    public PayBackInfo getPayBackInfo() {
        return payBackInfo;
    }

    public void setPayBackInfo(PayBackInfo payBackInfo) {
        this.payBackInfo = payBackInfo;
    }

    private PayBackInfo payBackInfo;

    public String getPaymentMessage() {
        return paymentMessage;
    }

    public void setPaymentMessage(String paymentMessage) {
        this.paymentMessage = paymentMessage;
    }

    public boolean isPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

    public boolean isCashOnDeliveryEnabled() {
        return cashOnDeliveryEnabled;
    }

    public void setCashOnDeliveryEnabled(boolean cashOnDeliveryEnabled) {
        this.cashOnDeliveryEnabled = cashOnDeliveryEnabled;
    }

    public ArrayList<SinglePaymentOptions> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(ArrayList<SinglePaymentOptions> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public OrderSummary() {
    }

    /**
     * Creates an empty credits object on first access, so callers never see null here. After this
     * call, parcelling writes the "valvavoCredits" branch.
     */
    public AvailableValvavoCredits getValvavoCredits() {
        if (valvavoCredits == null) {
            valvavoCredits = new AvailableValvavoCredits();
        }
        return valvavoCredits;
    }

    public void setValvavoCredits(AvailableValvavoCredits valvavoCredits) {
        this.valvavoCredits = valvavoCredits;
    }

    public ArrayList<StoredCardDetails> getStoredCards() {
        return storedCards;
    }

    public void setStoredCards(ArrayList<StoredCardDetails> storedCards) {
        this.storedCards = storedCards;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Raw Creator that rebuilds an OrderSummary through the Parcel constructor and allocates
     * arrays of the right type.
     */
    public static final Creator CREATOR = new Creator() {

        public OrderSummary createFromParcel(Parcel source) {
            return new OrderSummary(source);
        }

        public OrderSummary[] newArray(int size) {
            return new OrderSummary[size];
        }
    };

    public SingleShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(SingleShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public ArrayList<SingleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SingleItem> items) {
        this.items = items;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }


    /**
     * Reads each value in the position writeToParcel put it. A marker such as "address" or "total"
     * means the nested object follows; any other marker means it was null, and the field stays
     * null here. Lists are replaced with fresh ones because readTypedList fills the list passed
     * in.
     */
    public OrderSummary(Parcel src) {
        this.orderId = src.readString();

        String shippingAddressCheck = src.readString();
        if (shippingAddressCheck.equalsIgnoreCase("address")) {
            this.shippingAddress = SingleShippingAddress.CREATOR.createFromParcel(src);
        }

        this.items = new ArrayList<SingleItem>();
        src.readTypedList(this.items, SingleItem.CREATOR);

        String orderTotalCheck = src.readString();
        if (orderTotalCheck.equalsIgnoreCase("total")) {
            this.orderTotal = (OrderTotal) OrderTotal.CREATOR.createFromParcel(src);
        }

        this.itemCount = src.readInt();

        this.storedCards = new ArrayList<StoredCardDetails>();
        src.readTypedList(this.storedCards, StoredCardDetails.CREATOR);

        String valvavoCreditsCheck = src.readString();
        if (valvavoCreditsCheck.equalsIgnoreCase("valvavoCredits")) {
            this.valvavoCredits = (AvailableValvavoCredits) AvailableValvavoCredits.CREATOR.createFromParcel(src);
        }

        this.paymentOptions = new ArrayList<SinglePaymentOptions>();
        src.readTypedList(this.paymentOptions, SinglePaymentOptions.CREATOR);

        // A flag comes back true only for the string "true" in any case; writeToParcel writes
        // exactly "true" or "false".
        this.cashOnDeliveryEnabled = src.readString().equalsIgnoreCase("true") ? true : false;
        this.termsAccepted = src.readString().equalsIgnoreCase("true") ? true : false;
        this.partialPayment = src.readString().equalsIgnoreCase("true") ? true : false;

        if (src.readString().equalsIgnoreCase("red_channel_user")) {
            redChannelUser = (RedChannelUser) RedChannelUser.CREATOR.createFromParcel(src);
        }

        this.paymentMessage = src.readString();
        this.trackingNote = src.readString();
        if (src.readString().equalsIgnoreCase("payback")) {
            payBackInfo = (PayBackInfo) PayBackInfo.CREATOR.createFromParcel(src);
        }
        wowDeliveries = new ArrayList<WowDelivery>();
        src.readTypedList(wowDeliveries, WowDelivery.CREATOR);

        if (src.readString().equalsIgnoreCase("wallet_info")) {
            walletInfo = (WalletInfo) WalletInfo.CREATOR.createFromParcel(src);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. A new field has to be added at the same
     * position in both methods, or every later read is shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);

        if (shippingAddress != null) {
            dest.writeString("address");
            shippingAddress.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_address");
        }

        dest.writeTypedList(items);

        if (orderTotal != null) {
            dest.writeString("total");
            orderTotal.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_total");
        }

        dest.writeInt(this.itemCount);

        dest.writeTypedList(storedCards);

        if (valvavoCredits != null) {
            dest.writeString("valvavoCredits");
            valvavoCredits.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_valvavoCredits");
        }

        dest.writeTypedList(paymentOptions);

        dest.writeString(this.cashOnDeliveryEnabled ? "true" : "false");

        dest.writeString(this.termsAccepted ? "true" : "false");
        dest.writeString(this.partialPayment ? "true" : "false");


        if (redChannelUser != null) {
            dest.writeString("red_channel_user");
            redChannelUser.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_red_channel_user");

        }
        // Nulls are written as empty strings, so these two fields come back as "" rather than null
        // after a round trip.
        dest.writeString(this.paymentMessage == null ? "" : this.paymentMessage);
        dest.writeString(this.trackingNote == null ? "" : this.trackingNote);


        if (payBackInfo != null) {
            dest.writeString("payback");
            payBackInfo.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_payback");
        }

        dest.writeTypedList(wowDeliveries);

        if (walletInfo != null) {
            dest.writeString("wallet_info");
            walletInfo.writeToParcel(dest, flags);
        } else {
            dest.writeString("no_wallet_info");
        }
    }

    /**
     * True only when at least one stored card exists and some payment option has the code
     * "ExpressCheckout", ignoring case, and is marked recommended. With no stored cards the
     * options are not checked, so a recommended ExpressCheckout option alone gives false; with one
     * card and that option it gives true. Each option checked must have a non-null code, since
     * equalsIgnoreCase is called on it.
     */
    public boolean hasExpressCheckout() {
        if (storedCards.size() > 0) {
            for (SinglePaymentOptions singlePaymentOptions : paymentOptions) {
                if (singlePaymentOptions.getCode().equalsIgnoreCase("ExpressCheckout") && singlePaymentOptions.isRecommended()) {
                    return true;
                }
            }
        }
        return false;
    }

    public RedChannelUser getRedChannelUser() {
        return redChannelUser;
    }

    /**
     * Delegates to copy, which catches the exception, so this never actually throws despite its
     * declaration.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Object.clone makes a shallow copy: the new summary shares the same lists and nested objects,
     * so changing items or payment options through one is visible through the other. If cloning
     * fails, the error is logged and this same instance is returned.
     */
    public OrderSummary copy() {
        try {
            return (OrderSummary) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error("CloneNotSupportedException", e);
            return this;
        }
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }
}
