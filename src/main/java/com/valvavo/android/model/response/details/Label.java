package com.valvavo.android.model.response.details;

public class Label {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
