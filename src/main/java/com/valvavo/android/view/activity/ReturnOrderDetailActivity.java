/*
 * Shows one return request built from intent extras: a return id, an order id and an OptionValue
 * parcel under "return_details". populateViews fills the layout straight from that object, and the
 * retained-data hooks wrap it in a one-element list so it survives recreation. The contact line is
 * HTML whose links carry marker URLs. A custom LinkMovementMethod catches taps on them, and
 * handleContactLink turns each marker into an email chooser, a phone call or an FAQ page.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.ReturnedItemAdapter;

import java.util.ArrayList;

/**
 * Activity that shows the details of an item which has been requested to be returned
 */

public class ReturnOrderDetailActivity extends BaseActivity {
    /**
     * This is used only for the action bar title and may be absent.
     */
    private String returnId;
    /**
     * When present, this order number takes priority over the one inside returnDetails.
     */
    private String orderId;
    private OptionValue returnDetails;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_detail_activity);
        setupToolbar();
        returnId = getIntent().getStringExtra("_INTENT_EXTRA_RETURN_ID");
        orderId = getIntent().getStringExtra("_INTENT_EXTRA_ORDER_ID");
        this.returnDetails =
                (OptionValue) getIntent().getParcelableExtra("return_details");
        // populateViews reads returnDetails right away, so the "return_details" extra must be set.
        onRestoreReady();
    }

    @Override protected boolean canRestoreViews() {
        // When the extra was missing there is nothing to retain.
        return returnDetails != null;
    }

    @Override protected Object saveState() {
        ArrayList<OptionValue> list = new ArrayList<>();
        list.add(returnDetails);
        return list;
    }

    @Override protected void restoreState(Object savedState) {
        ArrayList<OptionValue> list = (ArrayList<OptionValue>) savedState;
        // This expects the one-element list built by getRetainedData and takes its only item.
        returnDetails = list.get(0);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        AppHelper.setActionBarEmbeddedTabs(getSupportActionBar(), false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A blank id gives the fixed title "Return Details"; otherwise the id is formatted into
        // the title string resource.
        if (StringHelper.isBlank(returnId)) {
            setToolbarTitle("Return Details");
        } else {
            setToolbarTitle(String.format(getString(R.string.return_order_detail_activity_action_bar_title), returnId));
        }
        setToolbarSubtitle(null);
    }

    @Override protected void onRestoreReady() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        findViewById(R.id.layout_return_order_scroll).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtv_order_no)).setText(orderId != null ? orderId : returnDetails.getOrderNumber());
        ((TextView) findViewById(R.id.txtv_layout_return_date)).setText(returnDetails.getReturnDate());
        // A non-blank status is shown uppercased and coloured by parsing getStatusColor (an
        // exchange's label has none and stays uncoloured); a blank one hides the row.
        if (!StringHelper.isBlank(returnDetails.getStatus())) {
            ((TextView) findViewById(R.id.tv_return_status_row_value)).setText(
                    returnDetails.getStatus().toUpperCase());
            if (!StringHelper.isBlank(returnDetails.getStatusColor())) {
                ((TextView) findViewById(R.id.tv_return_status_row_value)).setTextColor(
                        Color.parseColor(returnDetails.getStatusColor()));
            }
        } else {
            ((TextView) findViewById(R.id.tv_return_status_row_value)).setVisibility(View.GONE);
        }
        // The ProductItem fields fill the address rows: id as name, title as first line, brand,
        // category and colour as second line, size as mobile.
        ProductItem address = returnDetails.getPickupAddress();
        if (address != null) {
            ((TextView) findViewById(R.id.txtv_pickup_name)).setText(address.getId());
            ((TextView) findViewById(R.id.txtv_address1)).setText(address.getTitle());
            String txt = address.getBrand() != null ? address.getBrand() : "";
            // For example, brand "B", category "C" and colour "K" give "B\nC - K", while an empty
            // brand gives just "C - K".
            if (!StringHelper.isBlank(txt)) {
                txt += "\n";
            }
            txt += address.getCategory() + " - " + address.getColor();
            ((TextView) findViewById(R.id.txtv_address2)).setText(txt);
            ((TextView) findViewById(R.id.txtv_mobile)).setText(address.getSize());
        }
        String refundAmount = returnDetails.getRefundAmount();
        if (!StringHelper.isBlank(refundAmount)) {
            // "Rs. " is added unless the amount already contains "rs" in any case: " 499 " becomes
            // "Rs. 499", while "Rs 499" is left unchanged.
            if (!refundAmount.toLowerCase().contains("rs")) {
                refundAmount = "Rs. " + refundAmount.trim();
            }
            ((TextView) findViewById(R.id.txtv_refund_amount)).setText(refundAmount);
            findViewById(R.id.txtv_refund_amount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtv_refund_amount).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.txtv_refund_mode)).setText(returnDetails.getRefundMode());
        // The account rows are always hidden, and the pickup-by and refund-by rows get null text
        // with false.
        findViewById(R.id.layout_account_number).setVisibility(View.GONE);
        findViewById(R.id.txtv_account_number).setVisibility(View.GONE);
        AppHelper.setTextAndVisibility(findViewById(R.id.layout_pickup_by),
                (TextView) findViewById(R.id.txtv_pick_up_by), null, false);
        AppHelper.setTextAndVisibility(findViewById(R.id.layout_refund_by),
                (TextView) findViewById(R.id.txtv_refund_by), null, false);
        // The adapter always receives exactly this one return, so the header reads the
        // items-to-return string followed by "(1)".
        ArrayList<OptionValue> list = new ArrayList<>();
        list.add(returnDetails);
        ReturnedItemAdapter adapter = new ReturnedItemAdapter(this, list);
        ((ListView) findViewById(R.id.returned_item_listviuew)).setAdapter(
                adapter);
        ((TextView) findViewById(R.id.return_summary_header_txtv)).setText(
                getString(R.string.items_to_be_returned) + " (" + list.size() + ")");
        setupClarificationText();
    }

    private void setupClarificationText() {
        TextView tvClarification = (TextView) findViewById(R.id.tv_clarification_contact);
        tvClarification.setClickable(true);
        // On touch down over a link, the link's text is selected; on touch up, a URLSpan's URL is
        // handled. Both consume the event, while touches off any link clear the selection and fall
        // through to the default handling.
        tvClarification.setMovementMethod(new LinkMovementMethod() {
            @Override public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                int action = event.getAction();
                if (action == android.view.MotionEvent.ACTION_UP
                        || action == android.view.MotionEvent.ACTION_DOWN) {
                    // The touch point becomes a text offset by removing padding and adding scroll,
                    // e.g. x 50 with left padding 10 and scrollX 0 gives 40, which is then looked
                    // up on the line found for y.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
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
                            // A ClickableSpan that is not a URLSpan is still consumed on touch up,
                            // but nothing is opened.
                            if (link[0] instanceof URLSpan) {
                                handleContactLink(((URLSpan) link[0]).getURL());
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                    buffer.getSpanEnd(link[0]));
                        }
                        return true;
                    } else {
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });
        StringBuffer buf = new StringBuffer("In case of further clarification you can write back at ");
        RemoteConfig config = RemoteConfig.getInstance(this);
        // The hrefs are markers that are never loaded; handleContactLink only checks whether they
        // contain "EMAIL" or "PHONE".
        String emailLink = "<font color=#222222><u><a href='http://EMAIL'>" + config.getSupportEmail()
                + "</a></u></font>";
        String phoneLink = "<font color=#222222><a href='http://PHONE'>" + config.getSupportPhone()
                + "</a></font>";
        tvClarification.setText(Html.fromHtml(
                buf.append(emailLink).append(" or call us at ").append(phoneLink).toString()));
    }

    private void handleContactLink(String link) {
        // Checks run in this order, so a link containing both "FAQ" and another marker opens the
        // FAQ.
        if (link.contains("FAQ")) {
            openWebPage(AppHelper.appendMobileAppFlag(RemoteConfig.getInstance(this).getFaqUrl()), "FAQ");
        } else if (link.contains("EMAIL")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            intent.setData(Uri.parse("mailto:" + RemoteConfig.getInstance(this).getSupportEmail()));
            startActivity(Intent.createChooser(intent, "Send Email"));
        } else if (link.contains("PHONE")) {
            // The call is placed only when a SIM is ready; otherwise a toast explains why and
            // nothing is dialled.
            if (!AppHelper.isSimReady(this)) {
                AppHelper.showToast(this, "Either sim card is not available or not ready for the call.");
                return;
            }
            AppHelper.dialPhone(this, RemoteConfig.getInstance(this).getSupportPhone());
        }
    }
}
