/*
 * Base RecyclerView adapter that replaces its content with a single interstitial row when the
 * subclass reports no content and showInterstitial is set. Subclasses supply the content count,
 * view types, holder creation and binding. The final overrides choose between those and the
 * interstitial, and setShowInterstitial refreshes the whole list.
 */
package com.valvavo.android.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;

abstract public class InterstitialBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * Reserved view type for the interstitial row; subclass content types must differ from -999,
     * or their rows would be built as interstitials.
     */
    private int interstitialViewType = -999;
    protected boolean showInterstitial = false;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == interstitialViewType) {
            return new InterstitialHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.interestial_layout, parent, false));
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The interstitial row has nothing to bind; every other holder is cast to T, the type
        // createItemViewHolder produced.
        if (!(holder instanceof InterstitialHolder)) {
            bindItemViewHolder((T) holder, position);
        }
    }

    protected abstract T createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract int getContentCount();

    protected abstract int getContentViewType(int pos);

    public abstract void bindItemViewHolder(T holder, int position);


    @Override
    public final int getItemViewType(int position) {
        if (getContentCount() == 0 && showInterstitial) {
            return interstitialViewType;
        } else {
            return getContentViewType(position);
        }

    }

    @Override
    public final int getItemCount() {
        // Count and type must agree: an empty list with the flag set has exactly one row, of the
        // interstitial type, while an empty list with the flag off has zero rows.
        if (getContentCount() == 0 && showInterstitial) {
            return 1;
        } else {
            return getContentCount();
        }
    }

    public void setShowInterstitial(boolean value) {
        showInterstitial = value;
        notifyDataSetChanged();
    }

    public static class InterstitialHolder extends RecyclerView.ViewHolder {
        public InterstitialHolder(View v) {
            super(v);
        }
    }
}
