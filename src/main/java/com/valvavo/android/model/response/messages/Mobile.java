/*
 * Holds the mobile field's rules: a Value for the pattern and three MessageDetail sets, all
 * created empty, plus a title string. detailA backs the registration form messages and detailC the
 * add-address form's length rule, while detailB is reached only through its own getter.
 */
package com.valvavo.android.model.response.messages;

public class Mobile extends TextField {
    private String detailAText;
    private Value value = new Value();
    private MessageDetail detailA = new MessageDetail();
    private MessageDetail detailB = new MessageDetail();
    private MessageDetail detailC = new MessageDetail();

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public MessageDetail getDetailA() {
        return detailA;
    }

    public void setDetailA(MessageDetail detailA) {
        this.detailA = detailA;
    }

    public MessageDetail getDetailB() {
        return detailB;
    }

    public void setDetailB(MessageDetail detailB) {
        this.detailB = detailB;
    }

    public MessageDetail getDetailC() {
        return detailC;
    }

    public void setDetailC(MessageDetail detailC) {
        this.detailC = detailC;
    }

    /**
     * A String argument lands in detailAText for getLabel and does not touch the detailA object.
     */
    public void setDetailA(String text) {
        this.detailAText = text;
    }

    /** The field's title. */
    public String getLabel() {
        return detailAText;
    }

    /** The registration form messages. */
    public MessageDetail getMessages() {
        return detailA;
    }

    /** The add-address form's messages, with its length cap. */
    public MessageDetail getLengthRule() {
        // Returns the same instance as getDetailC; its cap is read through
        // MessageDetail.getMaxLength, which returns the stored limit.
        return detailC;
    }

    /** The regex. */
    public Value getValidation() {
        return value;
    }
}
