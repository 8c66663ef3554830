/*
 * Binds returns or exchanges, as OptionValue rows, into BaseOrderAdapter's shared
 * SectionViewHolder and opens ReturnOrderDetailActivity when a row's header is tapped. bindItem
 * sets up the optional header and hides the section's action, then bindDetails fills the status,
 * amount, mode, refund-by and image rows. The exchanges flag switches the amount row to the new
 * size and hides the refund-mode row.
 */
package com.valvavo.android.order.myreturn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.order.BaseOrderAdapter;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ReturnOrderDetailActivity;

import java.util.ArrayList;

public class MyReturnListAdapter extends BaseOrderAdapter<OptionValue> {
    private Context context;

    private GlideRequestManager imageLoader;
    /** Rows of the exchange list: the new size in place of the refund. */
    boolean exchanges;

    public MyReturnListAdapter(Context mContext, ArrayList<OptionValue> items) {
        super(mContext, items);
        context = mContext;
        imageLoader = ImageLoader2.requestManager(mContext);
    }

    @Override protected void bindItem(SectionViewHolder holder, final OptionValue item,
        int position) {

        // Only rows with an active return get the header, showing the return id and the initiation
        // date. The row at position 1 omits the header's top separator.
        if (item.isReturnActive()) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerLeftFirstText.setText(context.getString(R.string.return_id) + " " + item.getReturnId());
            holder.headerLeftSecondText.setText("Return initiated on " + item.getInitiatedDate());
            holder.headerRightClickToAction.setTag(item);
            holder.headerLayout.setTag(item);
            holder.headerRightClickToAction.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onItemClick(view);
                }
            });
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onItemClick(view);
                }
            });
            holder.headerBottomSeparator.setVisibility(View.VISIBLE);
            holder.sectionTopSeparator.setVisibility(View.GONE);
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
        }
        // The section's right-hand action is hidden on every row, so the header is the only tap
        // target.
        holder.sectionRightClickToAction.setVisibility(View.GONE);
        bindDetails(holder, item);
    }

    /**
     * The tag holds the OptionValue set in bindItem, which is passed whole as "return_details".
     * Both analytics calls label the event with the order id and return id joined by "|", for
     * example "O1|R7".
     */
    private void onItemClick(View view) {
        Intent intent;
        OptionValue order = (OptionValue) view.getTag();
        intent = new Intent(context, ReturnOrderDetailActivity.class);
        intent.putExtra("return_details", order);
        context.startActivity(intent);
        AnalyticsTracker.trackEvent(null, "Return Tracking", "ReturnDetails", order.getOrderId()+"|"+order.getReturnId(), null);
        AnalyticsEvents.sendEvent("orders", "My Returns", order.getOrderId()+"|"+order.getReturnId());

    }

    private void bindDetails(SectionViewHolder holder, final OptionValue item) {
        if (!StringHelper.isBlank(item.getProductName())) {
            holder.sectionMiddleFirstText.setVisibility(View.VISIBLE);
            holder.sectionMiddleFirstText.setText(item.getProductName());
        } else {
            holder.sectionMiddleFirstText.setVisibility(View.GONE);
        }
        // The status is upper-cased and hidden when blank, but its colour is set either way.
        if (!StringHelper.isBlank(item.getRefundStatus())) {
            holder.sectionMiddleThirdText.setVisibility(View.VISIBLE);
            holder.sectionMiddleThirdText.setText(item.getRefundStatus().toUpperCase());
        } else {
            holder.sectionMiddleThirdText.setVisibility(View.GONE);
        }
        // A blank colour or one that fails to parse falls back to the value text colour.
        if (!StringHelper.isBlank(item.getStatusColor())) {
            try {
                // Color.parseColor accepts strings such as "#FF8800" or named colours such as
                // "red".
                holder.sectionMiddleThirdText.setTextColor(Color.parseColor(item.getStatusColor()));
            }catch (Exception e){
                holder.sectionMiddleThirdText.setTextColor(ContextCompat.getColor(context, R.color.text_color_33));
            }
        } else {
            holder.sectionMiddleThirdText.setTextColor(ContextCompat.getColor(context, R.color.text_color_33));
        }
        holder.sectionMiddleThirdText.setTypeface(FontLoader.instance.getTypeface(2));

        // For exchanges the row reads "New size" with getSize() as its value. Otherwise it reads
        // refund_amount with "Rs." before getRefundAmount(), so an amount of 499 shows as
        // "Rs.499".
        holder.sectionMiddleForthText.setText(exchanges ? "New size" : context.getString(R.string.refund_amount));
        holder.sectionMiddleForthText.setTextColor(ContextCompat.getColor(context, R.color.text_color_66));
        holder.sectionMiddleForthText.setTypeface(FontLoader.instance.getTypeface(3));
        ((LinearLayout.LayoutParams) holder.sectionMiddleForthText.getLayoutParams()).topMargin = (int) context.getResources().getDimension(R.dimen.dimen_9);

        holder.sectionMiddleForthTextRight.setText(exchanges ? item.getSize() : "Rs."+item.getRefundAmount());
        holder.sectionMiddleForthTextRight.setTextColor(ContextCompat.getColor(context, R.color.text_color_33));
        holder.sectionMiddleForthTextRight.setTypeface(FontLoader.instance.getTypeface(0));
        holder.sectionMiddleForthTextRight.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) holder.sectionMiddleForthTextRight.getLayoutParams()).topMargin = (int) context.getResources().getDimension(R.dimen.dimen_9);


        holder.sectionMiddleFifthText.setText(context.getString(R.string.refund_mode));
        holder.sectionMiddleFifthText.setTextColor(ContextCompat.getColor(context, R.color.text_color_66));
        holder.sectionMiddleFifthText.setTypeface(FontLoader.instance.getTypeface(3));
        // The refund-mode label and value are hidden for exchanges and shown for returns.
        holder.sectionMiddleFifthText.setVisibility(exchanges ? View.GONE : View.VISIBLE);
        holder.sectionMiddleFifthTextRight.setVisibility(exchanges ? View.GONE : View.VISIBLE);
        holder.sectionMiddleFifthTextRight.setTextColor(ContextCompat.getColor(context, R.color.text_color_33));
        holder.sectionMiddleFifthTextRight.setTypeface(FontLoader.instance.getTypeface(0));
        holder.sectionMiddleFifthTextRight.setText(item.getRefundMode());


        holder.sectionMiddleSixthText.setText(context.getString(R.string.refund_by));
        holder.sectionMiddleSixthText.setTextColor(ContextCompat.getColor(context, R.color.text_color_66));
        holder.sectionMiddleSixthText.setTypeface(FontLoader.instance.getTypeface(3));
        // Only the refund-by value is shown; its label stays hidden.
        holder.sectionMiddleSixthText.setVisibility(View.GONE);
        holder.sectionMiddleSixthTextRight.setText(item.getRefundBy());
        holder.sectionMiddleSixthTextRight.setTextColor(ContextCompat.getColor(context, R.color.text_color_33));
        holder.sectionMiddleSixthTextRight.setTypeface(FontLoader.instance.getTypeface(0));
        holder.sectionMiddleSixthTextRight.setVisibility(View.VISIBLE);

        // With a blank URL no image load is started and the image is cleared.
        if (!StringHelper.isBlank(item.getImageUrl())) {
             ImageLoader2.load(imageLoader, holder.sectionLeftImage, item.getImageUrl());
        } else {
             holder.sectionLeftImage.setImageDrawable(null);
        }
    }


}
