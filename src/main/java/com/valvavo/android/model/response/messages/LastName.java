package com.valvavo.android.model.response.messages;

/**
 * Same fields as FirstName, but value is read only through getValidation, and nameDetail cannot be read.
 */
public class LastName extends TextField {
    private String detailText;
    private Value value = new Value();
    private MessageDetail detail = new MessageDetail();
    private NameDetail nameDetail = new NameDetail();

    public MessageDetail getDetail() {
        return detail;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public void setDetail(MessageDetail detail) {
        this.detail = detail;
    }

    public void setNameDetail(NameDetail nameDetail) {
        this.nameDetail = nameDetail;
    }

    public void setDetail(String text) {
        this.detailText = text;
    }

    /** The field's title. */
    public String getLabel() {
        return detailText;
    }

    /** The registration form messages. */
    public MessageDetail getMessages() {
        return detail;
    }

    /** The regex. */
    public Value getValidation() {
        return value;
    }
}
