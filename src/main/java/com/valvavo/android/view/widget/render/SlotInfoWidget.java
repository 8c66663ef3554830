/*
 * Shows a grid section only while a slot is active. Each bindSection registers a OneTimeCallback
 * with SaleModeManager and hides the title, card and list until onResponse has set the slot
 * active. onResponse maps the TimingInfo count to a communication type: the two "before priority
 * slot" types activate the widget, and every other type deactivates it and clears the inherited
 * section. In each case the SlotListener is told which Product2 changed state.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.model.response.TimingInfo;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.OneTimeCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.view.widget.EORSCommunitcationBlock;

public class SlotInfoWidget extends GridWidget implements OneTimeCallback.ResponseListener {

    /**
     * Stored only for the active communication types.
     */
    private TimingInfo slotInfo;
    private Product2 widgetData;
    private SlotListener slotListener;
    /**
     * False until a response activates it, so a first bind always hides the title, card and list.
     */
    private boolean slotActive = false;
    private OneTimeCallback slotRequest;

    @Override
    public void bindWidget(Object data) {
        bindSection((Product2) data);
    }

    public SlotInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlotListener(SlotListener slotListener) {
        this.slotListener = slotListener;
    }

    @Override
    public void bindSection(Product2 data) {
        // Only the first data is kept in widgetData, while super.bindSection receives whatever
        // data is passed in.
        if (widgetData == null) {
            widgetData = data;
        }

        if (slotRequest == null)
            slotRequest = new OneTimeCallback(this);
        // Registers on every bind; unregisterSlotRequest removes the callback again.
        SaleModeManager.getInstance().register(getContext(), slotRequest);
        if (slotActive) {
            if (widgetData.getCatalogNodes() == null || widgetData.getCatalogNodes().size() == 0) {
                findViewById(R.id.render_section_title).setVisibility(View.GONE);
                findViewById(R.id.card_view).setVisibility(View.GONE);
                findViewById(R.id.recycler_view).setVisibility(View.GONE);
                return;
            }
            super.bindSection(data);
        } else {
            findViewById(R.id.render_section_title).setVisibility(View.GONE);
            findViewById(R.id.card_view).setVisibility(View.GONE);
            findViewById(R.id.recycler_view).setVisibility(View.GONE);
        }


    }

    @Override
    public void onResponse(TimingInfo slotInfo) {
        // The count is used as an index into CommunicationType values, so it must lie within that
        // enum's range.
        EORSCommunitcationBlock.CommunicationType communicationType = EORSCommunitcationBlock.CommunicationType.values()[slotInfo.getCount()];
        Logger.log("Slot Received for Info widget" + slotInfo.getStartTime());


        switch (communicationType) {
            case LOGGEDIN_PRIORITY_USER_BEFORE_PRIORITY_SLOT:
            case LOGGEDIN_PRIORITY_USER_MINUTES_BEFORE_PRIORITY_SLOT:
                slotActive = true;
                AnalyticsEvents.sendEvent("slot_widget", "shown", slotInfo.getTimestamp() + "");
                this.slotInfo = slotInfo;
                // The listener is told only when the inherited section is still null.
                if (section == null) {
                    // setSlotListener must be called before any response arrives, since the
                    // listener is called without a null check.
                    slotListener.onSlotStateChanged(widgetData, true);
                }
                break;
            default:
                slotActive = false;
                // Clearing the section here means a later activation notifies the listener again.
                section = null;
                slotListener.onSlotStateChanged(widgetData, false);
                break;
        }
    }

    public interface SlotListener {
        public void onSlotStateChanged(Product2 widgetData, boolean active);
    }


    public void unregisterSlotRequest() {
        SaleModeManager.getInstance().removeCallback(slotRequest);
    }

}
