/*
 * Single-method contract that supplies a String when asked.
 */
package com.valvavo.callback;

public interface TextProvider {
    public String getText();
}
