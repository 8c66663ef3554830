/*
 * Scales and fades each category page's image by its scroll position, peaking at 0.4, and fades in
 * a grey overlay as the page moves away from that point.
 */
package com.valvavo.android.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.valvavo.android.R;

public class CategoryPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        FrameLayout.LayoutParams paramsImage = (FrameLayout.LayoutParams) view.findViewById(R.id.category_image_item).getLayoutParams();

        if (position <= 1.0f) {
            // At position 0.4 the scale is 1; at 0 it is 0.6, and from -0.6 down to -1 it stays at 0,
            // so the alpha never drops below zero.
            float scale = Math.max(0f, 1 - Math.abs(position - 0.4f));
            // The image width is the page width times 1.05 times scale, capped at the page width,
            // and the height copies it; at scale 0.6 a 1000-pixel page gives 630.
            paramsImage.width = (int) (view.getLayoutParams().width * (scale * 1.05)) > view.getLayoutParams().width ? view.getLayoutParams().width : (int) (view.getLayoutParams().width * (scale * 1.05));
            paramsImage.height = paramsImage.width;
            view.findViewById(R.id.category_image_item).setLayoutParams(paramsImage);
            view.findViewById(R.id.category_image_item).setAlpha(scale);
            view.findViewById(R.id.grey_view).setAlpha(Math.abs(position - 0.4f) * 1.5f);
        }
    }
}
