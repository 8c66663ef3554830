/*
 * Inflates the voice-action layout and turns voice recognition events into on-screen text, a
 * progress bar, mic visibility and a pulsing animation. Construction first inflates and binds the
 * views, then stores a forwarding listener and initializes the shared VoiceManager with the
 * caller's class name. Tapping either mic layout registers this view with VoiceManager, whose
 * callbacks arrive here as listening, processing, canceled, action and message events. Each event
 * updates the display through updateState. Actions and messages are then passed on to the stored
 * listener, except deep-link actions, which this view opens itself.
 */
package com.valvavo.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.voice.VoiceAction;
import com.valvavo.android.voice.VoiceListener;
import com.valvavo.android.voice.VoiceManager;

import java.util.HashMap;

/**
 * Layout class for voice actions: mic layouts, progress bar and text views.
 */
public class VoiceActionView extends FrameLayout implements View.OnClickListener, VoiceListener {


    /**
     * State codes accepted by updateState; each VoiceListener callback maps to exactly one of
     * them.
     */
    public static final int START_LISTENING = 1;
    public static final int PROCESSING_AUDIO = 2;
    public static final int MIC_ERROR = 3;
    public static final int VOICE_ACTION_MESSAGE = 4;
    public static final int SHOW_MESSAGE = 5;


    //Status or message text shown to the user.
    private CustomFontTextView descriptionText;
    //Helping text to guide user for what to speak
    private CustomFontTextView bottomText;
    //Bg Image to show when user can tap it.
    private ImageView voiceButtonBg;
    //View which needs to hidden/show/animate for a mic tap or audio processing event.
    private View micLayout;
    //View which needs to hidden/show/animate for a mic tap or audio processing event.
    private View micLayoutWithoutBg;
    //Pulse Animation for listening.
    private Animation micAnimation;

    //Is mic animation Running.
    private boolean animating;


    /**
     * Shown while audio is processed and hidden once an error, action message or plain message
     * arrives.
     */
    private View progressBar;

    /**
     * Receives forwarded actions and messages and supplies the caller activity; while it is null,
     * forwarding is skipped.
     */
    private VoiceListener listener;

    public VoiceActionView(VoiceListener listener, Context context, String className) {
        super(context);
        // Views are bound before setUp so that updateState can use them once VoiceManager starts
        // delivering events.
        inflateLayout(context);
        setUp(listener, context, className);

    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout directly to this FrameLayout, so the findViewById calls in
        // bindViews search inside it.
        inflater.inflate(R.layout.voice_action_layout, this, true);
        bindViews(context);

    }

    private void bindViews(Context context) {
        descriptionText = (CustomFontTextView) findViewById(R.id.voice_description);
        bottomText = (CustomFontTextView) findViewById(R.id.bottom_text);
        voiceButtonBg = (ImageView) findViewById(R.id.voice_button_bg);
        micLayout = findViewById(R.id.mic_layout);
        micLayoutWithoutBg = findViewById(R.id.mic_layout_without_bg);
        micLayout.setOnClickListener(this);
        micLayoutWithoutBg.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        voiceButtonBg.setVisibility(View.VISIBLE);
        micAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse);
        // Repeats without end, so the pulse lasts until toggleMicAnimation cancels it.
        micAnimation.setRepeatCount(Animation.INFINITE);

    }

    public void setUp(VoiceListener listener, Context context, String className) {
        this.listener = listener;
        // Each call also initializes the shared VoiceManager singleton again with the given
        // context and class name.
        VoiceManager.getInstance().initialize(context, className);
    }


    @Override
    public void onListeningStarted() {
        updateState(START_LISTENING, "");
    }

    @Override
    public void onListeningFinished() {
        updateState(PROCESSING_AUDIO, "");
    }

    @Override
    public void onListeningCanceled() {
        updateState(MIC_ERROR, "");
    }

    @Override
    public void dispatchAction(VoiceAction action, String msg, HashMap<String, JsonElement> params) {
        updateState(VOICE_ACTION_MESSAGE, msg);
        // Deep-link actions are opened here instead of being forwarded, and this path needs params
        // to hold a "deeplink" string.
        if (action == VoiceAction.OPENDEEPLINK) {
            if (listener != null) {
                String deeplink = params.get("deeplink").getAsString();
                NavigationHelper.openInternal(listener.getCallerActivity(), deeplink, (Parcelable) null);
            }
        } else {
            if (listener != null)
                listener.dispatchAction(action, msg, params);
        }

    }

    @Override
    public void showMessage(String msg) {
        updateState(SHOW_MESSAGE, msg);
        if (listener != null)
            listener.showMessage(msg);
    }

    @Override
    public Activity getCallerActivity() {
        // Returns null when no listener is set.
        return listener != null ? listener.getCallerActivity() : null;
    }

    /**
     * Unknown codes match no case and change nothing. PROCESSING_AUDIO shows the progress bar,
     * START_LISTENING leaves it as it is, and the remaining states hide it.
     */
    private void updateState(int state, String msg) {
        switch (state) {
            case START_LISTENING:
                descriptionText.setText("Listening...");
                bottomText.setText("Say anything like Blue jeans");
                toggleMicAnimation(voiceButtonBg, true);
                break;
            case PROCESSING_AUDIO:
                descriptionText.setText("Please wait...");
                bottomText.setText("Processing Audio...");
                progressBar.setVisibility(View.VISIBLE);
                showMicWithoutBg();
                toggleMicAnimation(voiceButtonBg, false);
                break;

            case MIC_ERROR:
                progressBar.setVisibility(View.GONE);
                descriptionText.setText("Sorry I missed that. Please try again");
                bottomText.setText("");
                showMicWithoutBg();
                toggleMicAnimation(voiceButtonBg, false);
                break;

            // Leaves the mic layouts and the animation as they were.
            case VOICE_ACTION_MESSAGE:
                descriptionText.setText(msg);
                bottomText.setText("Processing...");
                progressBar.setVisibility(View.GONE);
                break;
            case SHOW_MESSAGE:
                descriptionText.setText(msg);
                bottomText.setText("");
                progressBar.setVisibility(View.GONE);
                showMicWithoutBg();
                break;

        }
    }

    /**
     * Starting plays the shared Animation on the given view; stopping cancels and resets that
     * Animation object, which ends it on whichever view runs it.
     */
    private void toggleMicAnimation(View v, boolean action) {
        if (action) {
            v.startAnimation(micAnimation);
            animating = true;
        } else {
            micAnimation.cancel();
            micAnimation.reset();
            animating = false;
        }
    }

    /**
     * Swaps the tappable mic with a background for the plain mic variant.
     */
    private void showMicWithoutBg() {
        micLayout.setVisibility(View.GONE);
        micLayoutWithoutBg.setVisibility(VISIBLE);
    }

    public void startListening() {
        // Registers this view as VoiceManager's listener and restores the mic-with-background
        // layout that showMicWithoutBg hides.
        VoiceManager.getInstance().setListener(this);
        micLayout.setVisibility(View.VISIBLE);
        micLayoutWithoutBg.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {

        // Both mic variants lead to the same call, and clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.mic_layout:
            case R.id.mic_layout_without_bg:
                startListening();
                break;
        }
    }
}
