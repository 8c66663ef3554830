/*
 * Page count and page size with getters only; both default to 0.
 */
package com.valvavo.android.model.response;

public class PagingInfo {

    private int pageCount;
    private int pageSize;

    public PagingInfo() {}

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }
}
