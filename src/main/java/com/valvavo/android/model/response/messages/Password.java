/*
 * Holds three MessageDetail sets, created empty, plus a title string: detailC serves the
 * registration form, detailA the login form, and detailB has its own getter.
 */
package com.valvavo.android.model.response.messages;

public class Password extends TextField {
    private String detailCText;
    private MessageDetail detailA = new MessageDetail();
    private MessageDetail detailB = new MessageDetail();
    private MessageDetail detailC = new MessageDetail();

    public MessageDetail getDetailC() {
        return detailC;
    }

    public void setDetailC(MessageDetail detailC) {
        this.detailC = detailC;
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

    /**
     * Only a String argument reaches detailCText, which getLabel returns; it stays null until
     * then.
     */
    public void setDetailC(String text) {
        this.detailCText = text;
    }

    /** The field's title. */
    public String getLabel() {
        return detailCText;
    }

    /** The registration form messages. */
    public MessageDetail getMessages() {
        return detailC;
    }

    /** The login form messages. */
    public MessageDetail getPasswordValidation() {
        // detailA has no plain getter, so this method is the only way to read it.
        return detailA;
    }
}
