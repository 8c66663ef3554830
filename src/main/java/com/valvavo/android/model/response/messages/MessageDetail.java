package com.valvavo.android.model.response.messages;

/**
 * Extends TextGroup with title, subtitle, note and count and limit. A count or limit of 0 means
 * the server sent nothing.
 */
public class MessageDetail extends TextGroup {
    protected String title = "";
    protected String subtitle = "";
    protected int count = 0;
    protected int limit = 0;
    protected String note = "";
    /**
     * value2 is a separate Value, not TextGroup's value string. It cannot be replaced from
     * outside, only read.
     */
    protected Value value2 = new Value();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Value getValue2() {
        return value2;
    }

    /** The "max_length" message (kept as subtitle). */
    public String getMaxLengthMessage() {
        return subtitle;
    }

    /** The "min_length" message (kept as title). */
    public String getMinLengthMessage() {
        return title;
    }

    /** The "max_char" length (kept as limit). */
    public int getMaxLength() {
        return limit;
    }

    /** The "min_char" length (kept as count). */
    public int getMinLength() {
        return count;
    }

    /** The "invalid_regex" message (kept as note). */
    public String getPatternMessage() {
        return note;
    }

    /** The message shown for an empty field (the "blank" message). */
    public String getErrorMessage() {
        return getRequiredMessage();
    }
}
