/*
 * Shows one order's tracking entries as a vertical list of status rows, taken from the end of the
 * order's related items first. Each getView call inflates a new row and shows or hides the
 * connecting-line pieces by position. bindTrackingStatus then maps fields of one UserAddress onto
 * the row's title, message, time, place, tracking-link and service views. A row whose entry has
 * the default flag and a region gets a track-more button that copies the label, shows a toast and
 * opens a web page. The context must be an Activity, because the click handler casts it to one.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.UserAddress;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;

public class OrderTrackingAdapter2 extends BaseAdapter {
    /**
     * Used for inflation, resources, starting activities and the clipboard; the click handler
     * casts it to Activity.
     */
    private Context context;
    /**
     * When null, the adapter has zero rows. When set, getRelatedItems must return a non-null list,
     * since getCount calls size() on it.
     */
    private OrderItem order;
    private LayoutInflater inflater;

    public OrderTrackingAdapter2(final Context context, final OrderItem order) {
        super();
        inflater = LayoutInflater.from(context);
        this.order = order;
        this.context = context;
    }

    @Override
    public int getCount() {
        return order == null ? 0 : order.getRelatedItems().size();
    }

    @Override
    public Object getItem(final int position) {
        // getItem is always null and getItemId always 0. Rows are built from the position alone,
        // never from an item or id.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Returned only if a row is requested while there is no order: a plain empty View.
        if (order == null) {
            return new View(context);
        }
        // A new row is inflated on every call and convertView is ignored, so no earlier row's
        // visibility changes carry over. Passing parent without attaching gives the row its
        // parent's layout parameters.
        final View rowView =
                inflater.inflate(R.layout.order_tracking_status_tree_item_layout, parent, false);
        // Entries are shown in reverse order of the list
        final UserAddress userAddress =
                order.getRelatedItems().get(order.getRelatedItems().size() - position - 1);
        // A single entry hides the connecting line. Otherwise the last row shows the bottom-hide
        // piece and the first row the top-hide piece, so the line stops at both ends. Example with
        // three entries: position 0 shows index 2 with the top piece, and position 2 shows index 0
        // with the bottom piece.
        if (order.getRelatedItems().size() == 1) {
            rowView.findViewById(R.id.order_tracking_line).setVisibility(View.GONE);
        } else {
            if (position == getCount() - 1) {
                rowView.findViewById(R.id.order_tracking_line_bottom_hide).setVisibility(View.VISIBLE);
            } else if (position == 0) {
                rowView.findViewById(R.id.order_tracking_line_top_hide).setVisibility(View.VISIBLE);
            }
        }
        bindTrackingStatus(userAddress, rowView);
        return rowView;
    }

    /**
     * Maps one entry onto the row. Each block is shown when its source field is not blank and
     * hidden otherwise.
     */
    private void bindTrackingStatus(final UserAddress address, final View view) {
        // The last name is the status title and the postcode its colour.
        if (!StringHelper.isBlank(address.getLastName())) {
            view.findViewById(R.id.status_title).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.status_title))
                    .setText(address.getLastName());
            // The postcode is read as a colour string by Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse. An empty postcode falls back to
            // black.
            if (!TextUtils.isEmpty(address.getPostcode())) {
                ((CustomFontTextView) view.findViewById(R.id.status_title))
                        .setTextColor(Color.parseColor(address.getPostcode()));
            } else {
                ((CustomFontTextView) view.findViewById(R.id.status_title))
                        .setTextColor(Color.BLACK);
            }
        } else {
            view.findViewById(R.id.status_title).setVisibility(View.GONE);
        }
        // The mobile field is the status message.
        if (!StringHelper.isBlank(address.getMobile())) {
            view.findViewById(R.id.status_msg).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.status_msg))
                    .setText(address.getMobile());
        } else {
            view.findViewById(R.id.status_msg).setVisibility(View.GONE);
        }
        // The time block needs the street; the city, when present, adds the date and time line.
        if (!StringHelper.isBlank(address.getCity()) || !StringHelper
                .isBlank(address.getStreet())) {
            if (!StringHelper.isBlank(address.getStreet())) {
                view.findViewById(R.id.order_time).setVisibility(View.VISIBLE);
                // The street gets typeface span 0 and the text_size_16 dimension as an absolute
                // pixel size.
                SpannableStringBuilder street = new SpannableStringBuilder(address.getStreet());
                CustomTypefaceSpan typeSpan = new CustomTypefaceSpan(0);
                street.setSpan(typeSpan, 0, street.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(
                        context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
                street.setSpan(textSize, 0, street.length(), 0);
                if (!StringHelper.isBlank(address.getCity())) {
                    // AppHelper.formatDeliveryDateTime receives both street and city, and its
                    // result gets typeface span 3.
                    SpannableString city = new SpannableString(
                            AppHelper.formatDeliveryDateTime(address.getStreet(), address.getCity()));
                    CustomTypefaceSpan sapnCity = new CustomTypefaceSpan(3);
                    city.setSpan(sapnCity, 0, city.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // The newline puts the formatted date text on a second line under the street.
                    street.append("\n").append(city);
                }
                ((CustomFontTextView) view.findViewById(R.id.order_time)).setText(street);
            } else {
                view.findViewById(R.id.order_time).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.order_time).setVisibility(View.GONE);
        }
        // The country fills the place view; the whole place layout is hidden when it is blank.
        if (!StringHelper.isBlank(address.getCountry())) {
            view.findViewById(R.id.place_layout).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.txtv_place))
                    .setText(address.getCountry());
        } else {
            view.findViewById(R.id.place_layout).setVisibility(View.GONE);
        }
        // The label fills the tracking-link view and is also the text the track-more button
        // copies.
        if (!StringHelper.isBlank(address.getLabel())) {
            view.findViewById(R.id.tacking_link_layout).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.txtv_tracking_link))
                    .setText(address.getLabel());
        } else {
            view.findViewById(R.id.tacking_link_layout).setVisibility(View.GONE);
        }
        // The landmark fills the service view.
        if (!StringHelper.isBlank(address.getLandmark())) {
            view.findViewById(R.id.service_layout).setVisibility(View.VISIBLE);
            ((CustomFontTextView) view.findViewById(R.id.txtv_service_layout))
                    .setText(address.getLandmark());
        } else {
            view.findViewById(R.id.service_layout).setVisibility(View.GONE);
        }
        // The button needs both the default flag and a non-blank region. The region is stored in
        // the button's tag and later used as the web page URL.
        if (address.isDefault() && !StringHelper.isBlank(address.getRegion())) {
            // Captured here so the handler copies the label of this row's entry.
            final String label = address.getLabel();
            view.findViewById(R.id.track_more_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.track_more_button).setTag(address.getRegion());
            view.findViewById(R.id.track_more_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The copy and the toast happen on every click. The web page opens only when
                    // the tag holds a non-blank string.
                    AppHelper.copyToClipboard(context, label);
                    String message = "Tracking Id '" + label + "' has been copied";
                    AppHelper.showToast((Activity) context, message);
                    if (v.getTag() != null && !StringHelper.isBlank(v.getTag().toString())) {
                        Intent intent = new Intent(context, ValvavoWebViewActivity.class);
                        intent.putExtra("static_web_page_url", (String) v.getTag());
                        intent.putExtra("is_having_track_more_url", true);
                        // Header title and subtitle come from the order, not from the entry.
                        intent.putExtra("web_page_header_title", order.getTitle());
                        intent.putExtra("webview_sub_title", order.getSubTitle());
                        context.startActivity(intent);
                        // The analytics event takes the extras of the intent that started the
                        // hosting activity, with the order id.
                        Bundle bundle = ((Activity) context).getIntent().getExtras();
                        AnalyticsTracker.trackEvent(bundle, "Track Item Details", "Track More", order.getId(), null);
                    }
                }
            });
        } else {
            view.findViewById(R.id.track_more_button).setVisibility(View.GONE);
        }
    }
}
