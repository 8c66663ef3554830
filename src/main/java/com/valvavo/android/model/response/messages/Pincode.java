/*
 * Holds pin value and pin area TextGroup message sets and a pinDetail Value, all created empty,
 * plus a pin value string written by the String overload.
 */
package com.valvavo.android.model.response.messages;

public class Pincode extends TextField {
    private String pinValueText;
    private Value pinDetail = new Value();
    private TextGroup pinValue = new TextGroup();
    private TextGroup pinArea = new TextGroup();

    public TextGroup getPinValue() {
        return pinValue;
    }

    public void setPinValue(TextGroup pinValue) {
        this.pinValue = pinValue;
    }

    public void setPinDetail(Value pinDetail) {
        this.pinDetail = pinDetail;
    }

    public TextGroup getPinArea() {
        return pinArea;
    }

    public void setPinArea(TextGroup pinArea) {
        this.pinArea = pinArea;
    }

    /**
     * A String argument goes to pinValueText; a TextGroup argument replaces the pinValue group
     * instead.
     */
    public void setPinValue(String text) {
        this.pinValueText = text;
    }
}
