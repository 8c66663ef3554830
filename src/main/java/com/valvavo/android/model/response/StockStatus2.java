/*
 * Carries an availability flag and a message, exposed through getters only.
 */
package com.valvavo.android.model.response;

public class StockStatus2 {
	public boolean isAvailable() {
		return available;
	}

	public String getMessage() {
		return message;
	}

	private boolean available;
	private String message;

}
