/*
 * Plain holder for one filter choice: display strings, a key and value pair and an enabled flag,
 * with no logic beyond getters and setters. count is kept as a String, so a caller that needs a
 * number must parse it first, and hint has a getter but no setter here.
 */
package com.valvavo.android.model.response;

public class FilterOption {
    private String count;
    private String name;
    private String icon;
    private String code;
    private String url;
    private String key;
    private String value;
    private String hint;
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHint() {
        return hint;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getCount() {
        return count;
    }

    public String getCode() {
        return code;
    }
}
