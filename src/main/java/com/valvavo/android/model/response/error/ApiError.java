/*
 * Wraps a failed Volley request as a VolleyError that keeps the source error's network response
 * together with a ResponseHolder.
 */
package com.valvavo.android.model.response.error;

import com.android.volley.VolleyError;
import com.valvavo.android.model.response.ResponseHolder;

public class ApiError extends VolleyError {
	
	private ResponseHolder	response;

	public ApiError(VolleyError error, ResponseHolder response) {
		super(error.networkResponse);
		this.response = response;
	}

	public ResponseHolder getResponse() {
		return this.response;
	}

}
