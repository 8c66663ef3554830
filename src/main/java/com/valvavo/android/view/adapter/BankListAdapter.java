/*
 * Backs a list of net-banking banks in which one row at a time can be marked as selected. getView
 * builds each row from the bank at its position and styles the row by whether that position equals
 * selectedPosition. The row's text is the first word of the bank name, and its logo URL is looked
 * up by bank name in remote app config. A tap stores the row's position, which is kept in the row
 * view's tag, reports that bank's id through the listener, and redraws the list so the previous
 * selection loses its highlight. setSelectedPosition lets callers preset the selection.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.view.activity.callbacks.ErrorListener;

import java.util.ArrayList;

/**
 * adapter for displaying netbanking banks
 */

public class BankListAdapter extends BaseAdapter {

    private Context context;
    private ErrorListener selectionListener;
    private ArrayList<BankDetails> banks;
    /**
     * -1 means no bank is selected. It can never equal a row position, because positions start at
     * 0.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    /**
     * These three pixel sizes are read once in the constructor and are used only to draw the text
     * image that stands in when a bank logo fails to load.
     */
    private int imageHeight;
    private int imageWidth;
    private int textSize;
    private GlideRequestManager imageLoader;

    public BankListAdapter(Context c, ErrorListener calls, ArrayList<BankDetails> bankDetailsArrayList) {
        context = c;
        // The caller's list is held by reference, so later edits to it appear once the list is
        // redrawn.
        banks = bankDetailsArrayList;
        selectionListener = calls;
        inflater = LayoutInflater.from(context);
        imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.bank_wallet_image_width);
        imageHeight = context.getResources().getDimensionPixelOffset(R.dimen.bank_wallet_image_height);
        textSize = context.getResources().getDimensionPixelOffset(R.dimen.image_des_text_size);
        imageLoader = ImageLoader2.requestManager(c);
    }


    @Override
    public int getCount() {
        // A null bank list shows as an empty list instead of throwing.
        if (banks == null) {
            return 0;
        }
        return banks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call, so both branches below set the background, check
        // mark visibility and text style explicitly.
        View rowView = inflater.inflate(R.layout.row_bank_layout, null, false);
        BankDetails bankDetails = banks.get(position);
        RelativeLayout mainView = (RelativeLayout) rowView.findViewById(R.id.main_row_layout);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.bank_image_view);
        ImageView checkBox = (ImageView) rowView.findViewById(R.id.bank_image_check);
        CustomFontTextView text = (CustomFontTextView) rowView.findViewById(R.id.bank_txt);
        // Only the first space-separated word of the bank name is shown. For example, "State Bank"
        // shows "State", and a name with no spaces is shown whole.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(bankDetails.getBankName().split(" ")[0]);
        if (position == selectedPosition) {

            imageView.setBackgroundResource(R.drawable.bg_bank_select);
            checkBox.setVisibility(View.VISIBLE);
            // The selected row gets typeface span 2 and the color_57ad68 colour. The else branch
            // uses span 3 and text_color_33.
            spannableBuilder.setSpan(new CustomTypefaceSpan(2), 0, spannableBuilder.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_57ad68)), 0,
                    spannableBuilder.length(), 0);
            text.setText(spannableBuilder);
        } else {
            imageView.setBackgroundResource(R.drawable.bg_bank_unselect);
            checkBox.setVisibility(View.GONE);
            spannableBuilder.setSpan(new CustomTypefaceSpan(3), 0, spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_33)), 0, spannableBuilder.length(), 0);
            text.setText(spannableBuilder);
        }
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag set at the end of getView. The handler runs
                // only on a later tap, and by then the tag holds this row's position.
                selectedPosition = (int) v.getTag();
                // The chosen bank's id is passed through onErrorMessage, which here carries the
                // selection rather than an error text.
                selectionListener.onErrorMessage(banks.get(selectedPosition).getBankId());
                // Redrawing every row is what restyles the previously selected row as unselected.
                notifyDataSetChanged();
            }
        });
        // The logo URL is keyed by the full bank name in the "bank_images" group. With no entry
        // the result is null, no load starts, and the image view shows only its background.
        String url = MobileAppsConfig.getMobileAppsStorage().getString("bank_images",bankDetails.getBankName(),null);
        if (url != null) {
            url = AppHelper.buildImageUrlForView(url, imageView, context);
            loadBankImage(url, imageView, bankDetails.getBankName());
        }
        mainView.setTag(position);

        return rowView;
    }

    /**
     * This does not call notifyDataSetChanged, so the new selection appears only on the next
     * redraw of the list.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void onDimensionsChanged(int x, int y) {
    }

    private void loadBankImage(String url, ImageView image, String bankName) {
        // Draws the bank name as text at the configured size and image dimensions. This drawable
        // is passed to ImageLoader2.load as the image to use when the URL fails.
        BitmapDrawable errorDrawable = AppHelper.createTextDrawable(context, bankName, textSize, imageWidth, imageHeight);
        ImageLoader2.load(imageLoader, image, errorDrawable, url);
    }
}
