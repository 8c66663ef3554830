/*
 * Shows ProductDetails entries in a RecyclerView, one row per product in list order.
 * onCreateViewHolder inflates a row whose holder looks up all its child views once;
 * onBindViewHolder takes the product at the position, and bindItem fills texts, prices and image
 * and re-attaches the three click listeners for that product. Images load through ImageLoader2
 * with one Glide request manager made for the adapter's context. Tapping the row opens product
 * details through NavigationHelper, while the two wishlist buttons pass the product to the
 * callback.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ObjectCallback;
import com.valvavo.android.view.widget.PDPFlowLayout;

import java.util.ArrayList;

/**
 * Binds out-of-stock wishlist products. Taps go to the ObjectCallback: onAddToWishlistClick adds to the
 * wishlist and onRemoveFromWishlistClick removes.
 */
public class OutOfStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read by position on every bind; null counts as an empty list.
     */
    private ArrayList<ProductDetails> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One Glide manager for the adapter's context, used both to load images and to clear them from
     * recycled rows.
     */
    private GlideRequestManager taeGlideManager;
    /**
     * Receives wishlist taps; it must be non-null by the time a wishlist button is tapped, or the
     * click throws.
     */
    private ObjectCallback listener;

    /**
     * Returns the adapter's own list, so edits made through it change what later binds show.
     */
    public ArrayList<ProductDetails> getItems() {
        return items;
    }

    /**
     * Swaps the list without notifying RecyclerView; the caller has to call a notify method before
     * rows redraw.
     */
    public void setItems(ArrayList<ProductDetails> items) {
        this.items = items;
    }

    public OutOfStockAdapter(ArrayList<ProductDetails> items, Context mContext, ObjectCallback listener) {
        this.items = items;
        this.context = mContext;
        this.listener = listener;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        taeGlideManager = ImageLoader2.requestManager(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is only one row type, so the viewType argument is ignored.
        View view = inflater.inflate(R.layout.out_of_stock_item_row_view, viewGroup, false);
        OutOfStockViewHolder oosViewHolder = new OutOfStockViewHolder(view);
        return oosViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only makes OutOfStockViewHolder rows.
        final OutOfStockViewHolder oosHolder = (OutOfStockViewHolder) viewHolder;
        final ProductDetails item = items.get(i);
        bindItem(oosHolder, item);
    }

    /**
     * Sets every view on the holder for this product, because a recycled holder still shows the
     * last product it was bound to.
     */
    private void bindItem(OutOfStockViewHolder holder, final ProductDetails item) {
        // The first line of brandText is the getDiscount() value in typeface 0, colour
        // text_color_99 and the cart_brand_size pixel size; after a newline comes getLargeImage()
        // in typeface 3 and text_color_33.
        SpannableStringBuilder gigglySpannable = new SpannableStringBuilder(item.getDiscount());
        gigglySpannable.setSpan(new CustomTypefaceSpan(0), 0, gigglySpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        gigglySpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_99)), 0, gigglySpannable.length(), 0);
        int cartTextSize = context.getResources().getDimensionPixelSize(R.dimen.cart_brand_size);
        gigglySpannable.setSpan(new AbsoluteSizeSpan(cartTextSize), 0, gigglySpannable.length(), 0);

        SpannableString name = new SpannableString(item.getLargeImage());
        name.setSpan(new CustomTypefaceSpan(3), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        name.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_33)), 0, name.length(), 0);

        gigglySpannable.append("\n").append(name);
        holder.brandText.setText(gigglySpannable);

        // The quantity text comes from getSku().
        holder.quantityText.setText(item.getSku());

        // Without a selected size the size text is cleared.
        if (item.getSelectedSize() != null) {
            holder.sizeText.setText(item.getSelectedSize().getValue());
        } else {
            holder.sizeText.setText("");
        }

        SpannableStringBuilder cartDeliverySpannableString = new SpannableStringBuilder(context.getString(R.string.cart_delievery));
        cartDeliverySpannableString.setSpan(new CustomTypefaceSpan(3), 0, cartDeliverySpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (!StringHelper.isBlankOrNa(item.getCurrency())) {
            SpannableString deliveryValue = new SpannableString(item.getCurrency());
            deliveryValue.setSpan(new CustomTypefaceSpan(0), 0, deliveryValue.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // The prices are compared with their fractional parts, so "999.9" against "999.5"
        // uses the struck-through layout.
        float price = parsePrice(item.getReviewUrl());
        float specialPrice = parsePrice(item.getColor());

        // The struck-through layout is used only when the special price from getColor() is set, is
        // not NA and is strictly below the price from getReviewUrl(). Example: "1999" against
        // "1499" shows Rs.1999 struck out, then Rs.1499, and with getSizeChart() "25" the text
        // -25% off; equal prices or a special price of "NA" show Rs.1999 alone.
        if (!StringHelper.isBlankOrNa(item.getColor()) && price > specialPrice) {
            holder.stashedPriceText.setVisibility(View.VISIBLE);
            holder.offPriceText.setVisibility(View.VISIBLE);
            holder.actualPriceText.setVisibility(View.VISIBLE);
            holder.singlePriceText.setVisibility(View.GONE);
            holder.stashedPriceText.setText("Rs." + item.getReviewUrl());
            // The strike flag is added here and not removed in the other branch; that branch hides
            // this view, so a recycled holder never shows a leftover strike.
            holder.stashedPriceText.setPaintFlags(holder.stashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A blank percentage clears the off text.
            if(!StringHelper.isBlank(item.getSizeChart()))
                holder.offPriceText.setText("-" + item.getSizeChart() + "% off");
            else
                holder.offPriceText.setText("");
            holder.actualPriceText.setText("Rs." + item.getColor());
        } else {
            // The single price shows the raw getReviewUrl() string rather than the parsed float,
            // so "1999.00" stays "Rs.1999.00".
            holder.singlePriceText.setText("Rs." + item.getReviewUrl());
            holder.stashedPriceText.setVisibility(View.GONE);
            holder.offPriceText.setVisibility(View.GONE);
            holder.actualPriceText.setVisibility(View.GONE);
            holder.singlePriceText.setVisibility(View.VISIBLE);
        }
        
        // This runs in both branches; in the single-price branch the view is gone, so the text
        // appears only in the struck-through layout.
        holder.actualPriceText.setText("Rs."+item.getColor());

        // The image URL is kept as a tag on the view. Without a URL, the image is cleared.
        if (!StringHelper.isBlank(item.getShareUrl())) {
            // The tag keeps the original URL on the view, while the URL that gets loaded is the
            // one AppHelper builds for this image view.
            holder.productImage.setTag(item.getShareUrl());
            String size = AppHelper.buildProductImageUrl(item.getShareUrl(), holder.productImage, context);
            // This call always passes true, so images load through ImageLoader2.load.
            loadImage(size, holder.productImage, true);
        } else {
            // Clearing the Glide request stops a load started for the holder's previous product
            // from landing on this row; the drawable is then emptied.
            taeGlideManager.clear(holder.productImage);
            holder.productImage.setImageDrawable(null);
        }

        // The description block is shown for every product.
        holder.descriptionLayout.setVisibility(View.VISIBLE);

        // Listeners are replaced on every bind so each one uses the current item; the details
        // screen gets getProductId(), getName(), getThumbnail(), getDiscount() and getReviewUrl(),
        // with the last argument passed as null.
        holder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.openProductDetails(context, item.getProductId(), item.getName(), item.getThumbnail(), item.getDiscount(), item.getReviewUrl(), null);
            }
        });

        holder.addToWishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddToWishlistClick(item);
            }
        });

        holder.removeFromWishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemoveFromWishlistClick(item);
            }
        });

    }

    /**
     * Loads a URL into the view with the adapter's Glide manager, choosing ImageLoader2.load when
     * isHigh is true and loadWithoutPlaceholder otherwise.
     */
    private void loadImage(String url, ImageView view, boolean isHigh) {
        if (isHigh) {
            ImageLoader2.load(taeGlideManager, view, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(taeGlideManager, view, url);
        }
    }

    /**
     * Blank or NA values give 0. Non-numeric text throws NumberFormatException; fractions are
     * kept, so "1299.99" stays 1299.99.
     */
    private float parsePrice(String price) {
        if (!StringHelper.isBlankOrNa(price)) {
            return Float.parseFloat(price);
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated so that binds don't
     * search the view tree again; bindItem reads its public fields directly.
     */
    public class OutOfStockViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout oosItemLayout;
        public RelativeLayout itemParent;
        public RelativeLayout imageLayout;
        public ImageView productImage;
        public CustomFontTextView brandText;
        public PDPFlowLayout descriptionLayout;
        public CustomFontTextView sizeHeaderText;
        public CustomFontTextView sizeText;
        public CustomFontTextView quantityHeaderText;
        public CustomFontTextView quantityText;
        public LinearLayout priceLayout;
        public CustomFontTextView singlePriceText;
        public CustomFontTextView offPriceText;
        public CustomFontTextView stashedPriceText;
        public CustomFontTextView actualPriceText;
        public CustomFontTextView addToWishlistButton;
        public CustomFontTextView removeFromWishlistButton;

        public OutOfStockViewHolder(View view) {
            super(view);

            oosItemLayout = (RelativeLayout) view.findViewById(R.id.oos_item_parent_layout);
            itemParent = (RelativeLayout) view.findViewById(R.id.item_parent);
            imageLayout = (RelativeLayout) view.findViewById(R.id.img_product_layout);
            productImage = (ImageView) view.findViewById(R.id.img_product);
            brandText = (CustomFontTextView) view.findViewById(R.id.txtv_brand);
            descriptionLayout = (PDPFlowLayout) view.findViewById(R.id.layout_item_des_1);
            sizeHeaderText = (CustomFontTextView) view.findViewById(R.id.txtv_size_header);
            sizeText = (CustomFontTextView) view.findViewById(R.id.txtv_size);
            quantityHeaderText = (CustomFontTextView) view.findViewById(R.id.txtv_quantity_header);
            quantityText = (CustomFontTextView) view.findViewById(R.id.txtv_quantity);
            priceLayout = (LinearLayout) view.findViewById(R.id.price_layout);
            singlePriceText = (CustomFontTextView) view.findViewById(R.id.txtv_price_single);
            offPriceText = (CustomFontTextView) view.findViewById(R.id.txtv_price_off);
            stashedPriceText = (CustomFontTextView) view.findViewById(R.id.txt_stashed_price);
            actualPriceText = (CustomFontTextView) view.findViewById(R.id.txtv_price_actual);
            addToWishlistButton = (CustomFontTextView) view.findViewById(R.id.add_to_wishlist_out_of_stock);
            removeFromWishlistButton = (CustomFontTextView) view.findViewById(R.id.remove_from_wishlist_out_of_stock);
        }
    }

}
