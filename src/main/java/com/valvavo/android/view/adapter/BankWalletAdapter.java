/*
 * Shows a list of FilterOption rows, each with a bank or wallet image and the option's value as
 * its label, with at most one row marked as selected. getView builds every row from scratch and
 * styles it by whether its position equals selectedPosition. It also tags the row with its
 * position so the click handler can read it back. A click stores that position, passes the
 * option's key to the ErrorListener and calls notifyDataSetChanged, so all rows are redrawn with
 * the new selection.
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
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.view.activity.callbacks.ErrorListener;

import java.util.ArrayList;

public class BankWalletAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<FilterOption> items;
    private Context context;
    /**
     * -1 matches no row, so every row is drawn unselected until a click or setSelectedPosition
     * sets a real position.
     */
    private int selectedPosition = -1;
    private ErrorListener listener;
    private GlideRequestManager requestManager;
    /**
     * The image size and text size, in pixels, are read once in the constructor and used only to
     * draw the text drawable in loadImage.
     */
    private int imageWidth;
    private int imageHeight;
    private int textSize;

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The convertView argument is overwritten, so a fresh row is inflated on every call and
        // nothing from a recycled row carries over.
        convertView = inflater.inflate(R.layout.row_bank_layout, null, false);
        FilterOption network = items.get(position);
        RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_row_layout);
        ImageView networkImage = (ImageView) convertView.findViewById(R.id.bank_image_view);
        ImageView networkCheckImage = (ImageView) convertView.findViewById(R.id.bank_image_check);
        CustomFontTextView networkText = (CustomFontTextView) convertView.findViewById(R.id.bank_txt);
        // The value's full length gets one of two styles: typeface style 2 in green for the
        // selected row, or style 3 in the dark text color for other rows.
        SpannableStringBuilder ssb = new SpannableStringBuilder(network.getValue());

        if (position == selectedPosition) {
            networkImage.setBackgroundResource((R.drawable.bg_bank_select));
            networkCheckImage.setVisibility(View.VISIBLE);

            ssb.setSpan(new CustomTypefaceSpan(2), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_57ad68)), 0, ssb.length(), 0);
            networkText.setText(ssb);

        } else {
            networkImage.setBackgroundResource((R.drawable.bg_bank_unselect));
            networkCheckImage.setVisibility(View.GONE);

            ssb.setSpan(new CustomTypefaceSpan(3), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_33)), 0, ssb.length(), 0);
            networkText.setText(ssb);
        }


        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The tag read here is the position set by setTag near the end of getView; clicks
                // can only arrive after getView returns, so the tag is already set.
                selectedPosition = (int) view.getTag();
                listener.onErrorMessage(items.get(selectedPosition).getKey());
                notifyDataSetChanged();

            }
        });
        // The image path is looked up in the wallet_images group by the option's value; when there
        // is none, no load starts and the view keeps only the background set above.
        String path = MobileAppsConfig.getMobileAppsStorage().getString("wallet_images", network.getValue(), null);
        if(path!=null){
            ImageView imageView = (ImageView) convertView.findViewById(R.id.bank_image_view);
            String url = AppHelper.buildImageUrlForView(path, imageView, context);
            loadImage(url, (ImageView) convertView.findViewById(R.id.bank_image_view), network.getValue());
        }

        mainLayout.setTag(position);

        return convertView;

    }

    /**
     * The dimensions and the Glide request manager are resolved once here and reused by every call
     * to getView and loadImage.
     */
    public BankWalletAdapter(Context context, ArrayList<FilterOption> items, ErrorListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;

        imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.bank_wallet_image_width);
        imageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.bank_wallet_image_height);
        textSize = this.context.getResources().getDimensionPixelOffset(R.dimen.image_des_text_size);
        requestManager = ImageLoader2.requestManager(context);
    }

    /**
     * This only stores the value; the list shows the change only after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The bank name is drawn into a bitmap of imageWidth by imageHeight at textSize, and that
     * drawable is passed to ImageLoader2.load together with the URL.
     */
    private void loadImage(String imageName, ImageView image, String bankName) {
        BitmapDrawable textDrawable = AppHelper.createTextDrawable(context, bankName, textSize, imageWidth, imageHeight);

        ImageLoader2.load(requestManager, image, textDrawable, imageName);
    }

}
