/*
 * Base RecyclerView adapter for horizontal product strips. It holds the item list, creates holders
 * from horizontal_list_item, and builds styled price text. The adapter registers itself as its own
 * ItemCallback in the constructor, so a subclass receives item clicks and add-to-cart clicks
 * unless setListener replaces it. Subclasses supply onBindViewHolder and the callback methods.
 * Each ItemViewHolder sizes its views from the screen width and pads itself by its position.
 */
package com.valvavo.android.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public abstract class HorizontalListAdapter<DATA> extends RecyclerView.Adapter implements ItemCallback<DATA> {
    /**
     * May be null, in which case getItemCount reports 0.
     */
    protected ArrayList<DATA> data;
    protected Context context;
    /**
     * Handed to each new holder, so replacing it affects only holders created afterwards.
     */
    private ItemCallback<DATA> listener;

    public void setListener(ItemCallback<DATA> itemCallback) {
        listener = itemCallback;
    }


    public @Override
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HorizontalListAdapter(Context context, ArrayList<DATA> data) {
        this.context = context;
        this.data = data;
        // Registers the adapter itself as the click target before any holder exists.
        setListener(this);
    }

    /**
     * With notify false, the caller must refresh the RecyclerView itself.
     */
    public void setData(ArrayList<DATA> data, boolean notify) {
        this.data = data;
        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike setData, this never notifies observers.
     */
    public void setItems(ArrayList<DATA> items) {
        this.data = items;
    }


    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The holder stores the item count from the moment it is created, and applyPadding later
        // uses that count to find the last position.
        return new ItemViewHolder(getItemCount(), context, LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, parent, false), listener);
    }

    protected void bindPrices(TextView view, String retailPrice, String specialPrice, String discountLabel) {
        // Large screens use the text_size_12 dimension for the whole text view.
        if (Valvavo.isLargeScreen) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_12));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("");

        // A single price is shown when either price is blank or both are equal; for example,
        // retail 999 with a blank special price gives just Rs.999 in text_color_22.
        if (StringHelper.isBlank(specialPrice) ||
                StringHelper.isBlank(retailPrice) ||
                specialPrice.equals(retailPrice)) {
            // A missing retail price leaves the view empty even when a special price exists.
            if (StringHelper.isBlank(retailPrice)) {
                view.setText(builder);
                return;
            }
            String priceString = "Rs." + retailPrice;
            SpannableString price = new SpannableString(priceString);
            price.setSpan(new CustomTypefaceSpan(2), 0, priceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            price.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_22)), 0, priceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            price.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_13)), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(price);
            view.setText(builder);
            return;
        }
        // Two prices: for example, retail 999, special 799 and label 20% off give Rs.799, a line
        // break, a struck-through Rs.999 in text_color_99, two spaces, and then the label in red.
        String retailPriceString = "Rs." + retailPrice;
        String specialPriceString = "Rs." + specialPrice;
        SpannableString retailPriceSpan = new SpannableString(retailPriceString);
        retailPriceSpan.setSpan(new StrikethroughSpan(), 0, retailPriceString.length(), 0);
        retailPriceSpan.setSpan(new CustomTypefaceSpan(3), 0, retailPriceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        retailPriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_99)), 0, retailPriceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString specialPriceSpan = new SpannableString(specialPriceString);
        specialPriceSpan.setSpan(new CustomTypefaceSpan(0), 0, specialPriceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        specialPriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_33)), 0, specialPriceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        specialPriceSpan.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_13)), 0, specialPriceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(specialPriceSpan).append("\n").append(retailPriceSpan);
        if (!StringHelper.isBlank(discountLabel)) {
            SpannableString discountSpan = new SpannableString(discountLabel);
            discountSpan.setSpan(new CustomTypefaceSpan(3), 0, discountLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            discountSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, discountLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append("  ").append(discountSpan);
        }
        view.setText(builder);
    }

    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CustomFontTextView brandNameView, priceView;
        public CustomFontButton addToCartButton;
        private Context context;
        private ItemCallback listener;
        /**
         * itemCount is the data size at creation and is read only by applyPadding.
         */
        private boolean hasFixedWidth = false;
        private int itemCount;
        /**
         * This field hides the inherited itemView; both refer to the view passed to the
         * constructor.
         */
        private View itemView;

        public ItemViewHolder(int itemCount, Context context, View view, ItemCallback callback) {
            super(view);
            bind(itemCount, context, view, callback, false);
        }

        public ItemViewHolder(int itemCount, Context context, View view, ItemCallback callback, boolean fixedWidth) {
            super(view);
            bind(itemCount, context, view, callback, fixedWidth);
        }

        /**
         * Looks up four child views, so the layout must contain imgItemPic, txtBrandName, price
         * and btn_add_to_cart, or the later layout-param and listener calls fail.
         */
        public void bind(int itemCount, Context context, View view, ItemCallback callback, boolean fixedWidth) {
            itemView = view;
            this.itemCount = itemCount;
            this.context = context;
            imageView = (ImageView) view.findViewById(R.id.imgItemPic);
            brandNameView = (CustomFontTextView) view.findViewById(R.id.txtBrandName);
            priceView = (CustomFontTextView) view.findViewById(R.id.price);
            addToCartButton = (CustomFontButton) view.findViewById(R.id.btn_add_to_cart);
            if (!fixedWidth) {
                int imageWidth = (int) this.context.getResources().getDimension(R.dimen.home_page_margins);
                // Width is 31% of the screen width minus four margins; for example, screen 1080
                // and margin 16 give (1080 - 64) * 0.31 = 314.96, so 314 px is used for the brand
                // line and the image.
                float width = ((NavigationHelper.getScreenWidth(this.context)) - (4 * imageWidth)) * 0.31f;

                brandNameView.getLayoutParams().width = (int) width;

                imageWidth = (int) (width);
                ViewGroup.LayoutParams iLayoutParams = imageView.getLayoutParams();
                iLayoutParams.width = imageWidth;
                // Height uses the untruncated width, so 314.96 * 1.44 = 453.5 becomes 453.
                iLayoutParams.height = (int) (width * 1.44);

            }
            this.listener = callback;

            // The image click forwards the image's own tag, which subclasses set to the bound
            // item.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ItemViewHolder.this.listener != null) {
                        Object tag = view.getTag();
                        ItemViewHolder.this.listener.onItemClicked(tag);
                    }
                }
            });
            // With fixed width, the brand name also opens the item, reusing the image's tag.
            if (fixedWidth) {
                brandNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ItemViewHolder.this.listener != null) {
                            Object tag = imageView.getTag();
                            ItemViewHolder.this.listener.onItemClicked(tag);
                        }
                    }
                });

            }
            // The button forwards its own tag rather than the image's, so a subclass that shows
            // the button must tag it as well.
            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ItemViewHolder.this.listener != null) {
                        Object tag = view.getTag();
                        ItemViewHolder.this.listener.onMoveToCart(tag);
                    }

                }
            });
        }

        /**
         * Every item gets the left padding returned by NavigationHelper.dpToPx for 8, and only
         * position itemCount - 1 also gets right padding. With 5 items, position 4 is padded on
         * both sides, and a single item at position 0 is also padded on both sides.
         */
        public void applyPadding(int pos) {
            // apply padding
            int padding = NavigationHelper.dpToPx(context, 8);
            if (pos == 0) {
                if (pos == itemCount - 1) {
                    itemView.setPadding(padding, 0, padding, 0);
                } else {
                    itemView.setPadding(padding, 0, 0, 0);
                }
            } else {
                if (pos == itemCount - 1) {
                    itemView.setPadding(padding, 0, padding, 0);
                } else {
                    itemView.setPadding(padding, 0, 0, 0);
                }
            }

        }
    }
}
