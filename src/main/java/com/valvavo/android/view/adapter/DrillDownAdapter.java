/*
 * Shows a list of CatalogNode rows in a RecyclerView, one title per row, and routes taps to an
 * optional listener. createHolder attaches one click handler per holder. bindHolder stores the
 * current node in the title view's tag, and the handler reads it back at tap time. A tapped node
 * with a non-empty child list goes to onItemClick; any other node goes to onLeafClick. setItems
 * swaps the whole list and redraws every row.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.CatalogNode;

import java.util.ArrayList;

public class DrillDownAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Can become null through the constructor or setItems; getItemCount then reports zero rows.
     */
    private ArrayList<CatalogNode> items = new ArrayList<CatalogNode>();
    /**
     * Stays null until setClickListener is called; taps are ignored until then.
     */
    private OnDrillDownClickListener mClickListener = null;

    public interface OnDrillDownClickListener {
        public void onItemClick(View view, CatalogNode node);

        public void onLeafClick(View view, CatalogNode node);
    }



    public static class DrillDownViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public DrillDownViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text1);
        }
    }

    public DrillDownAdapter(Context context, ArrayList<CatalogNode> items) {
        this.context = context;
        this.items = items;

    }

    public void setItems(ArrayList<CatalogNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickListener(OnDrillDownClickListener listener) {
        mClickListener = listener;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder builds only DrillDownViewHolder instances.
        bindHolder((DrillDownViewHolder)viewHolder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The click handler is attached once per holder. It reads the node from the tag when tapped,
     * so a recycled holder reports the node it currently shows, not the one it was created for.
     */
    public DrillDownViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.search_drill_down_item, parent, false);
        DrillDownViewHolder holder = new DrillDownViewHolder(root);
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Nodes with children open the next level; the others are leaves.
                CatalogNode node = (CatalogNode)v.getTag();
                if (node != null && node.getChildren() != null && node.getChildren().size() > 0) {
                    if (mClickListener != null) mClickListener.onItemClick(v, node);
                } else {
                    // A view whose tag was never set by bindHolder yields a null node and the tap
                    // is dropped.
                    if (node != null && mClickListener != null) mClickListener.onLeafClick(v, node);
                }
            }
        });
        return holder;
    }

    public void bindHolder(DrillDownViewHolder holder, int position) {
        if (holder instanceof DrillDownViewHolder) {
            // Prefixes the position to make each row's transition name distinct, for example
            // position 3 gives "3category_name_transition".
            ViewCompat.setTransitionName(holder.titleView, position + "category_name_transition");
            // Must run on every bind, because the click handler in createHolder depends on this
            // tag.
            holder.titleView.setTag(items.get(position));
            holder.titleView.setText(items.get(position).getDescription());
        }
    }

    @Override public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override public int getItemViewType(int position) {
        // The adapter has one row layout, so every position returns the same constant view type.
        return 2;
    }
}
