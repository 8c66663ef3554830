/*
 * Shows ShippingInfo items as cards in a horizontal list built on HorizontalListAdapter. Each card
 * has a price line, a brand line, an image and an add-to-cart button. onBindViewHolder takes the
 * price from getDaysToDeliver when it parses above zero and from getPriority otherwise, then
 * setPriceText formats it with an "Rs." prefix. The onItemClicked and onMoveToCart callbacks
 * forward to listeners that are both optional.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.cart.HorizontalListAdapter;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.ShippingInfo;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class CartFillerAdapter extends HorizontalListAdapter<ShippingInfo> {

    private FillerClickListener clickListener;

    private FillerActionListener actionListener;

    public interface FillerClickListener {
        void onFillerClick(ShippingInfo filler);
    }

    public interface FillerActionListener {
        void onFillerAction(ShippingInfo filler);
    }

    private String region;

    private GlideRequestManager imageLoader;

    public CartFillerAdapter(Context context, ArrayList data) {
        super(context, data);
        region = AppHelper.getProductImageSize(context);
        imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(getItemCount(),
                parent.getContext(),
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cart_filler, parent, false), this, true);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        ShippingInfo filler = data.get(position);
        // A value that parses above zero is used: "3" shows "Rs.3". A value of "0", or one that
        // does not parse above zero, falls back to the priority.
        if(AppHelper.parseIntSafe(filler.getDaysToDeliver()) > 0){
            setPriceText(holder.priceView, filler.getDaysToDeliver()+"");
        }else{
            setPriceText(holder.priceView, filler.getPriority()+"");
        }
        holder.brandNameView.setText(filler.getTrackingNumber());
        String url = filler.getAddress();
        // Both the image and the add-to-cart button carry the filler as their tag.
        holder.imageView.setTag(filler);
        holder.addToCartButton.setTag(filler);

        ImageLoader2.load(imageLoader, holder.imageView, url);
        holder.applyPadding(position);
    }

    @Override
    public void onItemClicked(ShippingInfo filler) {
        // Both listeners are optional; while one is unset, its event is dropped.
        if (clickListener != null) {
            clickListener.onFillerClick(filler);
        }
    }

    @Override
    public void onMoveToCart(ShippingInfo filler) {
        if (actionListener != null) {
            actionListener.onFillerAction(filler);
        }
    }

    public void setClickListener(FillerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionListener(FillerActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * For "45", the view shows "Rs.45" in typeface style 2 and the dark text color at text_size_13
     * for the whole string. A blank price leaves the view's text as it was. On large screens the
     * base size is set to text_size_12 first, but the size span overrides it for the price.
     */
    protected void setPriceText(TextView priceView, String priceText) {
        if(Valvavo.isLargeScreen){
            // getDimension returns pixels, so the size is set in pixels.
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_12));
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder("");

        if (!StringHelper.isBlank(priceText)) {
            String src = "Rs." + priceText;
            priceText = src;
            SpannableString priceSpannable = new SpannableString(priceText);
            priceSpannable.setSpan(new CustomTypefaceSpan(2), 0,
                    priceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            priceSpannable.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.text_color_33)), 0,
                    priceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // AbsoluteSizeSpan with one argument takes pixels, and the pixel dimension is
            // truncated to an int.
            priceSpannable.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension
                            (R.dimen.text_size_13)), 0, priceSpannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(priceSpannable);
            priceView.setText(ssb);
        }
    }
}
