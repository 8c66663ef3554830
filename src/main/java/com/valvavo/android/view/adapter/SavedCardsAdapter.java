/*
 * Lists saved payment cards, held as CartItemInfo rows, in a ListView and reuses rows through
 * holder tags. Each row shows the unit field as the card number, the code field as the expiry and
 * the type field as the card type, hiding the expiry and type views when they are blank. The card
 * image URL is the card's note unless the value field names a card type that RemoteConfig knows
 * with an image URL, in which case that image, sized for the view, is used. Every delete button
 * shares one click listener and carries its card as tag, so the listener can tell which card was
 * chosen.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.response.ValvavoCardType;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class SavedCardsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<CartItemInfo> cards;
    private View.OnClickListener clickListener;
    private GlideRequestManager imageLoader;

    public SavedCardsAdapter(Context context, ArrayList<CartItemInfo> list, View.OnClickListener clickListener) {
        this.cards = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = clickListener;
        imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public int getCount() {
        return null == cards ? 0 : cards.size();
    }

    @Override
    public Object getItem(int i) {
        // Cards are not exposed through getItem; the card reaches the click listener through the
        // delete button's tag.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SavedCardHolder holder;
        if (view == null) {
            holder = new SavedCardHolder();
            // Rows are inflated only when no recycled view is offered; the holder then caches the
            // child views.
            view = inflater.inflate(R.layout.row_profile_save_cards, null);
            holder.cardImageView = (ImageView) view.findViewById(R.id.img_card);
            holder.cardNumberView = (TextView) view.findViewById(R.id.txtv_card_number);
            holder.expiryDateView = (TextView) view.findViewById(R.id.txtv_expiry_date);
            holder.cardTypeView = (TextView) view.findViewById(R.id.txtv_card_type);
            holder.deleteButton = view.findViewById(R.id.card_delete);
            // The listener is attached once, when the row is created; only the tag changes on
            // later binds.
            holder.deleteButton.setOnClickListener(clickListener);
            view.setTag(holder);
        } else {
            holder = (SavedCardHolder) view.getTag();
        }
        CartItemInfo card = cards.get(i);
        holder.cardNumberView.setText(card.getUnit());
        // The expiry text is the month/year the card list parser keeps in the code field.
        String expiryDate = card.getCode();
        // Reset on every bind so a recycled row's delete button refers to the card it now shows.
        holder.deleteButton.setTag(card);
        if (!StringHelper.isBlank(expiryDate)) {
            holder.expiryDateView.setVisibility(View.VISIBLE);
            holder.expiryDateView.setText(expiryDate);
        } else {
            holder.expiryDateView.setVisibility(View.GONE);
        }

        String imageUrl = card.getNote();
        String cardTypeCode = card.getValue();
        if (!StringHelper.isBlank(cardTypeCode)) {
            // The type code is lowercased before the RemoteConfig lookup, e.g. "VISA" is looked up
            // as "visa".
            cardTypeCode = cardTypeCode.toLowerCase();
            ValvavoCardType jccard = RemoteConfig.getInstance(context).getCardType(cardTypeCode);
            // Falls back to the note URL when the type is unknown or has no image URL.
            if (jccard != null && !StringHelper.isBlank(jccard.getCardImageUrl())) {
                imageUrl =
                        AppHelper.buildImageUrlForView(jccard.getCardImageUrl(), holder.cardImageView, context);
            }
        }

        // The tag holds the URL actually chosen for this bind, whichever source it came from.
        holder.cardImageView.setTag(imageUrl);
        loadCardImage(imageUrl, holder.cardImageView);

        if (!StringHelper.isBlank(card.getType())) {
            holder.cardTypeView.setVisibility(View.VISIBLE);
            holder.cardTypeView.setText(card.getType());
        } else {
            holder.cardTypeView.setVisibility(View.GONE);
        }
        return view;
    }

    private void loadCardImage(String url, ImageView view) {
        // Loads without a placeholder image.
        ImageLoader2.loadWithoutPlaceholder(imageLoader, view, url);
    }

    class SavedCardHolder {
        ImageView cardImageView;
        TextView cardNumberView;
        TextView expiryDateView;
        TextView cardTypeView;
        View deleteButton;

    }
}
