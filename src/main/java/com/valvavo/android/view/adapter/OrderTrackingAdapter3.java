/*
 * Builds the rows of an order-tracking timeline from the related-items list of one OrderItem, with
 * the last entry of that list at the top. getView inflates a fresh row for each position, picks
 * the entry by counting back from the end of the list, adjusts the connector line on the last row
 * and then passes the row to bindTrackingItem. bindTrackingItem treats each UserAddress field as
 * one piece of row content: the postcode is a colour and picks the icon, and the other fields
 * supply the title, message, time, place, tracking label, service text and a track-more URL. The
 * context must be an Activity, because the track-more tap casts it to one.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.UserAddress;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;
import com.valvavo.android.view.widget.OrderTrackingCircleView;

/**
 * Adapter for order tracking ui, containing next activity indicator ui
 */
public class OrderTrackingAdapter3 extends BaseAdapter {

    /**
     * Order whose related items become the rows; while it is null the list is empty and getView
     * returns a blank view.
     */
    private OrderItem trackingOrder;
    private LayoutInflater inflater;
    /**
     * Used to inflate rows, read resources, show toasts and start activities; the track-more click
     * casts it to Activity.
     */
    private Context context;

    public OrderTrackingAdapter3(Context context, OrderItem trackingOrder) {
        this.inflater = LayoutInflater.from(context);
        this.trackingOrder = trackingOrder;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One row per related item, or 0 without an order; once an order is set, getRelatedItems()
        // must return a non-null list or this throws.
        return trackingOrder == null ? 0 : trackingOrder.getRelatedItems().size();
    }

    @Override
    public Object getItem(int i) {
        // No item object or stable id is offered, so callers get null and 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (trackingOrder == null) {
            return new View(context);
        }
        // The recycled view passed in is ignored and a new row is inflated on every call, so no
        // state carries over from an earlier item; passing the parent with attachToRoot false
        // gives the row matching layout params without adding it.
        view = inflater.inflate(R.layout.layout_order_tracking_status_with_package_cancellation, viewGroup, false);
        // Items are shown in reverse order
        UserAddress userAddress = trackingOrder.getRelatedItems().get(trackingOrder.getRelatedItems().size() - i - 1);
        // Position maps to list index size - i - 1: with three items, position 0 shows index 2 and
        // position 2, the last row, shows index 0. For that last row the connector gets a fixed
        // width from line_under_circle_width and the parent's full height, pinned to the circle's
        // bottom and centred horizontally.
        if (i == getCount() - 1) {

            View line = view.findViewById(R.id.order_tracking_line);
            int width = (context.getResources().getDimensionPixelSize(R.dimen.line_under_circle_width));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

            // The postcode is parsed as a colour string here, so a malformed value throws
            // before bindTrackingItem can check it.
            if (!StringHelper.isBlank(userAddress.getPostcode())) {
                view.findViewById(R.id.order_tracking_line).setBackgroundColor(Color.parseColor(userAddress.getPostcode()));
            }
            final OrderTrackingCircleView circleView = (OrderTrackingCircleView) view.findViewById(R.id.circle_view);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, circleView.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            line.setLayoutParams(params);
            // With more than one row the last row's line is hidden here, and with exactly one the
            // check below hides it, so the last row never shows its line.
            if (getCount() > 1) {
                view.findViewById(R.id.order_tracking_line).setVisibility(View.GONE);
            }
        }

