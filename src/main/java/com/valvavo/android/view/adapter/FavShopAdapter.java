/*
 * Lists saved search suggestions in two blocks: applicable items first, then, if there are any
 * non-applicable items, a header row followed by those items. Row positions map onto the two lists
 * by offset, and the view type decides which holder binds each row. setItems replaces both lists,
 * reports when both are empty and refreshes the whole list. Both item holders show a title built
 * from the image URL and position, a date line and a description that collapses past 100
 * characters. They send delete, save and select taps to the SelectionHandler and FavShopCallback
 * set on the adapter, so setCallback must be called before setItems and both setters before any
 * row is tapped.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog.SearchSuggestion;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.SelectionHandler;

import java.util.ArrayList;

public class FavShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the header between the two blocks; getItemViewType returns the matching literal
     * -1, so the two values must stay equal.
     */
    private final int nonApplicableHeaderType = -1;
    /**
     * View type of every non-applicable row, matched by the literal -2 in getItemViewType.
     * Applicable rows use their own position as type, which is never negative, so it never equals
     * either of these two.
     */
    private final int itemViewType = -2;
    private Context context;
    private ArrayList<SearchSuggestion> applicableItems;
    private ArrayList<SearchSuggestion> nonApplicableItems;
    /**
     * When true, every row shows its edit section and applicable-row taps do not report a selected
     * index.
     */
    private boolean editMode;
    private SelectionHandler actions;
    private FavShopCallback callback;

    public FavShopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        // Any view type other than -1 and -2 is an applicable position, so the default branch
        // builds the plain item holder, while -2 builds the editable holder from the same item
        // layout.
        switch (viewType) {
            case nonApplicableHeaderType:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favshop_non_applicable_header, parent, false);
                return new FavShopNonApplicableHolder(itemView);
            case itemViewType:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favshop_item_view, parent, false);
                return new FavShopEditableHolder(itemView);
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favshop_item_view, parent, false);
                return new FavShopItemHolder(itemView);
        }
    }

    public void setItems(ArrayList<SearchSuggestion> applicableItems, boolean editMode,
                         ArrayList<SearchSuggestion> nonApplicableItems) {
        this.applicableItems = applicableItems;
        this.nonApplicableItems = nonApplicableItems;
        this.editMode = editMode;
        // onAllEmpty fires only when both lists are null or empty; the refresh below still runs in
        // that case.
        if (this.applicableItems == null || this.applicableItems.size() == 0) {
            if (this.nonApplicableItems == null || this.nonApplicableItems.size() == 0) {
                callback.onAllEmpty();
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == applicableItems.size()) {
            return -1;
        } else if (position < applicableItems.size()) {
            return position;
        } else {
            return -2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder class decides which list to read. Applicable rows index applicableItems
        // directly; non-applicable rows subtract the applicable count plus the header, e.g.
        // position 4 with 3 applicable items reads nonApplicableItems index 0.
        if (holder instanceof FavShopItemHolder) {
            FavShopItemHolder itemHolder = (FavShopItemHolder) holder;
            itemHolder.bind(applicableItems.get(position));
        } else if (holder instanceof FavShopEditableHolder) {
            FavShopEditableHolder itemHolder = (FavShopEditableHolder) holder;
            itemHolder.bind(nonApplicableItems.get(position - (applicableItems.size() + 1)));
        } else if (applicableItems == null || applicableItems.size() == 0) {
            // With no applicable items, the callback fires when the header row is bound.
            callback.onApplicableEmpty();
        }

    }

    @Override
    public int getItemCount() {
        // The header adds a row only when there are non-applicable items, matching the -1 position
        // in getItemViewType; e.g. 3 and 0 items give 3 rows, and 3 and 2 give 6.
        return applicableItems.size() + nonApplicableItems.size() + (nonApplicableItems.size() == 0 ? 0 : 1);
    }

    public void setActions(SelectionHandler actions) {
        this.actions = actions;
    }

    public void setCallback(FavShopCallback callback) {
        this.callback = callback;
    }

    private void notifyItemSelected(SearchSuggestion item) {
        // The item is matched by equal position and by image URLs equal regardless of case; if
        // nothing matches, index 0 is reported. In edit mode nothing is reported.
        int activeIndex = 0;

        if (!editMode) {
            for (int i = 0; i < applicableItems.size(); i++) {
                if (item.getPosition() == applicableItems.get(i).getPosition() &&
                        StringHelper.equalsIgnoreCaseNullSafe(applicableItems.get(i).getImageUrl(), item.getImageUrl())) {
                    activeIndex = i;
                    break;
                }
            }
            actions.onIndexChanged(activeIndex);

        }
    }

    private void bindDescription(final String term, final CustomFontTextView descriptionText, final SearchSuggestion item,
                                 final CustomFontTextView descriptionExpandedText) {
        // Terms of up to 100 characters, including exactly 100, are shown whole in the expanded
        // view. Longer terms show their first 99 characters plus a more suffix in the collapsed
        // view.
        if (term.length() > 100) {
            String shortDescription = term.substring(0, 99) + "...more            ";
            descriptionText.setVisibility(View.VISIBLE);
            descriptionExpandedText.setVisibility(View.GONE);
            SpannableString ss = new SpannableString(shortDescription);
            // Tapping the suffix swaps this row to the expanded view with the full term; no
            // adapter data changes.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    descriptionText.setVisibility(View.GONE);
                    descriptionExpandedText.setText(term);
                    descriptionExpandedText.setVisibility(View.VISIBLE);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // Tapping the truncated text selects the item, but only when the item's visible flag
            // is set.
            ClickableSpan actionClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (item.isVisible()) {
                        notifyItemSelected(item);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // The last 19 characters are treated as the suffix: for a text of length n, the
            // expander span and the dark grey colour cover n-19 to n, and the select span covers 0
            // to n-20.
            ss.setSpan(clickableSpan, shortDescription.length() - 19, shortDescription.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(actionClick, 0, shortDescription.length() - 19 - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_color_dark_grey));
            ss.setSpan(foregroundColorSpan, shortDescription.length() - 19, shortDescription.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            descriptionText.setText(ss);
            // LinkMovementMethod lets the ClickableSpans on this text view receive taps.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionText.setVisibility(View.GONE);
            descriptionExpandedText.setVisibility(View.VISIBLE);
            descriptionExpandedText.setText(term);
        }
    }

    /**
     * Notifications to the hosting screen: onItemRemoved before a delete is applied,
     * onApplicableEmpty when the header is bound with no applicable items, and onAllEmpty from
     * setItems when both lists are empty.
     */
    public interface FavShopCallback {
        void onItemRemoved();

        void onApplicableEmpty();

        void onAllEmpty();
    }

    /**
     * Holder for rows after the header, drawn on a text_color_f7 background. It sets no row-level
     * tap, so a selection can only come from the description span.
     */
    public class FavShopEditableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout editSection;

        private int variantId;
        private String styleCode;

        private CustomFontTextView dateText;
        private CustomFontTextView titleText;
        private CustomFontTextView descriptionText;
        private CustomFontTextView descriptionExpandedText;

        private String itemKey;
        private CustomFontTextView saveStatusText;

        private SearchSuggestion item;

        public FavShopEditableHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(FavShopAdapter.this.context.getResources().getColor(R.color.text_color_f7));

            dateText = (CustomFontTextView) itemView.findViewById(R.id.date);
            titleText = (CustomFontTextView) itemView.findViewById(R.id.title);
            descriptionText = (CustomFontTextView) itemView.findViewById(R.id.description_text);
            editSection = (LinearLayout) itemView.findViewById(R.id.edit_section);
            saveStatusText = (CustomFontTextView) editSection.findViewById(R.id.saveStatus);
            descriptionExpandedText = (CustomFontTextView) itemView.findViewById(R.id.description_text_expanded);
        }

        public void bind(SearchSuggestion item) {
            this.item = item;
            // The title is the image URL, followed by a space and the position unless the position
            // is 0, e.g. URL ABC with position 2 gives ABC 2.
            String itemKey = item.getImageUrl() + (item.getPosition() == 0 ? "" : (" " + item.getPosition()));
            styleCode = item.getImageUrl();
            variantId = item.getPosition();
            this.itemKey = itemKey;
            dateText.setText(FavShopAdapter.this.context.getResources().getString(R.string.used_on) + " " + item.getCategory());
            editSection.setVisibility(View.GONE);
            titleText.setText(itemKey);

            bindDescription(item.getTerm(), descriptionText, item, descriptionExpandedText);

            if (editMode) {
                editSection.setVisibility(View.VISIBLE);
            } else {
                editSection.setVisibility(View.GONE);
            }

            // A saved item shows SAVED without the save icon; the tap handler applies the same
            // look, so an unsaved row changes in place.
            if (item.isSelected()) {
                saveStatusText.setText("SAVED");
                editSection.findViewById(R.id.save_icon).setVisibility(View.GONE);

                saveStatusText.setTextColor(FavShopAdapter.this.context.getResources().getColor(R.color.text_color_99));
            } else {
                saveStatusText.setText("SAVE");
                editSection.findViewById(R.id.save_icon).setVisibility(View.VISIBLE);
                saveStatusText.setTextColor(FavShopAdapter.this.context.getResources().getColor(R.color.light_grey_666));
            }

            //bind event listeners
            editSection.findViewById(R.id.saveStatus).setOnClickListener(this);
            editSection.findViewById(R.id.save_icon).setOnClickListener(this);
            editSection.findViewById(R.id.delete_icon).setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Delete reports to the callback and the handler first, then removes the item from
                // the non-applicable list and calls setItems, which checks again for the all-empty
                // state and refreshes every row.
                case R.id.delete_icon:
                    FavShopAdapter.this.callback.onItemRemoved();
                    actions.onItemRemoved(item.getImageUrl(), item.getPosition());
                    nonApplicableItems.remove(item);
                    setItems(applicableItems, true, nonApplicableItems);
                    break;
                case R.id.save_icon:
                case R.id.saveStatus:
                    // Nothing happens when the item is already saved or when the handler reports
                    // itself active.
                    if (item.isSelected() || actions.isActive()) {
                        return;
                    } else {
                        saveStatusText.setText("SAVED");
                        editSection.findViewById(R.id.save_icon).setVisibility(View.GONE);
                        saveStatusText.setTextColor(FavShopAdapter.this.context.getResources().getColor(R.color.text_color_99));
                        item.setSelected(true);
                        final String savedStyleCode = styleCode;
                        final int savedVariantId = variantId;
                        // onItemChanged runs on a new thread with the style code and variant id
                        // read at tap time, so it gets this row's values even if the holder is
                        // rebound meanwhile.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                actions.onItemChanged(savedStyleCode, savedVariantId);
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holder for applicable rows; unlike the non-applicable holder, a tap on the row itself or on
     * the expanded description selects the item.
     */
    public class FavShopItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private LinearLayout applicableRoot;

        private LinearLayout editSection;

        private int variantId;
        private String styleCode;

        private CustomFontTextView dateText;
        private CustomFontTextView titleText;
        private CustomFontTextView descriptionText;

        private String itemKey;
        private CustomFontTextView saveStatusText;

        private SearchSuggestion item;
        private CustomFontTextView descriptionExpandedText;

        public FavShopItemHolder(View view) {
            super(view);
            dateText = (CustomFontTextView) view.findViewById(R.id.date);
            titleText = (CustomFontTextView) view.findViewById(R.id.title);
            descriptionText = (CustomFontTextView) view.findViewById(R.id.description_text);
            editSection = (LinearLayout) view.findViewById(R.id.edit_section);
            saveStatusText = (CustomFontTextView) editSection.findViewById(R.id.saveStatus);
            applicableRoot = (LinearLayout) view.findViewById(R.id.root_fav_applicable);
            descriptionExpandedText = (CustomFontTextView) view.findViewById(R.id.description_text_expanded);
        }

        public void bind(SearchSuggestion item) {
            this.item = item;
            dateText.setText(FavShopAdapter.this.context.getResources().getString(R.string.used_on) + " " + item.getCategory());

            styleCode = item.getImageUrl();
            variantId = item.getPosition();
            String itemKey = item.getImageUrl() + (item.getPosition() == 0 ? "" : (" " + item.getPosition()));
            this.itemKey = itemKey;
            if (editMode) {
                editSection.setVisibility(View.VISIBLE);
            } else {
                editSection.setVisibility(View.GONE);
            }

            if (item.isSelected()) {
                saveStatusText.setText("SAVED");
                saveStatusText.setTextColor(FavShopAdapter.this.context.getResources().getColor(R.color.color4aa301));
                editSection.findViewById(R.id.save_icon).setVisibility(View.GONE);
            } else {
                saveStatusText.setText("SAVE");
                saveStatusText.setTextColor(FavShopAdapter.this.context.getResources().getColor(R.color.light_grey_666));
                editSection.findViewById(R.id.save_icon).setVisibility(View.VISIBLE);

            }
            titleText.setText(itemKey);
            bindDescription(item.getTerm(), descriptionText, this.item, descriptionExpandedText);

            //bind event listeners
            editSection.findViewById(R.id.saveStatus).setOnClickListener(this);
            editSection.findViewById(R.id.save_icon).setOnClickListener(this);
            editSection.findViewById(R.id.delete_icon).setOnClickListener(this);
            applicableRoot.setOnClickListener(this);
            descriptionExpandedText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.delete_icon:
                    // Same delete flow as the non-applicable holder, but on applicableItems;
                    // setItems is called with edit mode set to true.
                    FavShopAdapter.this.callback.onItemRemoved();
                    actions.onItemRemoved(item.getImageUrl(), item.getPosition());
                    applicableItems.remove(item);
                    setItems(applicableItems, true, nonApplicableItems);
                    break;
                case R.id.root_fav_applicable:
                    notifyItemSelected(this.item);
                    break;
                case R.id.save_icon:
                case R.id.saveStatus:
                    if (item.isSelected() || actions.isActive()) {
                        return;
                    } else {
                        saveStatusText.setText("SAVED");
                        saveStatusText.setTextColor(FavShopAdapter.this.context.getResources().getColor(R.color.color4aa301));
                        editSection.findViewById(R.id.save_icon).setVisibility(View.GONE);
                        // Here onItemChanged runs directly on the thread handling the tap, before
                        // the item is marked saved.
                        actions.onItemChanged(styleCode, variantId);
                        item.setSelected(true);
                    }
                    break;
                case R.id.description_text_expanded:
                    notifyItemSelected(this.item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Header row between the two blocks; it binds no data.
     */
    public class FavShopNonApplicableHolder extends RecyclerView.ViewHolder {
        public FavShopNonApplicableHolder(View itemView) {
            super(itemView);
        }

    }
}
