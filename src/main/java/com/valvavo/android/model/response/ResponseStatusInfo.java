package com.valvavo.android.model.response;

public class ResponseStatusInfo {
    private String imageKey;
    private String value;
    private String label;
    private String filterName;
    private String url;
    private String subtitle;
    private boolean enabled;
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
