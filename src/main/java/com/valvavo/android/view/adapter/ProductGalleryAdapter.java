/*
 * Pages through full-screen product images, one ScaleImageView per Label whose text is the image
 * URL. Tapping an image on a non-large screen toggles the activity's layout_grid view with rotate
 * animations. The adapter listens to those animations and hides the grid once the down animation
 * ends. Image size is computed once from the display height, and loadPlaceholder can fetch a
 * bitmap that then serves as the first page's placeholder.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NetworkUtils;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.ScaleImageView;

import java.util.ArrayList;

public class ProductGalleryAdapter extends android.support.v4.view.PagerAdapter
        implements Animation.AnimationListener {

    public Animation rotateUpAnimation;
    public Animation rotateDownAnimation;
    private Activity activity;
    private ArrayList<Label> items;
    private LayoutInflater inflater;
    private GlideRequestManager imageLoader;

    private Drawable loadedPlaceholder;
    private int position = 0;
    private String imageMode;

    private int imageWidth;
    private int imageHeight;

    public ProductGalleryAdapter(Context context, ArrayList<Label> items) {
        // The context must be an Activity; it is used for the window manager, the grid lookup and
        // the animations.
        this.activity = (Activity) context;
        this.items = items;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // setting imagemode
        if (NetworkUtils.isFastNetwork(activity) && !AppHelper.hasImageModePreference(activity)) {
            imageMode = "zoom";
        } else {
            imageMode = AppHelper.getImageModePreference(activity);
        }
        computeSizes();
        imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the ScaleImageView instances returned by instantiateItem.
        return view == (ImageView) object;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ScaleImageView imgFullScreen = new ScaleImageView(activity, null);
        imgFullScreen.setContentDescription("pdpgalleryfullimage" + position);
        this.loadImage(position, items.get(position).getText(),
                imgFullScreen);
        ((ViewPager) container).addView(imgFullScreen, 0);
        imgFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Large screens ignore taps, and the grid is toggled only when it exists in the
                // activity.
                if (!Valvavo.isLargeScreen) {
                    View gridView = activity
                            .findViewById(R.id.layout_grid);
                    if (gridView != null) {
                        if (gridView.getVisibility() == View.VISIBLE) {
                            // Clearing first cancels any animation still running on the grid
                            // before the new one starts.
                            gridView.clearAnimation();
                            rotateDownAnimation = AnimationUtils.loadAnimation(activity,
                                    R.anim.rotate_down);
                            rotateDownAnimation.setAnimationListener(ProductGalleryAdapter.this);
                            gridView.startAnimation(rotateDownAnimation);
                            // The grid stays visible while the down animation plays, and
                            // onAnimationEnd hides it.
                        } else {
                            gridView.clearAnimation();
                            // The grid is made visible before the up animation so the animation
                            // can be seen.
                            gridView.setVisibility(View.VISIBLE);
                            rotateUpAnimation = AnimationUtils.loadAnimation(activity,
                                    R.anim.rotate_up);
                            rotateUpAnimation.setAnimationListener(ProductGalleryAdapter.this);
                            gridView.setAnimation(rotateUpAnimation);
                        }
                    }
                }
            }
        });
        return imgFullScreen;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The code tells which animation ended by which field is still set, not by the argument.
        // Nulling the down field means a later end of the up animation does not hide the grid
        // again.
        if (rotateDownAnimation != null) {
            activity.findViewById(R.id.layout_grid).setVisibility(View.GONE);
            rotateDownAnimation = null;
        }
        if (rotateUpAnimation != null) {
            rotateUpAnimation = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    private void loadImage(int position, String url, ImageView imageView) {
        // Only page 0 uses the fetched placeholder, and only once it has arrived; other pages show
        // drawer_menu_def while loading at the computed size.
        if (position == 0 && loadedPlaceholder != null) {
            ImageLoader2.load(imageLoader, imageView, loadedPlaceholder, imageWidth, imageHeight, url);
        } else {
            ImageLoader2.load(imageLoader, imageView, R.drawable.drawer_menu_def, imageWidth, imageHeight, url);
        }
    }

    public void loadPlaceholder(String imageUrl) {
        // A blank URL skips the fetch; errors thrown while starting it are logged rather than
        // rethrown.
        if (!StringHelper.isBlank(imageUrl)) {
            try {
                ImageLoader2.load(imageLoader, new ImageLoadListener() {

                    @Override
                    public void onImageReady(Bitmap imageBitmap) {
                        super.onImageReady(imageBitmap);
                        if (imageBitmap != null) {
                            loadedPlaceholder = new BitmapDrawable(activity.getResources(), imageBitmap);
                        }
                    }
                }, imageUrl);
            } catch (Throwable t) {
                AppHelper.logError(t.getMessage(), false);
            }
        }
        // This runs right after the load starts, not when the bitmap arrives. Since
        // getItemPosition keeps its default, pages already shown are not rebuilt, and the
        // placeholder applies to page 0 the next time it is instantiated.
        notifyDataSetChanged();
    }

    private void computeSizes() {
        Resources resources = activity.getResources();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getWidth();
        // Height is the display height minus a page margin on each side, and width is height
        // divided by 1.45; a 1920-pixel display with 24-pixel margins gives 1872 by 1291.
        int height = (int) (display.getHeight()
                - resources.getDimension(R.dimen.catalog_page_margins) * 2);
        imageWidth = (int) ((double) height / 1.45);
        imageHeight = height;
    }
}
