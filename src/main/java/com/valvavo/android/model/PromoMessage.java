package com.valvavo.android.model;

public class PromoMessage {
    private String subtitle;
    private String title;
    private String metadata;

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
