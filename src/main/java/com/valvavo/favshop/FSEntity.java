package com.valvavo.favshop;

/**
 * One row of the fav_shop table (see ValvavoRoomDB_Impl): keyed on articleType and count, with the
 * saved JSON, whether it was picked implicitly, its date string and when it was last used.
 */
public class FSEntity {
    private String date;
    private String articleType;
    private String jsonString;
    private boolean implicit;
    private int count;
    private long lastUsed;

    public String getDate() {
        return date;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getJsonString() {
        return jsonString;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public int getCount() {
        return count;
    }

    public long getLastUsed() {
        return lastUsed;
    }
}
