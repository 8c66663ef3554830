/*
 * Signals why a download run stopped. interrupted() builds the default kind, and retry() builds
 * the kind that isRetry() reports as a retryable failure.
 */
package com.valvavo.android.download;

class DownloadException extends Exception {

    private int type = TYPE_INTERRUPTED;

    public static int TYPE_INTERRUPTED = 1;
    /**
     * Left unset, so it holds 0. That differs from TYPE_INTERRUPTED, which is what lets isRetry
     * tell the two kinds apart.
     */
    public static int TYPE_RETRY;

    private DownloadException(String msg) {
        super(msg);
    }

    static DownloadException interrupted() {
        return new DownloadException("Download Interrupted");
    }

    static DownloadException retry(String detailMessage) {
        DownloadException exception = new DownloadException("RETRY EXCEPTION:" + detailMessage);
        exception.type = TYPE_RETRY;
        return exception;
    }

    public boolean isRetry() {
        return type == TYPE_RETRY;
    }
}
