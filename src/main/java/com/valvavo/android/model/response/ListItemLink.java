/*
 * Read-only link entry: label, url, type, target, image url and a code. No member of this class
 * assigns them, so each getter returns null on a newly constructed instance.
 */
package com.valvavo.android.model.response;

import android.os.Bundle;

public class ListItemLink {
    private String code;
    private String imageUrl;
    private String target;
    private String type;
    private String url;
    private String label;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bundle toBundle() {
        return null;
    }

    public String getCode() {
        return code;
    }
}
