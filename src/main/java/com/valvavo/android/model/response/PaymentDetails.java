/*
 * Holds a payment card's type, number, expiry, holder name and bank as strings, each with a plain
 * getter and setter and no checks.
 */
package com.valvavo.android.model.response;

public class PaymentDetails {
	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	private String cardType;
	/**
	 * The number and expiry stay as text, so any leading zeros and separators are kept as given.
	 */
	private String cardNumber;

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	private String expiry;

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	private String holderName;

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	private String bank;
}
