/*
 * Fills the nested list of CatalogNode rows for one account section. The layout type set from
 * outside picks one of two holders. One is an image tile whose drawable is found by using the
 * node's url as a resource name. The other is a text row that can show a count badge, credit text,
 * a new badge, a progress bar, a forward arrow and a notification switch. Both holders stamp the
 * node with the section title, store it as the row's tag and pass row clicks to the ViewFilter,
 * while switch rows read and write the juice_subscribe preference and report each change.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.AccountSectionActivity;
import com.valvavo.android.view.activity.callbacks.ViewFilter;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

public class MeSectionInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<CatalogNode> items;
    private ViewFilter listener;
    private String sectionTitle;
    private final Context context;
    /**
     * Read in onCreateViewHolder, so setLayoutType must run before any holder is created. Any
     * value other than LAYOUT_TYPE_IMAGE gives text rows.
     */
    private int layoutType;

    public MeSectionInnerAdapter(Context context, ArrayList<CatalogNode> items, ViewFilter listener, String sectionTitle) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.sectionTitle = sectionTitle;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The holder kind ignores viewType, so every holder this adapter creates is of the one
        // kind chosen by layoutType.
        if (layoutType == AccountSectionActivity.LAYOUT_TYPE_IMAGE) {
            vh = new ImageItemViewHolder(inflater.inflate(R.layout.me_section_inner_new_item, parent, false), context);
        } else {
            View view = inflater.inflate(R.layout.me_section_inner_item, parent, false);
            vh = new ItemViewHolder(view, context);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // The gift card row gets type 1 and every other row gets 0. This only keeps gift card
        // holders in their own recycle pool. A node without a description gets type 0.
        CatalogNode catalog = items.get(position);
        if (catalog != null && context.getString(R.string.account_gc_item_name).equals(catalog.getDescription())) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A node with a null description is not bound, so a recycled holder keeps whatever it
        // showed last.
        if (items != null && items.get(position).getDescription() != null) {
            if (holder instanceof ImageItemViewHolder) {
                ((ImageItemViewHolder) holder).bind(items.get(position));
            } else {
                ((ItemViewHolder) holder).bind(items.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void trackEvent(String status) {
        // Blank statuses are dropped. The category reflects the login state at the moment of the
        // call.
        if (!StringHelper.isBlank(status)) {
            final String category;
            if (AppHelper.isLoggedIn(context)) {
                category = "Logged In Me";
            } else {
                category = "Logged Off Me";
            }
            AnalyticsTracker.trackEvent(null, category, "Juice Notification", status, null);
        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomFontTextView titleView;
        BadgeView badgeView;
        CustomFontTextView creditView;
        CustomFontTextView newBadge;
        Switch switchView;
        ImageView arrowView;
        ProgressBar progressView;
        ImageView leftImageView;
        View itemView;
        boolean subscribed;
        Context context;
        /**
         * Title gravity, padding, colours and background are captured at creation so bind can undo
         * the logout styling when the holder is reused for another row.
         */
        int defaultTitleGravity;
        int[] defaultTitlePadding;
        ColorStateList defaultTitleColors;
        Drawable defaultTitleBackground;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(R.id.title);
            badgeView = itemView.findViewById(R.id.notification_count);
            creditView = itemView.findViewById(R.id.creditInfo);
            newBadge = itemView.findViewById(R.id.txtNew);
            switchView = itemView.findViewById(R.id.switchBotton);
            arrowView = itemView.findViewById(R.id.forward_arrow);
            progressView = itemView.findViewById(R.id.progressBar);
            leftImageView = itemView.findViewById(R.id.item_left_image);
            this.itemView = itemView;
            defaultTitleGravity = titleView.getGravity();
            defaultTitlePadding = new int[]{titleView.getPaddingLeft(), titleView.getPaddingTop(),
                    titleView.getPaddingRight(), titleView.getPaddingBottom()};
            defaultTitleColors = titleView.getTextColors();
            defaultTitleBackground = titleView.getBackground();
        }

        public void bind(final CatalogNode node) {
            titleView.setText(node.getDescription());
            // Mutates the node, recording the section title on it before it becomes the row's tag.
            node.setBrand(sectionTitle);
            // Set on every bind, which also replaces the switch-toggling click listener a fresh
            // row may have left on a recycled holder.
            itemView.setOnClickListener(this);
            final int count = node.getTotal();
            String reedemable_amt = node.getType();
            // A zero count hides the badge. Otherwise the typeface span covers the whole number
            // string; for example, count 12 spans characters 0 to 2.
            if (count != 0) {
                SpannableString spanString = new SpannableString(String.valueOf(count));
                spanString.setSpan(new CustomTypefaceSpan(0), 0, String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                badgeView.setText(spanString);
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            if (node.isSelected()) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            // A null or empty type hides the credit text. Otherwise the type is shown in
            // text_color_66, and a PhonePe, Paytm or Mobikwik row whose type equals the
            // link_wallet string is recoloured to color_F58509.
            if (reedemable_amt == null || reedemable_amt.length() == 0) {
                arrowView.setVisibility(View.GONE);
                creditView.setVisibility(View.GONE);
            } else {
                creditView.setText(reedemable_amt);
                creditView.setTextColor(context.getResources().getColor(R.color.text_color_66));
                creditView.setVisibility(View.VISIBLE);
                if ((node.getDescription().equalsIgnoreCase("PhonePe")
                        || node.getDescription().equalsIgnoreCase("Paytm")
                        || node.getDescription().equalsIgnoreCase("Mobikwik"))
                        && reedemable_amt.equalsIgnoreCase(context.getResources()
                        .getString(R.string.link_wallet))) {
                    creditView.setTextColor(context.getResources().getColor(R.color.color_F58509));
                }
                arrowView.setVisibility(View.GONE);
            }
            // Decided after the credit block: the arrow is hidden for the three wallets, the
            // points row and the gift card row, and shown for every other row. Later blocks for
            // logout and fresh rows can still hide it.
            if (node.getDescription().equalsIgnoreCase("PhonePe")
                    || node.getDescription().equalsIgnoreCase("Paytm")
                    || node.getDescription().equalsIgnoreCase("Mobikwik")
                    || (node.getDescription().equalsIgnoreCase(context.getString(R.string.valvavo_points_header)))
                    || node.getDescription().equalsIgnoreCase(context.getString(R.string.account_gc_item_name))) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }
            // For ValvavoPoint
            if (node.getDescription().equalsIgnoreCase(context.getString(R.string.valvavo_points_header))) {
                if (reedemable_amt != null && reedemable_amt.length() != 0) {
                    creditView.setVisibility(View.VISIBLE);
                    creditView.setText(reedemable_amt);
                    creditView.setTextColor(context.getResources()
                            .getColor(R.color.text_color_66));
                }
                arrowView.setVisibility(View.GONE);
            }
            //For Gift Card
            if (node.getDescription().equalsIgnoreCase(context.getString(R.string.account_gc_item_name))) {
                if (node.getExtraData() != null && node.getExtraData().length() != 0) {
                    creditView.setVisibility(View.VISIBLE);
                    creditView.setText(Html.fromHtml(node.getExtraData()));
                }
            }
            final String SHARED_PREF = "menu_";
            // The new badge shows when the node has a non-blank tag and the preference menu_ plus
            // the trimmed tag is true. When that key is unset, the node's isVisible() serves as
            // the fallback, and the invite_and_earn tag shows the badge regardless.
            if (!StringHelper.isBlank(node.getTag()) && AppPreferences.getInstance(MeSectionInnerAdapter.this.context).getBooleanOrDefault(SHARED_PREF + node.getTag().trim(), node.isVisible())) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
            if (StringHelper.isBlank(node.getTag()) == false
                    && node.getTag().equalsIgnoreCase("invite_and_earn")) {
                newBadge.setVisibility(View.VISIBLE);
            }
            // Fresh nodes get a switch in place of the arrow. Only the row whose description
            // equals juice_setting_txt has its switch set from juice_subscribe, which defaults to
            // true, and only that row reacts to changes.
            if (node.isFresh()) {
                subscribed = AppPreferences.getInstance(MeSectionInnerAdapter.this.context).getBooleanOrDefault("juice_subscribe", true);
                if (node.getDescription().equals(MeSectionInnerAdapter.this.context.getResources().getString(R.string.juice_setting_txt))) {
                    switchView.setChecked(subscribed);
                }
                switchView.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                // For the juice setting row, each change shows a toast, sends Y or N to big data,
                // records the tracker event, stores the new value and logs an analytics event. The
                // context is cast to Activity for the toast, so it must be one.
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (node.getDescription().equals(MeSectionInnerAdapter.this.context.getResources().getString(R.string.juice_setting_txt))) {
                                AppHelper.showToast((Activity) MeSectionInnerAdapter.this.context, MeSectionInnerAdapter.this.context.getResources().getString(R.string.juice_subscribe_msg));
                                BigDataEvents.sendJuiceSubscribe(MeSectionInnerAdapter.this.context, "Y");
                                subscribed = true;
                                trackEvent("Juice On");
                                AppPreferences.getInstance(MeSectionInnerAdapter.this.context).putBoolean("juice_subscribe", subscribed);
                                AnalyticsEvents.sendEvent("Me", "juice_notification", "enable");
                            }
                        } else {
                            if (node.getDescription().equals(MeSectionInnerAdapter.this.context.getResources().getString(R.string.juice_setting_txt))) {
                                AppHelper.showToast((Activity) MeSectionInnerAdapter.this.context, MeSectionInnerAdapter.this.context.getResources().getString(R.string.juice_unsubscribe_msg));
                                BigDataEvents.sendJuiceSubscribe(MeSectionInnerAdapter.this.context, "N");
                                subscribed = false;
                                trackEvent("Juice Off");
                                AppPreferences.getInstance(MeSectionInnerAdapter.this.context).putBoolean("juice_subscribe", subscribed);
                                AnalyticsEvents.sendEvent("Me", "juice_notification", "disable");
                            }
                        }
                    }
                });
                // The switch itself ignores taps. The row click below replaces the default
                // listener, so fresh rows do not call listener.accept; instead they set the switch
                // to the opposite of the stored preference, which fires the change listener above.
                switchView.setClickable(false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchView.setChecked(!AppPreferences.getInstance(MeSectionInnerAdapter.this.context).getBooleanOrDefault("juice_subscribe", true));
                    }
                });
            } else {
                switchView.setVisibility(View.GONE);
            }
            // The node travels with the row as its tag, so the ViewFilter that receives the view
            // can reach it.
            itemView.setTag(node);

            // The logout row is centred with no padding, white text and a btn_bg_orange
            // background. Every other row gets the captured defaults back.
            if (node.getDescription().equalsIgnoreCase(MeSectionInnerAdapter.this.context.getString(R.string.logoutText))) {
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(0, 0, 0, 0);
                titleView.setTextColor(context.getResources().getColor(R.color.white));
                ViewCompat.setBackground(titleView, new ColorDrawable(context.getResources().getColor(R.color.btn_bg_orange)));
                arrowView.setVisibility(View.GONE);
            } else {
                titleView.setGravity(defaultTitleGravity);
                titleView.setPadding(defaultTitlePadding[0], defaultTitlePadding[1], defaultTitlePadding[2], defaultTitlePadding[3]);
                titleView.setTextColor(defaultTitleColors);
                ViewCompat.setBackground(titleView, defaultTitleBackground);
            }
        }

        @Override
        public void onClick(View view) {
            listener.accept(view);
        }

    }

    class ImageItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomFontTextView titleView;
        ImageView imageView;
        TextView textView;
        View itemView;
        Context context;

        public ImageItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
            this.itemView = itemView;
        }

        public void bind(final CatalogNode node) {
            titleView.setText(node.getDescription());
            itemView.setOnClickListener(this);
            // The node's url is looked up as a drawable name in this app's package; getIdentifier
            // returns 0 when no drawable has that name.
            imageView.setImageResource(context.getResources().getIdentifier(node.getUrl(), "drawable", context.getPackageName()));
            node.setBrand(sectionTitle);
            itemView.setTag(node);
        }

        @Override
        public void onClick(View view) {
            // Image tiles use the same ViewFilter as text rows, and the clicked view carries the
            // node as its tag.
            listener.accept(view);
        }

    }

}
