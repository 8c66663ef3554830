/*
 * Lists saved cards for express checkout, with at most one row selected. The selected row shows a
 * tick and a CVV field, and text typed there is written back into that card's CartItemInfo
 * summary. Card images come from a remote-config card type matched on the lowercased card value,
 * falling back to the item's own note URL. When the icb_enabled setting is "1", the selected row
 * shows either its HTML title or a loader, and in the loader case its position is reported to the
 * OnPositionChangedListener. Every other row has its loader hidden and its index and title
 * cleared.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.response.ValvavoCardType;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<CartItemInfo> cards;
    private Context context;
    /**
     * -1 leaves every row unselected, with no tick and no CVV field.
     */
    private int selectedPosition = -1;
    private OnPositionChangedListener listener;
    private GlideRequestManager imageLoader;

    public CardAdapter(Context context, ArrayList<CartItemInfo> cards) {
        this.cards = cards;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = ImageLoader2.requestManager(context);
    }

    public void setListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.cards == null ? 0 : cards.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CardHolder holder;
        final CartItemInfo cartItem = cards.get(position);

        // Rows are recycled: a new view looks up its child views once and stores them in a
        // CardHolder tag, and a reused view gets them back from that tag.
        if (view == null) {
            holder = new CardHolder();
            view = inflater.inflate(R.layout.list_row_express_checkout, null);
            holder.cardImageView = (ImageView) view.findViewById(R.id.img_card);
            holder.cardNumberView = (TextView) view.findViewById(R.id.txtv_card_number);
            holder.expiryView = (TextView) view.findViewById(R.id.txtv_expiry_date);
            holder.icbTextView = (TextView) view.findViewById(R.id.icb_txttv_exp);
            holder.loader = view.findViewById(R.id.loader);
            holder.cvvEdit = (EditText) view.findViewById(R.id.edt_cvv);
            holder.cvvEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.tickView = (ImageView) view.findViewById(R.id.img_ticks);
            view.setTag(holder);
        } else {
            holder = (CardHolder) view.getTag();
        }
        // Only the selected row shows the tick and the CVV field. The tick of other rows is
        // INVISIBLE and keeps its space, while their CVV field is GONE and takes none.
        if (selectedPosition == position) {
            holder.tickView.setVisibility(View.VISIBLE);
            holder.cvvEdit.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.INVISIBLE);
            holder.cvvEdit.setVisibility(View.GONE);
        }

        holder.cardNumberView.setText(cartItem.getUnit());
        String expiryText = cartItem.getType();

        // The row's earlier watcher is removed before the field shows this card's text, so typed
        // text is written only to the card the row currently shows.
        if (holder.cvvWatcher != null) {
            holder.cvvEdit.removeTextChangedListener(holder.cvvWatcher);
        }
        // This setText runs between removing the old watcher and adding the new one, so filling
        // the field does not trigger any watcher.
        holder.cvvEdit.setText(cartItem.getSummary());
        // The watcher captures this row's cartItem, so each edit replaces that card's summary with
        // the whole current text of the field.
        holder.cvvWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cartItem.setSummary(s.toString());
            }


        };
        holder.cvvEdit.addTextChangedListener(holder.cvvWatcher);
        if (!StringHelper.isBlank(expiryText)) {
            holder.expiryView.setVisibility(View.VISIBLE);
            holder.expiryView.setText(expiryText);
        } else {
            holder.expiryView.setVisibility(View.GONE);
        }
        // The note is the default image URL; it is replaced below when remote config has an image
        // for this card's type.
        String cardImageUrl = cartItem.getNote();

        String cardNumber = cartItem.getValue();
        if (!StringHelper.isBlank(cardNumber)) {
            // The card-type lookup is done with the lowercase form of the value.
            cardNumber = cardNumber.toLowerCase();
            ValvavoCardType card = RemoteConfig.getInstance(context).getCardType(cardNumber);
            if (card != null && !StringHelper.isBlank(card.getCardImageUrl())) {
                cardImageUrl = AppHelper.buildImageUrlForView(card.getCardImageUrl(), holder.cardImageView, context);
            }
        }
        holder.cardImageView.setTag(cardImageUrl);
        loadCardImage(cardImageUrl, holder.cardImageView);

        // The setting is read as a string with "0" as the default, so a missing setting counts as
        // off; the "1" check ignores case.
        if("1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getString("configuration", "icb_enabled", "0"))) {
            if (selectedPosition == position) {
                if (!StringHelper.isBlankOrNa(cartItem.getTitle())) {
                    holder.loader.setVisibility(View.GONE);
                    holder.icbTextView.setText(Html.fromHtml(cartItem.getTitle()));
                    holder.icbTextView.setVisibility(View.VISIBLE);
                } else {
                    // An index of 2 hides the loader even though no title is present; any other
                    // index shows it.
                    holder.loader.setVisibility(cartItem.getIndex() == 2 ? View.GONE : View.VISIBLE);
                    holder.icbTextView.setVisibility(View.GONE);
                    // This runs on each bind of the selected row that still has no title, so one
                    // selection can report its position more than once.
                    listener.onPositionChanged(position);
                }
            }else{
                resetCardFields(holder,cartItem);
            }
        }else{
            resetCardFields(holder,cartItem);
        }

        return view;
    }

    /**
     * Besides hiding the loader and the text, this resets the item's index to 0 and its title to
     * "", so selecting the row again with the setting on starts from the loader state and reports
     * the position again.
     */
    private void resetCardFields(CardHolder holder,CartItemInfo cartItem){
        holder.loader.setVisibility(View.GONE);
        holder.icbTextView.setVisibility(View.GONE);
        cartItem.setIndex(0);
        cartItem.setTitle("");
    }

    /**
     * This only stores the value; the rows update after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private void loadCardImage(String imageName, ImageView image) {
        // The valvavo_logo drawable is passed as the image's fallback.
        ImageLoader2.load(imageLoader,imageName, image, R.drawable.valvavo_logo);
    }

    /**
     * Holds the row's child views and its current watcher, so the watcher can be detached when the
     * row is bound to another card.
     */
    class CardHolder {
        EditText cvvEdit;
        TextWatcher cvvWatcher;
        TextView cardNumberView;
        TextView expiryView;
        TextView icbTextView;
        ImageView cardImageView;
        ImageView tickView;
        View loader;
    }

}
