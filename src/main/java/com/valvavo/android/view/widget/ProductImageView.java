/*
 * Image view that fades and grows each new drawable into place, and holds an image URL alongside
 * it.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public class ProductImageView extends ImageView {

    private String imageUrl = "";

    public ProductImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // set inital values
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This start state is reset on every call, so each new drawable begins at 95% size and
            // fully transparent.
            setScaleX(0.95f);
            setScaleY(0.95f);
            setAlpha(0.0f);
        }
        super.setImageDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Animates back to full size and opacity over 450 ms; below Honeycomb the drawable
            // simply appears.
            animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(450).setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
