/*
 * Common IOException parent for request and response checksum failures, so both can be caught as
 * one type.
 */
package com.valdano.android.sdk.data.networking.exception;

import java.io.IOException;

public class ChecksumException extends IOException {}
