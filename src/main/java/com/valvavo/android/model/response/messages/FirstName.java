/*
 * Bundles the first-name rules: a Value for the pattern, a MessageDetail for registration messages
 * and lengths, and a NameDetail, all created empty, plus a separate title string.
 */
package com.valvavo.android.model.response.messages;

public class FirstName extends TextField {
    private String detailText;
    private Value value = new Value();
    private MessageDetail detail = new MessageDetail();
    private NameDetail nameDetail = new NameDetail();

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

    public NameDetail getNameDetail() {
        return nameDetail;
    }

    public void setNameDetail(NameDetail nameDetail) {
        this.nameDetail = nameDetail;
    }

    /**
     * This overload is picked when the argument is a String; the text feeds getLabel and leaves
     * the detail object as it is.
     */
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
        // Returns the same Value as getValue, so getValidation().getRegex() reads the text stored
        // in that object.
        return value;
    }
}
