package com.valvavo.android.model.response;

public class ChoiceOption {
    private boolean visible;
    private boolean enabled;
    private boolean text;
    private boolean selected;
    private String key;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getText() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setText(boolean text) {
        this.text = text;
    }
}
