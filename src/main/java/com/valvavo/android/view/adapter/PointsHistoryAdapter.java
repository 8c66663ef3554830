/*
 * A RecyclerView adapter that shows a points-balance header at position 0 and one row per
 * points-history entry below it. setPointsData copies the header values from a SearchResult into
 * adapter fields, keeps its related items as the row list and refreshes the whole list.
 * getItemViewType gives position 0 the value NO_POSITION, and createHistoryViewHolder uses that
 * value to inflate the header layout; every other type inflates the row layout. Binding shifts
 * each row's adapter position down by one to index the items list. The header holder is an inner
 * class, so it reads balance, worth and items straight from the adapter when it binds.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.model.response.SearchResult;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class PointsHistoryAdapter extends RecyclerView.Adapter<PointsHistoryAdapter.HistoryViewHolder> {

    /**
     * Row taps report the zero-based index into items, not the adapter position, because the
     * header takes position 0.
     */
    private OnItemClickListener clickListener;
    /**
     * Header values set in setPointsData: balance comes from the result's title, worth from its
     * subtitle and expireIn from its badge. PointsHeaderHolder reads them on each header bind.
     */
    private String balance;
    private String worth;
    private String expireIn;
    private String label;
    private boolean flag = false;
    /**
     * Stays null until setPointsData runs; a null list still yields one header row and no history
     * rows.
     */
    ArrayList<Promotion2> items;
    private SearchResult pointsResponse;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindHistoryViewHolder(holder, position);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    /**
     * Only position 0 produces NO_POSITION (see getItemViewType), so only the header takes the
     * else branch.
     */
    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        HistoryViewHolder historyViewHolder;
        if (viewType != RecyclerView.NO_POSITION) {
            View toBeReturnView = layoutInflater.inflate(R.layout.item_gc_orders, parent, false);
            historyViewHolder = new HistoryViewHolder(toBeReturnView);
        } else {
            // Both the parent and the inflated header are marked to fit system windows, so the
            // header takes part in window inset handling.
            parent.setFitsSystemWindows(true);

            View toBeReturnView = layoutInflater.inflate(R.layout.valvavo_points_header, parent, false);
            toBeReturnView.setFitsSystemWindows(true);
            // PointsHeaderHolder is a non-static inner class, so it is built from this adapter
            // instance and keeps a link to it.
            historyViewHolder = new PointsHeaderHolder(toBeReturnView, parent.getContext());
        }
        return historyViewHolder;
    }

    /**
     * The header binds from adapter fields. A row binds the item one slot earlier than its adapter
     * position, gets a fresh click listener and is tagged with its item.
     */
    public void bindHistoryViewHolder(HistoryViewHolder historyViewHolder, final int position) {
        if (historyViewHolder instanceof PointsHeaderHolder) {
            ((PointsHeaderHolder) historyViewHolder).bindHeader();
        } else {
            // Adapter position 3 maps to items index 2, because position 0 is the header.
            int pos = position - 1;
            historyViewHolder.bindItem(getItemAt(pos));
            // The listener is replaced on every bind and captures this bind's position, so a
            // recycled row reports the index it currently shows.
            historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, position - 1);
                }
            });

            historyViewHolder.itemView.setTag(getItemAt(pos));
        }
    }

    /**
     * A null list gives null, and bindItem hides the row when it gets null.
     */
    private Promotion2 getItemAt(int position) {
        return items != null && position <= items.size() ? items.get(position) : null;
    }

    public PointsHistoryAdapter(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so 5 history items give 6 adapter positions.
        return items == null ? 1 : 1 + items.size();
    }

    /**
     * The result is dereferenced at once, so it must not be null. notifyDataSetChanged rebinds the
     * header and every row with the new values.
     */
    public void setPointsData(SearchResult result) {
        pointsResponse = result;
        balance = pointsResponse.getTitle();
        worth = pointsResponse.getSubtitle();
        expireIn = pointsResponse.getBadge();
        label = pointsResponse.getImageUrl();
        items = result.getRelatedItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows return their own position, so each row position has a distinct view type.
        // createHistoryViewHolder only tells NO_POSITION apart from all other values.
        return position == 0 ? RecyclerView.NO_POSITION : position;
    }

    /**
     * Shared by rows and, through subclassing, by the header. The constructor looks up the row's
     * child views once so later binds reuse them.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView amountText, statusText, orderNumberText, dateText;
        private TextView expiryMessage, expiryDate;
        private LinearLayout expiryLayout;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            orderNumberText = (TextView) itemView.findViewById(R.id.tv_order_number);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            expiryMessage = (TextView) itemView.findViewById(R.id.exp_msg);
            expiryDate = (TextView) itemView.findViewById(R.id.exp_date);
            expiryLayout = (LinearLayout) itemView.findViewById(R.id.exp_layout);
        }

        /**
         * A non-null entry first resets the amount colour, the "+ " prefix and the order-number
         * visibility, then branches on the offer type. The type is compared case-insensitively
         * with localized string resources. For an offer type that matches neither branch, the
         * status text and the expiry row keep whatever this holder showed last.
         */
        public void bindItem(Promotion2 promotionDetail) {
            if (promotionDetail == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                Context context = itemView.getContext();
                amountText.setTextColor(context.getResources().getColor(R.color.color4aa301));
                String prefix = "+ ";
                orderNumberText.setVisibility(View.GONE);
                // Debit and expire entries get a "-" prefix and red text. A caption of "Expired"
                // shows the points-expired status; any other caption is shown, trimmed, as the
                // order number and the status reads paid.
                if (promotionDetail.getOfferType().equalsIgnoreCase(context.getString(R.string.debit)) ||
                        promotionDetail.getOfferType().equalsIgnoreCase(context.getString(R.string.expire))) {
                    prefix = "-";
                    amountText.setTextColor(context.getResources().getColor(R.color.item_gc_history_negative_red));
                    if (promotionDetail.getCaption().equalsIgnoreCase("Expired")) {
                        orderNumberText.setVisibility(View.GONE);
                        statusText.setText(context.getString(R.string.points_expire));
                    } else {
                        orderNumberText.setVisibility(View.VISIBLE);
                        orderNumberText.setText(context.getString(R.string.gc_detail_history_order_detail_prefix) + " " + promotionDetail.getCaption().trim());
                        statusText.setText(context.getString(R.string.paid));
                    }
                    // Do not show expiry for debit
                    expiryLayout.setVisibility(View.GONE);
                } else if (promotionDetail.getOfferType().equalsIgnoreCase(context.getString(R.string.credit)) ||
                        promotionDetail.getOfferType().equalsIgnoreCase(context.getString(R.string.refund))) {
                    // Credit entries show the points-added status and refund entries show the
                    // refunded status.
                    statusText.setText(promotionDetail.getOfferType().equalsIgnoreCase(context.getString(R.string.credit)) ? context.getString(R.string.points_added) : promotionDetail.getOfferType().equalsIgnoreCase(context.getString(R.string.refund)) ? context.getString(R.string.refunded) : "");
                    // The expiry row appears only when the offer text is not blank. When
                    // isActive() is true it uses the expired-on message with typeface style 3;
                    // otherwise it uses the valid-until message with style 0.
                    if (!StringHelper.isBlank(promotionDetail.getOfferText())) {
                        expiryLayout.setVisibility(View.VISIBLE);
                        if (promotionDetail.isActive()) {
                            expiryMessage.setText(buildDateText(context.getString(R.string.jp_expired_on), false));
                            expiryDate.setText(buildDateText(promotionDetail.getOfferText(), false));
                        } else {
                            expiryMessage.setText(buildDateText(context.getString(R.string.jp_valid_until), true));
                            expiryDate.setText(buildDateText(promotionDetail.getOfferText(), true));
                        }
                    } else {
                        expiryLayout.setVisibility(View.GONE);
                    }
                }

                // Gives "+ 50" for a credit labelled "50" and "-50" for a debit, since the two
                // prefixes differ in spacing.
                amountText.setText(prefix + promotionDetail.getLabel());
                dateText.setText(promotionDetail.getButtonText());
            }
        }

        /**
         * Applies one CustomTypefaceSpan over the whole string: style 0 when valid is true, style
         * 3 otherwise.
         */
        private SpannableString buildDateText(String date, boolean valid) {
            SpannableString dateString = new SpannableString(date);
            CustomTypefaceSpan span = new CustomTypefaceSpan(valid ? 0 : 3);
            dateString.setSpan(span, 0, dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return dateString;
        }
    }

    /**
     * Header row. Being inner rather than static lets it read the adapter's balance, worth and
     * items fields.
     */
    public class PointsHeaderHolder extends HistoryViewHolder {


        private ImageView clockIcon;

        private View rootView;

        private CustomFontTextView worthText, expireText, balanceText, historyLabel, tooltipText;

        private RelativeLayout emptyLayout;

        private Context context;

        /**
         * super also runs the row view lookups against the header layout before the header's own
         * views are found here.
         */
        public PointsHeaderHolder(View itemView, Context context) {
            super(itemView);
            rootView = itemView;
            rootView.setFitsSystemWindows(true);
            worthText = (CustomFontTextView) itemView.findViewById(R.id.txtv_worth);
            expireText = (CustomFontTextView) itemView.findViewById(R.id.expire_in);
            balanceText = (CustomFontTextView) itemView.findViewById(R.id.tv_balance);
            historyLabel = (CustomFontTextView) itemView.findViewById(R.id.label_history);
            tooltipText = (CustomFontTextView) itemView.findViewById(R.id.tooltip_text_view);
            emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty);
            clockIcon = (ImageView) rootView.findViewById(R.id.clock);

            this.context = context;
        }

        /**
         * Balance and worth are written only when non-blank, so blank values leave the previous
         * text in place. The tooltip comes from the remote config key "points_msg", with a string
         * resource as fallback.
         */
        private void bindHeader() {

            if (!StringHelper.isBlank(balance)) {
                balanceText.setText(balance);
            }

            if (!StringHelper.isBlank(worth)) {
                worthText.setText(buildWorthText("Rs." + worth));
            }
            expireText.setText(R.string.jp_points_msg);
            String FALLBACK_TOOL_TIP_MSG = context.getResources().getString(R.string.tooltip_fallback);
            String configTooltipMsg = RemoteConfig.getInstance(context).getMessages().getCommonDataValue("points_msg",FALLBACK_TOOL_TIP_MSG);
            tooltipText.setText(configTooltipMsg);

            // A null or empty history shows the empty-state layout instead of the history label.
            if (items == null || items.size() == 0) {
                showEmptyView();
            } else {
                emptyLayout.setVisibility(View.GONE);
                historyLabel.setVisibility(View.VISIBLE);
            }

            // Runs last so that, for a zero balance, its message replaces the points message set
            // above.
            updateBalanceMessage();
        }

        private void updateBalanceMessage() {
            clockIcon.setVisibility(View.VISIBLE);
            // Only the exact strings "0.00", "0.0" and "0" count as zero. For example, "0.000"
            // keeps the clock icon and the normal points message.
            if (balance != null && (balance.equalsIgnoreCase("0.00") || balance.equalsIgnoreCase("0.0") || balance.equalsIgnoreCase("0"))) {
                clockIcon.setVisibility(View.GONE);
                String NO_ACTIVE_BALANCE_MSG = context.getResources().getString(R.string.no_active_balance_static_text);
                String configNoActiveBalance = RemoteConfig.getInstance(context).getMessages().getCommonDataValue("msg_no_points", NO_ACTIVE_BALANCE_MSG);
                expireText.setText(configNoActiveBalance);
            }
        }

        private void showEmptyView() {
            emptyLayout.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.GONE);
        }

        /**
         * The typeface span starts one character past the static prefix, skipping the joining
         * space. With a 5-character prefix and text "Rs.120", it covers index 6 to the end, so it
         * styles only "Rs.120".
         */
        private SpannableString buildWorthText(String text) {
            SpannableString worthText = new SpannableString(context.getResources().getString(R.string.worth_static_text) +
                    " " + text);
            CustomTypefaceSpan span = new CustomTypefaceSpan(0);
            worthText.setSpan(span, context.getResources().getString(R.string.worth_static_text).length() + 1, worthText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return worthText;
        }
    }
}
