/*
 * Thrown when a request checksum cannot be produced; its localized message differs from
 * getMessage, and Throwable.toString shows the localized one.
 */
package com.valdano.android.sdk.data.networking.exception;

public class RequestChecksumIOException extends ChecksumException {

	public String getLocalizedMessage() {
		return "May package verification is failed so unable to generate request checksum";
	}

	public String getMessage() {
		return "Unable to generate request checksum";
	}

}
