/*
 * Displays a grid of AddressEntry products taken from an AddressGroup, using row-based padding and
 * a wishlist star on each cell. getView reuses a recycled cell or inflates one through
 * createItemView, reads the ProductViewHolder from the view's tag, and pads the cell by its row
 * type. It then binds the brand, the prices (through bindPrices), the image and the shortlist
 * state. Each cell's star listener reads its entry from the button tag and calls toggleWishList on
 * the activity, so the activity must be a RecommendationActivity. setImageSize must run before
 * cells are inflated, because the image size is applied only at inflation.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.RecommendationActivity;
import com.valvavo.android.view.widget.ProductImageView;

import java.util.List;

/**
 * Adapter class to display the product list.
 */

public class ProductGridAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<AddressEntry> products;
    private Activity activity;
    /**
     * Image size for each cell, zero until setImageSize is called; createItemView copies it into
     * the image's layout params, so later changes reach only newly inflated cells.
     */
    private int imageHeight, imageWidth;
    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, so adding a type means
     * raising the count as well.
     */
    private static int TYPE_FIRST_ROW = 0;
    private static int TYPE_LAST_ROW = 2;
    private static int TYPE_ITEM = 1;
    /**
     * Bottom padding for cells in the last grid row; set to zero in the constructor.
     */
    private int margin, bottomPadding;
    /**
     * Time of the last accepted guest shortlist tap, from SystemClock.elapsedRealtime; one value
     * is shared by every cell, so the debounce works across the whole grid.
     */
    private long lastClickTime;
    private GlideRequestManager imageManager;
    private String locale;

    public ProductGridAdapter(Activity activity, AddressGroup addressGroup) {
        layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        products = addressGroup.getAddresses();
        margin = this.activity.getResources().getDimensionPixelSize(R.dimen.home_page_margins);
        bottomPadding = 0;
        locale = AppHelper.getProductImageSize(this.activity);
        imageManager = ImageLoader2.requestManager(this.activity);
    }

    @Override
    public int getViewTypeCount() {
        // One count each for first-row, middle and last-row cells, so a recycled view is only
        // handed back to a cell of the same type and keeps matching padding.
        return 3;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; getView takes each entry straight from products instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row takes priority over the last row. With 2 columns and 5 products, positions
        // 0 and 1 are first-row cells; the last index 4 is in row 2, so position 4 is a last-row
        // cell and positions 2 and 3 are middle cells. A grid that fits in one row reports only
        // the first-row type, which getView handles separately.
        return (position < activity.getResources().getInteger(R.integer.catalog_page_col_count))
                ? TYPE_FIRST_ROW : (getRow(position) == getRow(products.size() - 1)) ?
                TYPE_LAST_ROW : TYPE_ITEM;
    }

    private int getRow(int position) {
        // Integer division gives the zero-based row: position 5 with 2 columns is row 2.
        return position / activity.getResources().getInteger(R.integer.catalog_page_col_count);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        int type = getItemViewType(position);
        ProductViewHolder productViewHolder;
        // A new cell carries its holder as a tag from createItemView; a recycled one already has
        // it, so no lookups by id are repeated.
        if (null == convertView) {
            rowView = createItemView();
            productViewHolder = (ProductViewHolder) rowView.getTag();
        } else {
            productViewHolder = (ProductViewHolder) convertView.getTag();
            rowView = convertView;
        }
        if (type == TYPE_FIRST_ROW) {
            int padding = (int) activity.getResources().getDimension(R.dimen.filter_sort_height);
            // Top margin for the first row; when that row is also the last, bottom padding is
            // added too, because getItemViewType never returns the last-row type for the first
            // row.
            rowView.setPadding(0, margin, 0, 0);
            if (getRow(position) == getRow(products.size() - 1)) {
                rowView.setPadding(0, margin, 0, bottomPadding);
            }
        } else if (type == TYPE_LAST_ROW) {
            // Middle cells get no padding here; they only ever receive recycled middle cells,
            // which were never padded.
            rowView.setPadding(0, 0, 0, bottomPadding);
        }
        AddressEntry addressEntry = products.get(position);
        // The brand text is wrapped in a builder so typeface span 2 can cover its full length.
        SpannableStringBuilder builder = new SpannableStringBuilder(addressEntry.getBrandName());
        builder.setSpan(new CustomTypefaceSpan(2), 0, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        productViewHolder.brandName.setText(builder);
        productViewHolder.itemName.setVisibility(View.GONE);
        bindPrices(productViewHolder.price, addressEntry.getMrp(), addressEntry.getSpecialPrice(), addressEntry.getOffer());
        // The image URL is stored on the image view before loading, tying the view to the item it
        // currently shows.
        productViewHolder.productImage.setTag(addressEntry.getImageUrl());
        loadImage(addressEntry.getImageUrl(), productViewHolder.productImage);
        productViewHolder.offer.setVisibility(View.GONE);
        // The listener is attached once at inflation, so the tag is how it finds the entry a
        // recycled cell now shows.
        productViewHolder.shortlistButton.setTag(addressEntry);
        // The spinner shows only while the entry is marked IN_PROGRESS and its SKU is not yet in
        // the shortlist set; once the SKU appears, the star returns even though the type stays
        // IN_PROGRESS.
        if (addressEntry.getAddressType() == AppConstants.IN_PROGRESS && !Valvavo.getShortlistedSkus().contains(addressEntry.getSku())) {
            productViewHolder.shortlistProgress.setVisibility(View.VISIBLE);
            productViewHolder.shortlistButton.setVisibility(View.GONE);
        } else {
            productViewHolder.shortlistButton.setVisibility(View.VISIBLE);
            productViewHolder.shortlistProgress.setVisibility(View.GONE);
        }
        // Filled star for SKUs already in the global shortlist set, outlined star otherwise; both
        // branches set it, so a recycled cell never keeps the previous item's star.
        if (Valvavo.getShortlistedSkus().contains(addressEntry.getSku())) {
            productViewHolder.shortlistButton.setImageResource(R.drawable.ic_star_filled);
        } else {
            productViewHolder.shortlistButton.setImageResource(R.drawable.ic_star_outlined);
        }
        if (FeatureFlags.isSharedElementEnabled()) {

            // The position makes each transition name unique in the grid, for example "img3".
            productViewHolder.productImage.setTransitionName("img" + position);
        }
        return rowView;
    }

    /**
     * Create product row view.
     *
     * @return product row view
     */
    private View createItemView() {
        // The view is inflated with no parent, so layout params from the parent are not applied
        // here.
        View rowView = layoutInflater.inflate(R.layout.row_grid_item, null, false);
        ProductViewHolder productViewHolder = new ProductViewHolder();
        productViewHolder.brandName = (CustomFontTextView) rowView.findViewById(R.id.txtBrandName);
        productViewHolder.itemName = (CustomFontTextView) rowView.findViewById(R.id.txtItemName);
        productViewHolder.price = (CustomFontTextView) rowView.findViewById(R.id.txtPrice);
        productViewHolder.productImage = (ProductImageView) rowView.findViewById(R.id.imgItemPic);
        // The image view is sized once, here at inflation, from the fields set by setImageSize.
        ViewGroup.LayoutParams params = productViewHolder.productImage.getLayoutParams();
        params.height = imageHeight;
        params.width = imageWidth;
        productViewHolder.productImage.setLayoutParams(params);
        productViewHolder.shortlistButton = (ImageView) rowView.findViewById(R.id.addToShortListImgview);
        productViewHolder.shortlistProgress = (ProgressBar) rowView.findViewById(R.id.image_shortlist_progress_catalog);
        productViewHolder.shortlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the tap only shows a toast; no state or icon
                // changes.
                if (!AppHelper.isNetworkConnected((Context) activity)) {
                    Toast.makeText(activity,
                            "Internet not available. Please check your network settings.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The entry comes from the tag that getView sets on each bind.
                AddressEntry addressEntry = (AddressEntry) v.getTag();
                // Logged-in users, and taps on an SKU that is already shortlisted (a removal),
                // skip both the wishlist limit and the debounce.
                if (AppHelper.isLoggedIn((Context) activity) || Valvavo.getShortlistedSkus().contains
                        (addressEntry.getSku())) {
                    showShortlistProgress(v);
                    ((RecommendationActivity) activity).toggleWishList(addressEntry);
                } else {
                    // A guest may add only while the shortlist is below the limit. Taps under 1200
                    // ms apart are ignored: for taps at 5000 ms and 5800 ms the second is dropped
                    // and lastClickTime is reset to 0, so a third tap is accepted whenever it
                    // comes.
                    if (Valvavo.getShortlistedSkus().size() < AppHelper.getWishlistLimit(activity)) {
                        if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < 1200) {
                            lastClickTime = 0;
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        showShortlistProgress(v);
                        ((RecommendationActivity) activity).toggleWishList(addressEntry);
                    } else {
                        // A guest at the limit is sent to login with the max-limit message instead
                        // of adding.
                        AppHelper.openLoginWithMessage(activity,
                                activity.getResources().getString(R.string.wish_list_max_limit_dia_text), false);
                    }
                }
            }
        });

        productViewHolder.offer = (CustomFontTextView) rowView.findViewById(R.id.txtOffer);
        rowView.setTag(productViewHolder);
        return rowView;
    }

    /**
     * Finds the spinner and the star as siblings in the button's parent, so both must share a
     * direct parent in row_grid_item. Marking the entry IN_PROGRESS keeps the spinner visible when
     * getView rebinds the cell before the shortlist updates.
     */
    private void showShortlistProgress(View v) {
        ((View) v.getParent()).findViewById(R.id.image_shortlist_progress_catalog).
                setVisibility(View.VISIBLE);
        ((View) v.getParent()).findViewById(R.id.addToShortListImgview).setVisibility(View.GONE);
        ((AddressEntry) v.getTag()).setAddressType(AppConstants.IN_PROGRESS);
    }

    /**
     * Must be called before any cell is inflated; cells that already exist keep their old size.
     */
    public void setImageSize(int imageHeight, int imageWidth) {
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        // Loads through the shared Glide request manager in RGB565 format.
        ImageLoader2.loadRgb565(imageManager, imageView, imageUrl);
    }

    // bind prices for the different items.
    private void bindPrices(TextView priceTextView, String lined, String price, String offer) {
        SpannableStringBuilder combinedString = new SpannableStringBuilder("");
        // With a blank MRP the text is set empty, so a recycled view does not keep the previous
        // item's prices.
        if (StringHelper.isBlank(offer) || StringHelper.isBlank(price) || StringHelper.isBlank(lined)) {// any part missing: only the MRP is shown
            // Only the MRP is shown, as plain bold text with no strikethrough, even when a special
            // price exists but the offer is blank.
            if (!StringHelper.isBlank(lined)) {
                String linedPrice = "Rs." + lined;
                SpannableString mrpSpan = new SpannableString(linedPrice);
                mrpSpan.setSpan(new CustomTypefaceSpan(2),
                        0, linedPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mrpSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_22)),
                        0, linedPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                combinedString.append(mrpSpan);
            }
            priceTextView.setText(combinedString);
        } else {
            // showing struck-through mrp
            String linedPrice = "Rs." + lined;
            // In the full case the MRP is struck through and greyed, the special price uses
            // typeface span 2, and the offer uses typeface span 3 in red.
            SpannableString spannableMRP = new SpannableString(linedPrice);
            spannableMRP.setSpan(new StrikethroughSpan(), 0, linedPrice.length(),
                    0);
            spannableMRP.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_99))
                    , 0, spannableMRP.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // showing special price
            String finalPrice = "Rs." + price;
            SpannableString spannablePrice = new SpannableString(finalPrice);
            spannablePrice.setSpan(new CustomTypefaceSpan(2),
                    0, finalPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannablePrice.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_22)),
                    0, finalPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // showing offer
            SpannableString spannableOffer = new SpannableString(offer);
            spannableOffer.setSpan(new CustomTypefaceSpan(3),
                    0, offer.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableOffer.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)),
                    0, offer.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


            // appending into combines string
            combinedString.append(spannableMRP).append("  ").append(spannablePrice).append
                    ("  ").append(spannableOffer);
            // With MRP "999", price "799" and offer "20% off", the text reads "Rs.999  Rs.799  20%
            // off", with two spaces between parts.
            priceTextView.setText(combinedString);
        }
    }

    /**
     * Stored as the tag of each inflated cell so getView can rebind its views without finding them
     * again.
     */
    public static class ProductViewHolder {
        public ProductImageView productImage;
        public ImageView shortlistButton;
        public CustomFontTextView brandName;
        public CustomFontTextView itemName;
        public CustomFontTextView price;
        public CustomFontTextView offer;
        public ProgressBar shortlistProgress;
    }

}
