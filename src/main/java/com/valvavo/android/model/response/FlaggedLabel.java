/*
 * Label with a title, subtitle and flag, all write-only here. The success flag is readable, but no
 * member sets it, so it stays false.
 */
package com.valvavo.android.model.response;

public class FlaggedLabel {
    private boolean success;
    private String subtitle;
    private String title;
    private boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSuccess() {
        return success;
    }
}
