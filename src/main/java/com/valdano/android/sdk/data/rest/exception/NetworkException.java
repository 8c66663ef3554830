/*
 * An IOException subtype with only the default constructor and no message.
 */
package com.valdano.android.sdk.data.rest.exception;

import java.io.IOException;

public class NetworkException extends IOException {
}
