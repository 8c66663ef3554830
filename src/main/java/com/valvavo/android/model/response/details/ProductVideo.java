package com.valvavo.android.model.response.details;

public class ProductVideo {
    private String videoUrl;
    private String thumbnailUrl;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
