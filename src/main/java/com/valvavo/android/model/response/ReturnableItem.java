/*
 * Holds the return, refund, exchange and order-level details of one ordered item as a
 * ProductDetail subclass. Several setters also copy their value into a second field:
 * setStoreOrderId into sku2, setPlatform into size2, setDeliveryDate into color2, setStatusLabel
 * into shippingMethod, and others. writeToParcel writes mostly those second fields, so the copies
 * survive parcelling while storeOrderId, platform and deliveryDate come back null. equals and
 * hashCode use only sku2. parseReturnStatus and parseRefundStatus turn string codes into the
 * status enums and fall back to NOT_ENABLED.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.TrackingEvent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valvavo.android.model.UserAddress;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * Class holding all the return, exchange & refund related detail related to ordered item
 *
 */

public class ReturnableItem extends ProductDetail implements Parcelable {
    private String refundStatus;
    private boolean isRefundable;
    private ArrayList<TrackingEvent> agentObserves;
    private String voucherLabel;
    private String voucherName;
    private String giftMessage;
    private boolean newEntry;
    private String deliveryDate;
    private String specialServiceNameOrSku;
    private String description;
    private String label;
    private String transactionCode;
    private String displayPrice;
    private String price;
    private String shippingDate;
    private String quantity;
    private String statusLabel;
    private String message;
    private String brandName;
    private String imageUrl;
    private String skuId;
    private String productName;
    private OrderTotals orderTotals;
    private ProductItem productItem;
    private String platform;
    private String invoiceNumber;
    private String storeOrderId;
    private ExchangeStatus isCancellable;
    private String comments;

    /**
     * CREATOR rebuilds items through the protected Parcel constructor.
     */
    public static final Creator<ReturnableItem> CREATOR = new Creator<ReturnableItem>() {
        public ReturnableItem createFromParcel(Parcel in) {
            return new ReturnableItem(in);
        }

        public ReturnableItem[] newArray(int size) {
            return new ReturnableItem[size];
        }
    };

    /**
     * These defaults apply to items built with the no-argument constructor. The Parcel constructor
     * overwrites each one with what was written, which can be null.
     */
    private boolean freeReturn = false;
    private String returnLabel = "";
    private String sku2 = "";
    private String color2 = "";
    private String size2 = "";
    /**
     * priceInfo and stockInfo start as empty objects, so they stay non-null until a setter or
     * unparcelling supplies something else.
     */
    private ProductItem priceInfo = new ProductItem();
    private OrderTotals stockInfo = new OrderTotals();
    private ArrayList<ProductOption> options = new ArrayList<>();
    private String shippingMethod = "";
    private String deliveryNote = "";
    private String returnPolicy = "";
    private String returnAddress = "";
    private String comment = "";
    private String returnDate;
    private boolean exchangeable;
    private String exchangeNote;

