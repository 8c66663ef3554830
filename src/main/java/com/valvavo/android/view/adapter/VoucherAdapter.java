/*
 * Shows a RecyclerView list of vouchers taken from a VoucherList, choosing one of four row kinds
 * per item from its voucher type: a static offers header, a plain header, a normal voucher row or
 * a bank voucher row. Each Voucher also carries the row's UI state: its valid flag means the row
 * is expanded and its used flag means its radio button is checked. toggleCoupon and selectVoucher
 * change these flags across the whole list and then call notifyDataSetChanged, so every row is
 * redrawn from them in onBindViewHolder. Voucher rows store their adapter position as view tags,
 * which the first-row click handler reads back to pick the voucher. Apply and Remove taps go to
 * the LifecycleCallbacks listener, and the row whose brand equals selectedCode is drawn as the
 * chosen one.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.android.model.response.voucher.Voucher;
import com.valvavo.android.model.response.voucher.VoucherList;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.LifecycleCallbacks;
import com.valvavo.android.view.widget.StyledCardView;

import java.util.ArrayList;

public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Color resource ids cycled by getBackgroundColor; they are applied to active non-bank rows as
     * background resources.
     */
    private int[] backgroundColors = new int[]{
            R.color.color_F1A385, R.color.voucher_green,
            R.color.voucher_blue, R.color.voucher_orange
    };

    /**
     * Used to inflate xmls.
     */
    LayoutInflater inflater;

    /**
     * Root activity where adapter is being used.
     */
    Activity activity;

    /**
     * Stores information about vouchers to show.
     */
    VoucherList vouchers;

    /**
     * Selected Code if any
     */
    private String selectedCode;

    /**
     * Callbacks to work on the vouchers response.
     */
    private LifecycleCallbacks listener;

    /**
     * Request manager built from the activity in the constructor; bindBankVoucher passes it to
     * ImageLoader2.load for the bank icon.
     */
    private GlideRequestManager imageLoader;

    /**
     * Instantiates a new voucher adapter.
     *
     * @param activity      the activity
     * @param listener      the listener used to call activity callback methods
     * @param vouchers      the vouchers details
     * @param selectedCode1 previously selected voucher if any
     */
    public VoucherAdapter(final Activity activity, final LifecycleCallbacks listener, final VoucherList vouchers, final String selectedCode1) {
        this.activity = activity;
        this.listener = listener;
        this.vouchers = vouchers;
        // Inflater from the activity's system service; onCreateViewHolder uses it for all four row
        // kinds.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null code matches no row, because String.equals(null) returns false in the brand
        // comparisons during binding.
        setSelectedCode(selectedCode1);
        imageLoader = ImageLoader2.requestManager(activity);
    }

    /**
     * Sets selected code if any
     *
     * @param selectedCode sets existing code to mark selected
     */
    /** Redraws the rows after the vouchers' valid and used flags changed. */
    public void refreshSelection() {
        // Only rebinds every row from the flags the Voucher objects already hold; it changes no
        // flag itself.
        notifyDataSetChanged();
    }

    /**
     * Stores the code without redrawing; the rows change only after a later rebind, such as
     * refreshSelection.
     */
    public void setSelectedCode(final String selectedCode) {
        this.selectedCode = selectedCode;
    }

    /**
     * Wraps the position over the four colors, e.g. position 5 gives 5 % 4 = 1, so voucher_green.
     */
    public int getBackgroundColor(int position) {
        return backgroundColors[position % backgroundColors.length];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType comes from getItemViewType; types 0 and 1 inflate the same header layout and
        // differ only in how onBindViewHolder fills them.
        switch (viewType) {
            case 0:
                return new StaticOffersViewHolder(inflater.inflate(R.layout.apply_voucher_header_layout, parent, false));
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.apply_voucher_header_layout, parent, false));
            case 2:
                return new NormalVoucherViewHolder(inflater.inflate(R.layout.voucher_row_view, parent, false));
            case 3:
                return new BankVoucherViewHolder(inflater.inflate(R.layout.voucher_row_bank_view, parent, false));
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // HeaderViewHolder and StaticOffersViewHolder are separate subclasses, so these instanceof
        // checks pick exactly one branch per holder.
        if (holder instanceof StaticOffersViewHolder) {
            StaticOffersViewHolder staticOfferHolder = (StaticOffersViewHolder) holder;
            Voucher v = vouchers.getVouchers().get(position);
            // Static offer content is read from RemoteConfig, not from the voucher at this
            // position.
            staticOfferHolder.bindStaticOffers();

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            Voucher voucher = vouchers.getVouchers().get(position);
            bindHeader(headerViewHolder, vouchers.getVouchers().get(position));
        } else if (holder instanceof NormalVoucherViewHolder) {
            NormalVoucherViewHolder voucherViewHolder = (NormalVoucherViewHolder) holder;
            // Tags must be set before binding so a recycled view's click handlers see this row's
            // position, not the one it showed before.
            voucherViewHolder.setPosition(position);
            bindVoucherRow(voucherViewHolder, vouchers.getVouchers().get(position), position);
        } else if (holder instanceof BankVoucherViewHolder) {
            BankVoucherViewHolder voucherViewHolder = (BankVoucherViewHolder) holder;
            voucherViewHolder.setPosition(position);
            bindBankVoucher(voucherViewHolder, vouchers.getVouchers().get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list or a null voucher array both give zero rows instead of failing.
        return vouchers == null ? 0 : vouchers.getVouchers() == null ? 0 : vouchers.getVouchers().size();
    }


    /**
     * Returns the view type used to bind the item in recyclerview.
     *
     * @param position the position of item in recyclerview list
     * @return 0 for the static offers header, 1 for a header, 3 for a bank coupon, otherwise 2
     */
    @Override
    public int getItemViewType(final int position) {

        // The voucher type must be non-null, since a switch on a null enum throws
        // NullPointerException.
        Voucher.VoucherType type = vouchers.getVouchers().get(position).getVoucherType();
        switch (type) {
            case HEADER_COUPON:
                return 0;
            case HEADER:
                return 1;
            case BANKCOUPON:
                return 3;
            default:
                return 2;
        }
    }


    /**
     * Expands or collapses the voucher at the given position, collapsing all others.
     *
     * @param position the position of the voucher
     */
    public void toggleCoupon(int position) {
        // Expand state is held in the valid flag and only one voucher is left expanded. Tapping an
        // expanded row collapses it; tapping another row expands it and collapses all the rest.
        ArrayList<Voucher> vouchersList = vouchers.getVouchers();
        // Read before the loop below clears every flag; this old value decides whether the row
        // opens or closes.
        boolean isValid = vouchers.getVouchers().get(position).isValid();
        for (Voucher v : vouchersList) {
            v.setValid(false);
        }

        if (isValid) {
            vouchers.getVouchers().get(position).setValid(false);
            // selectVoucher sends inactive vouchers here, which is why these events carry the "Not
            // Applicable" label.
            AnalyticsEvents.sendEvent("Voucher", "Close Coupon Code", "Not Applicable|" + vouchers.getVouchers().get(position).getBrand());
            AnalyticsTracker.trackEvent(null, "Voucher", "Close Coupon Code", "Not Applicable | " + vouchers.getVouchers().get(position).getBrand(), null);
        } else {
            vouchers.getVouchers().get(position).setValid(true);
            AnalyticsEvents.sendEvent("Voucher", "Open Coupon Code", "Not Applicable|" + vouchers.getVouchers().get(position).getBrand());
            AnalyticsTracker.trackEvent(null, "Voucher", "Open Coupon Code", "Not Applicable | " + vouchers.getVouchers().get(position).getBrand(), null);
        }
        // Only this voucher's used flag is cleared; the others keep theirs.
        vouchers.getVouchers().get(position).setUsed(false);
        notifyDataSetChanged();
    }


    /**
     * Select the particular voucher which will be the selected voucher for this transaction.
     *
     * @param position the position at which voucher is selected
     */
    public void selectVoucher(final int position) {
        // An inactive voucher cannot be chosen; tapping it only expands or collapses its details.
        if (!vouchers.getVouchers().get(position).isActive()) {
            toggleCoupon(position);
            return;
        }
        Resources res = this.activity.getResources();
        // Captured before the loop resets all flags, so a second tap on the same open row is still
        // seen as open.
        boolean isValid = vouchers.getVouchers().get(position).isValid();
        // Clearing every voucher first leaves at most one used (checked) and at most one valid
        // (expanded) voucher.
        for (Voucher voucher : vouchers.getVouchers()) {
            voucher.setUsed(false);
            voucher.setValid(false);
        }
        // Set before the expand/collapse choice, so a tap that collapses an active row still
        // leaves it checked.
        vouchers.getVouchers().get(position).setUsed(true);

        // Picking a listed voucher clears whatever code the user typed through the listener.
        listener.clearEnteredCode();
        if (isValid) {
            vouchers.getVouchers().get(position).setValid(false);
            AnalyticsEvents.sendEvent("Voucher", "Close Coupon Code", "Applicable|" + vouchers.getVouchers().get(position).getBrand());
            AnalyticsTracker.trackEvent(null, "Voucher", "Close Coupon Code", "Applicable | " + vouchers.getVouchers().get(position).getBrand(), null);
        } else {
            vouchers.getVouchers().get(position).setValid(true);
            AnalyticsEvents.sendEvent("Voucher", "Open Coupon Code", "Applicable|" + vouchers.getVouchers().get(position).getBrand());
            AnalyticsTracker.trackEvent(null, "Voucher", "Open Coupon Code", "Applicable | " + vouchers.getVouchers().get(position).getBrand(), null);
        }
        // Marks the list as enabled and records the tapped voucher's brand as its cursor before
        // the redraw.
        vouchers.setEnabled(true);
        vouchers.setCursor(vouchers.getVouchers().get(position).getBrand());

        notifyDataSetChanged();

    }


    /**
     * Header rows reuse the static offers layout, so that layout's offer parts are hidden first. A
     * blank value shows only the separator; otherwise the value is the section title.
     */
    private void bindHeader(HeaderViewHolder holder, Voucher voucher) {

        holder.staticOffersContainer.setVisibility(View.GONE);
        holder.offerHeaderText.setVisibility(View.GONE);

        if (StringHelper.isBlank(voucher.getValue())) {
            holder.separator.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the title's space, so the separator row keeps its
            // height.
            holder.listHeaderText.setVisibility(View.INVISIBLE);
        } else {
            holder.separator.setVisibility(View.INVISIBLE);
            holder.listHeaderText.setVisibility(View.VISIBLE);
            holder.listHeaderText.setText(voucher.getValue());
        }

    }

    /**
     * Bind BankVoucherViewHolder fields on the basis of layout element available in it..
     *
     * @param holder  item view holder of recycler view
     * @param voucher voucher object
     * @param pos     position of item in recyclerview list
     */
    private void bindBankVoucher(BankVoucherViewHolder holder, Voucher voucher, int pos) {
        // The shared voucher row binding runs first; the bank icon and the selected tick are added
        // on top of it.
        bindVoucherRow(holder, vouchers.getVouchers().get(pos), pos);
        // The icon URL comes from RemoteConfig's bank image value, built for the size of bankImage
        // by AppHelper.
        ImageLoader2.load(imageLoader, holder.bankImage, formatVoucherText(voucher.getLabel(), holder.bankImage));
        // The tick image marks the bank row whose brand equals selectedCode; the brand must be
        // non-null for this comparison.
        if (voucher.getBrand().equals(selectedCode)) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the URL that ImageLoader2.load fetches into the given view.
     */
    private String formatVoucherText(String imageUrl, View v) {
        return AppHelper.buildImageUrlForView(RemoteConfig.getInstance(activity).getBankImage(), v, activity);
    }

    /**
     * Bind view holder item fields on the basis of layout element available in it.
     *
     * @param holder  item view holder of recycler view
     * @param voucher voucher object
     * @param pos     position of item in recyclerview list
     */
    private void bindVoucherRow(final VoucherViewHolder holder, final Voucher voucher, int pos) {
        // Later blocks here override visibility set by earlier ones, so the order matters. For an
        // active, expanded voucher with a subtitle, voucherDetail is set GONE, then VISIBLE, and
        // stays visible; when collapsed it ends GONE.
        Resources res = this.activity.getResources();
        // The radio button mirrors the used flag that selectVoucher sets.
        holder.radioButton.setChecked(voucher.isUsed());
        holder.voucherCode.setText(voucher.getBrand());
        bindVoucherType(voucher, holder);

        // The row matching selectedCode shows a Remove action that calls listener.onRemoveVoucher.
        // Every other row shows Apply, which calls listener.onApplySelected.
        if (voucher.getBrand().equals(selectedCode)) {
            holder.voucherCodeAboveText.setVisibility(View.GONE);
            // Bank rows get no tick drawable, because bindBankVoucher shows selectedImage for them
            // instead.
            if (voucher.getVoucherType() != Voucher.VoucherType.BANKCOUPON) {
                holder.voucherCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_white_tick, 0, 0, 0);

            } else {
                holder.voucherCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.voucherApply.setText(R.string.remove_capital);
            // A new listener is set on every bind and replaces the one left on a recycled view.
            holder.voucherApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemoveVoucher();
                }
            });


        } else {
            holder.voucherCodeAboveText.setVisibility(View.VISIBLE);
            holder.voucherCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.voucherApply.setText(R.string.apply_btn_txt);
            holder.voucherApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onApplySelected();
                }
            });
        }

        // The subtitle must be non-null, since the StringBuffer constructor throws on null.
        StringBuffer subTitle = new StringBuffer(voucher.getSubtitle());

        // Turns a trailing "listed here" into a link
        if (subTitle.toString().endsWith("listed here")) {
            // Dropping 11 characters removes exactly "listed here", whose length is 11. The same
            // text is then appended back as an anchor whose href is the voucher's expiry value.
            // Any other subtitle is set on voucherDetail as it is.
            StringBuffer strBuffer = new StringBuffer(subTitle.substring(0, subTitle.length() - 11));
            // Example: "Offer valid on brands listed here" becomes "Offer valid on brands "
            // followed by an underlined anchor. The custom movement method on voucherDetail turns
            // taps on that anchor into openUrl calls.
            strBuffer.append(new StringBuffer("<font color=#333333><u><a href=")
                    .append("'" + voucher.getExpiry() + "'")
                    .append(">listed here</a></u></font>"));
            holder.voucherDetail.setText(Html.fromHtml(strBuffer.toString()));
        } else {
            holder.voucherDetail.setText(subTitle.toString());
        }
        if (voucher.isActive()) {
            holder.radioButton.setEnabled(true);
            // Active vouchers start with details hidden; the expanded block below shows them again
            // when the row is open.
            holder.voucherDetail.setVisibility(View.GONE);
            holder.voucherCodeAboveText.setText(R.string.use_code);
            holder.voucherCode.setTextColor(res.getColor(R.color.black));
            holder.voucherCodeAboveText.setTextColor(res.getColor(R.color.black));
            holder.voucherApply.setBackgroundResource(R.drawable.bg_btn_orange);
            if (voucher.getVoucherType() != Voucher.VoucherType.BANKCOUPON) {
                // The background cycles by list position, so headers also advance the color cycle.
                holder.voucherTextLayout.setBackgroundResource(getBackgroundColor(pos));

            }
            // Sent on every bind, so a voucher is reported again each time its row is rebound, for
            // example after notifyDataSetChanged or scrolling back to it.
            AnalyticsEvents.sendEvent("Voucher", "Coupon Code Shown", "Applicable|" + voucher.getBrand());

            AnalyticsTracker.trackEvent(null, "Voucher", "Coupon Code Shown", "Applicable | " + voucher.getBrand(), null);


        } else {
            holder.radioButton.setEnabled(false);
            holder.voucherCodeAboveText.setText(R.string.not_applicable);
            holder.voucherCode.setTextColor(res.getColor(R.color.voucher_text_color_background));
            holder.voucherCodeAboveText.setTextColor(res.getColor(R.color.voucher_text_color_background));
            if (voucher.getVoucherType() != Voucher.VoucherType.BANKCOUPON) {
                holder.voucherTextLayout.setBackgroundResource(R.color.non_applicable_voucher);

            }
            holder.voucherApply.setBackgroundResource(R.drawable.bg_btn_disabled);
            // setOnClickListener above makes the view clickable again, so this call must come
            // after it. On the next bind of a recycled row, setOnClickListener makes it clickable
            // again.
            holder.voucherApply.setClickable(false);
            AnalyticsEvents.sendEvent("Voucher", "Coupon Code Shown", "Not Applicable|" + voucher.getBrand());
            AnalyticsTracker.trackEvent(null, "Voucher", "Coupon Code Shown", "Not Applicable | " + voucher.getBrand(), null);


        }
        // The valid flag set by toggleCoupon and selectVoucher is what decides whether the row is
        // expanded.
        if (voucher.isValid()) {
            holder.collapseImage.setVisibility(View.VISIBLE);
            holder.expandImage.setVisibility(View.GONE);
            holder.voucherDetail.setVisibility(View.VISIBLE);
            holder.voucherLeft.setVisibility(View.VISIBLE);
            holder.validTill.setVisibility(View.VISIBLE);
            holder.voucherApply.setVisibility(View.VISIBLE);
            holder.validTillSeparator.setVisibility(View.VISIBLE);
            holder.voucherText.setVisibility(View.VISIBLE);
            holder.voucherSecondRow.setVisibility(View.VISIBLE);


        } else {
            holder.voucherSecondRow.setVisibility(View.GONE);
            holder.collapseImage.setVisibility(View.GONE);
            holder.expandImage.setVisibility(View.VISIBLE);
            holder.voucherDetail.setVisibility(View.GONE);
            holder.voucherLeft.setVisibility(View.GONE);
            holder.validTill.setVisibility(View.GONE);
            holder.voucherApply.setVisibility(View.GONE);
            holder.validTillSeparator.setVisibility(View.GONE);
            holder.voucherText.setVisibility(View.GONE);


        }
        // A usage count of 0 hides both the count and its separator; a nonzero count is shown only
        // while expanded.
        if (voucher.getUsageCount() != 0) {
            holder.voucherLeft.setText(voucher.getUsageCount() + "");
            if (voucher.isValid()) {
                holder.voucherLeft.setVisibility(View.VISIBLE);
            } else {
                holder.voucherLeft.setVisibility(View.GONE);
            }
        } else {
            holder.voucherLeft.setVisibility(View.GONE);
            holder.validTillSeparator.setVisibility(View.GONE);
        }
        // The description holds the date text. It is formatted with a day suffix and placed after
        // "Valid till " under a CustomTypefaceSpan that covers the whole date.
        if (voucher.getDescription() != null) {

            String formattedDate = AppHelper.formatDateWithSuffix(voucher.getDescription());
            SpannableStringBuilder sb = new SpannableStringBuilder("Valid till ");

            SpannableString dateSpan = new SpannableString(formattedDate);
            dateSpan.setSpan(new CustomTypefaceSpan(0), 0, formattedDate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.validTill.setText(sb.append(dateSpan));
        }
        holder.voucherText.setText(voucher.getCategory());
        holder.voucherTextInfo.setText(voucher.getFooter());
        // These checks run last so that blank fields stay hidden whatever the branches above set.
        if (StringHelper.isBlank(voucher.getSubtitle()))
            holder.voucherDetail.setVisibility(View.GONE);
        if (StringHelper.isBlank(voucher.getDescription()))
            holder.validTill.setVisibility(View.GONE);
        if (StringHelper.isBlank(voucher.getCategory()))
            holder.voucherText.setVisibility(View.GONE);

    }

    /**
     * A message is set only when the type and holder agree, NORMAL with a normal holder or
     * BANKCOUPON with a bank holder. Other types leave voucherMessage as it was.
     */
    private void bindVoucherType(Voucher v, VoucherViewHolder holder) {
        Voucher.VoucherType type = v.getVoucherType();
        switch (type) {
            case NORMAL:
                if (holder instanceof NormalVoucherViewHolder)
                    bindNormalMessage(v, holder.voucherMessage);
                break;

            case BANKCOUPON:
                if (holder instanceof BankVoucherViewHolder)
                    bindBankMessage(v, holder.voucherMessage, ((BankVoucherViewHolder) holder).bankMessage);
                break;

            default:
                break;
        }
    }

    /**
     * Active bank vouchers show the title in voucherText and the message in green in bankMessage.
     * Inactive ones hide bankMessage and fall back to bindNormalMessage.
     */
    private void bindBankMessage(Voucher v, TextView voucherText, TextView bankMessage) {
        Resources res = this.activity.getResources();
        SpannableString amountSpan = new SpannableString(v.getMessage());
        if (v.isActive()) {
            voucherText.setText(v.getTitle());
            amountSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.order_subsummary_green)), 0,
                    v.getMessage().length(), 0);
            bankMessage.setVisibility(View.VISIBLE);
            bankMessage.setText(amountSpan);
        } else {
            bankMessage.setVisibility(View.GONE);
            bindNormalMessage(v, voucherText);
        }
    }

    /**
     * Builds title + " " + message and colors the message part by its offsets. Example: title
     * "FLAT" (4) and message "20% off" (7) give "FLAT 20% off", colored from 5 to 12. Title and
     * message must be non-null. RelativeSizeSpan(1f) leaves the title at its normal size.
     */
    private void bindNormalMessage(Voucher v, TextView voucherText) {
        Resources res = this.activity.getResources();
        StringBuilder message = new StringBuilder();
        message.append(v.getTitle()).append(" ").append(v.getMessage());
        SpannableString amountSpan = new SpannableString(message.toString());
        amountSpan.setSpan(new RelativeSizeSpan(1f), 0, v.getTitle().length(), 0);
        if (v.isActive()) {
            amountSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.order_subsummary_green)), v.getTitle()
                    .length() + 1, v.getTitle().length() + v.getMessage().length() + 1, 0);
            voucherText.setText(amountSpan);
        } else {
            amountSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.red)), v.getTitle().length() + 1, v
                    .getTitle().length() + v.getMessage().length() + 1, 0);
            // Inactive vouchers show the tap_for_details string in place of the built text.
            voucherText.setText(R.string.tap_for_details);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row's place in the list rather than the
        // voucher.
        return position;
    }


    /**
     * The type Normal voucher view holder.
     */
    public class NormalVoucherViewHolder extends VoucherViewHolder {

        /**
         * Instantiates a new Normal voucher view holder.
         *
         * @param v the v
         */
        public NormalVoucherViewHolder(View v) {
            super(v);
        }
    }

    /**
     * The type Bank voucher view holder.
     */
    public class BankVoucherViewHolder extends VoucherViewHolder {

        /**
         * Bank icon image view.
         */
        public ImageView bankImage;
        /**
         * Selected bank image view
         */
        public ImageView selectedImage;

        /**
         * BankMessage information text view.
         */
        public TextView bankMessage;

        /**
         * Instantiates a new Bank voucher view holder.
         *
         * @param v the v
         */
        public BankVoucherViewHolder(View v) {
            // Looks up the bank-only views after the base constructor has found the shared ones.
            super(v);

            bankImage = (ImageView) v.findViewById(R.id.bank_image_view);
            selectedImage = (ImageView) v.findViewById(R.id.selected_img);
            bankMessage = (TextView) v.findViewById(R.id.voucher_message_amount);
        }

        @Override
        public void setPosition(final int pos) {
            super.setPosition(pos);
            // Also tags the tick image, since bank rows have one more view that carries the
            // position.
            selectedImage.setTag(pos);
        }
    }

    /**
     * The type Voucher view holder.
     */
    public class VoucherViewHolder extends RecyclerView.ViewHolder {

        /**
         * The Card view.
         */
        public StyledCardView cardView;
        /**
         * The Voucher check.
         */
        public RadioButton radioButton;
        /**
         * Expand icon, shown while collapsed.
         */
        public ImageView expandImage;
        /**
         * Collapse icon, shown while expanded.
         */
        public ImageView collapseImage;

        /**
         * The Voucher code.
         */
        public TextView voucherCode;
        /**
         * Text shown above the voucher code.
         */
        public TextView voucherCodeAboveText;
        /**
         * The Voucher details.
         */
        public TextView voucherDetail;
        /**
         * Apply or remove button.
         */
        public CustomFontTextView voucherApply;

        /**
         * Vouchers left count.
         */
        public TextView voucherLeft;
        /**
         * The Valid till.
         */
        public TextView validTill;

        /**
         * Voucher message.
         */
        public TextView voucherMessage;

        /**
         * Voucher text view.
         */
        public TextView voucherText;

        /**
         * VoucherText information layout.
         */
        public LinearLayout voucherTextLayout;

        /**
         * Valid till separator.
         */
        public View validTillSeparator;

        /**
         * The Voucher first row.
         */
        public View voucherFirstRow;
        /**
         * The Voucher second row.
         */
        public View voucherSecondRow;
        /**
         * VoucherText information text view.
         */
        public TextView voucherTextInfo;

        /**
         * Instantiates a new Voucher view holder.
         *
         * @param v the v
         */
        public VoucherViewHolder(View v) {
            super(v);
            // The row's root view must be a StyledCardView, or this cast throws.
            this.cardView = (StyledCardView) v;
            this.radioButton = (RadioButton) v.findViewById(R.id.radio_button);
            this.expandImage = (ImageView) v.findViewById(R.id.img_expand_list);
            this.collapseImage = (ImageView) v.findViewById(R.id.img_collapselist);
            // Rows start collapsed until bindVoucherRow sets the state from the valid flag.
            collapseImage.setVisibility(View.GONE);

            this.voucherCode = (TextView) v.findViewById(R.id.voucher_code);
            this.voucherCodeAboveText = (TextView) v.findViewById(R.id.voucher_code_above_text);
            this.voucherTextLayout = (LinearLayout) v.findViewById(R.id.voucher_text_layout);
            this.voucherDetail = (TextView) v.findViewById(R.id.voucher_detail);
            this.voucherApply = (CustomFontTextView) v.findViewById(R.id.voucher_apply);
            // Custom link handling turns a touch point into a text offset and looks for a
            // ClickableSpan there. On release it opens a URLSpan through openUrl; on press it
            // highlights the span. Both consume the event, while a touch off any span clears the
            // highlight and falls back to the default handling.
            voucherDetail.setMovementMethod(
                    new LinkMovementMethod() {
                        @Override
                        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                                    MotionEvent event) {


                            int action = event.getAction();

                            if (action == MotionEvent.ACTION_UP ||
                                    action == MotionEvent.ACTION_DOWN) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                // Removing padding and adding scroll turns view coordinates into
                                // layout coordinates, which getLineForVertical and
                                // getOffsetForHorizontal need.
                                x -= widget.getTotalPaddingLeft();
                                y -= widget.getTotalPaddingTop();

                                x += widget.getScrollX();
                                y += widget.getScrollY();

                                Layout layout = widget.getLayout();
                                int line = layout.getLineForVertical(y);
                                int off = layout.getOffsetForHorizontal(line, x);

                                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                                if (link.length != 0) {
                                    if (action == MotionEvent.ACTION_UP) {
                                        // Only URLSpan links open anything; other clickable spans
                                        // are consumed on release without action.
                                        if (link[0] instanceof URLSpan) {
                                            URLSpan span = (URLSpan) link[0];
                                            openUrl(span.getURL());
                                        }
                                    } else if (action == MotionEvent.ACTION_DOWN) {
                                        Selection.setSelection(buffer,
                                                buffer.getSpanStart(link[0]),
                                                buffer.getSpanEnd(link[0])
                                        );
                                    }
                                    return true;

                                } else {
                                    Selection.removeSelection(buffer);
                                }
                            }

                            return super.onTouchEvent(widget, buffer, event);
                        }

                    }
            );

            this.voucherLeft = (TextView) v.findViewById(R.id.voucher_left);
            this.validTill = (TextView) v.findViewById(R.id.valid_till);
            this.voucherMessage = (TextView) v.findViewById(R.id.voucher_message);
            this.voucherText = (TextView) v.findViewById(R.id.voucher_text);
            this.validTillSeparator = v.findViewById(R.id.valid_till_separator);
            // Both row containers must be RelativeLayouts in the row layouts, or these casts
            // throw.
            this.voucherFirstRow = (RelativeLayout) v.findViewById(R.id.voucher_first_row);
            this.voucherSecondRow = (RelativeLayout) v.findViewById(R.id.voucher_second_row);
            // The handler reads the position tag set by setPosition, which onBindViewHolder calls
            // before binding each voucher row.
            voucherFirstRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    selectVoucher(pos);
                }
            });
            voucherTextInfo = (TextView) v.findViewById(R.id.voucher_text_info);
        }

        /**
         * Sets tag to all the required view as current item position in the recyclerview.
         *
         * @param pos the pos
         */
        public void setPosition(final int pos) {
            // voucherFirstRow's tag is the one its click handler reads to call selectVoucher.
            radioButton.setTag(pos);
            voucherFirstRow.setTag(pos);
            collapseImage.setTag(pos);
            expandImage.setTag(pos);
        }
    }

    private void openUrl(String url) {
        // Opens the link through NavigationHelper.openInternal with the adapter's activity.
        NavigationHelper.openInternal(activity, url, null);
    }

    public class BaseHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public View staticOffersContainer;

        public TextView offerHeaderText;

        public TextView shortDescriptionHeading;

        public TextView shortDescription;

        public TextView longDescription;

        public TextView listHeaderText;

        public View separator;


        /**
         * Looks up every header view once; bindHeader and bindStaticOffers then only toggle and
         * fill them.
         */
        public BaseHeaderViewHolder(View v) {
            super(v);

            headerText = (TextView) v.findViewById(R.id.header_text);

            staticOffersContainer = v.findViewById(R.id.voucher_static_offers_container);

            offerHeaderText = (TextView) v.findViewById(R.id.offer_header_text);

            shortDescriptionHeading = (TextView) v.findViewById(R.id.offer_short_description_heading);

            shortDescription = (TextView) v.findViewById(R.id.offer_short_description);

            longDescription = (TextView) v.findViewById(R.id.offer_long_description);

            listHeaderText = (TextView) v.findViewById(R.id.list_header_text);

            separator = v.findViewById(R.id.seperator);
        }

        public void bindStaticOffers() {
            // The FilterOption fields are reused as follows: icon is a deep link, url is the short
            // description HTML, count is its heading HTML and code is the long description HTML. A
            // missing option hides the whole header.
            final FilterOption options = RemoteConfig.getInstance(activity).getMessages().getVoucherStaticOffer();
            if (options == null) {
                listHeaderText.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                staticOffersContainer.setVisibility(View.GONE);
                offerHeaderText.setVisibility(View.GONE);
                return;
            }
            // The deep link rides on the container's tag; clicks with a blank or "NA" tag do
            // nothing.
            staticOffersContainer.setTag(options.getIcon());
            staticOffersContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && !StringHelper.isBlankOrNa(v.getTag().toString())) {
                        AnalyticsEvents.sendEvent("Voucher", "offer_clicked", v.getTag().toString());
                        NavigationHelper.openDeepLink(activity, "", v.getTag().toString());
                    }
                }
            });
            // The short description and its heading are shown only when their text is not blank or
            // "NA"; otherwise they keep the visibility they already had.
            if (!StringHelper.isBlankOrNa(options.getUrl())) {
                shortDescription.setText(Html.fromHtml(options.getUrl()));
                shortDescription.setVisibility(View.VISIBLE);
            }
            if (!StringHelper.isBlankOrNa(options.getCount())) {
                shortDescriptionHeading.setText(Html.fromHtml(options.getCount()));
                shortDescriptionHeading.setVisibility(View.VISIBLE);
            }
            // The long description is passed to Html.fromHtml without the blank check used for the
            // other fields.
            longDescription.setText(Html.fromHtml(options.getCode()));
            // Logged on every bind of the static offers row, with the three texts joined by " | ".
            AnalyticsTracker.trackEvent(null, "Voucher", "Discount Tooltip", options.getCount() + " | " + options.getUrl() + " | " + options.getCode(), null);

        }

    }

    /**
     * Adds nothing to its base class; having a separate class lets onBindViewHolder's instanceof
     * checks tell plain headers apart from static offer rows.
     */
    public class HeaderViewHolder extends BaseHeaderViewHolder {
        HeaderViewHolder(View v) {
            super(v);
        }
    }

    public class StaticOffersViewHolder extends BaseHeaderViewHolder {
        StaticOffersViewHolder(View v) {
            super(v);
        }

    }

}
