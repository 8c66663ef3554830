/*
 * Backs a list of order items offered for exchange: it binds each OrderItem2 into a recycled row
 * and turns clicks on that row into changes on the item. getView inflates or reuses a row and
 * passes it to bindView. bindView tags the row's clickable views with the item's position, so the
 * one onClick method can find the item again. A selection toggle flips the item's flag, adjusts
 * the counter text held in the activity and refreshes every row. A size click opens a
 * single-choice dialog, and a reason click goes to the registered OnChangeClickListener.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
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
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ExchangeLineItem;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.ExchangeInitiateActivity;
import com.valvavo.android.view.activity.callbacks.TagAlt;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.android.view.widget.FloatLabelSpinnerText;

import java.util.ArrayList;

/**
 * The adapter is itself the click listener for every row. onClick dispatches on the clicked view's
 * id and reads the position tag that bindView put on that view.
 */
public class ExchangeItemAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Backing list, which may be null; getCount then reports 0 rows and getItem returns null.
     * Selection toggles and the other-reason text watcher change these items in place.
     */
    private ArrayList<OrderItem2> items;
    /**
     * Counter view found in the activity when the adapter is built. Its text, "Selected items :
     * N", is the only place the running selection count is kept.
     */
    private CustomFontTextView selectedItemsCounter;
    private LayoutInflater inflater;
    private Context context;
    private GlideRequestManager imageLoader;
    private CheckBox selectedCheckBox;
    private TagAlt exchangeListener;
    /**
     * Replaced by a new ChoiceAdapter each time a size dialog is opened.
     */
    private ChoiceAdapter<ExchangeLineItem> sizeAdapter;
    /**
     * Clicks on the change button or the reason layout do nothing while this is unset.
     */
    private OnChangeClickListener changeListener;

    public CustomFontTextView getSelectedItemsCounter() {
        return selectedItemsCounter;
    }

    public void setChangeListener(OnChangeClickListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Receives the clicked item and its index in the items list, read from the position tag of the
     * clicked view.
     */
    public interface OnChangeClickListener {
        void onChangeClick(OrderItem2 item, int listPos);
    }

    /**
     * The context must be an ExchangeInitiateActivity, or the cast throws. Its layout must contain
     * selected_items_counter, because every later count update writes to that view.
     */
    public ExchangeItemAdapter(Context context, TagAlt exchangeListener, ArrayList<OrderItem2> item) {
        this.context = context;
        items = item;
        this.exchangeListener = exchangeListener;
        inflater = LayoutInflater.from(context);
        selectedItemsCounter = (CustomFontTextView) ((ExchangeInitiateActivity) this.context).findViewById(R.id.selected_items_counter);
        imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check; a position outside the list throws from ArrayList.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Holder pattern: a fresh row has all its child views looked up once and stored as the
        // row's tag. A recycled row gets its holder back from the tag, and bindView then rewrites
        // its state for the new position.
        ViewHolder holder;
        View returnView;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row is not attached here; the ListView attaches
            // the returned view itself.
            returnView = inflater.inflate(R.layout.row_exchange_item_layout, null);
            holder.brandText = (TextView) returnView.findViewById(R.id.txtv_cart_brand);
            holder.sizeLayout = returnView.findViewById(R.id.size_layout);
            holder.sizeText = (TextView) returnView.findViewById(R.id.txtv_product_size);
            holder.colorLayout = returnView.findViewById(R.id.color_layout);
            holder.colorText = (TextView) returnView.findViewById(R.id.txtv_product_color);
            holder.quantityLayout = returnView.findViewById(R.id.quantity_layout);
            holder.quantityText = (TextView) returnView.findViewById(R.id.txtv_cart_quantity);
            holder.priceText = (TextView) returnView.findViewById(R.id.txtv_price_single);
            holder.productImage = (ImageView) returnView.findViewById(R.id.img_product_cart);
            holder.reasonForReturnLayout = returnView.findViewById(R.id.reason_for_return_layout);
            holder.sizeSelectionLayout = (LinearLayout) returnView.findViewById(R.id.spinner_size_selection_layout);
            holder.sizeSpinner = (FloatLabelSpinnerText) returnView.findViewById(R.id.spinner_select_size);
            holder.disableLayout = returnView.findViewById(R.id.disable_layout);
            holder.selectCheckBox = (CheckBox) returnView.findViewById(R.id.selected_product_chk_box);
            // This keeps the checkbox of the most recently inflated row. A click on the
            // return_product_layout toggles the item of the checkbox tagged on that layout.
            selectedCheckBox = holder.selectCheckBox;
            holder.otherReasonEdit = (FloatLabelEditText) returnView.findViewById(R.id.edt_other_reason);
            holder.disableText = (TextView) returnView.findViewById(R.id.disable_txt_view);
            holder.disableTextInvisible = (TextView) returnView.findViewById(R.id.disable_txt_view_invisible);
            holder.mainContentLayout = returnView.findViewById(R.id.main_content_layout);
            holder.changeButton = (CustomFontTextView) returnView.findViewById(R.id.change_btn);
            holder.otherReasonDivider = returnView.findViewById(R.id.other_reason_divider);
            holder.reasonLayoutDivider = returnView.findViewById(R.id.reason_layout_divider);
            holder.rightArrow = (ImageView) returnView.findViewById(R.id.right_arrow);
            holder.reasonText = (CustomFontTextView) returnView.findViewById(R.id.reason_text);
            holder.reasonSelectionLayout = (RelativeLayout) returnView.findViewById(R.id.reason_selection_layout);
            holder.returnProductLayout = (LinearLayout) returnView.findViewById(R.id.return_product_layout);
            returnView.setTag(holder);
        } else {
            returnView = view;
            holder = (ViewHolder) returnView.getTag();
        }
        bindView(holder, position);
        return returnView;
    }

    /**
     * Fills every part of the row from the item at this position, because a recycled row still
     * shows whatever its previous item set. The order matters: bindSizeSpinner sets the reason
     * layout and padding first, and the unselected branch below then overrides them. The reason
     * block, gift overlay and image are set after that.
     */
    private void bindView(final ViewHolder holder, final int position) {
        OrderItem2 item = items.get(position);
        holder.reasonSelectionLayout.setOnClickListener(this);
        holder.changeButton.setOnClickListener(this);
        holder.sizeSpinner.setOnClickListener(this);

        holder.selectCheckBox.setOnClickListener(this);
        holder.returnProductLayout.setClickable(true);
        holder.returnProductLayout.setOnClickListener(this);
        holder.brandText.setText(item.getBrand());
        // Brand and name share one TextView on two lines, each line with its own typeface span.
        // This builder replaces the plain brand text set just above.
        SpannableStringBuilder builder = new SpannableStringBuilder(item.getBrand());
        builder.setSpan(new CustomTypefaceSpan(2), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString nameSpan = new SpannableString(item.getName());

        nameSpan.setSpan(new CustomTypefaceSpan(3), 0, nameSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append("\n").append(nameSpan);
        holder.brandText.setText(builder);
        // An item with a blank size shows "Free" instead.
        if (!StringHelper.isBlank(item.getSize())) {
            holder.sizeText.setText(item.getSize());
        } else {
            holder.sizeText.setText("Free");
        }
        if (!StringHelper.isBlank(item.getColor())) {
            holder.colorText.setText(item.getColor());
            holder.colorLayout.setVisibility(View.VISIBLE);
        } else {
            holder.colorLayout.setVisibility(View.GONE);
        }
        holder.quantityText.setText(item.getQuantity());

        holder.selectCheckBox.setChecked(item.isSelected());
        // These position tags are how onClick, toggleSelection and openSizeDialog map a click back
        // to items.get(position).
        holder.selectCheckBox.setTag(position);
        holder.sizeSpinner.setTag(position);
        holder.reasonSelectionLayout.setTag(position);
        holder.changeButton.setTag(position);
        // Stored under the checkbox id as key, so a click on the whole product layout can find
        // this row's checkbox and toggle through its position tag.
        holder.returnProductLayout.setTag(R.id.selected_product_chk_box, holder.selectCheckBox);
        bindSizeSpinner(holder.sizeSpinner, item.getSelectedVariant(), 0, holder);
        if (item.isSelected()) {
            holder.sizeSelectionLayout.setVisibility(View.VISIBLE);
        } else {
            // Unselected rows collapse to the size and summary part, with extra bottom padding.
            // This replaces whatever bindSizeSpinner just set for the reason layout.
            holder.mainContentLayout.setPadding(0, (int) context.getResources().getDimension(R.dimen.card_margin_16), 0, (int) context.getResources().getDimension(R.dimen.row_return_padding_bottom));
            holder.sizeSelectionLayout.setVisibility(View.GONE);
            holder.reasonForReturnLayout.setVisibility(View.GONE);
            holder.reasonForReturnLayout.setVisibility(View.GONE);
            holder.otherReasonEdit.setVisibility(View.GONE);
        }

        // The reason line always starts with this header. Three cases follow: an other-reason
        // selection adds its description and the free-text field, a fallback reason adds its
        // description and the change button, and otherwise the header stands alone with the arrow.
        SpannableStringBuilder sb = new SpannableStringBuilder("Select Reason for Exchange");
        sb.setSpan(new CustomTypefaceSpan(0), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_33)), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (item.getSelectedReason() != null && item.getSelectedReason().isOtherReason()) {
            SpannableString reasonDescription = new SpannableString("\n" + item.getSelectedReason().getDescription());
            reasonDescription.setSpan(new CustomTypefaceSpan(3), 0, reasonDescription.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            reasonDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66)), 0, reasonDescription.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            reasonDescription.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_14)), 0, reasonDescription.length(), 0);
            sb.append(reasonDescription);
            holder.reasonText.setText(sb);
            holder.otherReasonDivider.setVisibility(View.VISIBLE);
            // The free-text field appears only when the item is selected and a new size variant
            // has been chosen.
            holder.otherReasonEdit.setVisibility(item.isSelected() && item.getSelectedVariant() != null ? View.VISIBLE : View.GONE);
            // The watcher captures this bind's position and stores the full edited text as that
            // item's other reason after each change.
            holder.otherReasonEdit.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    ((OrderItem2) getItem(position)).setOtherReason(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

        } else if (item.getFallbackReason() != null) {
            holder.otherReasonDivider.setVisibility(View.GONE);
            holder.otherReasonEdit.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.changeButton.setVisibility(View.VISIBLE);
            SpannableString reasonDescription = new SpannableString("\n" + item.getFallbackReason().getDescription());
            reasonDescription.setSpan(new CustomTypefaceSpan(3), 0, reasonDescription.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            reasonDescription.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66)), 0, reasonDescription.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            reasonDescription.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.text_size_14)), 0, reasonDescription.length(), 0);
            sb.append(reasonDescription);
            holder.reasonText.setText(sb);
        } else {
            holder.otherReasonDivider.setVisibility(View.GONE);
            holder.otherReasonEdit.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.changeButton.setVisibility(View.GONE);
            holder.reasonText.setText(sb);
        }

        //disabled item message
        if (item.isGift()) {
            holder.disableTextInvisible.setText(item.getDisabledText());
            holder.disableTextInvisible.setVisibility(View.INVISIBLE);
            holder.disableLayout.setVisibility(View.VISIBLE);
            if (!StringHelper.isBlank(item.getDisabledReason())) {
                holder.disableText.setText(item.getDisabledText());
            } else {
                if (!StringHelper.isBlank(item.getProductId())) {
                    holder.disableText.setText(item.getProductId());
                } else {
                    if (!StringHelper.isBlank(item.getDisabledText())) {
                        holder.disableText.setText(item.getDisabledText());
                    }
                }
            }
        } else {
            // Non-gift rows hide the overlay and its spacer text.
            holder.disableLayout.setVisibility(View.GONE);
            holder.disableTextInvisible.setVisibility(View.GONE);
        }

        // With a blank URL no load is started, and the image of a recycled row is cleared.
        if (!StringHelper.isBlank(item.getImageUrl())) {
            loadProductImage(item.getImageUrl(), holder.productImage, true);
        } else {
            holder.productImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the checkbox and the product layout toggle the same item. The layout case reaches
        // the item through the checkbox stored as its tag.
        switch (v.getId()) {
            case R.id.selected_product_chk_box:
                toggleSelection(v);
                break;
            case R.id.return_product_layout:
                toggleSelection((View) v.getTag(R.id.selected_product_chk_box));
                break;
            case R.id.spinner_select_size:
                // spinner_select_size carries the row position as its tag, which openSizeDialog
                // reads.
                openSizeDialog(v, 0);
                break;
            case R.id.change_btn:
            case R.id.reason_selection_layout:
                if (changeListener != null) {
                    // The position comes from the tag bindView set on the change button or the
                    // reason layout.
                    int listPos = (int) v.getTag();
                    changeListener.onChangeClick(items.get(listPos), listPos);
                }
                break;
        }
    }

    /**
     * Flips the selection of the item whose position is tagged on the checkbox v, updates the
     * counter and rebinds all rows. When the location filter is on, every item is first cleared
     * and the counter reset to 0, so one item at most stays selected. For example, with B selected
     * and the count at 1, clicking A clears both and sets the count to 0. A then goes from
     * unselected to selected, and the count becomes 1.
     */
    private void toggleSelection(View v) {
        if (AppHelper.isLocationFilterEnabled(context)) {
            for (OrderItem2 orderitem2 : items) {
                orderitem2.setSelected(false);
                setSelectedCount(0);
            }
        }

        OrderItem2 item = items.get((int) v.getTag());
        boolean isChecked = item.isSelected();
        item.setSelected(!isChecked);
        updateSelectedCount(isChecked);
        items.set((int) v.getTag(), item);
        // Rebinding every row is what shows or hides each row's size and reason sections after the
        // flag change.
        notifyDataSetChanged();

    }

    /**
     * Reads the current number back out of the counter's own text, as written by setSelectedCount,
     * changes it by one and writes it again.
     */
    private void updateSelectedCount(boolean isChecked) {
        int count = AppHelper.parseDigitsFlag(selectedItemsCounter.getText().toString());
        // isChecked is the item's state before the toggle: a checked item lowers the count by
        // one, and an unchecked item raises it by one.
        if (isChecked) count = count - 1;
        else count = count + 1;
        setSelectedCount(count);

    }

    /**
     * Overwrites the counter text. updateSelectedCount parses this format back, so the label and
     * number have to stay readable by AppHelper.parseDigitsFlag.
     */
    public void setSelectedCount(int count) {
        selectedItemsCounter.setText("Selected items : " + count);
    }

    /**
     * Shows the size choice dialog for the item at the position tagged on the view.
     *
     * @param v The view object <code>View</code>
     */
    private void openSizeDialog(final View v, int spinId) {
        int pos = (int) v.getTag();
        final OrderItem2 item = items.get(pos);
        String strMessage = context.getString(R.string.select_new_size);
        final ArrayList<ExchangeLineItem> sizeList = item.getVariants();

        // Items with no variants, null or empty, open no dialog.
        if (sizeList == null || sizeList.size() == 0) {
            return;
        }

        DialogParams dialogParams = new DialogParams(1007, strMessage, null, null);
        // The dialog opens with the item's stored selected index already highlighted.
        sizeAdapter = new ChoiceAdapter<>(context, sizeList);
        sizeAdapter.setSelectedPosition(item.getSelectedIndex());
        dialogParams.setAdapter(sizeAdapter);
        SingleChoiceDialog singleChoiceDilalog = SingleChoiceDialog.newInstance(dialogParams);
        // The row position travels with the dialog as its extra; applying the chosen size is not
        // done in this adapter.
        singleChoiceDilalog.addExtra(pos);
        // Shown through the activity's fragment manager, so the context must also be a
        // BaseActivity.
        singleChoiceDilalog.show(((BaseActivity) context).getSupportFragmentManager(), dialogParams.getDialogTag());

    }

    /**
     * binds size spinner for particular choice selected
     */
    private void bindSizeSpinner(FloatLabelSpinnerText spinner, ExchangeLineItem selectedChoice, int pos, ViewHolder holder) {
        if (selectedChoice != null) {
            spinner.setText(selectedChoice.getValue().toString());
            holder.reasonForReturnLayout.setVisibility(View.VISIBLE);
            holder.mainContentLayout.setPadding(0, (int) context.getResources().getDimension(R.dimen.card_margin_16), 0, 0);
        } else {
            spinner.setHint(context.getString(R.string.select_new_size));
            holder.reasonForReturnLayout.setVisibility(View.GONE);
            holder.otherReasonEdit.setVisibility(View.GONE);
            holder.mainContentLayout.setPadding(0, (int) context.getResources().getDimension(R.dimen.card_margin_16), 0, (int) context.getResources().getDimension(R.dimen.row_return_padding_bottom));
        }
    }

    /**
     * Returns the live list, not a copy, so selection and other-reason edits made through the rows
     * are visible to the caller.
     */
    public ArrayList<OrderItem2> getItems() {
        return items;
    }

    /**
     * Replaces the backing list and redraws; passing null shows an empty list.
     */
    public void setItems(ArrayList<OrderItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * When imageWebp is true, the URL is converted through ImageLoader2.toWebp before loading;
     * bindView always passes true.
     */
    private void loadProductImage(String url, ImageView view, boolean imageWebp) {
        if (imageWebp) {
            ImageLoader2.load(imageLoader, view, ImageLoader2.toWebp(url, true));
        } else {
            ImageLoader2.load(imageLoader, view, url);
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; one instance is stored as
     * each row's tag.
     */
    private class ViewHolder {
        public CheckBox selectCheckBox;
        public TextView brandText;
        public View sizeLayout;
        public TextView sizeText;
        public View colorLayout;
        public TextView colorText;
        public View quantityLayout;
        public TextView quantityText;
        public TextView priceText;
        public ImageView productImage;
        public View reasonForReturnLayout;
        public LinearLayout sizeSelectionLayout;
        public FloatLabelSpinnerText sizeSpinner;
        public View disableLayout;
        public TextView disableText;
        public TextView disableTextInvisible;
        public FloatLabelEditText otherReasonEdit;
        public View mainContentLayout;
        public View reasonLayoutDivider;
        public View otherReasonDivider;
        public CustomFontTextView reasonText;
        public CustomFontTextView changeButton;
        public ImageView rightArrow;
        public RelativeLayout reasonSelectionLayout;
        public LinearLayout returnProductLayout;
    }
}
