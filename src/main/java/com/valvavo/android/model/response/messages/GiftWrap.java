/*
 * Pairs one MessageDetail of messages and length limits with a title string; getContent and
 * getValidation return the same MessageDetail.
 */
package com.valvavo.android.model.response.messages;

public class GiftWrap extends TextField {
    private String contentText;
    private MessageDetail content = new MessageDetail();

    public MessageDetail getContent() {
        return content;
    }

    public void setContent(MessageDetail content) {
        this.content = content;
    }

    public void setContent(String text) {
        this.contentText = text;
    }

    /** The field's title. */
    public String getLabel() {
        // Null until setContent(String) is called, since contentText has no initializer.
        return contentText;
    }

    /** The gift wrap form's messages and length cap. */
    public MessageDetail getValidation() {
        return content;
    }
}
