/*
 * A ListView adapter for the rows a user picks for return. getView creates or reuses a row and its
 * ViewHolder, and bindView fills in product details, the return-reason summary, the image and the
 * express or freebie state. The adapter is the click listener for every row: reason taps go to
 * OnReasonSelectedListener, while checkbox and row taps call toggleSelection. toggleSelection
 * changes the items' selected flags and selectedCount in place and then refreshes the count label
 * and every row. The item list is held by reference, so selection changes and typed reason
 * comments are made on the same list that getItems returns.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.TagAlt;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the list of products to be returned
 */
public class ReturnItemsAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference from the constructor or setItems. bindView, toggleSelection and the
     * comment watcher all write into these same objects.
     */
    private ArrayList<CartItemDetails> items;
    private LayoutInflater inflater;
    private Context context;
    private TagAlt host;
    private HashMap<String, Integer> indexMap = new HashMap<>();
    private HashMap<String, Integer> selectionMap = new HashMap<>();
    private OnReasonSelectedListener listener;
    /**
     * updateSelectedCount writes to this view without a null check, so it must be set before the
     * first checkbox or row tap.
     */
    private CustomFontTextView selectedCountView;
    /**
     * Starts at the value passed to the constructor. toggleSelection raises it by one on a select
     * and lowers it on a deselect, never below zero.
     */
    private int selectedCount = 0;
    /**
     * Created once from the context in the constructor and reused for every product image load.
     */
    private GlideRequestManager imageRequest;

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Sets the number without refreshing the label; the label changes on the next toggle.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Notified when the return reason of an item is to be chosen
     */
    public interface OnReasonSelectedListener {
        void onReasonSelected(CartItemDetails item, int position);
    }

    public ReturnItemsAdapter(Context context, TagAlt host, ArrayList<CartItemDetails> items,
                              int selectedCount) {

        this.context = context;
        this.items = items;
        this.host = host;
        this.selectedCount = selectedCount;
        inflater = LayoutInflater.from(context);
        imageRequest = ImageLoader2.requestManager(this.context);
    }

    public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return (null != items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (null != items) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.row_return_item_layout, null);
            holder.brandText = (TextView) vi.findViewById(R.id.txtv_cart_brand);
            holder.productNameText = (CustomFontTextView) vi.findViewById(R.id.txtv_product_name);
            holder.sizeLayout = vi.findViewById(R.id.size_layout);
            holder.sizeText = (TextView) vi.findViewById(R.id.txtv_product_size);
            holder.baseLayout = (LinearLayout) vi.findViewById(R.id.base_layout);
            holder.returnProductLayout = (LinearLayout) vi.findViewById(R.id.return_product_layout);
            holder.quantityLayout = vi.findViewById(R.id.quantity_layout);
            holder.quantityText = (TextView) vi.findViewById(R.id.txtv_cart_quantity);
            holder.priceText = (TextView) vi.findViewById(R.id.txtv_price_single);
            holder.productImage = (ImageView) vi.findViewById(R.id.img_product_cart);
            holder.reasonForReturnLayout = vi.findViewById(R.id.reason_for_return_layout);
            holder.disableLayout = vi.findViewById(R.id.disable_layout);
            holder.selectedCheckBox = (CheckBox) vi.findViewById(R.id.selected_product_chk_box);
            holder.otherReasonEdit = (FloatLabelEditText) vi.findViewById(R.id.edt_other_reason);
            holder.disableText = (TextView)vi.findViewById(R.id.disable_txt_view_invisible);
            holder.mainContentLayout = vi.findViewById(R.id.main_content_layout);
            holder.freebieHeader = (CustomFontTextView) vi.findViewById(R.id.freebie_header);
            holder.changeButton = (CustomFontTextView) vi.findViewById(R.id.change_btn);
            holder.otherReasonDivider = vi.findViewById(R.id.other_reason_divider);
            holder.reasonLayoutDivider = vi.findViewById(R.id.reason_layout_divider);
            holder.rightArrow = (ImageView)vi.findViewById(R.id.right_arrow);
            holder.reasonText = (CustomFontTextView) vi.findViewById(R.id.reason_text);
            holder.reasonSelectionLayout = (RelativeLayout) vi.findViewById(R.id.reason_selection_layout);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Runs for new and recycled rows alike, so it must reset every visibility, tag and state
        // that any item can change.
        bindView(holder, position);
        return vi;
    }

    /**
     * Bind data to views
     */
    private void bindView(ViewHolder holder, final int position) {
        final CartItemDetails item = items.get(position);
        // Each clickable view routes to this adapter's onClick, which switches on the view id and
        // reads the position from the view's tag.
        holder.reasonSelectionLayout.setOnClickListener(this);
        holder.changeButton.setOnClickListener(this);
        holder.selectedCheckBox.setOnClickListener(this);
        holder.brandText.setText(item.getBrand());
        holder.returnProductLayout.setOnClickListener(this);
        holder.returnProductLayout.setClickable(true);
        // This layout's tag is the row's checkbox, not a position, so onClick can check whether
        // the checkbox is enabled and toggle through it.
        holder.returnProductLayout.setTag(holder.selectedCheckBox);
        SpannableStringBuilder brandBuilder = new SpannableStringBuilder(item.getBrand());
        brandBuilder.setSpan(new CustomTypefaceSpan(2),
                0, brandBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString productNameBuilder = new SpannableString(item.getName());
        holder.productNameText.setText(productNameBuilder);
        holder.brandText.setText(brandBuilder);
        if (!StringHelper.isBlank(item.getSize())) {
            holder.sizeText.setText(item.getSize());
        } else {
            // A blank size is shown as "Free".
            holder.sizeText.setText("Free");
        }
        holder.quantityText.setText(item.getQuantity());
        holder.priceText.setText("Rs. " + item.getPrice());
        holder.selectedCheckBox.setChecked(item.isSelected());
        // The tags are rewritten on every bind, so a recycled row reports the position it now
        // shows.
        holder.selectedCheckBox.setTag(position);
        holder.reasonSelectionLayout.setTag(position);
        holder.changeButton.setTag(position);
        // The reason section shows only for selected non-freebie items. Hidden rows get extra
        // bottom padding in place of that section.
        if (item.isSelected() && !item.isFreebie()) {
            holder.reasonForReturnLayout.setVisibility(View.VISIBLE);
            holder.mainContentLayout.setPadding(0,
                    (int) context.getResources().getDimension(
                            R.dimen.card_margin_16),
                    0, 0);
        } else {
            holder.reasonForReturnLayout.setVisibility(View.GONE);
            holder.mainContentLayout.setPadding(0,
                    (int) context.getResources().getDimension(
                            R.dimen.card_margin_16),
                    0,
                    (int) context.getResources().getDimension(
                            R.dimen.row_return_padding_bottom));
        }

        // The prompt comes first; any chosen reason label is appended after it on a new line.
        SpannableStringBuilder builder = new SpannableStringBuilder("Select Reason for Return");
        builder.setSpan(new CustomTypefaceSpan(0),
                0, builder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_33)), 0,
                builder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // A primary reason with code "RNL" (any case) shows the free-text reason field and the
        // change button. Otherwise a secondary reason's label is preferred over the primary's, and
        // with neither reason only the prompt and the arrow are shown.
        if (item.getPrimaryReason() != null && item.getPrimaryReason().getCode().equalsIgnoreCase("RNL")) {
            holder.otherReasonEdit.setVisibility(View.VISIBLE);
            holder.otherReasonDivider.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.changeButton.setVisibility(View.VISIBLE);
            // The leading newline puts the label on its own line. The label gets typeface style 3,
            // colour text_color_66 and the text_size_14 dimension, which is converted to an int
            // before it is applied.
            SpannableString colorBuilder = new SpannableString("\n" + item.getPrimaryReason().getLabel());
            colorBuilder.setSpan(new CustomTypefaceSpan(3),
                    0, colorBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66));
            colorBuilder.setSpan(fcs, 0, colorBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            AbsoluteSizeSpan sizeSpanning = new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_14));
            colorBuilder.setSpan(sizeSpanning, 0, colorBuilder.length(), 0);

            builder.append(colorBuilder);
            holder.reasonText.setText(builder);
            // A new watcher is attached on each bind and captures this bind's position. Text typed
            // into a recycled field is written to the item it currently shows, and the field is
            // then filled with that item's own typed reason.
            holder.otherReasonEdit.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ((CartItemDetails) getItem(position)).setReasonComment(s.toString());
                }
            });
            holder.otherReasonEdit.setText(item.getReasonComment());
        } else {
            holder.otherReasonEdit.setVisibility(View.GONE);
            if (item.getSecondaryReason() != null) {
                holder.otherReasonDivider.setVisibility(View.GONE);
                holder.otherReasonEdit.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.GONE);
                holder.changeButton.setVisibility(View.VISIBLE);
                SpannableString colorBuilder = new SpannableString("\n" + item.getSecondaryReason().getLabel());
                colorBuilder.setSpan(new CustomTypefaceSpan(3),
                        0, colorBuilder.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66));
                colorBuilder.setSpan(fcs, 0, colorBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                AbsoluteSizeSpan sizeSpanning = new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_14));
                colorBuilder.setSpan(sizeSpanning, 0, colorBuilder.length(), 0);

                builder.append(colorBuilder);

                holder.reasonText.setText(builder);
            } else if (item.getPrimaryReason() != null) {
                holder.otherReasonDivider.setVisibility(View.GONE);
                holder.otherReasonEdit.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.GONE);
                holder.changeButton.setVisibility(View.VISIBLE);
                SpannableString colorBuilder = new SpannableString("\n" + item.getPrimaryReason().getLabel());
                colorBuilder.setSpan(new CustomTypefaceSpan(3),
                        0, colorBuilder.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66));
                colorBuilder.setSpan(fcs, 0, colorBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                AbsoluteSizeSpan sizeSpanning = new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_14));
                colorBuilder.setSpan(sizeSpanning, 0, colorBuilder.length(), 0);

                builder.append(colorBuilder);

                holder.reasonText.setText(builder);

            } else {
                holder.otherReasonDivider.setVisibility(View.GONE);
                holder.otherReasonEdit.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.changeButton.setVisibility(View.GONE);

                holder.reasonText.setText(builder);
            }
        }

        // Express rows show their getBrand2 text over the disable layout and turn off the
        // checkbox. A disabled checkbox also makes onClick ignore taps on the whole row.
        if (item.isExpress()) {
            holder.disableText.setText(item.getBrand2());
            holder.disableText.setVisibility(View.VISIBLE);
            holder.disableLayout.setVisibility(View.VISIBLE);
            holder.mainContentLayout.setClickable(false);
            holder.mainContentLayout.setEnabled(false);
            holder.mainContentLayout.setActivated(false);
            holder.selectedCheckBox.setClickable(false);
            holder.selectedCheckBox.setEnabled(false);
            if (item.isFreebie()) {
                // The same background tint that the freebie block below sets.
                holder.baseLayout.setBackgroundColor(Color.parseColor("#FFFEF1"));
                holder.freebieHeader.setVisibility(View.VISIBLE);
            }  else {
                holder.baseLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.disableLayout.setVisibility(View.GONE);
                holder.freebieHeader.setVisibility(View.GONE);
            }
        } else {
            holder.disableLayout.setVisibility(View.GONE);
            holder.disableText.setVisibility(View.GONE);
            holder.mainContentLayout.setClickable(true);
            holder.mainContentLayout.setEnabled(true);
            holder.mainContentLayout.setActivated(true);
            holder.selectedCheckBox.setClickable(true);
            holder.selectedCheckBox.setEnabled(true);
            holder.baseLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // When the URL is blank, no load is started and the recycled ImageView is cleared.
        if (!StringHelper.isBlank(item.getImageUrl())) {
            loadProductImage(item.getImageUrl(), holder.productImage, true);
        } else {
            holder.productImage.setImageDrawable(null);
        }

        if (item.isFreebie()) {
            holder.baseLayout.setBackgroundColor(Color.parseColor("#FFFEF1"));
            holder.freebieHeader.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the checkbox's space, so freebie rows stay aligned with the other
            // rows.
            holder.selectedCheckBox.setVisibility(View.INVISIBLE);
            holder.disableLayout.setVisibility(View.VISIBLE);
        } else {
            holder.freebieHeader.setVisibility(View.GONE);
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
            holder.disableLayout.setVisibility(View.GONE);
        }
    }

    public void setSelectedCountView(CustomFontTextView view) {
        this.selectedCountView = view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_btn:
            case R.id.reason_selection_layout:
                if (null != listener) {
                    // The tag is unboxed to the position that was current when the row was last
                    // bound.
                    int index = (int) view.getTag();
                    listener.onReasonSelected(items.get(index), index);
                }
                break;

            case R.id.selected_product_chk_box:
                toggleSelection(view);
                break;

            // A row tap toggles only when the checkbox is enabled, so express rows cannot be
            // selected by tapping the row.
            case R.id.return_product_layout:
                CheckBox rowCheckBox = (CheckBox) view.getTag();
                if (rowCheckBox.isEnabled()) {
                    toggleSelection(rowCheckBox);
                }
                break;

        }
    }

    /** Shows the selected item count **/
    public void updateSelectedCount(int count) {
        // A count of 2 shows "Selected items: 2".
        String str = "Selected items: " + String.valueOf(count);
        selectedCountView.setText(str);
    }

    /** Decrements the selected item count, not below zero **/
    private void decrementSelectedCount() {
        if (selectedCount > 0) {
            selectedCount--;
        }
    }

    /** Toggle selection of item **/
    private void toggleSelection(View view) {
        // The tapped item's state is read before the loop below clears it, so the toggle flips it.
        boolean wasSelected = items.get((int) view.getTag()).isSelected();
        /** When the flag is set, deselect all products first **/
        if (AppHelper.isExchangeEnabled(context)) {
            for (CartItemDetails item : items) {
                item.setSelected(false);
                decrementSelectedCount();
            }
        }

        ((CheckBox) view).isChecked();
        final CartItemDetails item = items.get((int) view.getTag());
        item.setSelected(!wasSelected);

        AppHelper.isExchangeEnabled(context);
        // The count follows the toggled item: it rises on select and falls on deselect.
        if (item.isSelected()) {
            selectedCount++;
        } else {
            decrementSelectedCount();
        }
        updateSelectedCount(this.selectedCount);

        // Writes the same item object back to its index. notifyDataSetChanged then rebinds every
        // row so their checkboxes show any items the loop cleared.
        items.set((int) view.getTag(), item);
        notifyDataSetChanged();

    }

    public void setIndexMap(HashMap<String, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    public ArrayList<CartItemDetails> getItems() {
        return items;
    }

    /**
     * Replaces the list reference and refreshes all rows; selectedCount is not recomputed from the
     * new list.
     */
    public void setItems(ArrayList<CartItemDetails> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views in the row's tag so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        public TextView brandText;
        public CustomFontTextView productNameText;
        public View sizeLayout;
        public TextView sizeText;
        public LinearLayout baseLayout;
        public LinearLayout returnProductLayout;
        public View quantityLayout;
        public TextView quantityText;
        public TextView priceText;
        public ImageView productImage;
        public View reasonForReturnLayout;
        public View disableLayout;
        public TextView disableText;
        public CheckBox selectedCheckBox;
        public FloatLabelEditText otherReasonEdit;
        public View mainContentLayout;
        public CustomFontTextView freebieHeader;
        public CustomFontTextView changeButton;
        public View otherReasonDivider;
        public View reasonLayoutDivider;
        public ImageView rightArrow;
        public CustomFontTextView reasonText;
        public RelativeLayout reasonSelectionLayout;
    }

    /**
     * Helper method to load images with glide
     */
    private void loadProductImage(String imageUrl, ImageView imageView, boolean fitCenter) {
        if (fitCenter) {
            ImageLoader2.load(
                    imageRequest, imageView, imageUrl);
        } else {
            ImageLoader2.loadWithoutPlaceholder(
                    imageRequest, imageView, imageUrl);
        }
    }
}
