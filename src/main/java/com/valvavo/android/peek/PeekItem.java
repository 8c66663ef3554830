/*
 * Immutable ribbon entry for the peek dialog: tooltip title, icon drawable resource and the action
 * run when released.
 */
package com.valvavo.android.peek;

public class PeekItem {

    private String title;
    private int iconRes;

    private PeekAction action;

    private PeekItem() {
    }

    public PeekItem(String title, int iconRes, PeekAction action) {
        this.title = title;
        this.iconRes = iconRes;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public PeekAction getAction() {
        return action;
    }

}
