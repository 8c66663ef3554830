/*
 * Shows gift cards as RecyclerView rows built from Promotion2 entries. The heading serves as the
 * card number, validity as the balance, and the offer type chooses the look. Hook overrides pass
 * creation to inflateViewHolder and binding to bindItem, which feeds GiftCardViewHolder.bind the
 * entry and its position and attaches a click handler that reports view and position to the
 * listener. Expired cards get the expired artwork and muted colours; activated cards get a
 * background chosen by position and an expiry date line.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class GiftCardListAdapter extends InterstitialBaseAdapter {
    /**
     * Backing list set by setItems; getContentCount and getItem treat null as empty.
     */
    ArrayList<Promotion2> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    /**
     * Holds the card image and three text views; bind uses the adapter position only to choose the
     * card background.
     */
    public static class GiftCardViewHolder extends RecyclerView.ViewHolder {
        // Card backgrounds cycled by position for active cards
        private static final int[] GIFT_IMAGES = {R.drawable.gift_blue, R.drawable.gift_green, R.drawable.gift_violet, R.drawable.gift_yellow, R.drawable.gift_expired};
        private TextView balanceText;
        private TextView numberText;
        private ImageView cardImage;
        private TextView expiryText;

        public GiftCardViewHolder(View view) {
            super(view);
            initViews(view);
        }

        private void initViews(View view) {
            this.cardImage = (ImageView) view.findViewById(R.id.image_card);
            this.numberText = (TextView) view.findViewById(R.id.tv_number);
            this.balanceText = (TextView) view.findViewById(R.id.tv_balance);
            this.expiryText = (TextView) view.findViewById(R.id.tv_expiry);
        }

        public void bind(Promotion2 promotion, int position) {
            // A null entry hides the row and returns at once, so the old texts stay behind the
            // GONE view and the row's size is left unchanged.
            if (promotion == null) {
                this.itemView.setVisibility(View.GONE);
                return;
            } else {
                // Shown again here because an earlier null bind may have hidden this holder.
                this.itemView.setVisibility(View.VISIBLE);
            }
            Context context = this.itemView.getContext();
            String number = promotion.getHeading();
            // The number line is the number prefix string, a space and the heading; a blank
            // heading removes the line from layout.
            if (!StringHelper.isBlank(number)) {
                this.numberText.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.item_gc_list_number_prefix));
                sb.append(" ");
                sb.append(number);
                this.numberText.setText(sb.toString());
            } else {
                this.numberText.setVisibility(View.GONE);
            }
            // A blank validity clears the balance text, so a recycled row does not keep the
            // previous card's balance.
            if (!StringHelper.isBlank(promotion.getValidity())) {
                StringBuilder balanceBuilder = new StringBuilder();
                balanceBuilder.append(context.getString(R.string.string_rs));
                balanceBuilder.append(" ");
                balanceBuilder.append(promotion.getValidity());
                this.balanceText.setText(balanceBuilder.toString());
            } else {
                this.balanceText.setText("");
            }
            // Offer types are matched ignoring case. A type that is neither Expired nor Activated
            // changes none of the image, expiry text or colours.
            if (promotion.getOfferType().equalsIgnoreCase("Expired")) {
                this.cardImage.setImageResource(R.drawable.gift_expired);
                this.numberText.setTextColor(context.getResources().getColor(R.color.text_color_99));
                // The expiry line shows the offer type text itself, in red.
                this.expiryText.setText(promotion.getOfferType());
                this.expiryText.setTextColor(context.getResources().getColor(R.color.red));
                this.balanceText.setTextColor(context.getResources().getColor(R.color.text_color_99));
                this.numberText.setTextColor(context.getResources().getColor(R.color.text_color_99));
            } else if (promotion.getOfferType().equalsIgnoreCase("Activated")) {
                // With five entries the modulus is four, so positions 0 to 3 get blue, green,
                // violet and yellow, and position 6 wraps to index 2, violet.
                int[] images = GIFT_IMAGES;
                // The colour cycles by adapter position over the active drawables, skipping the
                // expired artwork in the last entry.
                this.cardImage.setImageResource(images[position % (images.length - 1)]);
                this.numberText.setTextColor(context.getResources().getColor(R.color.text_color_33));
                StringBuilder expiryBuilder = new StringBuilder();
                // The expiry line reads "Expires on " followed by the offer text as given.
                expiryBuilder.append("Expires on ");
                expiryBuilder.append(promotion.getOfferText());
                this.expiryText.setText(expiryBuilder.toString());
                this.expiryText.setTextColor(context.getResources().getColor(R.color.text_color_66));
                this.balanceText.setTextColor(context.getResources().getColor(R.color.color4aa301));
                this.numberText.setTextColor(context.getResources().getColor(R.color.text_color_33));
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((GiftCardViewHolder) holder, position);
    }

    public GiftCardListAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected GiftCardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new GiftCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gc_list, parent, false));
    }

    /**
     * Each bind attaches a new listener that captures this bind's position, replacing the previous
     * one.
     */
    public void bindItem(GiftCardViewHolder giftCardViewHolder, final int position) {
        giftCardViewHolder.bind(getItem(position), position);
        giftCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCardListAdapter.this.listener.onItemClick(v, position);
            }
        });
    }

    /**
     * Returns null for positions at or past the end, or when no list is set, and bind hides such a
     * row.
     */
    private Promotion2 getItem(int position) {
        if (this.items == null || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    protected int getContentCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Keeps the given list reference without copying, so later changes to that list show up in the
     * count and the rows.
     */
    public void setItems(ArrayList<Promotion2> items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected int getContentViewType(int position) {
        return 0;
    }
}
