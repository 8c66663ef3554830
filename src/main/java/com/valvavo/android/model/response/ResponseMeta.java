/*
 * Holds a response's long timestamp and string code, each with a plain getter and setter.
 */
package com.valvavo.android.model.response;

public class ResponseMeta {
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	private long timestamp;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String code;
}
