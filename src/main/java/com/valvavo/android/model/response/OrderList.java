/*
 * Read-only page of order results: the orders value as a string, the current page, a total count
 * and a next-page token. None of these has a setter here.
 */
package com.valvavo.android.model.response;

public class OrderList {
    private String orders;
    private String currentPage;
    private int totalCount;
    private String nextPageToken;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getOrders() {
        return orders;
    }
}
