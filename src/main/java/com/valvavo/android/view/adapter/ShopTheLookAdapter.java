/*
 * Binds Product2 items to cards in a list view, each showing an image, a brand and model title,
 * prices, a size picker and a checkbox. getView chooses the option to display through
 * findAvailableSize, fills prices and the size label from it, and sets the checkbox from
 * selectionLocked and stock. A product with one option that is in stock also sends action code 3
 * while binding unless ignoreSelection or selectionLocked is set. Card taps log an analytics event
 * and open product details through openProduct.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ShopTheLookActivity;

import java.util.ArrayList;

/**
 * Rows report size taps and checkbox changes to the host through onItemAction, so the activity
 * must be a ShopTheLookActivity.
 */
public class ShopTheLookAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Product2> items;
    private LayoutInflater inflater;
    /**
     * Holds the catalog image size from AppHelper, which withImageNameReplaced substitutes into
     * each image URL.
     */
    private String userToken;
    /**
     * One request manager is created here and reused for every row's image load.
     */
    private GlideRequestManager imageLoader;
    /**
     * selectionLocked unchecks every checkbox and blocks the automatic code 3; ignoreSelection
     * blocks only that automatic code 3 and is cleared by any checkbox change.
     */
    public boolean selectionLocked, ignoreSelection;

    public ArrayList<Product2> getItems() {
        return this.items;
    }

    /**
     * Only stores the flag; it takes effect on the next bind.
     */
    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    public void setIgnoreSelection(boolean ignoreSelection) {
        this.ignoreSelection = ignoreSelection;
    }

    public ShopTheLookAdapter(Activity activity, ArrayList<Product2> items) {
        super();
        this.activity = activity;
        this.items = items;
        this.setItems(items);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userToken = AppHelper.getCatalogImageSize(this.activity);
        imageLoader = ImageLoader2.requestManager(this.activity);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopLookViewHolder viewHolder;
        View view = convertView;
        // The item is read on each bind, so listeners created below capture this bind's position
        // and product.
        final Product2 item = getItems().get(position);


        if (convertView == null) {
            viewHolder = new ShopLookViewHolder();

            view = inflater.inflate(R.layout.shop_the_look_adapter, null);
            viewHolder.cardView = (CardView) view.findViewById(R.id.card_shop_the_look);
            viewHolder.productImage = (ImageView) view.findViewById(R.id.img_product);
            viewHolder.brandText = (CustomFontTextView) view.findViewById(R.id.txtv_brand);
            viewHolder.priceText = (CustomFontTextView) view.findViewById(R.id.txtv_price);
            viewHolder.stashedPriceText = (CustomFontTextView) view.findViewById(R.id.txt_stashed_price);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_subsku);
            viewHolder.sizeLayout = (RelativeLayout) view.findViewById(R.id.size_layout);
            viewHolder.sizeText = (CustomFontTextView) view.findViewById(R.id.btn_size_temp);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ShopLookViewHolder) view.getTag();
        }
        // The card's tag is set on every bind, so on a recycled view a card tap opens the product
        // now shown.
        viewHolder.cardView.setTag(item);

        // The first label's text is the image name: it becomes the image view's tag and, with
        // userToken substituted, the loaded URL.
        viewHolder.productImage.setTag(item.getLabels().get(0).getText());
        loadImage(AppHelper.withImageNameReplaced(item.getLabels().get(0).getText(), userToken),
                viewHolder.productImage);
        // getDiscount and getModel get two different CustomTypefaceSpan styles and are joined with
        // a space into one title.
        SpannableStringBuilder spId = new SpannableStringBuilder(item.getDiscount());
        spId.setSpan(new CustomTypefaceSpan(0), 0, spId.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString title = new SpannableString(item.getModel());
        title.setSpan(new CustomTypefaceSpan(3), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        viewHolder.brandText.setText(spId.append(" ").append(title));

        // size selection
        viewHolder.sizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopTheLookActivity) activity)
                        .onItemAction(0, position);
            }
        });
        // size selection
        viewHolder.sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopTheLookActivity) activity)
                        .onItemAction(0, position);
            }
        });


        // Products with no options skip the price, size and checkbox setup entirely.
        if (item.getOptions() != null && item.getOptions().size() > 0) {
            Option selectedOption = findAvailableSize(item);

            if (selectedOption != null) {
                // set price
                if (!StringHelper.isBlank(selectedOption.getOriginalPrice()) && Integer
                        .parseInt(selectedOption.getOriginalPrice()) > 0) {
                    viewHolder.stashedPriceText.setVisibility(View.VISIBLE);
                    viewHolder.stashedPriceText.setText("Rs. " + selectedOption.getPriceAsInt());
                    viewHolder.stashedPriceText.setPaintFlags(
                            viewHolder.stashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.priceText
                            .setText("Rs. " + selectedOption.getOriginalPriceAsInt());
                } else {
                    viewHolder.priceText.setText("Rs. " + selectedOption.getPriceAsInt());
                    // Hiding the struck text keeps a recycled row from showing a previous
                    // product's old price.
                    viewHolder.stashedPriceText.setVisibility(View.GONE);
                }
                //set size text
                if (item.getOptions().size() == 1) {
                    viewHolder.sizeText.setText(item.getOptions().get(0).getLabel());
                    // This check runs on every bind of the row, so scrolling it back into view can
                    // send code 3 again.
                    if (!ignoreSelection && !selectionLocked && item.isInStock()) {
                        ((ShopTheLookActivity) activity)
                                .onItemAction(3, position);
                    }
                } else if (StringHelper.isBlank(selectedOption.getLabel())) {
                    viewHolder.sizeText.setText(activity.getResources().getString(R.string.size));
                } else {
                    viewHolder.sizeText.setText(activity.getString(R.string.size_colon) + selectedOption.getLabel());
                }

                // The old listener is removed first so the programmatic setChecked below does not
                // send code 3 or 4, possibly for the position a recycled row held before.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                // The box is checked only when selection is not locked and the product is in
                // stock.
                if (selectionLocked || !item.isInStock()) {
                    viewHolder.checkBox.setChecked(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                }
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any user toggle clears ignoreSelection, so later binds of a
                        // single-option, in-stock row send code 3 again.
                        ignoreSelection = false;
                        // Checking sends code 3, the same code the single-option path sends;
                        // unchecking sends code 4.
                        if (isChecked) {
                            ((ShopTheLookActivity) activity).onItemAction(
                                    3, position);
                        } else {
                            ((ShopTheLookActivity) activity).onItemAction(
                                    4, position);
                        }
                    }
                });
            }
        }
        // set listener
        viewHolder.productId = item.getId();
        // The product is read from the card's tag at click time rather than captured, so the tap
        // opens whatever the card shows at that moment.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product2 item = (Product2) v.getTag();
                // Logs category "ShopLook" and action "PDV" with the product id as the label.
                AnalyticsTracker.trackEvent(null, "ShopLook", "PDV", item.getId(), null);
                openProduct(item);

            }
        });
        return view;
    }

    /**
     * Builds the extras for product details, with the source marked as ShopTheLookActivity and the
     * product id prefixed with "SKU:".
     */
    private void openProduct(Product2 item) {
        Bundle bundle = new Bundle();
        bundle.putString("source_activity", "ShopTheLookActivity");
        bundle.putString("extra_source_activity", "SKU:" + item.getId());
        bundle.putBoolean("is_from_shop_the_look", false);
        bundle.putString("actionField", "Shop the look");

        // The first label's text is passed as the image name, along with model, discount and price
        // text.
        NavigationHelper.openProductDetails(activity, item.getId(),
                item.getLabels().get(0).getText(),
                item.getModel(),
                item.getDiscount(),
                item.getPriceText(),
                bundle
        );
    }

    private void loadImage(String url, ImageView productImage) {
        ImageLoader2.load(imageLoader, productImage, url);
    }

    /**
     * Returns the first option whose isSelected is true, each one built with new Option(option).
     * If none is selected, the object built from the last option gets an empty label, the
     * product's getPriceText as price and getSizeGuide as original price. For three options with
     * none selected, the third is returned with a blank label, so a multi-option row shows the
     * size placeholder.
     */
    private Option findAvailableSize(Product2 item) {
        // This starting value is returned only when there are no options, which getView never
        // passes in.
        Option selectedOption = new Option();
        for (int index = 0; index < item.getOptions().size(); index++) {
            selectedOption = new Option(item.getOptions().get(index));
            if (selectedOption.isSelected()) {
                return selectedOption;
            }
        }

        // none selected: fall back to the product's values
        selectedOption.setLabel("");
        selectedOption.setPrice(item.getPriceText());
        selectedOption.setOriginalPrice(item.getSizeGuide());
        return selectedOption;
    }

    /**
     * Only reassigns the list; it does not refresh the view.
     */
    public void setItems(ArrayList<Product2> items) {
        this.items = items;
    }

    /**
     * Child views of one card, kept as the row's tag; productId is rewritten on each bind.
     */
    public class ShopLookViewHolder {

        public String productId;
        public TextView brandText, priceText, sizeText, stashedPriceText;
        public ImageView productImage;
        public CheckBox checkBox;
        public RelativeLayout sizeLayout;
        private CardView cardView;
    }
}
