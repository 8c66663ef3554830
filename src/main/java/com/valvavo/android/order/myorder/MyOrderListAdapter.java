/*
 * Binds ReturnableItem rows into the shared SectionViewHolder layout of BaseOrderAdapter and opens
 * order tracking when a row is tapped. bindItem decides whether the row gets an order header, then
 * bindDetails fills the product section: name, a delivery line, a coloured status line, the tap
 * target and the image. The header and the product section both lead to startTrackingActivity,
 * which puts the common extras on an intent, starts OrderTrackingWithPackageCancellationActivity
 * and records analytics. The context passed in must be a BaseActivity, because the launch path
 * casts it to Activity and to BaseActivity.
 */
package com.valvavo.android.order.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.ReturnableItem;
import com.valvavo.android.order.BaseOrderAdapter;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.OrderTrackingWithPackageCancellationActivity;

import java.util.ArrayList;

public class MyOrderListAdapter extends BaseOrderAdapter<ReturnableItem> {
    /**
     * Used for string and colour lookups, for intents and for the activity casts in
     * startTrackingActivity.
     */
    private Context context;

    /**
     * One Glide request manager per adapter, created from the same context and reused for every
     * row's image.
     */
    private GlideRequestManager imageLoader;

    public MyOrderListAdapter(Context mContext, ArrayList<ReturnableItem> items) {
        super(mContext, items);
        context = mContext;
        imageLoader = ImageLoader2.requestManager(mContext);
    }

