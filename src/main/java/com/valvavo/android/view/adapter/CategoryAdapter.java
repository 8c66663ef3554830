/*
 * Renders a list of Banner items as tappable category rows in a RecyclerView, each row built from
 * the product_category layout. Each row's layout carries its Banner as a view tag, and a tap reads
 * that tag back and hands the Banner to the ResultListener if one was given.
 */
package com.valvavo.android.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.homesegment.Banner;
import com.valvavo.android.view.activity.callbacks.ResultListener;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Banner> categories;
    private ResultListener categoryClickListener;

    public CategoryAdapter(final ResultListener categoryClickListener, final ArrayList<Banner> categories) {
        this.categories = categories;
        this.categoryClickListener = categoryClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.product_category);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // The label shows the banner's getImageUrl value, and the Banner itself goes on the
            // layout's tag, so the click handler below needs no position lookup.
            viewHolder.categoryText.setText(categories.get(position).getImageUrl());
            viewHolder.categoryLayout.setTag(categories.get(position));
            // A new listener is set on every bind, replacing the one from the holder's previous
            // position, so a recycled row reports the Banner now tagged on it.
            viewHolder.categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryClickListener != null) {
                        Banner category = (Banner) v.getTag();
                        if (category != null) {
                            // Only a non-null tag reaches the listener, so a layout that was never
                            // bound produces no callback.
                            categoryClickListener.onResult(category);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The constructor's list must be non-null, since its size is read directly here.
        return categories.size();
    }

    private View inflateView(ViewGroup parent, int layout) {
        // The view is inflated without being attached to the parent; RecyclerView attaches the
        // holder's view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layout, null, false);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout categoryLayout;
        public CustomFontTextView categoryText;


        public CategoryViewHolder(View v) {
            super(v);
            categoryLayout = (LinearLayout) v.findViewById(R.id.linear_product_category);
            categoryText = (CustomFontTextView) v.findViewById(R.id.text_product_category);
        }
    }
}
