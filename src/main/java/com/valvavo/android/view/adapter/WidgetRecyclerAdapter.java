/*
 * Shows a Product2's catalog nodes as widgets in a RecyclerView. RenderItemFactory creates every
 * widget from the product's getQuantity value, and viewType is ignored. Timer widgets get this
 * adapter as expiry listener, plus the stored click listener. When a timer expires, the adapter
 * removes that node from the product's own list and tells its outer listener once the list is
 * empty.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.widget.RenderableWidget;
import com.valvavo.android.view.widget.render.RenderItemFactory;
import com.valvavo.android.view.widget.render.TimerWidgetItem;

public class WidgetRecyclerAdapter  extends RecyclerView.Adapter implements TimerWidgetItem.OnTimerExpireListener{

    private Context context;
    private Product2 data;
    private TimerWidgetItem.OnTimerExpireListener timerExpireListener;
    private TimerWidgetItem.OnTimerWidgetClickListener widgetClickListener;

    public WidgetRecyclerAdapter(Context context, Product2 response) {

        this.context = context;
        data = response;
    }

    @Override
    public int getItemCount() {
        // The product must not be null here; a null node list counts as zero rows.
        return   (data.getCatalogNodes() == null )? 0 : data.getCatalogNodes().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                  int position) {
        bindWidgetHolder((WidgetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWidgetHolder(parent, viewType);
    }

    public WidgetViewHolder createWidgetHolder(ViewGroup parent, int viewType) {
        RenderableWidget widget = RenderItemFactory.createItemView(context, parent, this.data.getQuantity());
        if (widget instanceof TimerWidgetItem) {
            TimerWidgetItem timerWidgetItem = (TimerWidgetItem) widget;
            timerWidgetItem.setOnTimerExpireListener(this);
            // The click listener is read at creation time, so setWidgetClickListener must run
            // before holders are created to reach them.
            timerWidgetItem.setmTimerWidgetClicked(widgetClickListener);
        }
        return new WidgetViewHolder(widget);
    }

    public void bindWidgetHolder(WidgetViewHolder vh, final int position) {
        vh.bindItem(data.getCatalogNodes().get(position), position);
    }

    @Override
    public void onTimerExpired(CatalogNode item) {
        if (data != null && data.getCatalogNodes().size()>0) {
            // indexOf matches by equals, and a node not in the list is ignored. With nodes A and
            // B, A expiring removes row 0 and stops; B expiring then empties the list and forwards
            // B to the outer listener.
            int pos = data.getCatalogNodes().indexOf(item);
                if (pos >= 0) {
                    data.getCatalogNodes().remove(pos);
                    notifyItemRemoved(pos);

                    if (timerExpireListener != null && data.getCatalogNodes().isEmpty()) {
                        timerExpireListener.onTimerExpired(item);
                    }
                }
            }
        }

    public class WidgetViewHolder extends RecyclerView.ViewHolder {

        private RenderableWidget widget;

        public WidgetViewHolder(RenderableWidget widget) {
            super(widget.getView());
            this.widget = widget;
        }

        public void bindItem(CatalogNode currentItem, int position) {
            widget.setmWidgetType(data.getQuantity());
            // Spacing takes the product's quantity, pack size and review count, with the getRating
            // value converted from dp to pixels.
            widget.applyItemSpacing(data.getQuantity(),
                    data.getPackSize(),
                    WidgetRecyclerAdapter.this,
                    NavigationHelper.dpToPxFloat(context, data.getRating()),
                    widget.getView(),
                    position,
                    data.getReviewCount()
            );

            widget.bindItem(data, position, currentItem);
            widget.renderItemView(currentItem);
            widget.getView().setTag(R.id.view_tag_key_0, position);
        }
    }

    public void setTimerExpireListener(TimerWidgetItem.OnTimerExpireListener timerExpireListener) {
        // This listener is read only when a timer expires, so it can be set at any time.
        this.timerExpireListener = timerExpireListener;
    }

    public void setWidgetClickListener(TimerWidgetItem.OnTimerWidgetClickListener widgetClickListener) {
        this.widgetClickListener = widgetClickListener;
    }
}
