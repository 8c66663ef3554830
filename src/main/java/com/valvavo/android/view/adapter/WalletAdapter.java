/*
 * Shows a list of payment wallets as rows with a name, a balance or pay-now prompt, an optional
 * hint, an image and a pay button. Each row reads its ResponseHolder's response and asks AppHelper
 * whether the wallet is linked, by name for the balance and taps and by code for the selected
 * state. The selection lives in selectedCode, which comes from setSelectedCode or from a tap on a
 * linked row; after a tap, every row is rebound against the new code. The ProductActionListener
 * gets onLoad, onSelect, onRemove and onAdd from binding and from the two click handlers.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ProductActionListener;

import java.util.ArrayList;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Stored as passed, so the adapter reads the caller's list directly, and changes to it only
     * show after a notify call.
     */
    private ArrayList<ResponseHolder> wallets;
    private Context context;
    private ProductActionListener listener;
    /**
     * The three sizes are used only by loadImage, to draw the text placeholder for a wallet image.
     */
    private int imageWidth;
    private int imageHeight;
    private int imageTextSize;
    private GlideRequestManager imageLoader;
    /**
     * Compared with each response's code ignoring case. A blank value leaves every row unselected.
     */
    private String selectedCode;
    /**
     * Text put between the two string resources of each pay button label when the row is bound.
     */
    private String amount;

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public WalletAdapter(ArrayList<ResponseHolder> wallets, Context context, ProductActionListener listener) {
        this.wallets = wallets;
        this.context = context;
        this.listener = listener;

        // getDimensionPixelOffset truncates the dimension to whole pixels.
        this.imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.bank_wallet_image_width);
        this.imageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.bank_wallet_image_height);
        this.imageTextSize = this.context.getResources().getDimensionPixelOffset(R.dimen.image_des_text_size);

        imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public int getItemCount() {
        return wallets.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemLayoutView = inflateView(parent, R.layout.top_wallet_layout);
        return new WalletViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final WalletViewHolder holder = (WalletViewHolder) viewHolder;
        holder.nameView.setText(wallets.get(position).getResponse().getValue());

        // Starts as the pay-now text and becomes the balance only for a non-null response with a
        // non-blank name whose wallet is linked by that name.
        String money = context.getString(R.string.pay_now_txt);
        if ((wallets.get(position).getResponse() != null) && !StringHelper.isBlank(wallets.get(position).getResponse().getValue()) && AppHelper.isWalletLinked(wallets.get(position).getResponse().getValue(), context)) {
            // For example, a balance of "120" shows as "Rs. 120" in green.
            money = "Rs. " + AppHelper.getWalletBalance(wallets.get(position).getResponse().getValue(), context);
            holder.detailView.setTextColor(context.getResources().getColor(R.color.green_circle));
            // Only the names Paytm and Mobikwik, in any case, send a linked event. Any exception
            // is swallowed so tracking cannot stop the bind.
            try{
            if (wallets.get(position).getResponse().getValue().equalsIgnoreCase("Paytm")) {
                AnalyticsEvents.sendEvent("Checkout3", "Paytm_Linked");
            } else if (wallets.get(position).getResponse().getValue().equalsIgnoreCase("Mobikwik")) {
                AnalyticsEvents.sendEvent("Checkout3", "Mbk_Linked");
            }}catch(Exception e){ }
        } else {
            // Unlinked rows show the pay-now text in the orange color and send the matching
            // not-linked event for the same two names.
            holder.detailView.setTextColor(context.getResources().getColor(R.color.text_color_f58509));
            try{
                if (wallets.get(position).getResponse().getValue().equalsIgnoreCase("Paytm")) {
                    AnalyticsEvents.sendEvent("Checkout3", "Paytm_NotLinked");
                } else if (wallets.get(position).getResponse().getValue().equalsIgnoreCase("Mobikwik")) {
                    AnalyticsEvents.sendEvent("Checkout3", "Mbk_NotLinked");
                }}catch(Exception e){ }
        }
        holder.detailView.setText(money);

        // The message line appears only for a non-blank hint and is hidden otherwise, so a
        // recycled row never keeps an old hint.
        if (!StringHelper.isBlank(wallets.get(position).getResponse().getHint())) {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(wallets.get(position).getResponse().getHint());
        } else
            holder.messageView.setVisibility(View.GONE);

        // secureText is visible exactly when the response is not enabled.
        if (!wallets.get(position).getResponse().isEnabled())
            holder.secureText.setVisibility(View.VISIBLE);
        else
            holder.secureText.setVisibility(View.GONE);

        // The tags carry the current item so the click handlers read it from the clicked view
        // rather than from the bound position, which can change as rows are recycled.
        holder.topLayout.setTag(wallets.get(position));
        holder.payButton.setTag(wallets.get(position));

        // Rows with no stored code or a different code get the unselected look. onLoad fires once
        // for each such row on every bind, including every rebind after a tap.
        if ((StringHelper.isBlank(selectedCode))  ||  !selectedCode.equalsIgnoreCase(wallets.get(position).getResponse().getCode())){
            holder.paymentLink.setVisibility(View.GONE);
            holder.bankImage.setBackgroundResource(R.drawable.bg_bank_unselect);
            holder.checkImage.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoad();
            }
        } else  {
            // A matching code still shows as selected only if the wallet is linked. An unlinked
            // match hides the payment link and shows the unselected background without the check
            // icon.
            if ((wallets.get(position) != null) && (wallets.get(position).getResponse() != null) && AppHelper.isWalletLinkedById(wallets.get(position).getResponse().getCode(), context)) {
                holder.paymentLink.setVisibility(View.VISIBLE);
                holder.bankImage.setBackgroundResource(R.drawable.bg_bank_select);
                holder.checkImage.setVisibility(View.VISIBLE);
                // Because onSelect is also called here, each rebind of the selected, linked row
                // reports it to the listener again.
                if (listener != null)
                    listener.onSelect(wallets.get(position).getResponse());
            } else {
                holder.paymentLink.setVisibility(View.GONE);
                holder.bankImage.setBackgroundResource(R.drawable.bg_bank_unselect);
                holder.checkImage.setVisibility(View.GONE);
            }
        }

        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResponseHolder wallet = (ResponseHolder) view.getTag();
                if (wallet != null) {
                    // A tap on a linked row marks it selected at once. The stored code and the
                    // rebind that clears other rows happen only when a listener is set.
                    if ((wallet.getResponse() != null) && !StringHelper.isBlank(wallet.getResponse().getValue()) && AppHelper.isWalletLinked(wallet.getResponse().getValue(), context)) {
                        holder.paymentLink.setVisibility(View.VISIBLE);
                        holder.bankImage.setBackgroundResource(R.drawable.bg_bank_select);
                        holder.checkImage.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onSelect(wallet.getResponse());
                            selectedCode = wallet.getResponse().getCode();
                            // Rebind so that only the tapped wallet stays selected
                            notifyDataSetChanged();
                        }
                    } else {
                        // A tap on an unlinked row sends a PayNow event and calls onRemove instead
                        // of selecting it.
                        if (listener != null) {
                            AnalyticsEvents.sendEvent("Checkout3", "PayNow");
                            listener.onRemove(wallet.getResponse());
                        }
                    }
                }
            }
        });

        // For an amount of "250" the label is the pay_rs text, then "250", a space and the
        // securely text.
        holder.payButton.setText(context.getString(R.string.pay_rs) + amount + " " + context.getString(R.string.securely));
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResponseHolder holder = (ResponseHolder) view.getTag();
                if ((holder != null) && (holder.getResponse() != null)) {
                    if (listener != null) {

                        // The event label is the wallet name plus "|Insufficient" when the
                        // response is not enabled, else "|Sufficient", for example
                        // "Paytm|Sufficient".
                        if (!holder.getResponse().isEnabled())
                            AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", holder.getResponse().getValue() + "|" + "Insufficient");
                        else
                            AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", holder.getResponse().getValue() + "|" + "Sufficient");

                        listener.onAdd(holder.getResponse());
                    }
                }
            }
        });


        // The image URL is looked up by wallet name in the "wallet_images" config. With no entry,
        // no load is started and the recycled ImageView is cleared.
        String walletUrl = MobileAppsConfig.getMobileAppsStorage().getValue("wallet_images", wallets.get(position).getResponse().getValue(), null);
        if (walletUrl != null) {
            // The URL is sized for bankImage, and the wallet name becomes the text of the
            // placeholder drawable.
            loadImage(AppHelper.buildImageUrlForView(walletUrl, holder.bankImage, context), holder.bankImage, wallets.get(position).getResponse().getValue());
        } else {
            holder.bankImage.setImageDrawable(null);
        }
    }

    /**
     * The null root means layout attributes on the inflated root are not resolved against the
     * parent.
     */
    private View inflateView(ViewGroup parent, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutId, null, false);
    }

    private void loadImage(String imageUrl, ImageView imageView, String description) {
        // Builds a drawable showing the wallet name at imageTextSize inside imageWidth by
        // imageHeight and hands it to ImageLoader2 with the URL.
        BitmapDrawable textDrawable = AppHelper.createTextDrawable(context, description, imageTextSize, imageWidth, imageHeight);
        ImageLoader2.load(imageLoader, imageView, textDrawable, imageUrl);
    }

    /**
     * Looks up every child view once per inflated row so each rebind only sets values.
     */
    static class WalletViewHolder extends RecyclerView.ViewHolder {

        public CustomFontTextView nameView;
        public CustomFontTextView detailView;
        public CustomFontTextView messageView;
        public CustomFontTextView payButton;
        public ImageView bankImage;
        public ImageView checkImage;
        public RelativeLayout topLayout;
        public CustomFontTextView secureText;
        public RelativeLayout paymentLink;

        public WalletViewHolder(View view) {
            super(view);
            nameView = (CustomFontTextView) view.findViewById(R.id.wallet_name);
            detailView = (CustomFontTextView) view.findViewById(R.id.wallet_detail);
            messageView = (CustomFontTextView) view.findViewById(R.id.wallet_message);
            payButton = (CustomFontTextView) view.findViewById(R.id.btn_pay_top);
            bankImage = (ImageView) view.findViewById(R.id.bank_image_view);
            checkImage = (ImageView) view.findViewById(R.id.bank_image_check);
            topLayout = (RelativeLayout) view.findViewById(R.id.rel_top_wallet);
            paymentLink = (RelativeLayout) view.findViewById(R.id.enable_payment_link);
            secureText = (CustomFontTextView) view.findViewById(R.id.txt_redirected_to_secure_payment_top);
        }
    }

}
