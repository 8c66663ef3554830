/*
 * Checked exception for this library, built from a message or by wrapping another throwable.
 */
package com.jalrafen.mynaco.exceptions;

public class MynacoException extends Exception {
    public MynacoException(String message) {
        super(message);
    }

    public MynacoException(Throwable cause) {
        super(cause);
    }
}
