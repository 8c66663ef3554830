/*
 * Prefix and suffix strings exposed through getters only; nothing in this class sets them.
 */
package com.valvavo.android.model.response;

public class ReadOnlyTextPair {
    private String prefix;
    private String suffix;

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