    /**
     * Rows whose isExchangeable() is true get an order header above the product section. Other
     * rows show only the product section, joined to the row above by sectionTopSeparator. Each
     * branch sets every separator and the header's visibility because holders are recycled and
     * would otherwise keep the previous row's state.
     */
    @Override protected void bindItem(SectionViewHolder holder, final ReturnableItem item, int position) {
        if (item.isExchangeable()) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            // The getColor2 value follows the "Placed on" label, and getSku2 follows "Order ID".
            holder.headerLeftSecondText.setText("Placed on " + item.getColor2());
            holder.headerLeftFirstText.setText("Order ID " + item.getSku2());
            holder.headerLayout.setTag(item.getExchangeNote());
            holder.headerRightClickToAction.setTag(item.getExchangeNote());
            // The header and its right-hand action open the same tracking screen with the same
            // four values. Neither adds the "item_id" extra that the product section's tap adds.
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    openOrderTracking(item.getExchangeNote(), item.getSku2(), item.getSize2(),
                        item.isReturnable());
                }
            });
            holder.headerRightClickToAction.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    openOrderTracking(item.getExchangeNote(), item.getSku2(), item.getSize2(),
                        item.isReturnable());
                }
            });
            holder.headerBottomSeparator.setVisibility(View.VISIBLE);
            holder.sectionTopSeparator.setVisibility(View.GONE);
            // Only the header row at position 1 drops its top separator; every later header row
            // keeps it.
            if (position == 1) {
                holder.headerTopSeparator.setVisibility(View.GONE);
            } else {
                holder.headerTopSeparator.setVisibility(View.VISIBLE);
            }
        } else {
            holder.headerTopSeparator.setVisibility(View.GONE);
            holder.headerBottomSeparator.setVisibility(View.GONE);
            holder.sectionTopSeparator.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from opening the tracking screen of
            // the order it showed before.
            holder.headerLayout.setOnClickListener(null);
        }
        bindDetails(holder, item);
    }

    /**
     * The caller passes getExchangeNote as id, getSku2 as orderId, getSize2 as platform and
     * isReturnable() as isArchived, which startTrackingActivity sends as "is_order_archived".
     */
    private void openOrderTracking(String id, String orderId, String platform, boolean isArchived) {
        Intent intent;
        intent = new Intent(context, OrderTrackingWithPackageCancellationActivity.class);
        startTrackingActivity(id, orderId, platform, intent, isArchived);
    }

    /**
     * When isFreeReturn() is true the whole product section is hidden and nothing else is bound.
     * Otherwise the delivery and status lines both depend on a non-blank getShippingMethod(), and
     * both are hidden when it is blank.
     */
    private void bindDetails(SectionViewHolder holder, final ReturnableItem item) {
        if (!item.isFreeReturn()) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            if (!StringHelper.isBlank(item.getProductName())) {
                holder.sectionMiddleFirstText.setVisibility(View.VISIBLE);
                holder.sectionMiddleFirstText.setText(item.getProductName());
            } else {
                holder.sectionMiddleFirstText.setVisibility(View.GONE);
            }
            if (!StringHelper.isBlank(item.getShippingMethod())) {

                // The delivery line needs a status other than "Cancelled" in any letter case, plus
                // a non-blank shipping date. Its prefix is delivered_on when the status equals the
                // status_delivered string ignoring case, and cart_delievery otherwise; the date
                // follows on a second line.
                if (!item.getShippingMethod().equalsIgnoreCase("Cancelled") && !StringHelper.isBlank(item.getShippingDate())) {
                    String deliverText = "";
                    if (context.getString(R.string.status_delivered).equalsIgnoreCase(item.getShippingMethod())) {
                        deliverText += context.getString(R.string.delivered_on);
                    } else {
                        deliverText += context.getString(R.string.cart_delievery);
                    }

                    SpannableStringBuilder deliveryString = new SpannableStringBuilder(deliverText);

                    // The prefix and the date get different CustomTypefaceSpan arguments, and only
                    // the prefix gets the text_color_66 colour span.
                    CustomTypefaceSpan typefaceSpan =
                        new CustomTypefaceSpan(3);
                    deliveryString.setSpan(typefaceSpan, 0, deliveryString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.text_color_66));
                    deliveryString.setSpan(colorSpan, 0, deliveryString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    SpannableString ss1 = new SpannableString(item.getShippingDate());
                    ss1.setSpan(new CustomTypefaceSpan(2), 0, ss1.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    deliveryString.append("\n").append(ss1);

                    holder.sectionMiddleForthText.setText(deliveryString);
                    holder.sectionMiddleForthText.setVisibility(View.VISIBLE);

                } else {
                    holder.sectionMiddleForthText.setVisibility(View.GONE);
                }

                // The status line appears only when getQuantity() parses to exactly 1. "1" shows
                // it and "2" hides it. Text that fails to parse, such as "two", throws
                // NumberFormatException and also hides it.
                try {
                    if (Integer.parseInt(item.getQuantity()) == 1) {
                        try {
                            // The text colour must be set here, before the status spans are built,
                            // because colorSpan2 reads it back from the view with
                            // getCurrentTextColor.
                            if (!StringHelper.isBlank(item.getReturnAddress())) {
                                holder.sectionMiddleThirdText.setTextColor(Color.parseColor(item.getReturnAddress()));
                            } else {
                                holder.sectionMiddleThirdText.setTextColor(getStatusColor(item.getShippingMethod()));
                            }
                        } catch (IllegalArgumentException iae) {
                            holder.sectionMiddleThirdText.setTextColor(getStatusColor(item.getShippingMethod()));
                        }
                        SpannableStringBuilder statusString = new SpannableStringBuilder();

                        CustomTypefaceSpan typefaceSpan =
                            new CustomTypefaceSpan(3);
                        statusString.setSpan(typefaceSpan, 0, statusString.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.text_color_33));
                        statusString.setSpan(colorSpan, 0, statusString.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        // The status is shown in upper case, so "In Transit" appears as "IN
                        // TRANSIT" whatever case the response used.
                        SpannableString ss1 =
                            new SpannableString(item.getShippingMethod().toUpperCase());
                        ss1.setSpan(new CustomTypefaceSpan(2), 0, ss1.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        // The status text reuses the text colour chosen above, so a blank or
                        // bad colour string falls back to the status colour.
                        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
                            holder.sectionMiddleThirdText.getCurrentTextColor());
                        ss1.setSpan(colorSpan2, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        statusString.append(ss1);

                        holder.sectionMiddleThirdText.setText(statusString);

                        holder.sectionMiddleThirdText.setVisibility(View.VISIBLE);
                    } else {
                        holder.sectionMiddleThirdText.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException nfe) {
                    holder.sectionMiddleThirdText.setVisibility(View.GONE);
                }
            } else {
                holder.sectionMiddleThirdText.setVisibility(View.GONE);
                holder.sectionMiddleForthText.setVisibility(View.GONE);
            }

            // Only rows that are neither refundable nor cancelled (in any letter case) get a tap
            // target. The item goes into both views' tags because onItemClick reads it back from
            // the clicked view.
            if (!item.isRefundable() && !"cancelled".equalsIgnoreCase(item.getShippingMethod())) {
                holder.sectionLayout.setTag(item);
                holder.sectionRightClickToAction.setTag(item);
                holder.sectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onItemClick(view);
                    }
                });
                holder.sectionRightClickToAction.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onItemClick(view);
                    }
                });
                holder.sectionRightClickToAction.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the action's space, so the row layout does not
                // shift between tappable and non-tappable rows.
                holder.sectionRightClickToAction.setVisibility(View.INVISIBLE);
                holder.sectionLayout.setOnClickListener(null);
            }

            // The URL is built from the image path together with the image view's height and width
            // as read from its layout params at bind time.
            String url = AppHelper.buildImageUrl(context, item.getImageUrl(),
                holder.sectionLeftImage.getLayoutParams().height,
                holder.sectionLeftImage.getLayoutParams().width);
            ImageLoader2.load(imageLoader, holder.sectionLeftImage, url);
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag holds the ReturnableItem set in bindDetails. On top of the header's extras, this
     * path adds getRefundStatus as "item_id".
     */
    private void onItemClick(View view) {
        Intent intent;
        ReturnableItem order = (ReturnableItem) view.getTag();
        intent = new Intent(context, OrderTrackingWithPackageCancellationActivity.class);
        intent.putExtra("item_id", order.getRefundStatus());
        startTrackingActivity(order.getExchangeNote(), order.getSku2(), order.getSize2(),
            intent, order.isReturnable());
    }

    /**
     * Matches the status ignoring case: "In Transit" or "Confirmed" give slide_menu_row_yellow,
     * "Delivered" gives progress_fill_color and "Cancelled" gives red. Any other text, such as
     * "Shipped", gives refine_btn_bg_color.
     */
    private int getStatusColor(String status) {
        if (status.equalsIgnoreCase("In Transit") || status.equalsIgnoreCase("Confirmed")) {
            return ContextCompat.getColor(context, R.color.slide_menu_row_yellow);
        } else if (status.equalsIgnoreCase("Delivered")) {
            return ContextCompat.getColor(context, R.color.progress_fill_color);
        } else if (status.equalsIgnoreCase("Cancelled")) {
            return ContextCompat.getColor(context, R.color.red);
        } else {
            return ContextCompat.getColor(context, R.color.refine_btn_bg_color);

        }
    }

    /**
     * Puts id, orderId, the archive flag and platform under fixed keys and starts the activity. It
     * then logs the view to AnalyticsTracker with the hosting activity's own intent extras and
     * sends an "orders" event.
     */
    private void startTrackingActivity(String id, String orderId, String platform, Intent intent,
        boolean isOrderArchived) {
        intent.putExtra("product_order_id", id);
        intent.putExtra("product_store_order_id", orderId);
        intent.putExtra("is_order_archived", isOrderArchived);
        intent.putExtra("platform", platform);
        context.startActivity(intent);
        AnalyticsTracker.trackEvent(((Activity) context).getIntent().getExtras(), "My Orders",
            "View Order", id, null);
        ((BaseActivity) context).overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
        AnalyticsEvents.sendEvent("orders", "My Orders", id);

    }

}
