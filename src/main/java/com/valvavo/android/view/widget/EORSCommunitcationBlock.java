/*
 * Shows a timed banner with remotely configured text beside a wishlist button, stepping through
 * the CommunicationType states as time passes. bindModel reads the state from the TimingInfo
 * count, picks message keys, colors and a suffix, may advance the count, and calls showMessage.
 * showMessage stores these values, renders them through applyMessage and, for timed states, posts
 * the same model to the handler so bindModel runs again two seconds later. The hosting Context
 * must implement ToggleListener, which is told whether the wishlist is hidden for sale mode or the
 * priority slot. Queued handler messages are dropped on detach and on every bind.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.TimingInfo;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

public class EORSCommunitcationBlock extends LinearLayout {

    private CustomFontTextView shortDescriptionView;
    private CustomFontTextView longDescriptionView;
    private CustomFontTextView ctaTextView;
    private ImageView wishlistImage;
    private View wishlistProgress;
    private View wishlistButton;
    private String shortDescriptionKey;
    private String longDescriptionKey;
    private String suffixText;
    private String clickActionKey;
    private int backgroundColorRes;
    private int textColorRes;
    private Context context;
    private ToggleListener listener;
    /**
     * Set by bindModel; showMessage reads it to schedule the next update, and onAttachedToWindow
     * binds it again.
     */
    TimingInfo model;
    TimingInfo lastModel;
    private Handler handler;

    private View messageContainer, parentContainer;

    /**
     * bindModel maps the count to a constant by ordinal, so this order fixes the count values 0 to
     * 6; the four timed states each advance by incrementing the count, ending at
     * AFTER_PRIORITY_SLOT.
     */
    public enum CommunicationType {
        GUEST_USER, LOGGEDIN_USER, LOGGEDIN_PRIORITY_USER_BEFORE_PRIORITY_SLOT, LOGGEDIN_PRIORITY_USER_MINUTES_BEFORE_PRIORITY_SLOT,
        LOGGEDIN_PRIORITY_USER_DURING_PRIORITY_SLOT, LOGGEDIN_PRIORITY_USER__MINUTES_REMAINING_DURING_PRIORITY_SLOT, LOGGEDIN_PRIORITY_USER_AFTER_PRIORITY_SLOT
    }

    public EORSCommunitcationBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The cast throws ClassCastException when the context does not implement ToggleListener.
        listener = (ToggleListener) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.eors_communication_layout, this, true);
        shortDescriptionView = (CustomFontTextView) findViewById(R.id.message_block_short_description);
        wishlistButton = findViewById(R.id.btn_add_to_wishlist);
        longDescriptionView = (CustomFontTextView) findViewById(R.id.message_block_long_description);
        ctaTextView = (CustomFontTextView) findViewById(R.id.eors_cta_text);
        wishlistImage = (ImageView) findViewById(R.id.add_to_wishlist_image);
        wishlistProgress = findViewById(R.id.add_to_wishlist_progress);

        messageContainer = findViewById(R.id.message_block_container);
        parentContainer = findViewById(R.id.eors_comm_block_parent_container);

        // Messages carry the model in obj and immediateChange in arg1, nonzero meaning true, and
        // run bindModel on the looper of the thread that built the view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TimingInfo modelForMessage = (TimingInfo) msg.obj;
                bindModel(modelForMessage, msg.arg1 != 0);
            }
        };

        if (parentContainer.getVisibility() == VISIBLE)
            bindModel(model, true);
    }

    /**
     * Shows the message on the communication block of the EORS screen
     * and schedules the next state update.
     */
    public void showMessage(String description, String longDescription, String suffix, String clickAction, @ColorRes int backgroundColorRes, @ColorRes int textColorRes, boolean immediateChange) {
        shortDescriptionKey = description;
        longDescriptionKey = longDescription;
        suffixText = suffix;
        clickActionKey = clickAction;
        this.backgroundColorRes = backgroundColorRes;
        this.textColorRes = textColorRes;
        applyMessage();

        // Only counts that map to a state (0 to 6) schedule a follow-up bind.
        if(model!=null && model.getCount()<7) {
            Message message = new Message();
            message.obj = model;
            // Static states re-bind only when immediateChange is set, sent at once with arg1 0, so
            // the follow-up bind sends nothing more; timed states always re-bind after 2000 ms
            // with arg1 1, so the countdown keeps refreshing.
            if (model.getCount() == CommunicationType.GUEST_USER.ordinal() || model.getCount() == CommunicationType.LOGGEDIN_USER.ordinal() || model.getCount() == CommunicationType.LOGGEDIN_PRIORITY_USER_AFTER_PRIORITY_SLOT.ordinal()) {
                message.arg1 = 0;
                if (immediateChange)
                    handler.sendMessage(message);
            } else {
                message.arg1 = 1;
                handler.sendMessageDelayed(message, 2000);
            }
        }
    }

    private void applyMessage() {
        // The short line is hidden first and shown again only when both the long and short texts
        // resolve, so an earlier short message never lingers.
        shortDescriptionView.setVisibility(GONE);
        String longDescription = "";
        String shortDescription = "";
        // Keys rejected by StringHelper.isBlankOrNa leave the text empty; others are looked up in
        // the remote message table.
        if (!StringHelper.isBlankOrNa(longDescriptionKey))
            longDescription = RemoteConfig.getInstance(context).getMessages().getCommonDataValue(longDescriptionKey);

        if (!StringHelper.isBlankOrNa(shortDescriptionKey))
            shortDescription = RemoteConfig.getInstance(context).getMessages().getCommonDataValue(shortDescriptionKey);

        // When the long text does not resolve, nothing else changes, so the previous message,
        // colors and click action stay on screen.
        if (!StringHelper.isBlankOrNa(longDescription)) {
            String oldText = longDescriptionView.getText().toString();

            if (!StringHelper.isBlankOrNa(suffixText)) {
                longDescription += suffixText;
                // The fade-in plays only when text was already shown without the new suffix, so it
                // marks a change of suffix, not the first show.
                if (!StringHelper.isBlankOrNa(oldText) && !oldText.contains(suffixText)) {
                    longDescriptionView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.cb_fade_in));
                }
            }

            longDescriptionView.setText(longDescription);
            // bindModel starts colors at -1, and that value skips the call.
            if (textColorRes > 0)
                longDescriptionView.setTextColor(context.getResources().getColor(textColorRes));

            longDescriptionView.setVisibility(VISIBLE);
            if (!StringHelper.isBlankOrNa(shortDescription)) {
                shortDescriptionView.setText(shortDescription);
                shortDescriptionView.setVisibility(VISIBLE);
            }

            // The click listener sits on the short description view and is replaced only when a
            // new action resolves.
            if (!StringHelper.isBlankOrNa(clickActionKey)) {
                final String clickAction = RemoteConfig.getInstance(context).getMessages().getCommonDataValue(clickActionKey);
                if (!StringHelper.isBlankOrNa(clickAction)) {
                    shortDescriptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringHelper.isBlankOrNa(clickAction))
                                NavigationHelper.openInternal(getContext(), clickAction, (Parcelable) null);
                        }
                    });
                }
            }

            if (backgroundColorRes > 0)
                messageContainer.setBackgroundColor(context.getResources().getColor(backgroundColorRes));
        }
    }

    /**
     * The label switches between two fixed texts, the icon between filled and hollow; showing
     * progress then hides the icon.
     */
    public void updateWishlistState(boolean isAdded, boolean showProgress) {
        if (isAdded) {
            ctaTextView.setText("Added to wishlist");
            wishlistImage.setImageResource(R.drawable.saved_for_later_white);
        } else {
            ctaTextView.setText("Add to wishlist");
            wishlistImage.setImageResource(R.drawable.saved_for_later_white_hollow);
        }
        showWishlistProgress(showProgress);
    }

    public void showWishlistProgress(boolean isShow) {
        wishlistProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        wishlistImage.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public void setWishlistVisible(boolean isvisible) {
        // Visibility changes only on a real switch, so the fade-in plays when the button appears
        // rather than on every bind.
        if (!isvisible && wishlistButton.getVisibility() == VISIBLE) {
            wishlistButton.setVisibility(GONE);
        } else if (isvisible && wishlistButton.getVisibility() == GONE) {
            wishlistButton.setVisibility(VISIBLE);
            wishlistButton.setAnimation(AnimationUtils.loadAnimation(context, R.anim.cb_fade_in));
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds the stored model again with no immediate resend, restarting the timed chain that
        // onDetachedFromWindow cancelled.
        if (model != null)
            bindModel(model, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops queued binds so that no update runs on a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setParentVisible(boolean flag) {
        parentContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the message, colors and next state for the given timing info
     * and shows the resulting message.
     */
    public void bindModel(TimingInfo model, boolean immediateChange) {
        // The count must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException here.
        CommunicationType type = CommunicationType.values()[model.getCount()];
        String messageKey = "";
        String extraText = "";
        String shortMessageKey = "";
        String clickActionKey = "";
        int colorRes=-1;
        int textColor=-1;
        // Stored before the switch; the timed cases change this same object's count and timestamp,
        // so showMessage schedules the advanced state.
        this.model = model;
        switch (type) {
            case GUEST_USER:
                messageKey = "msg7";
                shortMessageKey = "shrtmsg9";
                clickActionKey = "dplnkgstusr";
                colorRes = R.color.color_FFFFE4;
                textColor = R.color.text_color_66;
                applySaleMode();
                break;
            case LOGGEDIN_USER:
                messageKey = "msg1";
                colorRes = R.color.color_FFFFE4;
                textColor = R.color.text_color_66;
                applySaleMode();
                break;
            case LOGGEDIN_PRIORITY_USER_AFTER_PRIORITY_SLOT:
                messageKey = "msg1";
                colorRes = R.color.color_FFFFE4;
                textColor = R.color.text_color_66;
                setWishlistVisible(true);
                applySaleMode();
                break;
            case LOGGEDIN_PRIORITY_USER_BEFORE_PRIORITY_SLOT:
                messageKey = "msg2";
                // The remaining value is divided by 60,000 and compared with 30; e.g. 1,500,000
                // gives 25, so the count moves to MINUTES_BEFORE and the next bind shows the
                // countdown.
                extraText = AppHelper.formatTimeOfDay(model.getStartTime());
                model.setTimestamp(NavigationHelper.getRemainingSeconds(context, model.getStartTime()));
                long minutesToFlip = model.getTimestamp() / (1000 * 60);
                if (minutesToFlip <= 30)
                    model.setCount(model.getCount() + 1);
                colorRes = R.color.color_FFFFE4;
                textColor = R.color.text_color_66;
                applySaleMode();
                break;
            case LOGGEDIN_PRIORITY_USER_MINUTES_BEFORE_PRIORITY_SLOT:
                messageKey = "msg3";
                // The countdown text uses the timestamp stored by the previous bind, because the
                // refresh comes after it.
                extraText = AppHelper.formatMinutesLeft(model.getTimestamp());
                colorRes = R.color.color_4AA301;
                textColor = R.color.color_FFFFE4;
                model.setTimestamp(NavigationHelper.getRemainingSeconds(context, model.getStartTime()));
                // At zero or less remaining, the count moves to DURING_PRIORITY_SLOT.
                if (model.getTimestamp() <= 0)
                    model.setCount(model.getCount() + 1);
                applySaleMode();
                break;
            case LOGGEDIN_PRIORITY_USER_DURING_PRIORITY_SLOT:
                messageKey = "msg5";
                colorRes = R.color.color_4AA301;
                textColor = R.color.color_FFFFE4;
                // Each bind during the slot reports true and hides the wishlist without consulting
                // sale mode.
                if(listener!=null)
                    listener.onChanged(true);
                model.setTimestamp(NavigationHelper.getRemainingSeconds(context, model.getEndTime()));
                extraText = AppHelper.formatMinutesLeft(model.getTimestamp());
                setWishlistVisible(false);
                // Remaining time to the slot end, divided by 60,000; at 10 minutes or fewer the
                // count advances, e.g. 540,000 gives 9.
                minutesToFlip = model.getTimestamp() / (1000 * 60);
                if (minutesToFlip <= 10)
                    model.setCount(model.getCount() + 1);
                break;

            case LOGGEDIN_PRIORITY_USER__MINUTES_REMAINING_DURING_PRIORITY_SLOT:
                messageKey = "msg5";
                colorRes = R.color.color_DF1C1C;
                textColor = R.color.color_FFFFE4;
                model.setTimestamp(NavigationHelper.getRemainingSeconds(context, model.getEndTime()));
                extraText = AppHelper.formatMinutesLeft(model.getTimestamp());
                if(listener!=null)
                    listener.onChanged(true);
                setWishlistVisible(false);
                // Reaching the end sets the count to AFTER_PRIORITY_SLOT, a static state, so this
                // bind's showMessage sends at most one immediate bind and the chain ends.
                if (model.getTimestamp() <= 0)
                    model.setCount(model.getCount() + 1);
                break;
        }

        // Queued updates are cleared before showMessage queues the next one, on every bind, so
        // only one update chain is pending at a time.
        lastModel = model;
        handler.removeCallbacksAndMessages(null);

        showMessage(shortMessageKey, messageKey, extraText, clickActionKey, colorRes, textColor, immediateChange);
    }

    /**
     * Hides the wishlist button when the configured sale mode is active,
     * shows it otherwise, and notifies the listener.
     */
    void applySaleMode(){
        // The default "0", and any parsed value other than 1 or 2, take the default branch.
        String value = MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "sale_mode", "0");

        switch(AppHelper.parseIntSafe(value)) {
            case 1:
            case 2:
                setWishlistVisible(false);
                if(listener!=null)
                    listener.onChanged(true);

                break;

            default:
                if(listener!=null)
                    listener.onChanged(false);
                setWishlistVisible(true);
                break;
        }
    }

    /**
     * Afterwards bindModel and applySaleMode skip every onChanged call, since each checks for null
     * first.
     */
    public void clearListener()
    {
        listener = null;
    }
}
