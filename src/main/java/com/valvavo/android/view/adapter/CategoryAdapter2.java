/*
 * Shows a grid of selection items and spaces them by hand for each position. onBindViewHolder
 * binds the image and name through the holder, then replaces the item's layout params with margins
 * chosen by its column and row. setColumnCount must be given a non-zero value before the first
 * bind, because the column comes from a modulo. Clicks go to the optional OnCategoryClickListener
 * with the item and the position it had when bound.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.util.NavigationHelper;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    private List<SelectionItem> categories;

    private GlideRequestManager requestManager;

    private Context context;

    private int columnCount;

    /**
     * Pixel gaps from 30, 15 and 7.5 dp at the system display density; at density 2 they are 60,
     * 30 and 15 px.
     */
    private int sideMargin;
    private int itemMargin;
    private int innerMargin;

    private OnCategoryClickListener itemClickListener;

    public CategoryAdapter2(Context context, List<SelectionItem> categories) {
        this.categories = categories;

        sideMargin = (int) (30 * Resources.getSystem().getDisplayMetrics().density);
        itemMargin = (int) (15 * Resources.getSystem().getDisplayMetrics().density);
        innerMargin = (int) (7.5 * Resources.getSystem().getDisplayMetrics().density);
    }

    public void setItemClickListener(OnCategoryClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Context comes from the parent here, not from the constructor, so it is null until the
        // first holder is created.
        context = viewGroup.getContext();
        CategoryViewHolder viewHolder = null;
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_category, viewGroup, false);
        viewHolder = new CategoryViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int i) {


        // A null requestManager makes bind build one from the context.
        viewHolder.bind(requestManager, categories.get(i), context, 2);

        ViewGroup.LayoutParams mParams = viewHolder.itemView.getLayoutParams();
        // These params copy only width and height from the old ones, so all margins are set afresh
        // each bind, and rows after the first keep a top margin of 0.
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(viewHolder.itemView.getLayoutParams());

        // First column gets the wide side gap on the left, last column on the right, middle
        // columns the item plus inner gap on both sides; with 3 columns at density 2, item 4 is a
        // middle one and gets 45 px each side.
        if (i % columnCount == 0) {
            margins.leftMargin = sideMargin;
            margins.rightMargin = itemMargin;
            margins.bottomMargin  = 0;

        }
        else if (i % columnCount == columnCount - 1) {
            margins.leftMargin = itemMargin;
            margins.rightMargin = sideMargin;
            margins.bottomMargin  = 0;

        }
        else {
            margins.leftMargin = innerMargin + itemMargin;
            margins.rightMargin = innerMargin + itemMargin;
            margins.bottomMargin  = 0;

        }

        // Only items in the first row get a top gap.
        if (i < columnCount) {
            margins.topMargin = itemMargin;
        }

        viewHolder.itemView.setLayoutParams(margins);

        // Swaps the image's params for LinearLayout ones of the same size, with the inner gap on
        // each side.
        LinearLayout.LayoutParams imageMargins = new LinearLayout.LayoutParams(viewHolder.imageView.getLayoutParams() );
        imageMargins.leftMargin = innerMargin;
        imageMargins.rightMargin = innerMargin;
        viewHolder.imageView.setLayoutParams(imageMargins);

        // A new listener each bind captures this item and index, so a recycled holder reports the
        // item it shows now.
        viewHolder.itemView.setOnClickListener(createClickListener(categories.get(i), i));

    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    private View.OnClickListener createClickListener(final SelectionItem category, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCategoryClick(category, position);
                }
            }
        };
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameView;
        private float density = 1.0F;
        public CategoryViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_categoryImage);
            nameView = (TextView) itemView.findViewById(R.id.tv_categoryName);
            density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        }

        public void bind(GlideRequestManager requestManager,
                         final SelectionItem catNode,
                         Context context, int spanCount) {

            String imageUrl = NavigationHelper.resolveSource(catNode.getImageUrl(), imageView, null, context);
            ImageLoadListener listener = new ImageLoadListener();
            // The bitmap callback shows the loaded image; on pre-Lollipop devices the plain
            // callback centres it on white in a square a third of the screen wide, 360 px on a
            // 1080 px screen.
            listener.setCallback(new ImageLoadListener.Callback2() {
                @Override
                public void onLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoaded(String url) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setBackgroundColor(Color.parseColor("#ffffff"));
                        imageView.setLayoutParams(new LinearLayout.LayoutParams((int)((float)Resources.getSystem().getDisplayMetrics().widthPixels / 3),(int)((float)Resources.getSystem().getDisplayMetrics().widthPixels / 3)));
                    }
                }
            });

            ImageLoader2.load(requestManager == null ? ImageLoader2.requestManager(context) : requestManager, listener, imageUrl);
            nameView.setText(catNode.getName());
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(SelectionItem catNode, int position);
    }
}
