/*
 * Holds one price line: a currency string, a double amount and an int quantity, each set and read
 * directly, with no total derived from them.
 */
package com.valvavo.android.model.response;

public class PriceBreakup {
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	private String currency;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	private double amount;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	private int quantity;
}
