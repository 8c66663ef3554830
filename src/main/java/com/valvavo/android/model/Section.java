package com.valvavo.android.model;

public class Section {
    private String items;
    private boolean visible;
    private String code;
    private String subtitle;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getItems() {
        return items;
    }
}
