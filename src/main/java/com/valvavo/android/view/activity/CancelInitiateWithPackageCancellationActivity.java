/*
 * Drives a cancel-order screen: an order parcel arrives in the intent, the inherited
 * onRequestResult callback starts a load through CacheRouter, and onBlock routes each response by
 * its page index to full rendering, a refund-mode refresh or the post-cancel screen. The loaded
 * OrderDetails in cancelOrder is the state every setup method reads, while refundOptions and
 * cancelReasonId hold the user's choice of refund mode and reason. Confirming checks that a reason
 * is chosen, builds a JSON body from these fields and submits it under page index 126, whose
 * success opens CancelReceivedActivity. Identifiers, the order and the chosen reason survive
 * recreation through the saved-instance bundle.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.CategoryGroup;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.ProductSummary;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.OrderDetails;
import com.valvavo.android.model.Shipment;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.adapter.CancelOrderAdapter;
import com.valvavo.android.view.adapter.ChoiceAdapter;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.android.view.widget.FloatLabelSpinnerText;
import com.valvavo.android.view.widget.CartFullHeightListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cancel Order Initiate screen.
 */
public class CancelInitiateWithPackageCancellationActivity extends BaseActivity
        implements OnClickListener {


    /**
     * Set in onBlock or onRestoreInstanceState and null before that; most setup methods read it
     * without a null check, so they run only after it is set.
     */
    private OrderDetails cancelOrder;

    /**
     * Taken from the intent parcel's unique key and sent as the "order_id" entry of the cancel
     * request map.
     */
    private String orderId;

    /**
     * Line id used both to load the order and as the "id" of the single line in the cancel JSON.
     */
    private String itemId;

    /**
     * When blank, buildCancelJson leaves out platform, cancelAmount and orderId.
     */
    private String platform;

    /**
     * Shown as "Rs. " plus the value and, when platform is set, parsed into cancelAmount.
     */
    private String orderTotal;

    private String productDocketId;

    /**
     * Only forwarded to CancelReceivedActivity as the "sku" extra.
     */
    private String productSku;

    /**
     * Key of the chosen reason among cancelOrder's cart items; resolveReasonLabel and reasonIndex
     * reset it to "" when it matches none, and a blank value blocks confirmation.
     */
    private String cancelReasonId;

    /**
     * Rebuilt from the order's shipments on every setupRefundOptions call, so a reload under page
     * 164 discards the previous selection and re-applies the default; its selected key is the
     * title of the chosen mode.
     */
    private CategoryGroup refundOptions;

    private final String defaultRefundMode = "NEFT";

    /**
     * Read from the intent in both onCreate branches rather than from the saved bundle; feeds the
     * load request, the JSON orderId and the extra passed to the next screen.
     */
    private ReturnDetails orderDetail;

    private int refundDays = 45;

    /**
     * Kept in a field so the dismiss listener and the posted runnable can reach the popup created
     * in showRefundInfoPopup.
     */
    private PopupWindow refundInfoPopup;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return under request code 103 reloads with page index 164, whatever the result code,
        // so onBlock rebuilds only the refund modes instead of the whole screen.
        if (requestCode == 103) {
            startCancel(164);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_initiate_activity);
        setupActionBar();
        // Both clicks go to onClick, which dispatches on the view id.
        findViewById(R.id.btn_confirm_cancellation).setOnClickListener(this);
        findViewById(R.id.cancel_reasons).setOnClickListener(this);
        // A fresh start reads everything from the intent; a recreation reads the identifiers from
        // the bundle, while cancelOrder and cancelReasonId come back later in
        // onRestoreInstanceState, which the platform calls after onStart.
        if (savedInstanceState == null) {
            orderDetail = getIntent().getParcelableExtra("orderDetailWithPackageCancellation");
            // The intent must carry this parcel, because getUniqueKey is called on it directly.
            orderId = orderDetail.getUniqueKey();
            platform = getIntent().getStringExtra("platform");
            orderTotal = getIntent().getStringExtra("order_total");
            productDocketId = getIntent().getStringExtra("product_docket_id");
            productSku = getIntent().getStringExtra("product_sku");
            itemId = getIntent().getStringExtra("item_id");
        } else {
            orderDetail = getIntent().getParcelableExtra("orderDetailWithPackageCancellation");
            orderId = savedInstanceState.getString("order_id_for_cancel");
            platform = savedInstanceState.getString("platform");
            orderTotal = savedInstanceState.getString("order_total");
            productDocketId = savedInstanceState.getString("product_docket_id");
            productSku = savedInstanceState.getString("product_sku");
            itemId = savedInstanceState.getString("item_id");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen with a slide-out animation; super is still called for
        // the same item.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loading overlay before the request, so the form stays hidden until onBlock calls
     * setLoading(false).
     */
    private void startCancel(int pageIndex) {
        setLoading(true);
        requestCancel(pageIndex);
    }

    /**
     * Status code 6 is handled as success and dispatched by the page index the request was tagged
     * with; any other status goes to showErrorResponse.
     */
    @Override
    public void onBlock(ResponseHolder aResponseHolder) {
        super.onBlock(aResponseHolder);
        if (aResponseHolder.getStatusCode() == 6) {
            switch (aResponseHolder.getPageIndex()) {
                case 125:
                    // Full load: keeps the order, logs how many days old it is, then renders the
                    // whole form through onRestoreReady.
                    cancelOrder = (OrderDetails) aResponseHolder.getRawData();
                    AnalyticsTracker
                            .trackEvent(null, "OrderCancellation", "CancelAttempt",
                                    ((Integer) AppHelper.getDaysSince(cancelOrder.getOrderDate()))
                                            .toString(), null);
                    onRestoreReady();
                    break;
                case 164:
                    // Refresh after returning from another screen: only the refund-mode card is
                    // rebuilt.
                    cancelOrder = (OrderDetails) aResponseHolder.getRawData();
                    if (cancelOrder != null) {
                        setupRefundOptions();
                    }
                    break;
                case 126:
                    // Cancel submission result: a non-null shipment opens the confirmation screen,
                    // otherwise the request id is shown as a message.
                    Shipment cnlThnkYou = (Shipment) aResponseHolder.getRawData();
                    if (cnlThnkYou != null) {
                        openCancelReceived(cnlThnkYou, productSku);
                    } else {
                        showMessage(aResponseHolder.getRequestId());
                    }
                    break;
                default:
                    break;
            }
        } else {
            showErrorResponse(aResponseHolder);
        }
        // Runs after every branch, so setLoading's visibility rules override what onDone set; a
        // paid order, for example, keeps the form hidden behind its error dialog.
        setConfirmProgress(false);
        setLoading(false);
    }

    /**
     * Always starts the full load with page index 125, ignoring both arguments.
     */
    @Override
    protected void onRequestResult(int pageIndex, Object object) {
        startCancel(125);
    }

    /**
     * True once an order is held, such as after onRestoreInstanceState refilled cancelOrder from
     * the bundle.
     */
    @Override
    protected boolean canRestoreViews() {
        return cancelOrder != null;
    }

    /**
     * Rendering is shared with the page 125 branch of onBlock.
     */
    @Override
    protected void onRestoreReady() {
        onDone();
    }

    /**
     * The order itself is saved as a parcel, so a recreated screen can render without loading it
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("cancel_order_instance", cancelOrder);
        savedInstanceState.putString("order_id_for_cancel", orderId);
        savedInstanceState.putString("platform", platform);
        savedInstanceState.putString("order_total", orderTotal);
        savedInstanceState.putString("product_docket_id", productDocketId);
        savedInstanceState.putString("item_id", itemId);
        savedInstanceState.putString("product_sku", productSku);
        savedInstanceState.putString("order_cancel_reason_id", cancelReasonId);
    }

    /**
     * Runs after onCreate, so these values overwrite the ones onCreate read; this is the only
     * place cancelReasonId and cancelOrder are restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cancelOrder = savedInstanceState.getParcelable("cancel_order_instance");
        orderId = savedInstanceState.getString("order_id_for_cancel");
        platform = savedInstanceState.getString("platform");
        orderTotal = savedInstanceState.getString("order_total");
        productDocketId = savedInstanceState.getString("product_docket_id");
        itemId = savedInstanceState.getString("item_id");
        productSku = savedInstanceState.getString("product_sku");
        cancelReasonId = savedInstanceState.getString("order_cancel_reason_id");
    }

    /**
     * Paid orders get only an error dialog whose OK button finishes the screen; unpaid ones show
     * the form and fill each section in turn, and a null order shows a generic message.
     */
    private void onDone() {
        if (cancelOrder != null) {
            if (cancelOrder.isPaid()) {
                // Title and message come from the tracking URL and second shipping method fields
                // as they stand; dialog index 1020 is matched in onDialogPositiveClick.
                showErrorDialog(cancelOrder.getTrackingUrl(), cancelOrder.getShippingMethod2());
            } else {
                findViewById(R.id.layout_initiate_cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_confirm_cancellation).setVisibility(View.VISIBLE);
                // The order id row is hidden when the id is blank rather than shown empty.
                if (StringHelper.isBlank(cancelOrder.getOrderId())) {
                    findViewById(R.id.layout_order_id).setVisibility(View.GONE);

                } else {
                    ((TextView) findViewById(R.id.orderid))
                            .setText(cancelOrder.getOrderId());
                    findViewById(R.id.layout_order_id).setVisibility(View.VISIBLE);

                }
                // With orderTotal "499" the price text reads "Rs. 499"; a blank total hides both
                // the label and the text.
                if (StringHelper.isBlank(orderTotal)) {
                    findViewById(R.id.price_label).setVisibility(View.GONE);
                    findViewById(R.id.price_txt).setVisibility(View.GONE);

                } else {
                    ((TextView) findViewById(R.id.price_txt))
                            .setText("Rs. " + orderTotal);
                    findViewById(R.id.layout_price).setVisibility(View.VISIBLE);

                }

                ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setHint("Select reason for cancellation");
                // Re-applies a restored reason; an id that matches no cart item is cleared here.
                setReasonText(cancelReasonId);
                setupSummary();
                setupCancelPolicy();
                // Refund modes and the info texts below branch on the same check, whether the
                // order has any shipments.
                setupRefundOptions();
                renderRefundInfo();
            }
        } else {
            showMessage(null);
        }
    }

    /**
     * Shows one of two text blocks: with shipments the views ending in _1 show remotely configured
     * messages, otherwise the plain views show the order status as HTML and the updated-at text.
     */
    private void renderRefundInfo() {


        if (cancelOrder.getShipments() != null && cancelOrder.getShipments().size() > 0) {

            findViewById(R.id.cancel_money_refund).setVisibility(View.GONE);
            findViewById(R.id.linear_thank_you_order).setVisibility(View.GONE);
            findViewById(R.id.linear_thank_you_order_1).setVisibility(View.VISIBLE);
            // Read from the remote "messages" group with an empty default and rendered as HTML.
            String pointsString =
                    MobileAppsConfig.getMobileAppsStorage()
                            .getString("messages", "cancel_points_info", "");
            if (!StringHelper.isBlank(pointsString)) {
                ((TextView) findViewById(R.id.cancel_money_refund_1))
                        .setText(Html.fromHtml(pointsString));
                findViewById(R.id.cancel_money_refund_1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cancel_money_refund_1).setVisibility(View.GONE);
            }
            String cancelInfoString =
                    MobileAppsConfig.getMobileAppsStorage()
                            .getString("messages", "cancel_info", "");
            if (!StringHelper.isBlank(cancelInfoString)) {
                ((TextView) findViewById(R.id.cancellation_note_label_1))
                        .setText(cancelInfoString);
                findViewById(R.id.cancellation_note_label_1).setVisibility(View.VISIBLE);
            } else {
                // Without the cancel_info message the whole second container is hidden, including
                // the points text set above.
                findViewById(R.id.linear_thank_you_order_1).setVisibility(View.GONE);
            }




        } else {
            findViewById(R.id.cancel_money_refund_1).setVisibility(View.GONE);
            findViewById(R.id.cancellation_note_label_1).setVisibility(View.GONE);

            findViewById(R.id.linear_thank_you_order).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_thank_you_order_1).setVisibility(View.GONE);


            // The order status field is rendered as HTML markup here.
            if (!StringHelper.isBlank(cancelOrder.getOrderStatus())) {
                ((TextView) findViewById(R.id.cancel_money_refund))
                        .setText(Html.fromHtml(cancelOrder.getOrderStatus()));
                findViewById(R.id.cancel_money_refund).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cancel_money_refund).setVisibility(View.GONE);
            }
            if (!StringHelper.isBlank(cancelOrder.getUpdatedAt())) {
                ((TextView) findViewById(R.id.cancellation_note_label))
                        .setText(cancelOrder.getUpdatedAt());
                findViewById(R.id.cancellation_note_label).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cancellation_note_label).setVisibility(View.GONE);
            }
        }



    }

    /**
     * Shipments serve as the refund-mode list; with none the refund card is hidden and
     * refundOptions keeps its earlier value or stays null.
     */
    private void setupRefundOptions() {


        if (cancelOrder.getShipments() != null && cancelOrder.getShipments().size() > 0) {
            refundOptions = new CategoryGroup();
            refundOptions.setOptions(cancelOrder.getShipments());
            renderRefundModes(refundOptions);
        } else {
            findViewById(R.id.cancel_refund_card).setVisibility(View.GONE);
        }
    }

    /**
     * Missing views or a null group leave the card untouched, and an empty list hides it;
     * otherwise the default selection is applied before the rows are rebuilt, so the radio check
     * at the end has a key to match.
     */
    private void renderRefundModes(CategoryGroup categoryGroup) {
        View cardView = findViewById(R.id.cancel_refund_card);
        View parent = findViewById(R.id.refund_mode_parent);
        if (cardView == null || parent == null || categoryGroup == null) {
            return;
        }
        ArrayList<ProductSummary> refundModes = categoryGroup.getOptions();
        if (refundModes == null || refundModes.size() == 0 || parent == null) {
            cardView.setVisibility(View.GONE);
            return;
        }
        cardView.setVisibility(View.VISIBLE);
        LinearLayout rootView = (LinearLayout) parent;

        applyDefaultRefundMode(categoryGroup);
        // Add the view in the place and if exists then select the view
        rootView.removeAllViews();
        if (refundModes.size() > 0) {
            addRefundModeViews(rootView, refundModes);
            // Shows the group's stored name first; selectRefundMode then replaces it with the
            // description of the row whose title matches the key.
            showSelectedMode(categoryGroup.getSelectedKey(), categoryGroup.getSelectedName());
        }
        // Checks the radio button of the row whose title equals the selected key, ignoring case.
        selectRefundMode(rootView, categoryGroup.getSelectedKey());
    }

    /**
     * Every row gets its separator shown, since true is passed for each item.
     */
    private void addRefundModeViews(LinearLayout rootView, ArrayList<ProductSummary> refundModes) {
        View modeView;
        for (int i = 0; i < refundModes.size(); i++) {
            modeView = createRefundModeView(refundModes.get(i), true);
            rootView.addView(modeView);
        }

    }

    /**
     * Hides the selected-mode line when the key is "jc" in any case or the name is blank; key
     * "JC", for example, hides it even when a name is set.
     */
    private void showSelectedMode(String selectedKey, String selectedName) {
        if ("jc".equalsIgnoreCase(selectedKey) || StringHelper.isBlank(selectedName)) {
            findViewById(R.id.selected_mode_layout).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.selected_mode_layout).setVisibility(View.VISIBLE);
        ((CustomFontTextView) findViewById(R.id.selected_mode_textview)).setText(selectedName);

    }

    /**
     * Inflates one row without a parent, showing the option's code and subtitle, and tags both the
     * row and its info button with the option so the click handlers can read it back.
     */
    private View createRefundModeView(ProductSummary summary, boolean condition) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.row_refund_mode_layout, null, false);
        ((CustomFontTextView) view.findViewById(R.id.refund_mode_text)).setText(summary.getCode());
        ((CustomFontTextView) view.findViewById(R.id.refund_mode_des))
                .setText(summary.getSubtitle());
        final CustomFontButton infoButtom =
                (CustomFontButton) view.findViewById(R.id.refundModeInfoView);

        // The info button is shown only for titles other than NEFT, JC and the wallet title tested
        // below, and only when the remote refund_info_message is non-blank.
        if ("NEFT".equalsIgnoreCase(summary.getTitle())
                || "JC".equalsIgnoreCase(summary.getTitle())
                || "PhonePe".equalsIgnoreCase(summary.getTitle())
                || StringHelper
                .isBlank(RemoteConfig.getInstance(this).getMessages()
                        .getCommonDataValue("refund_info_message"))) {
            infoButtom.setVisibility(View.GONE);
        } else {
            infoButtom.setVisibility(View.VISIBLE);
        }
        // For the wallet title, a missing details object or linked account disables the row's
        // radio and shows an add link; otherwise the linked mobile number is shown.
        if ("PhonePe".equalsIgnoreCase(summary.getTitle())) {
            infoButtom.setVisibility(View.GONE);
            if (summary.getDetails() == null || summary.getDetails().getLinkedAccount() == null) {
                view.findViewById(R.id.refund_mode_radio_btn).setEnabled(false);
                view.findViewById(R.id.refund_mode_text_mobile).setVisibility(View.VISIBLE);
                view.findViewById(R.id.add_phonePe).setVisibility(View.VISIBLE);
                // The add link keeps its layout text unless the option carries a non-blank footer.
                if (!StringHelper.isBlank(summary.getFooter())) {
                    ((CustomFontTextView) view.findViewById(R.id.add_phonePe)).setText(summary.getFooter());
                }
                view.findViewById(R.id.add_phonePe)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                NavigationHelper
                                        .openPhonePe(CancelInitiateWithPackageCancellationActivity.this, false);

                            }
                        });

                // Both wallet branches log an event whose label prefixes the pipe-joined codes
                // from linkedPhonePeList; refundOptions is already set here because
                // setupRefundOptions assigns it before rendering.
                AnalyticsTracker.trackEvent(null, "OrderCancellation",
                        "PhonePe_Shown", "Activate Now|" + linkedPhonePeList(), null);


            } else {
                view.findViewById(R.id.refund_mode_text_mobile).setVisibility(View.VISIBLE);
                // A linked account with mobile number 12345 shows "( 12345 )"; without a number
                // the view keeps its layout text.
                if (summary != null && summary.getDetails() != null && !StringHelper
                        .isBlank(summary.getDetails().getMobileNumber())) {
                    ((CustomFontTextView) view.findViewById(R.id.refund_mode_text_mobile)).setText("( " + summary.getDetails().getMobileNumber() + " )");
                }
                AnalyticsTracker.trackEvent(null, "OrderCancellation",
                        "PhonePe_Shown", "Linked|" + linkedPhonePeList(), null);

            }
        }
        // When clicked, the info button reads its option back from its own tag.
        infoButtom.setTag(summary);
        infoButtom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductSummary summary1 = (ProductSummary) infoButtom.getTag();
                showRefundInfoPopup(summary1, v);
            }
        });

        // condition only toggles the separator.
        if (condition) {
            view.findViewById(R.id.refund_sep_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.refund_sep_layout).setVisibility(View.GONE);
        }
        view.setTag(summary);

        // An unlinked wallet row gets no click listener, so tapping the row cannot select it, in
        // line with its disabled radio.
        if ("PhonePe".equalsIgnoreCase(summary.getTitle()) && (summary.getDetails() == null || summary.getDetails().getLinkedAccount() == null)) {
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent is the LinearLayout the rows were added to, so the selection is
                    // re-evaluated across all sibling rows by title.
                    ProductSummary summary = (ProductSummary) v.getTag();
                    LinearLayout parentView = (LinearLayout) v.getParent();
                    selectRefundMode(parentView, summary.getTitle());
                    if ("JC".equalsIgnoreCase(summary.getTitle())) {
                        AnalyticsTracker.trackEvent(null, "OrderCancellation",
                                "ChangeRefundMode");
                    } else {
                        AnalyticsTracker.trackEvent(null, "OrderCancellation",
                                "ChangeRefundMode");
                    }
                }
            });
        }
        return view;
    }

    /**
     * Builds a popup holding the remote refund_info_message and places it at absolute screen
     * coordinates derived from the tapped info button.
     */
    private void showRefundInfoPopup(ProductSummary summary, View v) {
        LayoutInflater inflater =
                (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.refund_info_popup, null);
        if (view == null) {
            return;
        }
        int[] location = new int[2];
        // Screen coordinates of the tapped button; together with its width and height they give
        // the button's rectangle.
        v.getLocationOnScreen(location);
        int popupWidth =
                getResources().getDimensionPixelOffset(R.dimen.refund_info_pop_width);
        int popupheightOffset = getResources()
                .getDimensionPixelOffset(R.dimen.refund_info_pop_hieght_Offset);
        final int marginRight = getResources()
                .getDimensionPixelOffset(R.dimen.refund_option_margin);
        final Rect buttonRect = new Rect(location[0], location[1], location[0] + v.getWidth(),
                location[1] + v.getHeight());
        refundInfoPopup = new PopupWindow(view, popupWidth, LayoutParams.WRAP_CONTENT);
        ((CustomFontTextView) view.findViewById(R.id.infoText)).setText(RemoteConfig.getInstance(this).getMessages().getCommonDataValue("refund_info_message"));
        final int popupHeight = popupheightOffset;
        refundInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refundInfoPopup.dismiss();

            }
        });
        // A background drawable together with outside-touchable and focusable lets taps outside
        // the popup dismiss it.
        refundInfoPopup.setBackgroundDrawable(new BitmapDrawable());
        refundInfoPopup.setOutsideTouchable(true);
        refundInfoPopup.setFocusable(true);
        refundInfoPopup.setAnimationStyle(R.style.InfoAnimation);
        // Posted so the popup is shown after the current click handling completes.
        v.post(new Runnable() {
            @Override
            public void run() {
                // Only the window token of the first view with this id is used; with NO_GRAVITY
                // the offsets are screen coordinates. A button at top 800 with height 40 and an
                // offset dimension of 100 puts the popup top at 800 - 60 - 100 = 640, its left
                // edge marginRight left of the button's right edge.
                refundInfoPopup
                        .showAtLocation((View) findViewById(R.id.refundModeInfoView), Gravity.NO_GRAVITY,
                                (buttonRect.right - marginRight),
                                (buttonRect.top - v.getHeight() * 3 / 2 - popupHeight));
            }
        });

    }

    /**
     * Stores code as the selected key, then walks every row, checking the radio whose tagged title
     * equals code ignoring case and unchecking the rest; the checked row's title and description
     * drive showSelectedMode. Does nothing before refundOptions exists.
     */
    private void selectRefundMode(LinearLayout parentView, String code) {
        if (parentView == null || refundOptions == null) {
            return;
        }
        refundOptions.setSelectedKey(code);
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            View btn = v.findViewById(R.id.refund_mode_radio_btn);
            ProductSummary summary = (ProductSummary) v.getTag();
            if (btn instanceof RadioButton) {
                if (code.equalsIgnoreCase(summary.getTitle())) {
                    ((RadioButton) btn).setChecked(true);
                    showSelectedMode(summary.getTitle(), summary.getDescription());
                } else {
                    ((RadioButton) btn).setChecked(false);
                }
            }
        }
    }

    /**
     * Fills in only a key or name that is still blank, so an existing choice is kept. The key is
     * the first option's title if that option has a linked account; otherwise the second option's
     * when one exists and the boolean default preference below is false; otherwise the first.
     * Options [A without linked account, B] with the preference unset select B.
     */
    private void applyDefaultRefundMode(CategoryGroup categoryGroup) {

        if (categoryGroup == null || categoryGroup.getOptions() == null || categoryGroup.getOptions().size() == 0) {
            return;
        }

        if (StringHelper.isBlank(categoryGroup.getSelectedKey())) {
            if (categoryGroup.getOptions().get(0).getDetails() != null && categoryGroup.getOptions().get(0).getDetails().getLinkedAccount() != null) {
                categoryGroup.setSelectedKey(categoryGroup.getOptions().get(0).getTitle());
            } else if (categoryGroup.getOptions().size() > 1 && categoryGroup.getOptions().get(1) != null && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("phonepe_wallet_link", false)) {
                categoryGroup.setSelectedKey(categoryGroup.getOptions().get(1).getTitle());
            } else {
                categoryGroup.setSelectedKey(categoryGroup.getOptions().get(0).getTitle());
            }

        }
        if (StringHelper.isBlank(categoryGroup.getSelectedName())) {
            // The name falls back to the first option's description; selectRefundMode later shows
            // the matching row's description instead.
            categoryGroup.setSelectedName(categoryGroup.getOptions().get(0).getDescription());
        }
    }

    /**
     * Nothing is sent without a reason; otherwise the button shows progress and stays disabled
     * until onBlock handles the page 126 response.
     */
    private void onConfirmCancel() {
        if (validateReason()) {
            setConfirmProgress(true);
            sendCancelRequest(126, buildCancelJson());
            // Tracking runs right after the request is queued, whatever its outcome.
            trackPhonePeRefund();
        }
    }

    /**
     * Logs a refund event only when the selected key is the wallet title; exceptions, such as from
     * a null refundOptions, are swallowed so tracking never interrupts confirmation.
     */
    private void trackPhonePeRefund() {
        try {
            if ("PhonePe".equalsIgnoreCase(refundOptions.getSelectedKey())) {
                AnalyticsTracker.trackEvent(null, "OrderCancellation",
                        "PhonePe_Refund",linkedPhonePeList(), null);

            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Joins with pipes the codes of each option whose title is not the wallet title and drops the
     * trailing pipe, so codes A and B give "A|B". With no such options, or on any exception such
     * as a null refundOptions, it returns the text "null".
     */
    private String linkedPhonePeList() {
        try {
            StringBuilder mWalletList = new StringBuilder("");
            ArrayList<ProductSummary> options = refundOptions.getOptions();
            if (options != null && options.size() > 0) {
                for (ProductSummary productSummary : options) {
                    if (!"PhonePe".equalsIgnoreCase(productSummary.getTitle())) {
                        mWalletList.append(productSummary.getCode()).append("|");
                    }
                }
            }

            if (StringHelper.isBlank(mWalletList.toString())) {
                return "null";
            } else {
                String walletListStr = mWalletList.toString();
                return walletListStr.substring(0, walletListStr.length() - 1);
            }
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Builds the body for cancelling one line: the reason id as an Integer, the line id and
     * quantity, the user id, the remarks and three fixed true flags. Any exception, such as a
     * reason id that is not a number, leaves the result as the empty string, and onConfirmCancel
     * sends that string unchanged.
     */
    private String buildCancelJson() {
        String cancelJson = "";
        if (cancelOrder != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("actionCode", "CANCEL_ORDER_LINE_V2");
                // putOpt skips null values; Integer.valueOf throws on a non-numeric id, which ends
                // in the catch below.
                json.putOpt("cancellationReasonId", Integer.valueOf(reasonId()));
                JSONArray itemArray = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("id", itemId);
                item.put("quantity", itemQuantity());
                itemArray.put(item);
                json.put("linesToBeCancelled", itemArray);
                json.put("userId", AppHelper.getUserId(this));
                json.putOpt("comment", remarksText());
                json.putOpt("doRefund", true);
                json.putOpt("doNotify", true);
                json.putOpt("cancelFreeItems", true);
                // Platform fields are added only when a platform is set: the amount also needs
                // orderTotal, and orderId comes from the intent parcel's code.
                if (!StringHelper.isBlank(platform)) {
                    json.putOpt("platform", platform);
                    if (!StringHelper.isBlank(orderTotal)) {
                        json.putOpt("cancelAmount", AppHelper.parseFloatSafe(orderTotal));
                    }
                    json.putOpt("orderId", orderIdValue(orderDetail.getCode()));

                }
                cancelJson = json.toString();
                // The reason event is logged only when the body was built without error.
                AnalyticsTracker.trackEvent(null, "OrderCancellation", "Reason",
                        reasonId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cancelJson;
    }

    /**
     * Prefers a whole number, so " 1024 " becomes 1024L; anything Long.valueOf rejects, including
     * a null code whose trim throws, falls back to AppHelper.parseFloatSafe.
     */
    private Object orderIdValue(String code) {
        try {
            return Long.valueOf(code.trim());
        } catch (Exception e) {
            return AppHelper.parseFloatSafe(code);
        }
    }

    /**
     * Quantity of the first product option as a string, or "1" when the list is empty; the list
     * itself must be non-null.
     */
    private String itemQuantity() {
        ArrayList<ProductOption> options = cancelOrder.getProductOptions();
        if (options.size() > 0) {
            return options.get(0).getQuantity();
        }
        return "1";
    }

    /**
     * A null or blank id, including the "" set when a reason no longer matches, blocks
     * confirmation with a prompt.
     */
    private boolean validateReason() {
        if (StringHelper.isBlank(cancelReasonId)) {
            showMessage("Please select cancel reason");
            return false;
        }
        return true;
    }

    /**
     * Free-text remarks; putOpt leaves the comment out when this is null.
     */
    private String remarksText() {
        return ((FloatLabelEditText) findViewById(R.id.remarks_tv)).getText();
    }

    private String reasonId() {
        return cancelReasonId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_cancellation:
                onConfirmCancel();
                break;
            case R.id.cancel_reasons:
                showReasonDialog(v);
                break;
            default:
                break;
        }
    }

    /**
     * The summary list shows every product option together with the order id; an empty list leaves
     * the adapter unset.
     */
    private void setupSummary() {
        if (cancelOrder.getProductOptions().size() > 0) {
            CancelOrderAdapter adapter =
                    new CancelOrderAdapter(this, cancelOrder.getProductOptions(), cancelOrder.getOrderId(), "");
            ((CartFullHeightListView) findViewById(R.id.listview_summary)).setAdapter(adapter);
        }
    }

    /**
     * Loading hides the form and confirm button behind the overlay; when it ends, the form comes
     * back only for a loaded, unpaid order with at least one product option.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_initiate_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_confirm_cancellation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.interestial_view).setVisibility(View.GONE);
            if (cancelOrder == null || cancelOrder.getProductOptions().size() == 0 || cancelOrder
                    .isPaid()) {
                findViewById(R.id.layout_initiate_cancel).setVisibility(View.GONE);
                findViewById(R.id.btn_confirm_cancellation).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_initiate_cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_confirm_cancellation).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The policy text is the subtotal field with each occurrence of the total field replaced by
     * the discount field, with the discount text colorized. Subtotal "See X", total "X" and
     * discount "policy" give "See policy" with "policy" colored, and a tap on the colored span
     * opens the tax field as a page.
     */
    private void setupCancelPolicy() {
        TextView policyView = (TextView) findViewById(R.id.text_cancel_policy);
        if (hasPolicyText()) {
            policyView.setVisibility(View.VISIBLE);
            String policyString = cancelOrder.getSubtotal().replace(cancelOrder.getTotal(),
                    cancelOrder.getDiscount());
            policyView.setText(AppHelper
                    .colorizeSubstring(this, new SpannableStringBuilder(policyString), policyString,
                            cancelOrder.getDiscount()));
            policyView.setClickable(true);
            setPolicyLinkHandler(policyView);
        } else {
            policyView.setVisibility(View.GONE);
        }
    }

    /**
     * All four fields must be non-blank, since the text, the replaced part, the colored span and
     * the link target each use one.
     */
    private boolean hasPolicyText() {
        return !StringHelper.isBlank(cancelOrder.getSubtotal()) && !StringHelper
                .isBlank(cancelOrder.getTotal()) && !StringHelper.isBlank(cancelOrder.getTax())
                && !StringHelper.isBlank(cancelOrder.getDiscount());
    }

    private void setupActionBar() {
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Cancel Order");
    }

    /**
     * Reasons are the order's cart items, and with none the tap does nothing. The current reason
     * is preselected by index, and dialog index 1016 routes the chosen row to
     * onDialogListItemClick.
     */
    private void showReasonDialog(View v) {
        if (cancelOrder == null || cancelOrder.getCartItems() == null
                || cancelOrder.getCartItems().size() == 0) {
            return;
        }

        DialogParams params = new DialogParams(1016, "Select Reason", null, null);

        ChoiceAdapter<ChoiceOption> adapter =
                new ChoiceAdapter<>(this, cancelOrder.getCartItems());

        // reasonIndex returns -1 and clears cancelReasonId when the saved id matches no item.
        adapter.setSelectedPosition(reasonIndex(cancelReasonId));

        params.setAdapter(adapter);
        SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(params);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), params.getDialogTag());
    }

    /**
     * Returns the label of the cart item whose key matches ignoring case and stores the id; with
     * no match, or a blank id, it sets cancelReasonId to "" and returns "", so each call also
     * re-validates the stored reason.
     */
    private String resolveReasonLabel(String cancelReasonId) {
        if (!StringHelper.isBlank(cancelReasonId)) {
            for (int i = 0; i < cancelOrder.getCartItems().size(); i++) {
                if (cancelReasonId.equalsIgnoreCase(cancelOrder.getCartItems().get(i).getKey())) {
                    this.cancelReasonId = cancelReasonId;
                    return cancelOrder.getCartItems().get(i).getLabel();
                }
            }
        }
        this.cancelReasonId = "";
        return "";
    }

    /**
     * Same matching and side effect as resolveReasonLabel, but returns the item's position, or -1.
     */
    private int reasonIndex(String cancelReasonId) {
        if (!StringHelper.isBlank(cancelReasonId)) {
            for (int i = 0; i < cancelOrder.getCartItems().size(); i++) {
                if (cancelReasonId.equalsIgnoreCase(cancelOrder.getCartItems().get(i).getKey())) {
                    this.cancelReasonId = cancelReasonId;
                    return i;
                }
            }
        }
        this.cancelReasonId = "";
        return -1;
    }

    @Override
    public void onDialogListItemClick(int dialogIndex, DialogFragment dialog, AdapterView<?> parent,
                                      View view, int position, long id) {
        // The position indexes the same cart-item list the dialog's adapter was built from.
        if (dialogIndex == 1016) {
            cancelReasonId = cancelOrder.getCartItems().get(position).getKey();
            setReasonText(cancelReasonId);
        }
        super.onDialogListItemClick(dialogIndex, dialog, parent, view, position, id);
    }

    /**
     * A blank label, from no reason or an unknown id, restores the hint and clears the text.
     */
    private void setReasonText(String cancelReasonId) {
        String label = resolveReasonLabel(cancelReasonId);
        if (StringHelper.isBlank(label)) {
            ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons))
                    .setHint("Select reason for cancellation");
            ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setText("");
        } else {
            ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setText(label);
        }
    }

    /**
     * Shows the inline spinner and disables the confirm button while a cancel request is in
     * flight, so a second tap cannot send another request.
     */
    private void setConfirmProgress(boolean show) {
        if (show) {
            findViewById(R.id.btn_progress_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_confirm_cancellation).setEnabled(false);
        } else {
            findViewById(R.id.btn_progress_bar).setVisibility(View.GONE);
            findViewById(R.id.btn_confirm_cancellation).setEnabled(true);
        }
    }

    /**
     * Passes the shipment result, the sku, the original order parcel, the chosen reason's label
     * and, when refund modes were shown, the selected refund key.
     */
    private void openCancelReceived(Shipment shipment, String sku) {
        Intent i = new Intent(this, CancelReceivedActivity.class);
        i.putExtra(AppConstants.orderCancelThankYouKey, shipment);
        i.putExtra("sku", sku);
        i.putExtra("orderDetailWithPackageCancellation", orderDetail);
        // resolveReasonLabel also re-checks cancelReasonId against the cart items.
        i.putExtra("reason", resolveReasonLabel(reasonId()));
        if (refundOptions != null) {
            i.putExtra("code", refundOptions.getSelectedKey());
        }
        startActivity(i);
    }

    /**
     * Dismissable single-button dialog; show can throw IllegalStateException, for example after
     * the activity state was saved, and this is logged instead of crashing.
     */
    private void showErrorDialog(String title, String message) {
        DialogParams params = new DialogParams(1020, title, null, message);
        params.setDismissable(true);
        params.setPositiveButton(getString(R.string.ok));
        params.setThemeId(3);
        try {
            MessageDialog messageDialog = MessageDialog.newInstance(params);
            messageDialog.show(getSupportFragmentManager(), params.getDialogTag());
        } catch (IllegalStateException e) {
            AppHelper.logException("Exception while displaying error message in "
                    + "Cancel Initiate activity. Message from exception : " + e.getMessage(), false);
        }
    }

    @Override
    public void onDialogPositiveClick(int dialogIndex, DialogFragment dialog, View positiveView) {
        // Only the paid-order dialog closes the screen on OK.
        if (dialogIndex == 1020) {
            finish();
        }
        super.onDialogPositiveClick(dialogIndex, dialog, positiveView);
    }

    /**
     * Maps an ACTION_UP touch to a character offset by removing the padding and adding the scroll,
     * then looks for a ForegroundColorSpan there; a hit opens the tax field as a web page titled
     * "Cancellation Policy". The handler never calls super and returns false in every case.
     */
    private void setPolicyLinkHandler(TextView view) {
        view.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView textView, Spannable textSpannable, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();
                    x += textView.getScrollX();
                    y += textView.getScrollY();
                    Layout newlayout = textView.getLayout();
                    int line = newlayout.getLineForVertical(y);
                    int off = newlayout.getOffsetForHorizontal(line, x);
                    ForegroundColorSpan[] link = textSpannable.getSpans(off, off, ForegroundColorSpan.class);
                    if (link.length != 0) {
                        openWebPage(cancelOrder.getTax(), "Cancellation Policy");
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Loads the order for this line; the page index tags the response so onBlock knows which
     * branch to run, with this activity as the listener.
     */
    private void requestCancel(int pageIndex) {
        CacheRouter.getInstance().load(getApplicationContext(), orderDetail, itemId, getActivityKey())
                .setPageIndex(pageIndex).setListener(this).execute();
    }

    /**
     * Sends the JSON as the "cancelData" value together with orderId; the response returns to
     * onBlock under the given page index.
     */
    private void sendCancelRequest(int pageIndex, String cancelData) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cancelData", cancelData);
        map.put("order_id", orderId);
        CacheRouter.getInstance().submitCancelRequest(getApplicationContext(), map, getActivityKey()).setPageIndex(pageIndex)
                .setListener(this).execute();
    }

}
