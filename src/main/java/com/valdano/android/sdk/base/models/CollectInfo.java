/*
 * Builds a collect request: one merchant sender (FromInfo), a list of recipients (ToInfo), an
 * amount string, a Note, a supportedInstruments int and request/expiry timestamps, all keyed for
 * Gson by @SerializedName. The main constructor wraps its single recipient in a new list. It also
 * stamps the request time from the device clock, so the payBy deadline counts from when the object
 * is built. IdentifierType turns a recipient's identifier kind into the string stored in ToInfo.
 * Every nested type is Serializable so the whole object graph serialises together.
 */
package com.valdano.android.sdk.base.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectInfo implements Serializable {

    public static enum IdentifierType {
        VPA("VPA"),
        PHONE("PHONE");

        private String value;

        IdentifierType(String value) {
            this.value = value;
        }

        /**
         * Returns null rather than a default for unknown or null input, so passing that result
         * straight to the ToInfo constructor throws NullPointerException.
         */
        public static IdentifierType from(String value) {
            for (IdentifierType each : values()) {
                if (each.getValue().equals(value)) {
                    return each;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Stays null unless setAccountingContext is called; the constructor never sets it.
     */
    @SerializedName("accountingContext")
    private AccountingInfo accountingContext = null;

    @SerializedName("from")
    private FromInfo fromInfo;

    @SerializedName("to")
    private ArrayList<ToInfo> toInfo;

    @SerializedName("amount")
    private String amount;

    /**
     * The constructor always overwrites this 2 with its own argument.
     */
    @SerializedName("supportedInstruments")
    private int supportedInstruments = 2;

    @SerializedName("note")
    private Note note;

    @SerializedName("requestDate")
    private Long requestTimeStamp;

    @SerializedName("payBy")
    private Long payByTimeStamp;

    /**
     * expiryInMs is a boxed Long that gets unboxed in the addition, so a null value throws
     * NullPointerException.
     */
    public CollectInfo(FromInfo fromInfo, ToInfo toInfo, Note note, String amount,
            int supportedInstruments, Long expiryInMs) {
        this.fromInfo = fromInfo;
        this.toInfo = new ArrayList<ToInfo>();
        this.toInfo.add(toInfo);
        this.amount = amount;
        this.note = note;
        this.supportedInstruments = supportedInstruments;
        // Example: built at 1,000,000 ms with expiryInMs 60,000, requestDate is 1,000,000 and
        // payBy is 1,060,000.
        this.requestTimeStamp = System.currentTimeMillis();
        this.payByTimeStamp = requestTimeStamp + expiryInMs;

    }

    public void setAccountingContext(AccountingInfo accountingContext) {
        this.accountingContext = accountingContext;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFromInfo(FromInfo fromInfo) {
        this.fromInfo = fromInfo;
    }

    public void setPayByTimeStamp(Long payByTimeStamp) {
        this.payByTimeStamp = payByTimeStamp;
    }

    public void setRequestTimeStamp(Long requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    public void setSupportedInstruments(int supportedInstruments) {
        this.supportedInstruments = supportedInstruments;
    }

    /**
     * Replaces the whole list, including the one-element list the constructor created.
     */
    public void setToInfo(ArrayList<ToInfo> toInfo) {
        this.toInfo = toInfo;
    }

    public static class FromInfo implements Serializable {
        /**
         * type defaults to "MERCHANT" and firstPartyMerchant to false. The constructor sets only
         * merchantId and name, and state stays null because nothing here assigns it.
         */
        @SerializedName("type")
        private String type = "MERCHANT";
        @SerializedName("state")
        private String state;
        @SerializedName("firstPartyMerchant")
        private boolean firstPartyMerchant = false;
        @SerializedName("merchantId")
        private String merchantId;
        @SerializedName("name")
        private String name;

        public FromInfo(String merchantId, String name) {
            this.merchantId = merchantId;
            this.name = name;
        }

        public String getState() {
            return state;
        }
    }

    public static class ToInfo implements Serializable {
        @SerializedName("phone")
        private String phone;

        @SerializedName("vpa")
        private String vpa;

        @SerializedName("type")
        private String type;

        @SerializedName("amount")
        private String amount;

        /**
         * Each recipient starts in state "REQUESTED", and nothing in this class changes it.
         */
        @SerializedName("state")
        private String state = "REQUESTED";

        @SerializedName("name")
        private String name;

        public ToInfo(String phone, String vpa, String name, IdentifierType type, String amount) {
            this.phone = phone;
            this.vpa = vpa;
            this.name = name;
            // Stores the identifier kind as its string; a null type throws NullPointerException
            // here.
            this.type = type.getValue();
            this.amount = amount;
        }
    }

    public static class Note implements Serializable {
        @SerializedName("orderDate")
        private Long orderDate;

        @SerializedName("orderId")
        private String orderId;

        @SerializedName("merchantTransactionId")
        private String merchantTransactionId;

        @SerializedName("message")
        private String message;

        /**
         * type is always "order", and both constructors stamp orderDate with the current time.
         */
        @SerializedName("type")
        private String type = "order";

        /**
         * Transaction-only form: orderId and message stay null until their setters are called.
         */
        public Note(String merchantTransactionId) {
            this.merchantTransactionId = merchantTransactionId;
            this.orderDate = System.currentTimeMillis();
            this.orderId = null;
            this.message = null;
        }

        public Note(String orderId, String merchantTransactionId, String message) {
            this.orderId = orderId;
            this.merchantTransactionId = merchantTransactionId;
            this.message = message;
            this.orderDate = System.currentTimeMillis();
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
