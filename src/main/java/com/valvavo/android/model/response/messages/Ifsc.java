/*
 * Holds a pattern Value and a MessageDetail, both created empty; it does not extend TextField, so
 * it carries no text.
 */
package com.valvavo.android.model.response.messages;

public class Ifsc {
    private Value value = new Value();
    private MessageDetail detail = new MessageDetail();

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public MessageDetail getDetail() {
        return detail;
    }

    public void setDetail(MessageDetail detail) {
        this.detail = detail;
    }
}
