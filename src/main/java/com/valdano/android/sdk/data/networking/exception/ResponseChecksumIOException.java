/*
 * Signals an invalid response checksum; getLocalizedMessage falls back to this getMessage text.
 */
package com.valdano.android.sdk.data.networking.exception;

public class ResponseChecksumIOException extends ChecksumException {

	public String getMessage() {
		return "invalid response checksum";
	}

}
