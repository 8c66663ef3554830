/*
 * Turns an image URL template into a concrete URL sized from a view or from explicit dimensions.
 */
package com.valvavo.android.image.url;

import android.view.View;

public interface ImageUrlProvider {

    String resolve(String url, View view);

    String resolve(String url, int width, int height);
}
