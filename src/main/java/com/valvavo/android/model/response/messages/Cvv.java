/*
 * Holds front and back TextGroup message sets, each starting empty, and a separate front string
 * that only the String overload of setFront writes.
 */
package com.valvavo.android.model.response.messages;

public class Cvv extends TextField {
    private String frontText;
    private TextGroup front = new TextGroup();
    private TextGroup back = new TextGroup();

    public void setFront(TextGroup front) {
        this.front = front;
    }

    public void setBack(TextGroup back) {
        this.back = back;
    }

    public void setFront(String text) {
        this.frontText = text;
    }
}
