/*
 * Carries one stored payment card's details as strings and moves them between Android components
 * as a Parcelable, with writeToParcel and the Parcel constructor using the same nine-field order.
 * getCardType normalises an empty card type to "" and stores that back in the field. isMaestro and
 * isAmex build on getCardType to classify the card by name, ignoring case.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class StoredCardDetails implements Parcelable {

    private String token;
    private String cardNumber;
    private String cardType;
    private String expiryMonth;
    private String cvv;
    private String expiryYear;
    private String cardHolderName;
    private String defaultCard;
    private String saved;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Normalises lazily: when StringUtils.isEmpty accepts the stored value, the field itself is
     * overwritten with "", so later reads and the parcel see "" too.
     */
    public String getCardType() {
        if (com.valvavo.android.utils.StringUtils.isEmpty(cardType)) {
            cardType = "";
        }
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(String defaultCard) {
        this.defaultCard = defaultCard;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    /**
     * Used by Android to rebuild cards from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<StoredCardDetails> CREATOR =
            new Parcelable.Creator<StoredCardDetails>() {
                public StoredCardDetails createFromParcel(Parcel source) {
                    return new StoredCardDetails(source);
                }

                public StoredCardDetails[] newArray(int size) {
                    return new StoredCardDetails[size];
                }
            };

    public StoredCardDetails() {
    }

    /**
     * Reads the nine strings in the same order writeToParcel writes them: token, number, type,
     * expiry month, cvv, expiry year, holder name, defaultCard, saved.
     */
    public StoredCardDetails(Parcel in) {
        token = in.readString();
        cardNumber = in.readString();
        cardType = in.readString();
        expiryMonth = in.readString();
        cvv = in.readString();
        expiryYear = in.readString();
        cardHolderName = in.readString();
        defaultCard = in.readString();
        saved = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each null field is written as "", so a card built with only a number set comes back with
        // token, cvv and the rest equal to "".
        dest.writeString(token == null ? "" : token);
        dest.writeString(cardNumber == null ? "" : cardNumber);
        dest.writeString(cardType == null ? "" : cardType);
        dest.writeString(expiryMonth == null ? "" : expiryMonth);
        dest.writeString(cvv == null ? "" : cvv);
        dest.writeString(expiryYear == null ? "" : expiryYear);
        dest.writeString(cardHolderName == null ? "" : cardHolderName);
        dest.writeString(defaultCard == null ? "" : defaultCard);
        dest.writeString(saved == null ? "" : saved);
    }

    /**
     * Goes through getCardType rather than the field so the empty-value normalisation runs first;
     * "MAESTRO" and "Maestro" both return true.
     */
    public boolean isMaestro() {
        return getCardType().equalsIgnoreCase("maestro");
    }

    public boolean isAmex() {
        return getCardType().equalsIgnoreCase("Amex");
    }
}