        // A single-item list has no connector at all on its only row.
        if (trackingOrder.getRelatedItems().size() == 1) {
            view.findViewById(R.id.order_tracking_line).setVisibility(View.GONE);
        }
        // Content and colours come last; bindTrackingItem sets colours, texts and the visibility
        // of the row's parts but leaves the line's layout params and visibility as set above.
        bindTrackingItem(userAddress, view);
        return view;
    }

    /**
     * Fills one freshly inflated row from a UserAddress: each part is shown only when its field is
     * non-blank and set to GONE otherwise.
     */
    private void bindTrackingItem(final UserAddress trackingItem, View view) {
        if (!StringHelper.isBlank(trackingItem.getPostcode())) {
            OrderTrackingCircleView circleView = (OrderTrackingCircleView) view.findViewById(R.id.circle_view);

            // Icon from the postcode string: "#fe840d" and any unmatched value give the waiting
            // icon, any value containing "#ff0000" gives the close icon, and "#67b000" gives the
            // tick. Only the first and third ignore case, so "#FF0000" misses the contains test
            // and falls through to waiting.
            if (trackingItem.getPostcode().equalsIgnoreCase("#fe840d")) {
                circleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_my_order_waiting));
            } else if (trackingItem.getPostcode().contains("#ff0000")) {
                circleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_my_order_close));
            } else if (trackingItem.getPostcode().equalsIgnoreCase("#67b000")) {
                circleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_my_order_tick));
            } else {
                circleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_my_order_waiting));
            }

            // Colours the connector line for every row; Color.parseColor throws
            // IllegalArgumentException for a string that is not a colour, such as "abc".
            view.findViewById(R.id.order_tracking_line).setBackgroundColor(Color.parseColor(trackingItem.getPostcode()));
        }

        // The title text comes from getLastName() and takes the same postcode colour as the line.
        if (!StringHelper.isBlank(trackingItem.getLastName())) {
            view.findViewById(R.id.status_title).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.status_title)).setText(trackingItem.getLastName());
            // A blank postcode falls back to black text.
            if (!StringHelper.isBlank(trackingItem.getPostcode())) {
                ((CustomFontTextView) view.findViewById(R.id.status_title)).setTextColor(Color.parseColor(trackingItem.getPostcode()));
            } else {
                ((CustomFontTextView) view.findViewById(R.id.status_title)).setTextColor(Color.BLACK);
            }
        } else {
            view.findViewById(R.id.status_title).setVisibility(View.GONE);
        }

        // The message line comes from getMobile().
        if (!StringHelper.isBlank(trackingItem.getMobile())) {
            view.findViewById(R.id.status_msg).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.status_msg)).setText(trackingItem.getMobile());
        } else {
            view.findViewById(R.id.status_msg).setVisibility(View.GONE);
        }

        // The time line needs both getCity() and getStreet(); if either is blank it is gone. Its
        // text is the street value under typeface span 2, then a space, then
        // AppHelper.formatDeliveryDateTime(street, city) under typeface span 3, each span covering
        // its whole part.
        if (!StringHelper.isBlank(trackingItem.getCity()) && !StringHelper.isBlank(trackingItem.getStreet())) {
            if (!StringHelper.isBlank(trackingItem.getStreet())) {
                view.findViewById(R.id.order_time).setVisibility(View.VISIBLE);
                SpannableStringBuilder dateTime =
                        new SpannableStringBuilder(trackingItem.getStreet());
                dateTime.setSpan(new CustomTypefaceSpan(2), 0,
                        dateTime.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (!StringHelper.isBlank(trackingItem.getCity())) {
                    SpannableString deliveryTime =
                            new SpannableString(AppHelper.formatDeliveryDateTime(trackingItem.getStreet(), trackingItem.getCity()));
                    deliveryTime.setSpan(new CustomTypefaceSpan(3), 0, deliveryTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    dateTime.append(" ").append(deliveryTime);
                }

                ((CustomFontTextView) view.findViewById(R.id.order_time)).setText(dateTime);

            } else {
                view.findViewById(R.id.order_time).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.order_time).setVisibility(View.GONE);
        }
        // The place, tracking-label and service parts each toggle a whole container, not only the
        // text view, so the container hides along with its text.
        if (!StringHelper.isBlank(trackingItem.getCountry())) {
            view.findViewById(R.id.place_layout).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.txtv_place)).setText(trackingItem.getCountry());
        } else {
            view.findViewById(R.id.place_layout).setVisibility(View.GONE);
        }
        // This label is also the text that the track-more click copies.
        if (!StringHelper.isBlank(trackingItem.getLabel())) {
            view.findViewById(R.id.tacking_link_layout).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.txtv_tracking_link)).setText(trackingItem.getLabel());
        } else {
            view.findViewById(R.id.tacking_link_layout).setVisibility(View.GONE);
        }
        if (!StringHelper.isBlank(trackingItem.getLandmark())) {
            view.findViewById(R.id.service_layout).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.txtv_service_layout)).setText(trackingItem.getLandmark());
        } else {
            view.findViewById(R.id.service_layout).setVisibility(View.GONE);
        }
        // The region is the URL opened by track-more. The label is what gets copied to the
        // clipboard, when it is not blank.
        if (!StringHelper.isBlank(trackingItem.getRegion())) {
            // The label is captured when the row is bound, and the click uses this value.
            final String trackingLink = trackingItem.getLabel();
            view.findViewById(R.id.track_more_button).setVisibility(View.VISIBLE);
            // The region is stored as the button's tag and read back on click as the page URL.
            view.findViewById(R.id.track_more_button).setTag(trackingItem.getRegion());
            view.findViewById(R.id.track_more_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringHelper.isBlank(trackingLink)) {
                        AppHelper.copyToClipboard(context, trackingLink);
                        String copyText = "Tracking Id '" + trackingLink + "' has been copied";
                        // Casting the context to Activity throws ClassCastException when the
                        // adapter was built from a context that is not an Activity.
                        AppHelper.showToast((Activity) context, copyText);
                    }
                    // The tag is the region set above, so a blank region skips the web page but
                    // the copy and the toast still happen when there is a label.
                    if (v.getTag() != null && !StringHelper.isBlank(v.getTag().toString())) {

                        // The extras give the web view the URL, a flag for track-more mode, and
                        // the order's header title and subtitle.
                        Intent intent = new Intent(context, ValvavoWebViewActivity.class);
                        intent.putExtra("static_web_page_url", (String) v.getTag());
                        intent.putExtra("is_having_track_more_url", true);
                        intent.putExtra("web_page_header_title", trackingOrder.getHeaderTitle());
                        intent.putExtra("webview_sub_title", trackingOrder.getSubtitleText());
                        context.startActivity(intent);
                        // Logged only when a page is opened, after the launch, using the host
                        // activity's own intent extras and the order id; a label copy alone is not
                        // logged.
                        AnalyticsTracker.trackEvent(((Activity) context).getIntent().getExtras(), "Track Item Details", "Track More", trackingOrder.getOrderId(), null);
                    }

                }
            });
        } else {
            // Without a region there is no track-more button, so this row offers no way to copy
            // the label.
            view.findViewById(R.id.track_more_button).setVisibility(View.GONE);
        }
    }
}
