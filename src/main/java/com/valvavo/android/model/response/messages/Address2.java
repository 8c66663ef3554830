/*
 * Carries two AddressLimit rules, line1 and line2, each starting with its own 100-character
 * default, plus the text inherited from TextField.
 */
package com.valvavo.android.model.response.messages;

public class Address2 extends TextField {
    private String line1Text;
    private AddressLimit line1 = new AddressLimit();
    private AddressLimit line2 = new AddressLimit();

    public AddressLimit getLine1() {
        return line1;
    }

    public void setLine1(AddressLimit line1) {
        this.line1 = line1;
    }

    public AddressLimit getLine2() {
        return line2;
    }

    public void setLine2(AddressLimit line2) {
        this.line2 = line2;
    }

    /**
     * The overload is chosen by argument type: a String goes to line1Text and leaves the line1
     * rule untouched.
     */
    public void setLine1(String text) {
        this.line1Text = text;
    }
}
