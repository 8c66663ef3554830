/*
 * Shows the catalog nodes of one Product2 section as RecyclerView rows of DynamicWidgetItem. The
 * node list is taken from the section once, in the constructor. onCreateViewHolder and
 * onBindViewHolder only forward to createHolder and bindHolder, which wrap an inflated widget in a
 * holder and then hand it the node at the position together with section-wide values.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.widget.render.DynamicWidgetItem;

import java.util.ArrayList;

public class DynamicWidgetAdapter extends RecyclerView.Adapter {
    /**
     * Captured from section.getCatalogNodes() in the constructor and not refreshed afterwards.
     */
    private ArrayList<CatalogNode> items;
    private Context context;
    private Product2 section;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        bindHolder((DynamicWidgetHolder) itemHolder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public DynamicWidgetAdapter(Context context, Product2 section) {
        super();
        this.context = context;
        this.section = section;
        items = section.getCatalogNodes();
    }

    public DynamicWidgetHolder createHolder(ViewGroup parent, int viewType) {
        // The layout root must be a DynamicWidgetItem for this cast to hold; the holder's itemView
        // is whatever that widget's getView returns.
        DynamicWidgetItem view = (DynamicWidgetItem) LayoutInflater.from(
                context).inflate(R.layout.dynamic_widget_item, parent, false);
        DynamicWidgetHolder holder = new DynamicWidgetHolder(view);

        return holder;
    }

    public void bindHolder(DynamicWidgetHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A section with no node list gives zero rows instead of a failure.
        return items != null ? items.size() : 0;
    }


    public class DynamicWidgetHolder extends RecyclerView.ViewHolder {
        private DynamicWidgetItem widget;


        public DynamicWidgetHolder(DynamicWidgetItem view) {
            super(view.getView());
            widget = view;
        }

        /**
         * Each bind first passes to applyItemSpacing the section's quantity, pack size and review
         * count, its rating converted from dp to pixels, this adapter and the position. It then
         * ties the widget to the section and position, and only after that binds the node itself.
         */
        public void bind(CatalogNode catalog, int position) {
            widget.applyItemSpacing(section.getQuantity(), section.getPackSize(), DynamicWidgetAdapter.this,
                    NavigationHelper.dpToPxFloat(context, section.getRating()), widget, position, section.getReviewCount());
            widget.bindItemToSection(section, position, catalog);
            widget.bindItem(catalog);
        }
    }
}
