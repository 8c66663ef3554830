/*
 * Holds code and label TextGroup message sets, both starting empty, and a code string that only
 * the String overload of setCode writes.
 */
package com.valvavo.android.model.response.messages;

public class Gender extends TextField {
    private String codeText;
    private TextGroup code = new TextGroup();
    private TextGroup label = new TextGroup();

    public void setCode(TextGroup code) {
        this.code = code;
    }

    public void setLabel(TextGroup label) {
        this.label = label;
    }

    public void setCode(String text) {
        this.codeText = text;
    }
}
