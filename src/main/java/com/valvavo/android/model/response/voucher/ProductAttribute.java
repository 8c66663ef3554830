/*
 * Describes an offer attached to the bag, with its id, link, message and message colour,
 * description, a header state, and combo and condition flags. Each member only stores or returns a
 * field; CartData keeps a list of these as its attributes.
 */
package com.valvavo.android.model.response.voucher;

public class ProductAttribute {
    private String description;
    private boolean conditionComplete;
    private String offerLink;
    private boolean comboComplete;
    private String messageColor;
    private String message;
    private String offerId;
    /**
     * An int state that defaults to 0 until setHeaderState runs.
     */
    private int headerState;

    public void setHeaderState(int headerState) {
        this.headerState = headerState;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public boolean isComboComplete() {
        return comboComplete;
    }

    public int getHeaderState() {
        return headerState;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOfferLink(String offerLink) {
        this.offerLink = offerLink;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setConditionComplete(boolean conditionComplete) {
        this.conditionComplete = conditionComplete;
    }

    public String getDescription() {
        return description;
    }
}
