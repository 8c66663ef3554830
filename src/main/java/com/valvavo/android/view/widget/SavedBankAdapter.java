/*
 * RecyclerView adapter that lists bank accounts held in ProductTile objects, with one header row
 * at position 0 and one account row per list entry after it. The isSaved flag passed to the
 * constructor picks between two layouts and behaviours. Saved mode shows account names and a
 * delete button that reports the account through the SelectionListener; the other mode shows a
 * checkbox per account for choosing a single one. Adapter positions are shifted by headerOffset to
 * index the list, and selectedPosition holds the chosen list index. Taps on the header go to the
 * TapListener.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ProductTile;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.SelectionListener;
import com.valvavo.android.view.activity.callbacks.TapListener;

import java.util.ArrayList;

public class SavedBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ProductTile> bankAccounts;
    private Context context;
    private TapListener addAccountListener;
    /**
     * View type ids; getItemViewType returns TYPE_HEADER for position 0 and TYPE_BANK everywhere
     * else, and onCreateViewHolder switches on them.
     */
    public final int TYPE_ADD = 0;
    public final int TYPE_HEADER = 1;
    public final int TYPE_BANK = 2;
    private boolean isSavedMode;
    /**
     * Number of rows before the first account. It is subtracted from the adapter position to get
     * the list index, and the constructor sets it to 1 in both modes, matching the single header
     * counted in getItemCount.
     */
    private int headerOffset = -1;
    /**
     * Index into bankAccounts, not an adapter position; -1 means nothing is selected. In saved
     * mode the selected row shows the delete progress instead of the delete button.
     */
    private int selectedPosition = -1;
    private SelectionListener bankSelectionListener;

    /**
     * Keeps the given list reference itself, so later edits to that list appear on the next bind
     * or notify call.
     */
    public SavedBankAdapter(ArrayList<ProductTile> orders, Context context, boolean isSaved) {
        this.bankAccounts = orders;
        this.context = context;
        isSavedMode = isSaved;
        if (isSavedMode) {
            headerOffset = 1;
        } else {
            headerOffset = 1;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows change on the next bind or notify call.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setAddAccountListener(TapListener addAccountListener) {
        this.addAccountListener = addAccountListener;
    }

    /**
     * Replaces the list without notifying, so the caller must trigger a refresh for rows to
     * change.
     */
    public void setBankAccounts(ArrayList<ProductTile> bankAccounts) {
        this.bankAccounts = bankAccounts;
    }

    public void setBankSelectionListener(SelectionListener bankSelectionListener) {
        this.bankSelectionListener = bankSelectionListener;
    }

    /**
     * The same view type inflates a different layout in each mode; any other type, including
     * TYPE_ADD, yields null.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (isSavedMode){

        switch (viewType) {
            case TYPE_HEADER:
                View addText = inflateView(parent, R.layout.add_text_view);
                return new HeaderViewHolder(addText);
            case TYPE_BANK:
                View bankItem = inflateView(parent, R.layout.saved_bank_detail_card_layout);
                return new BankViewHolder(bankItem);
            default:
                return null;
        }
    } else {

    switch (viewType) {
        case TYPE_HEADER:
            View header = inflateView(parent, R.layout.header_text_view_layout);
            return new HeaderViewHolder(header);
        case TYPE_BANK:
            View bankItem = inflateView(parent, R.layout.choose_refund_bank_layout);
            return new BankViewHolder(bankItem);
        default:
            return null;
    }
}

    }

    /**
     * Outside saved mode only the short description view reacts to taps; in saved mode the whole
     * row does. Both call the add-account listener if one is set.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomFontTextView headerShortDescription;
        CustomFontTextView headerLongDescription;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            if (!isSavedMode){
            headerLongDescription = (CustomFontTextView) itemView.findViewById(R.id.header_long_description);
            headerShortDescription = (CustomFontTextView) itemView.findViewById(R.id.header_short_description);
            headerShortDescription.setOnClickListener(this);
        } else {
            itemView.setOnClickListener(this); // saved mode: the "ADD NEW ACCOUNT" row opens the form
        }
        }

        @Override public void onClick(View v) {
            if (addAccountListener != null) {
                addAccountListener.onTap();
            }
        }
    }

    /**
     * Account rows are bound with position minus headerOffset, so adapter position 1 maps to list
     * index 0. Outside saved mode the header shows the account count, for example "3 Saved
     * Accounts" for three entries.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BankViewHolder) {
            bindBankHolder((BankViewHolder) holder, position - headerOffset);
        } else if (holder instanceof AddAccountViewHolder) {
            bindAddAccountHolder((AddAccountViewHolder) holder);
        } else if (!isSavedMode &&  holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerLongDescription
                    .setText(bankAccounts.size() + " Saved Accounts");
        }
    }

    /**
     * Fills the add row with fixed text and icon and sends taps on its container to the
     * add-account listener.
     */
    private void bindAddAccountHolder(AddAccountViewHolder holder) {
        holder.addText.setText("ADD NEW ACCOUNT");
        holder.addIcon.setImageResource(R.drawable.ic_add_address);

        holder.addContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (addAccountListener != null) {
                    addAccountListener.onTap();
                }
            }
        });
    }

    /**
     * Binds one account from reused ProductTile fields: subtitle is the account name, imageUrl
     * goes to the bank name view, linkUrl is shown masked through AppHelper.maskCardNumber, and
     * price goes to the IFSC code view. A badge of "1" marks the account to preselect, an oldPrice
     * of "0" marks it invalid, and title is passed on when deleting.
     */
    private void bindBankHolder(final BankViewHolder holder, final int adapterPosition) {
        ProductTile account = bankAccounts.get(adapterPosition);

        if (account != null) {

            // Outside saved mode the name becomes the checkbox label; in saved mode it goes into
            // the visible name view.
            if (!StringHelper.isBlank(account.getSubtitle())) {
                if (!isSavedMode){
                    holder.checkBox.setText(account.getSubtitle());
                } else {
                    holder.accountNameView.setVisibility(View.VISIBLE);
                    holder.accountNameView.setText(account.getSubtitle());
                }
            } else {
                // With no subtitle, both the checkbox label and the name view are cleared in
                // either mode.
                holder.checkBox.setText("");
                holder.accountNameView.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(account.getImageUrl())) {
                holder.bankNameView.setVisibility(View.VISIBLE);
                holder.bankNameView.setText(account.getImageUrl());
            } else {
                holder.bankNameView.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(account.getLinkUrl())) {
                holder.accountNumberUserView.setVisibility(View.VISIBLE);
                AppHelper.maskCardNumber(account.getLinkUrl());
                holder.accountNumberUserView
                        .setText(AppHelper.maskCardNumber(account.getLinkUrl()));
            } else {
                holder.accountNumberUserView.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(account.getPrice())) {
                holder.ifscCodeUserView.setVisibility(View.VISIBLE);
                holder.ifscCodeUserView.setText(account.getPrice());
            } else {
                holder.ifscCodeUserView.setVisibility(View.GONE);
            }

            // The tags hold the list index, so listeners read the index the recycled view was last
            // bound with.
            holder.deleteButton.setTag(adapterPosition);
            holder.checkBox.setTag(adapterPosition);

            holder.cardView.setTag(adapterPosition);
            // Card taps change the selection only outside saved mode. notifyDataSetChanged rebinds
            // every row so the old selection's highlight is cleared.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!isSavedMode){
                        int position = (int) holder.checkBox.getTag();
                        setSelectedPosition(position);
                        notifyDataSetChanged();
                    }

                }
            });

            // Preselect the first account whose badge is "1"
            if (account.getBadge().equalsIgnoreCase("1") && selectedPosition == -1) {
                // Runs only while nothing is selected, so the first bound row with badge "1"
                // becomes the selection. getBadge must not return null here.
                selectedPosition = adapterPosition;
                setSelectedPosition(selectedPosition);
            }

            // Reports the account title, list index and mode to the selection listener and swaps
            // the button for a progress bar; the row itself stays in the list here.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = (int) holder.deleteButton.getTag();
                    ProductTile addressData = bankAccounts.get(position);
                    if (bankSelectionListener != null) {
                        bankSelectionListener.onSelected(addressData.getTitle(), position,
                                isSavedMode);
                    }

                    holder.deleteProgress.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                }
            });

            // Outside saved mode the checkbox listener is cleared before setChecked. Otherwise the
            // listener left from an earlier bind would fire and change the selection during
            // binding.
            if (adapterPosition != selectedPosition) {

                if (isSavedMode){
                    holder.deleteProgress.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(false);
                    holder.cardView.setBackgroundColor(
                                    context.getResources().getColor(R.color.white));
                }
            } else {
                if (isSavedMode) {
                    holder.deleteProgress.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(true);
                    holder.cardView.setBackgroundResource(R.drawable.shipping_add_border);
                }
            }

            // Runs after the selection block and overrides its delete button and progress
            // visibility: outside saved mode both are hidden, and in saved mode the button is
            // shown and the progress hidden. An oldPrice of "0" shows the remote-config invalid
            // message; outside saved mode it also shows the overlay, disables card clicks and
            // hides the checkbox. getOldPrice must not return null.
            if (!isSavedMode) {
                holder.deleteProgress.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                if (account.getOldPrice().equalsIgnoreCase("0")) {
                    holder.overlayView.setVisibility(View.VISIBLE);
                    holder.invalidBankMessageView.setVisibility(View.VISIBLE);
                    holder.invalidBankMessageView.setText(
                            RemoteConfig.getInstance(context).getMessages().getCustomerBankInvalid());
                    holder.cardView.setClickable(false);
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.cardView.setClickable(true);
                    holder.overlayView.setVisibility(View.GONE);
                    holder.invalidBankMessageView.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteProgress.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                if (account.getOldPrice().equalsIgnoreCase("0")) {
                    holder.invalidBankMessageView.setVisibility(View.VISIBLE);
                    holder.invalidBankMessageView.setText(
                            RemoteConfig.getInstance(context).getMessages().getCustomerBankInvalid());
                } else {
                    holder.invalidBankMessageView.setVisibility(View.GONE);
                }
            }

            // The listener is attached after setChecked, so binding does not trigger it. Checking
            // selects this row's index and unchecking sets -1, then every row is rebound.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        int position = (int) holder.checkBox.getTag();
                        setSelectedPosition(position);
                    } else {
                        setSelectedPosition(-1);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Looks up each child view once when the holder is created. Both row layouts are bound through
     * these fields, so any id a layout lacks leaves its field null.
     */
    static class BankViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        CustomFontTextView accountNameView;
        CustomFontTextView bankNameView, accountNumberView, accountNumberUserView, ifscCodeView,
                ifscCodeUserView, invalidBankMessageView;
        ProgressBar deleteProgress;
        View cardView, overlayView;
        CheckBox checkBox;

        public BankViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete_bank_details);
            accountNameView = (CustomFontTextView) itemView.findViewById(R.id.account_name);
            bankNameView = (CustomFontTextView) itemView.findViewById(R.id.bank_name);
            accountNumberView = (CustomFontTextView) itemView.findViewById(R.id.account_number);
            accountNumberUserView =
                    (CustomFontTextView) itemView.findViewById(R.id.account_number_user);
            ifscCodeView = (CustomFontTextView) itemView.findViewById(R.id.ifsc_code);
            ifscCodeUserView = (CustomFontTextView) itemView.findViewById(R.id.ifsc_code_user);
            invalidBankMessageView =
                    (CustomFontTextView) itemView.findViewById(R.id.invalid_bank_message);
            deleteProgress =
                    (ProgressBar) itemView.findViewById(R.id.image_shortlist_delete_bank);
            cardView = itemView.findViewById(R.id.card_bank_detail);
            overlayView = itemView.findViewById(R.id.overlay_invalid_bank);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_bank);
        }
    }

    static class AddAccountViewHolder extends RecyclerView.ViewHolder {
        private ImageView addIcon;
        private CustomFontTextView addText;
        private RelativeLayout addContainer;

        protected AddAccountViewHolder() {
            super(null);
        }
    }

    /**
     * Returns zero rows for a null or empty list, so the header disappears too. Otherwise it is
     * one header plus one row per account; for example, 4 accounts give 5 rows.
     */
    @Override public int getItemCount() {
        return bankAccounts == null || bankAccounts.size() == 0 ? 0
                : isSavedMode ? (bankAccounts.size() + 1) : (bankAccounts.size() + 1);
    }

    /**
     * Both modes follow one rule: position 0 is the header and every other position is an account.
     */
    @Override public int getItemViewType(int position) {

        if (isSavedMode){
        if (position == 0 ){
            return TYPE_HEADER;
        } else {
            return TYPE_BANK;
        }
    } else {
        if (position == 0 ){
            return TYPE_HEADER;
        } else {
            return TYPE_BANK;
        }

    }

    }

    /**
     * Inflates with a null root, so layout parameters declared on the layout's root are not
     * resolved against the parent.
     */
    private View inflateView(ViewGroup parent, int view) {
        return LayoutInflater.from(parent.getContext()).inflate(view, null, false);
    }
}
