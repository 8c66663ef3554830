/*
 * Collects the email field's message groups. localPart doubles as the login form messages and
 * label as the registration form messages, while domain, tag and suffix can only be set.
 */
package com.valvavo.android.model.response.messages;

public class Email extends TextField {
    private String localPartText;
    private TextGroup localPart = new TextGroup();
    private TextGroup domain = new TextGroup();
    private TextGroup label = new TextGroup();
    private TextGroup tag = new TextGroup();
    private TextGroup suffix = new TextGroup();

    public TextGroup getLocalPart() {
        return localPart;
    }

    public void setLocalPart(TextGroup localPart) {
        this.localPart = localPart;
    }

    /** The field's title. */
    public String getLabel() {
        // Returns the String given to setLocalPart(String), not the label group's text; it is null
        // until that overload is called.
        return localPartText;
    }

    /** The registration form messages. */
    public TextGroup getMessages() {
        return label;
    }

    /** The login form messages. */
    public TextGroup getEmailValidation() {
        // Returns the same object as getLocalPart, so replacing localPart through
        // setLocalPart(TextGroup) changes what login validation reads.
        return localPart;
    }

    public void setLabel(TextGroup label) {
        this.label = label;
    }

    public void setTag(TextGroup tag) {
        this.tag = tag;
    }

    public void setSuffix(TextGroup suffix) {
        this.suffix = suffix;
    }

    public void setDomain(TextGroup domain) {
        this.domain = domain;
    }

    public void setLocalPart(String text) {
        this.localPartText = text;
    }
}
