/*
 * Extends MessageDetail with an extra label, a sub-pattern Value and a hint, all starting empty.
 */
package com.valvavo.android.model.response.messages;

public class NameDetail extends MessageDetail {
    private String label5 = "";
    /**
     * Kept apart from the value2 Value inherited from MessageDetail; setting one does not change
     * the other.
     */
    private Value subValue = new Value();
    private String hint = "";

    public void setLabel3(String label5) {
        this.label5 = label5;
    }

    public Value getSubValue() {
        return subValue;
    }

    public void setSubValue(Value subValue) {
        this.subValue = subValue;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