    public boolean isReturnable() {
        return returnable;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    private boolean returnable;
    ArrayList<UserAddress> relatedItems = new ArrayList<>();
    /**
     * refundable starts as true, while the other flags here start as false.
     */
    private boolean refundable = true;

    public ReturnableItem() {
    }

    /**
     * Reads ProductDetail's part first, then this class's fields in exactly the order
     * writeToParcel writes them. A new field must go in the same position in both methods.
     */
    protected ReturnableItem(Parcel in) {
        super(in);
        returnable = in.readByte() != 0;
        sku2 = in.readString();
        color2 = in.readString();
        size2 = in.readString();
        priceInfo = in.readParcelable(ProductItem.class.getClassLoader());
        stockInfo = in.readParcelable(OrderTotals.class.getClassLoader());
        // createTypedArrayList returns a new list that replaces the initializer's empty one. A
        // null list that was written comes back null.
        options = in.createTypedArrayList(ProductOption.CREATOR);
        // pickupNote and pickupAddress are declared further down. Only the read sequence matters
        // here, not where the fields are declared.
        pickupNote = in.readString();
        pickupAddress = in.readString();
        shippingMethod = in.readString();
        deliveryNote = in.readString();
        returnPolicy = in.readString();
        returnAddress = in.readString();
        comment = in.readString();
        freeReturn = in.readByte() != 0;
        returnLabel = in.readString();
        returnDate = in.readString();
        exchangeable = in.readByte() != 0;
        relatedItems = in.createTypedArrayList(UserAddress.CREATOR);
        refundable = in.readByte() != 0;
        exchangeNote = in.readString();
    }

    public String getExchangeNote() {
        return exchangeNote;
    }

    public void setExchangeNote(String exchangeNote) {
        this.exchangeNote = exchangeNote;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(String returnAddress) {
        this.returnAddress = returnAddress;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return true if the returns are free, else false.
     */
    public boolean isFreeReturn() {
        return freeReturn;
    }

    public void setFreeReturn(boolean freeReturn) {
        this.freeReturn = freeReturn;
    }

    public void setReturnLabel(String returnLabel) {
        this.returnLabel = returnLabel;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public boolean isExchangeable() {
        return exchangeable;
    }

    public void setExchangeable(boolean exchangeable) {
        this.exchangeable = exchangeable;
    }

    public void setRelatedItems(ArrayList<UserAddress> relatedItems) {
        this.relatedItems = relatedItems;
    }

    /**
     * @return true if this item has refundable props.
     */
    public boolean isRefundable() {
        return refundable;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor. The status enums, storeOrderId,
        // invoiceNumber, platform, refundStatus and deliveryDate are not written.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (returnable ? 1 : 0));
        dest.writeString(sku2);
        dest.writeString(color2);
        dest.writeString(size2);
        dest.writeParcelable(priceInfo, flags);
        dest.writeParcelable(stockInfo, flags);
        dest.writeTypedList(options);
        dest.writeString(pickupNote);
        dest.writeString(pickupAddress);
        dest.writeString(shippingMethod);
        dest.writeString(deliveryNote);
        dest.writeString(returnPolicy);
        dest.writeString(returnAddress);
        dest.writeString(comment);
        dest.writeByte((byte) (freeReturn ? 1 : 0));
        dest.writeString(returnLabel);
        dest.writeString(returnDate);
        dest.writeByte((byte) (exchangeable ? 1 : 0));
        dest.writeTypedList(relatedItems);
        dest.writeByte((byte) (refundable ? 1 : 0));
        dest.writeString(exchangeNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flag to give the current return status for this item.
     */
    public enum ReturnStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    /**
     * Flag to indicate refund status for this item.
     */
    public enum RefundStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    /**
     * Flag to indicate exchange status for this item.
     */
    public enum ExchangeStatus {
        NOT_ENABLED,
        ENABLED,
        ENABLED_BUT_NOT_INITIATEABLE
    }

    /**
     * These three flags are set only through setters and are not parcelled, so after a round trip
     * the field initializers put them back to NOT_ENABLED.
     */
    private ReturnStatus returnEnableFlag = ReturnStatus.NOT_ENABLED;
    private RefundStatus refundEnableFlag = RefundStatus.NOT_ENABLED;
    private ExchangeStatus exchangeEnableFlag = ExchangeStatus.NOT_ENABLED;
    private String pickupNote;
    private String pickupAddress;

    /**
     * Parse supplied value for return_enable_flag as ENUM
     *
     */
    public static ReturnStatus parseReturnStatus(String enableCode) {
        // Blank codes return early, before parsing, so they are not logged.
        if (StringHelper.isBlank(enableCode)) {
            return ReturnStatus.NOT_ENABLED;
        }
        int code;
        try {
            // parseInt does not trim, so a value such as " 1" with a leading space fails here in
            // the same way as "abc".
            code = Integer.parseInt(enableCode);
        } catch (NumberFormatException e) {
            Log.e("JB", "Error while parsing for return enable flag", e);
            AppHelper.logException("API Issue : value for return_enable_flag is returned as : "
                    + enableCode, false);
            return ReturnStatus.NOT_ENABLED;
        }

        // Worked cases: "1" gives ENABLED, "2" gives ENABLED_BUT_NOT_INITIATEABLE, and "0" or an
        // out-of-range code such as "5" gives NOT_ENABLED.
        switch (code) {
            case 0:
                return ReturnStatus.NOT_ENABLED;
            case 1:
                return ReturnStatus.ENABLED;
            case 2:
                return ReturnStatus.ENABLED_BUT_NOT_INITIATEABLE;
            default:
                return ReturnStatus.NOT_ENABLED;
        }
    }

    /**
     * Follows the same steps and mapping as parseReturnStatus but returns RefundStatus, for
     * example "1" gives ENABLED and "x" is logged and gives NOT_ENABLED.
     */
    public static RefundStatus parseRefundStatus(String enableCode) {
        if (StringHelper.isBlank(enableCode)) {
            return RefundStatus.NOT_ENABLED;
        }
        int code;
        try {
            code = Integer.parseInt(enableCode);
        } catch (NumberFormatException e) {
            Log.e("JB", "Error while parsing for return enable flag", e);
            AppHelper.logException("API Issue : value for return_enable_flag is returned as : "
                    + enableCode, false);
            return RefundStatus.NOT_ENABLED;
        }

        switch (code) {
            case 0:
                return RefundStatus.NOT_ENABLED;
            case 1:
                return RefundStatus.ENABLED;
            case 2:
                return RefundStatus.ENABLED_BUT_NOT_INITIATEABLE;
            default:
                return RefundStatus.NOT_ENABLED;
        }
    }

    /**
     * Gives only ENABLED or NOT_ENABLED, never ENABLED_BUT_NOT_INITIATEABLE.
     */
    public static ExchangeStatus toExchangeStatus(boolean flag) {
        if (flag) {
            return ExchangeStatus.ENABLED;
        } else {
            return ExchangeStatus.NOT_ENABLED;
        }
    }

    public void setExchangeEnableFlag(ExchangeStatus exchangeEnableFlag) {
        this.exchangeEnableFlag = exchangeEnableFlag;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setRefundEnableFlag(RefundStatus refundEnableFlag) {
        this.refundEnableFlag = refundEnableFlag;
    }

    public void setReturnEnableFlag(ReturnStatus returnEnableFlag) {
        this.returnEnableFlag = returnEnableFlag;
    }

    public void setPickupNote(String pickupNote) {
        this.pickupNote = pickupNote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only instances of exactly the same class can be equal, so a subclass instance never
        // equals a ReturnableItem.
        if (o == null || getClass() != o.getClass()) {
            return false;

        }
        ReturnableItem that = (ReturnableItem) o;
        // Only sku2 is compared, so two items with the same store order id are equal even if every
        // other field differs. sku2 must not be null here, or this call throws.
        if (!sku2.equals(that.sku2)) {
            return false;
        }
        return true;

    }

    @Override
    public int hashCode() {
        // Uses sku2 alone, to match equals. Changing sku2 through setSku2 or setStoreOrderId while
        // the item sits in a hash set or map would leave it in the wrong bucket.
        return sku2.hashCode();
    }

    public String getSku2() {
        return sku2;
    }

    public void setSku2(String sku2) {
        this.sku2 = sku2;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public String getSize2() {
        return size2;
    }

    public void setSize2(String size2) {
        this.size2 = size2;
    }

    public void setPriceInfo(ProductItem priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setStockInfo(OrderTotals stockInfo) {
        this.stockInfo = stockInfo;
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setIsCancellable(ExchangeStatus isCancellable) {
        this.isCancellable = isCancellable;
    }

    public void setStoreOrderId(String storeOrderId) {
        // storeOrderId itself is not parcelled. Its copy in sku2 is, and sku2 also drives equals
        // and hashCode.
        this.storeOrderId = storeOrderId;
        // the order id the order rows show and the tracking screen is opened with
        this.sku2 = storeOrderId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        // invoiceNumber is not parcelled but exchangeNote is, so after a round trip
        // getInvoiceNumber returns null while getExchangeNote still holds the value.
        this.exchangeNote = invoiceNumber;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
        // The copy in size2 is parcelled and read through getSize2.
        this.size2 = platform;
    }

    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
    }

    public void setOrderTotals(OrderTotals orderTotals) {
        this.orderTotals = orderTotals;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setMessage(String message) {
        // The copy in returnAddress is parcelled and read through getReturnAddress.
        this.message = message;
        // the status colour
        this.returnAddress = message;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
        // The copy in shippingMethod is parcelled and read through getShippingMethod.
        this.shippingMethod = statusLabel;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public String getShippingDate() {
        return shippingDate;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpecialServiceNameOrSku() {
        // Returns sku2, not the specialServiceNameOrSku field.
        return sku2;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setNewEntry(boolean newEntry) {
        // newEntry is not parcelled. Its copy in exchangeable is, so isExchangeable reports it.
        this.newEntry = newEntry;
        // a new entry starts an order: its row shows the order header
        this.exchangeable = newEntry;
    }

    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    public void setVoucherName(String voucherName) {
        // refundStatus is not parcelled, so getRefundStatus returns null after a round trip.
        this.voucherName = voucherName;
        // the order line's id
        this.refundStatus = voucherName;
    }

    public void setVoucherLabel(String voucherLabel) {
        this.voucherLabel = voucherLabel;
    }

    public void setAgentObserves(ArrayList<TrackingEvent> agentObserves) {
        this.agentObserves = agentObserves;
    }

    public void setIsRefundable(boolean isRefundable) {
        // The copy goes to freeReturn, which isFreeReturn reads. isRefundable reads the separate
        // refundable field, not this value.
        this.isRefundable = isRefundable;
        // an order listed without items shows no product section
        this.freeReturn = isRefundable;
    }

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setDeliveryDate(String deliveryDate) {
        // deliveryDate is not parcelled, but color2 is, and getColor2 reads it.
        this.deliveryDate = deliveryDate;
        // the date the order was placed on
        this.color2 = deliveryDate;
    }
}
