/*
 * Bottom sheet that explains early access. It shows the fee from the arguments, a header, a
 * slot-time line and optional stock and cash-on-delivery notes, all taken from remotely configured
 * messages with local defaults. The content is revealed and bound only in showSlotInfo. Outside
 * sale mode this happens immediately in setupDialog. In sale mode it waits for the timing
 * response, whose time window, if any, goes into the slot line. The sheet closes when it is
 * dragged hidden or when the cross is tapped.
 */
package com.valvavo.android.view.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.TimingInfo;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppUtils;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.OneTimeCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;

public class EarlyAccessDialog extends BottomSheetDialogFragment implements View.OnClickListener, OneTimeCallback.ResponseListener {

    private ImageView closeButton;
    private CustomFontTextView headerText;
    private CustomFontTextView bfdPriceText;
    private CustomFontTextView stockInfoText;
    private CustomFontTextView codInfoText;
    private CustomFontTextView slotInfoText;
    private RelativeLayout bfdPriceBlock;
    private RelativeLayout stockInfoBlock;
    private View contentView;
    /**
     * Read in onCreate, before setupDialog binds the views that format it into the price text.
     */
    private double earlyAccessFee;
    /**
     * Stays null outside sale mode; onDestroy passes it to removeCallback in either case.
     */
    private OneTimeCallback slotRequest;
    /**
     * Only a sheet dragged away (hidden) closes; settling, expanding or collapsing keeps it open.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override public void onStateChanged(final View bottomSheet, final int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
            }
        }

        @Override public void onSlide(final View bottomSheet, final float slideOffset) {
            // Used only for debug logging.
            Log.d("BSB", "sliding " + slideOffset);
        }
    };

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null, and the fee is read once per creation.
        earlyAccessFee = AppUtils.parseDoubleOrDefault(getArguments().getString("early_access_fee"), 0.0);
    }

    /**
     * Binds the sheet's views and fills them in. The header, price, stock and cash-on-delivery
     * texts come from the "messages" config, while the slot text comes from the caller. A block
     * whose message passes isBlankOrNa is hidden with GONE, so it takes no space.
     */
    private void bindViews(final View view, final String slotInfoText) {
        closeButton = (ImageView) view.findViewById(R.id.img_cross);
        headerText = (CustomFontTextView) view.findViewById(R.id.header_text);
        bfdPriceText = (CustomFontTextView) view.findViewById(R.id.bfd_price_text);
        stockInfoText = (CustomFontTextView) view.findViewById(R.id.stock_info_text);
        codInfoText = (CustomFontTextView) view.findViewById(R.id.tv_cod_info);
        bfdPriceBlock = (RelativeLayout) view.findViewById(R.id.bfd_price_block);
        stockInfoBlock = (RelativeLayout) view.findViewById(R.id.stock_info_block);
        // The parameter has the same name as this field, so this is required.
        this.slotInfoText = (CustomFontTextView) view.findViewById(R.id.tv_slot_info);
        headerText.setText(MobileAppsConfig.getMobileAppsStorage().getValue("messages", "ea_dialog_header_msg",
                getString(R.string.early_checkout_now)).toUpperCase());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setLetterSpacing needs Lollipop or later; older versions show the header without
            // spacing.
            headerText.setLetterSpacing(0.1F);
        }
        String bfdText = MobileAppsConfig.getMobileAppsStorage().getValue("messages", "ea_bfd_info_msg", "");
        if (!StringHelper.isBlankOrNa(bfdText)) {
            bfdPriceBlock.setVisibility(View.VISIBLE);
            // The fee is inserted into the configured template, and the result is rendered as
            // HTML.
            bfdPriceText.setText(
                    Html.fromHtml(AppUtils.formatPriceInTemplate(bfdText, Double.valueOf(earlyAccessFee))));
        } else {
            bfdPriceBlock.setVisibility(View.GONE);
        }
        // The slot text is HTML, because onResponse wraps the time window in bold tags.
        this.slotInfoText.setText(Html.fromHtml(slotInfoText));
        String stockInfoTextReal = MobileAppsConfig.getMobileAppsStorage().getValue("messages", "ea_stock_info_msg", "");
        if (!StringHelper.isBlankOrNa(stockInfoTextReal)) {
            stockInfoBlock.setVisibility(View.VISIBLE);
            stockInfoText.setText(stockInfoTextReal);
        } else {
            stockInfoBlock.setVisibility(View.GONE);
        }
        String codInfotext = MobileAppsConfig.getMobileAppsStorage().getValue("messages", "ea_cod_info_msg", "");
        if (!StringHelper.isBlankOrNa(codInfotext)) {
            codInfoText.setVisibility(View.VISIBLE);
            codInfoText.setText(codInfotext);

        } else {
            codInfoText.setVisibility(View.GONE);
        }
    }

    private void setCloseListener() {
        closeButton.setOnClickListener(this);
    }

    @Override public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent. After setContentView, its parent is the sheet container whose
        // behavior showSlotInfo reads.
        contentView = View.inflate(getContext(), R.layout.dialog_early_access, null);
        dialog.setContentView(contentView);
        // In sale mode, the content stays hidden until timing info arrives.
        if (RemoteConfig.getInstance(this.getContext()).isSaleMode()) {
            // The one-time callback delivers the timing info once to onResponse, which then fills
            // in the content; a sheet closed before it arrives unregisters it in onDestroy.
            slotRequest = new OneTimeCallback(this);
            SaleModeManager.getInstance().register(getContext(), slotRequest);
        } else {
            showSlotInfo(MobileAppsConfig.getMobileAppsStorage().getValue("messages", "ea_slot_info_generic",
                    getString(R.string.slot_info_text)));
        }
    }

    /**
     * Reveals the content, then attaches the hide callback and a 700 dp peek height so that the
     * sheet opens almost fully, and finally binds the texts and the close button.
     */
    private void showSlotInfo(final String slotText) {
        ((RelativeLayout) contentView.findViewById(R.id.early_access_dialog)).setVisibility(View.VISIBLE);
        // The behavior lives in the CoordinatorLayout params of the content view's parent
        // container.
        final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight(AppUtils.dpToPx(getContext(), 700));
        }
        bindViews(contentView, slotText);
        setCloseListener();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removes the sale-mode registration made in setupDialog.
        SaleModeManager.getInstance().removeCallback(slotRequest);
    }

    @Override public void onClick(final View v) {
        // Only the cross is registered with this listener.
        if (v.getId() == R.id.img_cross) {
            dismiss();
        }
    }

    @Override public void onResponse(final TimingInfo timingInfo) {
        String slotText = MobileAppsConfig.getMobileAppsStorage().getValue("messages", "ea_slot_info_generic",
                getString(R.string.slot_info_text));

        // A window is used only when its start and end add up to more than zero. A null result, or
        // a start and end of 0 and 0, keeps the generic text.
        if (timingInfo != null && timingInfo.getStartTime() + timingInfo.getEndTime() > 0) {

            // The "value" placeholder becomes the bold "start - end" time range.
            slotText = AppUtils.replacePlaceholders(MobileAppsConfig.getMobileAppsStorage()
                            .getValue("messages", "ea_slot_info_wplhd", getString(R.string.slot_info_text)), new String[]{"value",
                    "<b>" + AppUtils.formatTimeOfDay(timingInfo.getStartTime()) + " - " + AppUtils.formatTimeOfDay(timingInfo.getEndTime()) + "</b>"});
            // The analytics label is the user id and the time range, joined by a pipe.
            AnalyticsEvents.sendEvent("Early Access", "Slot Available",
                    AppUtils.getUserId(getContext()) + "|" + AppUtils.formatTimeOfDay(timingInfo.getStartTime()) + " - " + AppUtils
                            .formatTimeOfDay(timingInfo.getEndTime()));

        }

        // Runs whether or not a window was found, so the sheet always gets its content once the
        // response arrives.
        showSlotInfo(slotText);
    }
}
