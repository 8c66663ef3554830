/*
 * Shows wish-list MenuEntry rows below a single header row at adapter position 0, so adapter
 * position p maps to list index p - 1. Binding fills brand, price, stock state and selling
 * indicator, loads the product image and wires the taps. A tap opens product details, a long press
 * on smaller screens opens a peek fragment, and the menu, delete and peek actions raise
 * IndexedEventListener events 3 and 4, which the peek items label move to cart and remove.
 * findSelectedOption supplies the prices used by both bindPrices and openProductFromItem.
 * setImageSize must run before holders are created, because each ItemViewHolder applies the stored
 * size when it is built.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.peek.PeekAction;
import com.valvavo.android.peek.PeekItem;
import com.valvavo.android.peek.PeekViewFragment;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.IndexedEventListener;
import com.valvavo.android.view.widget.CartPopupMenu;

import java.util.ArrayList;

/**
 * The type Wish list adapter.
 */
public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;

    private Activity mActivity;

    /**
     * Backing list; index i is shown at adapter position i + 1 because of the header row.
     */
    private ArrayList<MenuEntry> menuItems;

    private IndexedEventListener mListener;

    /**
     * Tag under which the peek fragment is shown through the fragment manager.
     */
    private static final String peekFragmentTag = "PEEK_FRAGMENT";

    /**
     * Width and height applied to each product image; they stay 0 until setImageSize is called.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * One popup shared by all rows, created the first time it is needed and reused after that.
     */
    private CartPopupMenu popupMenu;

    private GlideRequestManager requestManager;

    public WishListAdapter(Activity context, ArrayList<MenuEntry> menuItems,
                           IndexedEventListener listener) {
        mActivity = context;
        this.menuItems = menuItems;
        mListener = listener;
        // The inflater comes from the activity, so rows are inflated with the activity's theme.
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        requestManager = ImageLoader2.requestManager(mActivity);
    }

    /**
     * Sets items.
     *
     * @param items the items
     * @param from  the number of items appended at the end
     */
    public void setItems(ArrayList<MenuEntry> items, int from) {
        menuItems = items;
        // The range start is the old size plus one: 10 items with 4 appended gives notifyItemRangeInserted(7, 4). It
        // allows for the header row at position 0.
        notifyItemRangeInserted(menuItems.size() - from + 1, from);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 gets a product row; any other type, in practice 1 from getItemViewType, gets
        // the grey header.
        if (viewType == 2) {
            View view = mInflater.inflate(R.layout.adapter_wishlist, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.grey_header, parent, false);
            return new HeaderViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a product row.
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header. A null list gives 0, so then the header is not
        // shown either.
        return menuItems == null ? 0 : menuItems.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The header row has nothing to bind.
        if (position == 0) {
            return;
        }
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Adapter position 1 is list index 0; this offset is used for every list lookup below.
        final int pos = position - 1;
        final MenuEntry entry = menuItems.get(pos);
        itemHolder.menuButton.setTag(entry);
        // Out-of-stock rows swap the menu button for the delete button and show the out-of-stock
        // overlay. The else branch restores all three, because holders are recycled.
        if (entry.isOutOfStock()) {
            itemHolder.outOfStockView.setVisibility(View.VISIBLE);
            // if the item is out of stock then display delete button
            itemHolder.deleteButton.setVisibility(View.VISIBLE);
            itemHolder.menuButton.setVisibility(View.GONE);
        } else {
            itemHolder.outOfStockView.setVisibility(View.GONE);
            itemHolder.deleteButton.setVisibility(View.GONE);
            itemHolder.menuButton.setVisibility(View.VISIBLE);
        }
        // An entry flagged as having its short-list menu open gets the popup opened again,
        // anchored to the menu button of the row it is now bound to.
        if (entry.isShortListMenuShowing()) {
            showShortListMenu(itemHolder.menuButton, entry);
        } else {
            Log.d("shortlsit menu showing", "false" + ":" + pos);
        }
        // The entry records its own list index, so listeners that receive only the entry can find
        // its place in the list.
        entry.setPosition(pos);
        itemHolder.menuButton.setTag(entry);
        // The click reads the entry from the button tag at click time, so a recycled button acts
        // on the entry from the latest bind.
        itemHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuEntry entry = (MenuEntry) v.getTag();
                showShortListMenu(v, entry);
            }
        });
        //set tag for delete button and register for listener as well
        itemHolder.deleteButton.setTag(entry);
        itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuEntry entry = (MenuEntry) v.getTag();
                // Event 4 is the same code the peek Remove action sends.
                mListener.onIndexedEvent(4, entry);
            }
        });



        Logger.debug("Wish list image url : " + entry.getImageUrl());
        // The raw image URL goes on the view as its tag before the sized URL is built for loading.
        itemHolder.productImage.setTag(entry.getImageUrl());

        final String imageUrl = AppHelper.buildProductImageUrl(entry.getImageUrl(),
                itemHolder.productImage, mActivity);
        loadImage(imageUrl, itemHolder.productImage);

        if (!StringHelper.isEmpty(entry.getBrand())) {
            itemHolder.brandText.setVisibility(View.VISIBLE);

            SpannableStringBuilder brandSpan = new SpannableStringBuilder(entry.getBrand());
            // One typeface span covers the whole brand text.
            brandSpan.setSpan(new CustomTypefaceSpan(3), 0, brandSpan
                    .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            itemHolder.brandText.setText(brandSpan);
        } else {
            itemHolder.brandText.setVisibility(View.GONE);
        }

        Option option = findSelectedOption(entry);

        // The third argument is read from the option's image-URL field. When no option is
        // selected, findSelectedOption fills that field with the entry's discount, so it reaches
        // bindPrices as the discount.
        bindPrices(itemHolder.priceText, option.getPrice(), option.getOriginalPrice(), option
                .getImageUrl());

        itemHolder.productId = entry.getProductId();
        // The holder records the product id and list index, then puts itself on the row view so
        // the click handlers can find the index at click time.
        itemHolder.position = pos;
        itemHolder.itemView.setTag(itemHolder);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemViewHolder holder = (ItemViewHolder) v.getTag();
                final int position = holder.position;
                // The list index comes from the holder when the row is tapped, not from this bind,
                // so it follows recycling.
                MenuEntry entry = menuItems.get(position);
                final String imageUrl = AppHelper.buildProductImageUrl(entry.getImageUrl(),
                        itemHolder.productImage, mActivity);
                openProductFromItem(position, imageUrl);
            }
        });
        // Long-press peek is wired only when the screen is not large.
        if (!Valvavo.isLargeScreen) {
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ItemViewHolder holder = (ItemViewHolder) v.getTag();
                    final int position = holder.position;
                    MenuEntry entry = menuItems.get(position);
                    final String imageUrl = AppHelper.buildProductImageUrl(entry.getImageUrl(),
                            itemHolder.productImage, mActivity);

                    // The peek fragment gets the row's parent as its container and the sized image
                    // URL.
                    showPeekFragment(entry, (ViewGroup) v.getParent(), v, imageUrl);
                    // Returns true, so the long press is consumed.
                    return true;
                }
            });
        }

        // Only indicator types 1 to 3, and only when selling indicators are enabled, get an icon;
        // any other value hides the indicator.
        if ((entry.getSellingIndicatorType() > 0 && entry.getSellingIndicatorType() < 4)
                && AppHelper.isSellingIndicatorEnabled(mActivity)) {
            itemHolder.sellingIndicator.setImageResource(
                    AppHelper.getSellingIndicatorIcon(entry.getSellingIndicatorType(), false));
            itemHolder.sellingIndicator.setVisibility(View.VISIBLE);
        } else {
            itemHolder.sellingIndicator.setVisibility(View.GONE);
        }
    }

    private PeekItem createRemoveItem(final MenuEntry cItem) {
        // Peek action that records a long-press "Remove" analytics event and then raises event 4
        // for the entry.
        return new PeekItem("Remove", R.drawable.btn_peek_remove, new PeekAction() {
            @Override
            public void perform() {
                AnalyticsTracker.trackEvent(null, "quicklist", "Long Press", "Remove", null);
                mListener.onIndexedEvent(4, cItem);
            }
        });
    }

    private PeekItem createMoveToCartItem(final MenuEntry cItem) {
        // Peek action that records an "Add To Bag" analytics event and then raises event 3.
        return new PeekItem("Move to Cart", R.drawable.btn_peek_cart, new PeekAction() {
            @Override
            public void perform() {
                AnalyticsTracker.trackEvent(null, "quicklist", "Long Press", "Add To Bag", null);
                mListener.onIndexedEvent(3, cItem);
            }
        });
    }

    private void showPeekFragment(final MenuEntry cItem, ViewGroup container, View v, String url) {

        PeekViewFragment frag = new PeekViewFragment();
        frag.setTooltipXOffset(100);
        // The peek list always holds Remove and, for in-stock entries only, puts Move to Cart
        // before it.
        frag.setPeekItems(new ArrayList<PeekItem>() {
            {
                if (!cItem.isOutOfStock()) {
                    add(createMoveToCartItem(cItem));
                }
                add(createRemoveItem(cItem));
            }
        });

        Bundle arg = PeekViewFragment.newArguments(cItem.getBrand(), cItem.getName(), url,
                cItem.getImageUrl(),
                cItem.getPrice(), cItem.getOriginalPrice(), cItem.getDiscount());
        frag.setArguments(arg);

        // The container's context is cast to FragmentActivity and Activity, so this adapter must
        // be used inside a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) container.getContext()).getSupportFragmentManager();
        AnalyticsTracker.trackEvent(null, "quicklist", "Long Press", "Product Display", null);
        frag.show((Activity) container.getContext(), fragmentManager, peekFragmentTag);
    }

    private void bindPrices(TextView priceView, String price, String mrp, String discount) {
        // getDimension returns pixels, so setTextSize is given the pixel unit.
        if (Valvavo.isLargeScreen) {
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.text_size_12));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // The two-price layout is used only when both values are non-empty and differ; otherwise
        // only price is shown, if present.
        if (!StringHelper.isEmpty(mrp) && !StringHelper.isEmpty(price) && !mrp.equals(price)) {

            final String strCurrency = "Rs.";

            // strMRP holds price and strPrice holds mrp. The leading span shows mrp and the
            // struck-through span shows price: price "1000", mrp "800" and discount "20" give
            // "Rs.800  Rs.1000  (-20%)", with "Rs.1000" struck through.
            String strMRP = strCurrency + price;
            String strPrice = strCurrency + (mrp);

            // Work on mrp
            SpannableString mrpSpan = new SpannableString(strMRP);
            mrpSpan.setSpan(new StrikethroughSpan(), 0, strMRP.length(), 0);
            mrpSpan.setSpan(new CustomTypefaceSpan(3), 0,
                    strMRP.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mrpSpan.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.text_color_99)), 0, strMRP.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Work on Price
            SpannableString priceSpan = new SpannableString(strPrice);
            priceSpan.setSpan(new CustomTypefaceSpan(2), 0,
                    strPrice
                            .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            priceSpan.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.text_color_22)), 0, strPrice.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            builder.append(priceSpan).append("  ").append(mrpSpan);

            if (!StringHelper.isEmpty(discount)) {
                // The discount is wrapped as "(-N%)" in red and added after two spaces.
                String discountText = "(-" + discount + "%)";
                SpannableString discountSpan = new SpannableString(discountText);
                discountSpan.setSpan(new CustomTypefaceSpan(
                                3), 0, discountText
                                .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
                discountSpan.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.red)), 0, discountText.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                builder.append("  ").append(discountSpan);
            }
            priceView.setText(builder);
        } else {
            // When the price is empty, the view is cleared so a recycled holder shows no old
            // price.
            priceView.setText("");
            if (!StringHelper.isEmpty(price)) {
                final String strCurrency = "Rs.";
                String strPrice = strCurrency + price;
                SpannableString priceSpan = new SpannableString(strPrice);

                priceSpan.setSpan(new CustomTypefaceSpan(2), 0,
                        strPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                priceSpan.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.text_color_22)), 0, strPrice.length(), Spanned
                        .SPAN_INCLUSIVE_INCLUSIVE);

                builder.append(priceSpan);

                priceView.setText(builder);
            }
        }
    }

    /**
     * Must be called before rows are created; holders built earlier keep whatever size was stored
     * when they were constructed.
     */
    public void setImageSize(int height, int width) {
        imageHeight = height;
        imageWidth = width;
    }

    /**
     * The type Item view holder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The Product image.
         */
        public ImageView productImage;

        /**
         * The Brand text.
         */
        public TextView brandText;

        /**
         * The Price text.
         */
        public TextView priceText;

        /**
         * The Out of stock view.
         */
        public View outOfStockView;

        /**
         * The Menu button.
         */
        public ImageView menuButton;

        /**
         * The Delete button.
         */
        public ImageView deleteButton;

        /**
         * The Selling indicator.
         */
        public ImageView sellingIndicator;

        /**
         * The product id.
         */
        public String productId;

        /**
         * The position of the item in the list.
         */
        public int position;


        /**
         * Instantiates a new Item view holder.
         *
         * @param itemView the item view
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView
                    .findViewById(R.id.imgItemPic);
            // The stored size overrides the layout's image size for every row this holder ever
            // shows.
            ViewGroup.LayoutParams params = productImage.getLayoutParams();
            params.height = imageHeight;
            params.width = imageWidth;
            productImage.setLayoutParams(params);

            // The row layout must use CustomFontTextView for the brand and price views, or these
            // casts fail.
            brandText = (CustomFontTextView) itemView
                    .findViewById(R.id.txtBrandName);
            priceText = (CustomFontTextView) itemView
                    .findViewById(R.id.txtPrice);
            menuButton = (ImageView) itemView
                    .findViewById(R.id.img_menu);
            // delete button initialization
            deleteButton = (ImageView) itemView
                    .findViewById(R.id.img_delete_wishlist);
            outOfStockView = itemView
                    .findViewById(R.id.outofStockView);
            sellingIndicator = (ImageView) itemView
                    .findViewById(R.id.iv_sellingIndicator);

        }
    }

    private void loadImage(String url, ImageView imageView) {
        // Loads straight into the ImageView, without a listener or fallback view.
        ImageLoader2.load(requestManager, imageView, url);
    }

    private void openProductFromItem(int position, String imageUrl) {
        // position here is a list index, already offset for the header by the caller.
        MenuEntry entry = menuItems.get(position);
        String productId = entry.getProductId();
        Option cOption = findSelectedOption(entry);
        Bundle args = new Bundle();
        if (!StringHelper.isEmpty(cOption.getOriginalPrice())) {
            int discount;
            // An original price of exactly 1.0 gives a discount of 100. Otherwise it is round(100
            // - 100 × original / price): original "800" and price "1000" give 100 - 80 = 20.
            if (Double.parseDouble(cOption.getOriginalPrice()) == 1.0) {
                discount = 100;
            } else {
                discount = (int) Math.round(100 - 100 * Double.parseDouble(cOption
                        .getOriginalPrice()) / Double.parseDouble(cOption.getPrice()));
            }
            args.putString(AppConstants.EXTRA_DISCOUNT_PERCENT, "" + discount);
            // The original price is passed as its integer value, formatted by AppHelper.
            args.putString(AppConstants.EXTRA_ORIGINAL_PRICE,
                    AppHelper.formatPrice(String.valueOf(cOption.getOriginalPriceAsInt())));
        }
        args.putString(AppConstants.EXTRA_ICON_NAME, entry.getIconName());
        // Marks the product screen as opened from the wish list.
        args.putString("actionField", "Wishlist");
        NavigationHelper.openProductDetails(mActivity, productId, imageUrl, entry.getName(), entry.getBrand(),
                cOption.getPrice(), args);

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sets items.
     *
     * @param items the items
     */
    public void setItems(ArrayList<MenuEntry> items) {
        // Replaces the whole list and redraws every row, unlike the two-argument setItems, which
        // reports an inserted range.
        menuItems = items;
        notifyDataSetChanged();
    }

    private Option findSelectedOption(MenuEntry entry) {
        // If the entry has no options this default Option is the one returned, filled with the
        // entry-level values below.
        Option option = new Option();
        int size = entry.getOptions().size();
        for (int i = 0; i < size; i++) {
            // The first option whose selected flag is set is returned at once.
            option = new Option(entry.getOptions().get(i));
            if (option.isSelected()) {
                return option;
            }
        }

        // No option is selected: the last option built gets a label only when there is exactly one
        // option, otherwise an empty label. It then takes the entry's price, original price and,
        // in its image-URL field, the entry's discount.
        if (entry.getOptions().size() == 1) {
            option.setLabel(entry.getOptions().get(0).getLabel().toString());
        } else {
            option.setLabel("");
        }
        option.setPrice(entry.getPrice());
        option.setOriginalPrice(entry.getOriginalPrice());
        option.setImageUrl(entry.getDiscount());
        return option;
    }

    private void showShortListMenu(View v, final MenuEntry entry) {
        // Created on first use from the short-list menu strings and reused for every later row.
        if (popupMenu == null) {
            popupMenu = new CartPopupMenu(mActivity, mActivity.getResources().getStringArray(R.array.short_list_popup_menu_items));

        }
        // The popup is tagged with the entry so it belongs to the row that opened it.
        popupMenu.setTag(entry);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any open popup is dismissed before the tapped choice is handled.
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                TextView tv = (TextView) v;
                // The tapped text is matched against the menu strings: the first raises event 3
                // and the second raises event 4, each with the tapped view's tag as the entry. Any
                // other text raises nothing.
                if (tv.getText().equals(mActivity.getResources().getStringArray(R.array.short_list_popup_menu_items)[0])) {
                    mListener.onIndexedEvent(3, (MenuEntry) v.getTag());
                } else if (tv.getText().equals(mActivity.getResources().getStringArray(R.array.short_list_popup_menu_items)[1])) {
                    mListener.onIndexedEvent(4, (MenuEntry) v.getTag());
                }
            }
        };
        popupMenu.show(v, listener);
    }
}
