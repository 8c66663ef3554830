/*
 * Contract for fetching an image by URL and reporting it through a ResultCallback2.
 */
package com.valvavo.callback;

public interface ImageRequester {
    public void load(String url, ResultCallback2 listener);
}
