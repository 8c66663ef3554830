/*
 * Single-method contract that takes a text message to report.
 */
package com.valvavo.callback;

public interface Reporter {
    public void report(String message);
}
