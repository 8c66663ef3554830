/*
 * Feeds a list of product thumbnail rows, one per Label whose text is the image URL, reusing
 * recycled row views. Each row first shows a placeholder at once and then starts loading its own
 * image. loadPlaceholder fetches a shared bitmap that, once ready, becomes the placeholder for
 * every row and the loader placeholder for the first.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class ProductThumbnailAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Label> items;
    private LayoutInflater inflater;
    private GlideRequestManager imageLoader;

    private Drawable loadedPlaceholder;

    public ProductThumbnailAdapter(Activity activity, ArrayList<Label> items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader2.requestManager(this.activity);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, and the row id is simply the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        if (convertView == null) {
            // Inflating with a null parent means the row layout's own root layout parameters are
            // not applied.
            convertView = inflater.inflate(R.layout.row_image_crousel, null);
        }

        ImageView image = (ImageView) convertView
                .findViewById(R.id.image_product_crousel);
        image.setContentDescription("pdpgallerysmallimage" + position);
        if (!AppHelper.isListEmpty(items)) {
            Label item = items.get(position);
            if (item != null) {
                this.loadThumbnail(position, item.getText(), image);
            }
        }
        return convertView;
    }

    private void loadThumbnail(int position, String url, ImageView imageView) {
        // Setting an image before the load starts keeps a recycled row from showing the previous
        // row's picture while the new one loads.
        if (loadedPlaceholder != null) {
            imageView.setImageDrawable(loadedPlaceholder);
        } else {
            imageView.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.defaultimage));
        }

        // The first row hands the fetched placeholder to the loader; other rows, and the first
        // before the bitmap arrives, use drawer_menu_def.
        if (position == 0 && loadedPlaceholder != null) {
            ImageLoader2.load(imageLoader, imageView, loadedPlaceholder, url);
        } else {
            ImageLoader2.load(imageLoader, url, imageView, R.drawable.drawer_menu_def);
        }
    }

    public void loadPlaceholder(String imageUrl) {
        // A blank URL skips the fetch, and a Throwable from starting it is only logged.
        if (!StringHelper.isBlank(imageUrl)) {
            try {
                ImageLoader2.load(imageLoader, new ImageLoadListener() {

                    @Override
                    public void onImageReady(Bitmap imageBitmap) {
                        super.onImageReady(imageBitmap);
                        if (imageBitmap != null) {
                            // Refreshing when the bitmap arrives redraws every visible row with
                            // the new placeholder.
                            loadedPlaceholder = new BitmapDrawable(
                                    activity.getResources(), imageBitmap);
                            ProductThumbnailAdapter.this.notifyDataSetChanged();
                        }
                    }
                }, imageUrl);
            } catch (Throwable t) {
                AppHelper.logError(t.getMessage(), false);
            }
        }
        // This refresh runs right away, even for a blank URL, before any bitmap has arrived.
        notifyDataSetChanged();
    }

}
