/*
 * Carries the outcome of one big data request: a validity flag, the timestamp given to the
 * request, and the HTTP status code.
 */
package com.valvavo.android.bigdata.request;

public class BigDataResponseInfo {
    private boolean valid;
    private long timestamp;
    private int statusCode;

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
